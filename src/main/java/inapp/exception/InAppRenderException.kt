package inapp.exception

/**
 * Carries only a message; no cause is chained.
 */
class InAppRenderException(message: String) : Exception(message)
