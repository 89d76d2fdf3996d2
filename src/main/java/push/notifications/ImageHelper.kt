/*
 * Fetches a notification image bitmap by URL, reading and filling an in-memory ImageCache only
 * when the caller asks for CacheStrategy.MEMORY. Any other strategy downloads on every call and
 * never caches.
 */
package push.notifications

import model.SdkInstance
import android.graphics.Bitmap
import utils.SdkCoreUtils

class ImageHelper(private val sdkInstance: SdkInstance) {

    private val tag =
        "PushBase_8.4.0_ImageHelper"


    private val imageCache = ImageCache(sdkInstance)

    fun getBitmapFromUrl(url: String, cacheStrategy: CacheStrategy): Bitmap? {
        if (url.isBlank()) {
            sdkInstance.logger.log { "${tag} getBitmapFromUrl(): Image Url is Blank" }
            return null
        }

        var bitmap: Bitmap? = null

        if (cacheStrategy == CacheStrategy.MEMORY) {
            bitmap = imageCache.getBitmap(url)
            if (bitmap != null) {
                return bitmap
            }
        }
        sdkInstance.logger.log { "${tag} getBitmapFromUrl(): Downloading Image - $url" }
        bitmap = SdkCoreUtils.downloadImageBitmap(url)

        // Only successful downloads are cached, so a failed download leaves the cache as it was
        // and is tried again on the next call.
        if (bitmap != null && cacheStrategy == CacheStrategy.MEMORY) {
            imageCache.cacheBitmap(url, bitmap)
        }


        return bitmap
    }
}
