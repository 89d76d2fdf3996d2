package inapp.assets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import model.SdkInstance
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest

/**
 * Downloads campaign images and HTML assets into the app's files, one folder per campaign.
 */
internal class ImageLoader(private val context: Context, private val sdkInstance: SdkInstance) {

    private val tag = "InApp_8.8.0_ImageLoader"

    private val baseDirectory = File(context.filesDir, "inapp/${sdkInstance.instanceMeta.instanceId}")

    /**
     * The image at [url], from the campaign's cache or downloaded into it; null if it can't be had.
     */
    fun load(context: Context, url: String, campaignId: String): Bitmap? {
        return try {
            // The file name is the URL's SHA-256 as 64 hex characters, which holds no path
            // separators.
            val file = File(File(baseDirectory, "images/$campaignId"), hash(url))
            // A cached file is reused without any age check; a failed download gives null.
            if (!file.exists() && !download(url, file)) return null
            BitmapFactory.decodeFile(file.absolutePath)
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag load() : $url" }
            null
        }
    }

    /**
     * Saves each asset under the campaign's assets path by its file name, so the HTML can refer to
     * it relatively. Returns the number of assets saved.
     */
    fun downloadAssets(campaignId: String, assets: List<String>): Int {
        val directory = File(getAssetsPath(campaignId))
        return assets.count { url ->
            val name = url.substringAfterLast('/').substringBefore('?')
            // Name is the last segment without its query: "a/b/logo.png?v=2" gives "logo.png".
            // Empty names are skipped, and equal names overwrite each other.
            name.isNotEmpty() && download(url, File(directory, name))
        }
    }

    fun getAssetsPath(campaignId: String): String {
        val directory = File(baseDirectory, "html/$campaignId")
        directory.mkdirs()
        return directory.absolutePath
    }

    private fun download(url: String, file: File): Boolean {
        return try {
            file.parentFile?.mkdirs()
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                connection.connectTimeout = TIMEOUT
                connection.readTimeout = TIMEOUT
                // Only 2xx responses are saved; any other status counts as a failed download.
                if (connection.responseCode !in 200..299) return false
                // Writing to ".part" and then renaming keeps partial data out of the final name;
                // the rename's result is returned.
                val temporary = File(file.parentFile, file.name + ".part")
                connection.inputStream.use { input -> temporary.outputStream().use { input.copyTo(it) } }
                temporary.renameTo(file)
            } finally {
                connection.disconnect()
            }
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag download() : $url" }
            false
        }
    }

    private fun hash(value: String): String =
        MessageDigest.getInstance("SHA-256").digest(value.toByteArray()).joinToString("") { "%02x".format(it) }

    private companion object {
        /**
         * Milliseconds, used for both the connect and the read timeout.
         */
        const val TIMEOUT = 10_000
    }
}
