package errors

import logger.Logger

/**
 * Reports integration errors (wrong data types, missing modules) without throwing.
 */
object ErrorLogger {

    fun logError(throwable: Throwable) {
        Logger.print(1, throwable) { "Core_ErrorLogger logError() : ${throwable.message}" }
    }

    /**
     * Logs only when the condition returns false; the condition runs on every call.
     */
    fun logIfConditionFails(throwable: Throwable, condition: () -> Boolean) {
        if (!condition()) logError(throwable)
    }
}
