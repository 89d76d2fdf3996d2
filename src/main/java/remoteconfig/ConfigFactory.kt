package remoteconfig

import android.content.Context
import core.RemoteLogRegistry
import kotlinx.serialization.json.Json
import model.SdkInstance

/** Reads the server's config JSON; fields the SDK doesn't know are skipped. */
internal val remoteConfigJson = Json { ignoreUnknownKeys = true }

/**
 * Builds the remote config of an instance from the copy last synced, or the defaults.
 */
class ConfigFactory {

    fun load(context: Context, sdkInstance: SdkInstance): RemoteConfig {
        // When no config is stored yet, the defaults are used.
        val stored = RemoteLogRegistry.getRepository(context, sdkInstance).getRemoteConfig() ?: return defaultRemoteConfig()
        return try {
            remoteConfigJson.decodeFromString(RemoteConfig.serializer(), stored)
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "Core_ConfigFactory load() : stored config unreadable" }
            defaultRemoteConfig()
        }
    }
}
