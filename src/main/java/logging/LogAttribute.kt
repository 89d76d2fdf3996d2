package logging

import kotlinx.serialization.Serializable

/**
 * A named value attached to a log line.
 */
@Serializable
data class LogAttribute(val name: String, val value: String)
