package config

import kotlinx.serialization.Serializable

/**
 * Remote logging of an instance: lines up to [logLevel] reach the server when [isEnabled].
 */
@Serializable
data class RemoteLogConfig(val logLevel: Int, val isEnabled: Boolean)
