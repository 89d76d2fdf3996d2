/*
 * Attaches the on-disk log adapter to the instance logger once, and fetches remote config when the
 * stored sync time is stale. A fetched config is decoded, stored with its time, overridden by an
 * active debugger's log level, applied to the instance, and then passed on to identity handling
 * and to remote-log setup.
 */
package core

import android.content.Context
import config.RemoteLogConfig
import identity.UserIdentityHandler
import logger.RemoteLogManager
import logging.isDebuggerActive
import model.SdkInstance
import network.RestClient
import org.json.JSONArray
import org.json.JSONObject
import remoteconfig.RemoteConfig
import remoteconfig.remoteConfigJson
import remotelog.RemoteLogSource
import utils.currentMillis
import utils.sdkVersion

/**
 * Instance-wide actions: the private log file, the remote-config sync and the logout.
 */
class CoreController(private val sdkInstance: SdkInstance) {

    private val tag = "Core_CoreController"

    val logoutHandler = LogoutHandler(sdkInstance)

    @Volatile
    private var privateLoggerAdded = false

    fun setupPrivateLogger(context: Context) {
        if (privateLoggerAdded) return
        privateLoggerAdded = true
        // The registry keeps one handler per instance, so the adapter added here is the same one
        // whose buffered lines writeLogFiles later flushes.
        sdkInstance.logger.addAdapter(RemoteLogRegistry.getDiskPersistenceHandler(context, sdkInstance).adapter)
    }

    /** Fetches the config from the SDK server when the last sync is older than [syncInterval] ms. */
    fun syncRemoteConfigIfRequired(context: Context, syncInterval: Long) {
        val repository = RemoteLogRegistry.getRepository(context, sdkInstance)
        val now = currentMillis()
        // Example: after a sync at 1,000,000 with syncInterval 3,600,000, any call before
        // 4,600,000 returns here. An instance that has never synced reads 0, so its first call
        // fetches.
        if (now - repository.getConfigSyncTime() < syncInterval) {
            sdkInstance.logger.log { "$tag syncRemoteConfigIfRequired() : synced recently, skipping" }
            return
        }
        val request = JSONObject()
            .put("app_id", sdkInstance.initConfig.appId)
            .put("sdk_version", sdkVersion())
            .put("integrations", JSONArray(RemoteLogRegistry.getIntegrationMetaStore(sdkInstance).getIntegrationMetas().map {
                JSONObject().put("type", it.type).put("value", it.value)
            }))
        val response = RestClient(sdkInstance).post("/v1/sdkconfig", request)
        if (!response.isSuccess) {
            sdkInstance.logger.log(2) { "$tag syncRemoteConfigIfRequired() : failed, code ${response.code}" }
            return
        }
        // Decoding runs before storing, so a body that fails to parse throws and is not saved, and
        // the previous config and sync time stay in place.
        var config = remoteConfigJson.decodeFromString(RemoteConfig.serializer(), response.body)
        repository.storeRemoteConfig(response.body, now)
        val debuggerConfig = repository.getDebuggerConfig()
        // An active debugger session turns remote logging on at its own level, overriding the
        // server's log config. The stored JSON keeps the server's values.
        if (isDebuggerActive(debuggerConfig, now)) {
            config = config.copy(logConfig = RemoteLogConfig(debuggerConfig.logLevel, true))
        }
        sdkInstance.updateRemoteConfig(config)
        UserIdentityHandler(sdkInstance).onRemoteConfigUpdate(context)
        if (config.logConfig.isEnabled) {
            RemoteLogManager.setupLoggerAsync(context, sdkInstance, RemoteLogSource.REMOTE_CONFIG)
        }
    }
}
