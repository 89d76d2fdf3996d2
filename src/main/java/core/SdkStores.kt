/*
 * Opens each instance's preferences file and database under names built from its instance id, and
 * caches each per id for the process. Example: instance id abc uses preferences moe_core_abc and
 * database moe_core_abc.db. The remaining helpers read identities, the unique id and the SDK
 * status through the registry's repository, and build an authorisation handler.
 */
package core

import android.content.Context
import database.DbAdapter
import model.SdkInstance
import java.util.concurrent.ConcurrentHashMap

/**
 * Storage of each instance: its SharedPreferences file and its SQLite database, opened once and
 * kept for the process.
 */
object SdkStores {

    private val dataAccessors = ConcurrentHashMap<String, DataAccessor>()
    private val dbAdapters = ConcurrentHashMap<String, DbAdapter>()

    fun getDataAccessor(context: Context, sdkInstance: SdkInstance): DataAccessor =
        dataAccessors.getOrPut(sdkInstance.instanceMeta.instanceId) {
            DataAccessor(
                context.applicationContext.getSharedPreferences(
                    "moe_core_${sdkInstance.instanceMeta.instanceId}",
                    Context.MODE_PRIVATE,
                ),
            )
        }

    fun getDbAdapter(context: Context, sdkInstance: SdkInstance): DbAdapter =
        dbAdapters.getOrPut(sdkInstance.instanceMeta.instanceId) {
            DbAdapter(context.applicationContext, "moe_core_${sdkInstance.instanceMeta.instanceId}.db")
        }

    /**
     * Gives the saved identifier map, or null when none has been saved.
     */
    fun getUserIdentities(context: Context, sdkInstance: SdkInstance): Map<String, Any>? =
        RemoteLogRegistry.identityStore(context, sdkInstance).getIdentifiers()

    fun getUserUniqueId(context: Context, sdkInstance: SdkInstance): String? =
        RemoteLogRegistry.getRepository(context, sdkInstance).getUniqueId()

    /**
     * Enabled only when the remote config allows the app and the locally stored flag, which
     * defaults to true, is also set.
     */
    fun getSdkStatus(context: Context, sdkInstance: SdkInstance): SdkStatus =
        SdkStatus(
            sdkInstance.remoteConfig.isAppEnabled &&
                RemoteLogRegistry.getRepository(context, sdkInstance).isSdkEnabled(),
        )

    @Suppress("UNUSED_PARAMETER")
    fun getAuthorizationHandler(context: Context, sdkInstance: SdkInstance): AuthorizationHandler =
        AuthorizationHandler(sdkInstance.initConfig.appId)
}
