package entity

/**
 * A user attribute as last sent to the server: its value as text, when it was sent and its value type.
 */
data class CachedAttribute(val key: String, val value: String, val lastTrackedTime: Long, val dataType: String)
