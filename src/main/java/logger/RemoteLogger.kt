package logger

import android.content.Context
import core.RemoteLogRegistry
import model.SdkInstance

/**
 * Starts remote logging of an instance: once initialised, held lines are sent as soon as enough
 * have gathered; what was held before is sent right away.
 */
class RemoteLogger(private val context: Context, private val sdkInstance: SdkInstance) {

    @Volatile
    var isInitialised: Boolean = false
        private set

    fun initialise() {
        // Only the first call queues the flush of lines held before start-up.
        if (isInitialised) return
        isInitialised = true
        // Sends the earlier lines at once instead of waiting for 30 to gather.
        sdkInstance.taskHandler.postAsync { RemoteLogRegistry.remoteLogController(context, sdkInstance).flush() }
    }
}
