/*
 * Exception that carries only a message and adds no state.
 */
package exceptions

class NetworkRequestFailedException(message: String) : Exception(message)
