/*
 * Exception that carries only a message and adds no state.
 */
package exceptions

class NetworkRequestDisabledException(message: String) : Exception(message)
