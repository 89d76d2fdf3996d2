package core

import android.content.Context
import model.Event
import model.SdkInstance
import modules.ModuleManager
import org.json.JSONObject
import sync.SyncManager
import sync.SyncType

/**
 * Ends the current user: the data tracked so far is batched under the user's identifiers and sent,
 * then the user's attributes, unique id and identifiers are forgotten.
 */
class LogoutHandler(private val sdkInstance: SdkInstance) {

    fun logout(context: Context, isForcedLogout: Boolean) {
        sdkInstance.logger.log { "Core_LogoutHandler logout() : forced: $isForcedLogout" }
        val repository = RemoteLogRegistry.getRepository(context, sdkInstance)
        // Added before batching so the logout event ends up in the user's last batch.
        repository.addEvent(Event("MOE_LOGOUT", JSONObject().put("type", if (isForcedLogout) "forced" else "")))
        // Batched before the user data is cleared, so it still carries the user's identifiers and
        // unique id.
        repository.createBatch(RemoteLogRegistry.identityStore(context, sdkInstance).getIdentifiers() ?: emptyMap())
        repository.clearUserData()
        ModuleManager.clearData(context, sdkInstance)
        SyncManager.syncData(context, sdkInstance, SyncType.LOGOUT, true)
    }
}
