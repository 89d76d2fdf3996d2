/*
 * Keeps downloaded bitmaps in memory, keyed by image URL, so callers can look one up, store it or
 * drop it. The map lives in the companion object, so every ImageCache instance reads and writes
 * the same entries; only the SDK logger differs per instance.
 */
package push.notifications

import model.SdkInstance
import android.graphics.Bitmap

/**
 * cache puts the image in the memory.
 */
internal class ImageCache(private val sdkInstance: SdkInstance) {

    private val tag = "PushBase_8.4.0_MemoryCache"

    internal fun getBitmap(url: String): Bitmap? {
        // A miss returns null; callers must then fetch the image themselves.
        val bitmap = cache[url]
        sdkInstance.logger.log {
            "$tag getBitmapFromUrl(): Cache for image $url exists - ${bitmap != null}"
        }
        return bitmap
    }

    internal fun removeImage(url: String) {
        // Blank URLs are rejected before touching the map.
        if (url.isBlank()) {
            sdkInstance.logger.log { "$tag removeImageFromCache(): Image Url is Blank" }
            return
        }
        try {
            cache.remove(url)
            sdkInstance.logger.log { "$tag removeImageFromCache(): Removing image from Cache -$url" }
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "$tag removeImageFromCache() : " }
        }
    }

    internal fun cacheBitmap(url: String, bitmap: Bitmap) {
        // A second call with the same URL overwrites the earlier bitmap.
        cache[url] = bitmap
        sdkInstance.logger.log { "$tag Saving image in Memory Cache - $url" }
    }

    private companion object {
        /**
         * Entries leave only through removeImage, so the map grows until URLs are removed.
         */
        private val cache = HashMap<String, Bitmap>()
    }
}
