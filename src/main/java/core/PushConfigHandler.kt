package core

import android.content.Context
import entities.PushPayload
import logger.RemoteLogManager
import model.SdkInstance
import remotelog.RemoteLogSource
import remotelog.RemoteLogState

/**
 * Applies the SDK debugger settings a push message carries: the log level and, optionally, the
 * time the debugger's logging expires (-1 or missing for none).
 */
class PushConfigHandler(private val sdkInstance: SdkInstance) {

    fun initialiseDebugger(context: Context, pushPayload: PushPayload) {
        // A missing or non-numeric level makes the whole message be ignored.
        val level = pushPayload.data[KEY_LOG_LEVEL]?.toIntOrNull() ?: return
        // A missing or non-numeric expiry becomes -1, no expiry.
        val expiry = pushPayload.data[KEY_LOG_EXPIRY]?.toLongOrNull() ?: -1L
        sdkInstance.logger.log { "Core_PushConfigHandler initialiseDebugger() : level $level, expiry $expiry" }
        // Debugger logging is always enabled here; the state is synced before the logger is set
        // up.
        RemoteLogRegistry.remoteLogController(context, sdkInstance).sync(RemoteLogState(level, true, expiry))
        RemoteLogManager.setupLoggerAsync(context, sdkInstance, RemoteLogSource.SDK_DEBUGGER)
    }

    private companion object {
        const val KEY_LOG_LEVEL = "moe_debugger_log_level"
        const val KEY_LOG_EXPIRY = "moe_debugger_expiry"
    }
}
