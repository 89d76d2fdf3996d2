/*
 * Exception that carries only a message and adds no state.
 */
package exceptions

class SmallIconMissingException(message: String) : Exception(message)
