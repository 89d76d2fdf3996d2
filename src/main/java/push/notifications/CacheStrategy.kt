package push.notifications

/**
 * Where a downloaded image is kept: [MEMORY] uses the process wide image cache, [NONE] always
 * downloads.
 */
enum class CacheStrategy {
    MEMORY,
    /**
     * Never reads or writes the cache, so each display downloads the image again.
     */
    NONE
}
