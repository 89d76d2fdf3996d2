package logger

import logging.LogAttribute

/**
 * A destination for log lines; [isLoggable] is asked before the message is built.
 */
interface LogAdapter {

    /**
     * A false answer from every adapter and logcat means the message lambda is never run.
     */
    fun isLoggable(level: Int): Boolean

    fun log(level: Int, tag: String, message: String, logData: List<LogAttribute>, throwable: Throwable?)
}
