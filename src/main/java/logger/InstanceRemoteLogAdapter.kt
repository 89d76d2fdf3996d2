package logger

import android.content.Context
import core.RemoteLogRegistry
import logging.LogAttribute
import model.SdkInstance

/**
 * Holds an instance's log lines for the server while its remote log config allows their level.
 */
class InstanceRemoteLogAdapter(private val context: Context, private val sdkInstance: SdkInstance) : LogAdapter {

    /**
     * Lower numbers are more severe, so a level passes at or below the configured one; e.g. warn
     * (2) passes at 3.
     */
    override fun isLoggable(level: Int): Boolean {
        val config = sdkInstance.remoteConfig.logConfig
        return config.isEnabled && level <= config.logLevel
    }

    /**
     * Not gated again here: Logger asks isLoggable before calling log.
     */
    override fun log(level: Int, tag: String, message: String, logData: List<LogAttribute>, throwable: Throwable?) {
        RemoteLogRegistry.remoteLogController(context, sdkInstance).add(level, tag, message, logData, throwable)
    }
}
