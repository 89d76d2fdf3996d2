package entities

/**
 * Data of a push message handed to the SDK at start-up.
 */
class PushPayload(val data: Map<String, String>)
