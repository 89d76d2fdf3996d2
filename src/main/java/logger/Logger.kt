package logger

import android.util.Log
import config.LogConfig
import logging.LogAttribute
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Logger of one SDK instance. Levels: 0 none, 1 error, 2 warn, 3 info, 4 debug, 5 verbose.
 * A line goes to logcat when the instance's [LogConfig] allows its level and to the adapters added
 * to this logger, each gated by its own level. Never throws.
 */
class Logger(private val tag: String, private val logConfig: () -> LogConfig) {

    /**
     * Copy-on-write so adapters can be added while another thread iterates them during a log call.
     */
    private val adapters = CopyOnWriteArraySet<LogAdapter>()

    fun addAdapter(adapter: LogAdapter) {
        adapters.add(adapter)
    }

    fun log(
        level: Int = LOG_LEVEL_VERBOSE,
        throwable: Throwable? = null,
        logData: (() -> List<LogAttribute>)? = null,
        message: () -> String,
    ) {
        // A config that fails to load counts as logcat off; adapters still receive the line.
        val config = try {
            logConfig()
        } catch (t: Throwable) {
            null
        }
        // E.g. with level 3, lines of levels 1 to 3 reach logcat and debug (4) does not.
        val toLogcat = config != null && config.isEnabled && level <= config.level
        dispatch(tag, level, throwable, logData, message, toLogcat, adapters)
    }

    fun print(
        level: Int = LOG_LEVEL_VERBOSE,
        throwable: Throwable? = null,
        logData: (() -> List<LogAttribute>)? = null,
        message: () -> String,
    ) = log(level, throwable, logData, message)

    companion object {
        private const val LOG_LEVEL_VERBOSE = 5
        private const val GLOBAL_TAG = "Sdk"

        /** Adapters that receive the process-wide lines written through [print]. */
        val globalAdapters: MutableSet<LogAdapter> = CopyOnWriteArraySet()

        /** Process-wide line with no instance: always to logcat up to info, and to [globalAdapters]. */
        fun print(
            level: Int = LOG_LEVEL_VERBOSE,
            throwable: Throwable? = null,
            logData: (() -> List<LogAttribute>)? = null,
            message: () -> String,
        ) {
            // Levels 1 to 3 (error, warn, info) go to logcat; 0, debug and verbose reach only the
            // adapters.
            dispatch(GLOBAL_TAG, level, throwable, logData, message, level in 1..3, globalAdapters)
        }

        private fun dispatch(
            tag: String,
            level: Int,
            throwable: Throwable?,
            logData: (() -> List<LogAttribute>)?,
            message: () -> String,
            toLogcat: Boolean,
            adapters: Collection<LogAdapter>,
        ) {
            try {
                val targets = adapters.filter { it.isLoggable(level) }
                // Nothing wants the line, so neither the message nor the data lambda is run.
                if (!toLogcat && targets.isEmpty()) return
                val text = message()
                // Built once and shared by logcat and every adapter.
                val data = logData?.invoke() ?: emptyList()
                if (toLogcat) {
                    val line = if (data.isEmpty()) text else "$text $data"
                    // Any level outside 1 to 4, including 0 and 5, is written as verbose.
                    when (level) {
                        1 -> Log.e(tag, line, throwable)
                        2 -> Log.w(tag, line, throwable)
                        3 -> Log.i(tag, line, throwable)
                        4 -> Log.d(tag, line, throwable)
                        else -> Log.v(tag, line, throwable)
                    }
                }
                // Adapters get the bare text and the data separately; only the logcat line has the
                // data appended.
                targets.forEach { it.log(level, tag, text, data, throwable) }
            } catch (t: Throwable) {
                // logging must never break the caller
            }
        }
    }
}
