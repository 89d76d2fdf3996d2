/*
 * Exception that carries only a message and adds no state.
 */
package exceptions

class RichNotificationMissingException(message: String) : Exception(message)
