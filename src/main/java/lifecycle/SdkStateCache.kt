package lifecycle

import android.content.Context
import java.util.concurrent.ConcurrentHashMap

/**
 * Results of one-off tasks kept for the process; a new start-up clears them.
 */
object SdkStateCache {

    private val taskResults = ConcurrentHashMap<String, Any>()

    @Suppress("UNUSED_PARAMETER")
    fun resetTaskResultCache(context: Context) {
        taskResults.clear()
    }
}
