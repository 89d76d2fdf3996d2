package model

import kotlinx.serialization.Serializable

/**
 * A partner integration wrapping the SDK, e.g. its kind in [type] and its version in [value].
 */
@Serializable
data class IntegrationMeta(val type: String, val value: String)
