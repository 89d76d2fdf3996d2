package lifecycle

import android.content.Context

/**
 * Results of one-off tasks kept for the process; the app's modules keep none, so a new start-up
 * has nothing to clear.
 */
object SdkStateCache {

    /**
     * Does nothing, since no task results are kept to clear.
     */
    @Suppress("UNUSED_PARAMETER")
    fun resetTaskResultCache(context: Context) {
    }
}
