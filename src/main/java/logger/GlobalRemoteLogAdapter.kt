package logger

import android.content.Context
import core.RemoteLogRegistry
import core.SdkInstanceRegistry
import logging.LogAttribute

/**
 * Holds the process-wide log lines for the server, for every instance whose remote logging allows
 * their level.
 */
class GlobalRemoteLogAdapter(private val context: Context) : LogAdapter {

    /**
     * True when at least one registered instance takes lines of this level; false when no instance
     * is registered.
     */
    override fun isLoggable(level: Int): Boolean =
        SdkInstanceRegistry.instances.values.any {
            it.remoteConfig.logConfig.isEnabled && level <= it.remoteConfig.logConfig.logLevel
        }

    override fun log(level: Int, tag: String, message: String, logData: List<LogAttribute>, throwable: Throwable?) {
        // Each matching instance gets its own copy of the line; instances with remote logging off
        // or set to a lower level get none.
        SdkInstanceRegistry.instances.values
            .filter { it.remoteConfig.logConfig.isEnabled && level <= it.remoteConfig.logConfig.logLevel }
            .forEach { RemoteLogRegistry.remoteLogController(context, it).add(level, tag, message, logData, throwable) }
    }
}
