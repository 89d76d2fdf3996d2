package config

import kotlinx.serialization.Serializable

/**
 * Logcat output of an instance: lines up to [level] are written when [isEnabled].
 */
@Serializable
data class LogConfig(val level: Int, val isEnabled: Boolean)
