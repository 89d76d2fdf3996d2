package remoteconfig

import config.RemoteLogConfig
import kotlinx.serialization.Serializable

/**
 * Server-driven config of an instance, as the SDK server sends it; missing fields keep the defaults.
 * [syncInterval] is the minimum time between two config syncs, in ms.
 */
@Serializable
data class RemoteConfig(
    val isAppEnabled: Boolean = true,
    val isInAppEnabled: Boolean = true,
    val isPushEnabled: Boolean = true,
    val syncInterval: Long = 60 * 60 * 1000L,
    val logConfig: RemoteLogConfig = RemoteLogConfig(0, false),
    val identity: IdentityConfig = IdentityConfig(),
    val config: DataTrackingConfig = DataTrackingConfig(),
)

/** Attribute names that identify a user, e.g. "uid". */
@Serializable
data class IdentityConfig(val identifiers: Set<String> = emptySet())

/** Rules for user attributes: names never tracked, unique-id rules and re-send policy. */
@Serializable
data class DataTrackingConfig(
    val blacklistedAttributes: Set<String> = emptySet(),
    val uniqueIdConfig: UniqueIdConfig = UniqueIdConfig(),
    val attributeTrackingConfig: AttributeTrackingConfig = AttributeTrackingConfig(),
)

/** Unique ids matching one of [blockedUniqueIdRegex] are refused. */
@Serializable
data class UniqueIdConfig(val blockedUniqueIdRegex: Set<String> = emptySet())

/** An unchanged attribute is sent again once its cached copy is older than [attributeCacheTime] ms. */
@Serializable
data class AttributeTrackingConfig(val attributeCacheTime: Long = 24 * 60 * 60 * 1000L)

/**
 * Every field at its declared default: all features on, config sync every 3,600,000 ms (1 hour),
 * attributes re-sent after 86,400,000 ms (24 hours).
 */
fun defaultRemoteConfig(): RemoteConfig = RemoteConfig()
