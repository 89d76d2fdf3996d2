/*
 * Marks per instance id, in a synchronized set, that an identity change is under way; SyncManager
 * skips unforced syncs while it is set. finishUpdate clears the mark and, when asked, starts a
 * forced sync that runs even if a new update has begun.
 */
package sync

import android.content.Context
import model.SdkInstance
import java.util.Collections

/**
 * Marks an identity change in progress for an instance; finishing it starts the data sync.
 */
object UserIdentifierSync {

    private val updating = Collections.synchronizedSet(mutableSetOf<String>())

    fun isUpdateInProgress(sdkInstance: SdkInstance): Boolean =
        updating.contains(sdkInstance.instanceMeta.instanceId)

    @Suppress("UNUSED_PARAMETER")
    fun startUpdate(context: Context, sdkInstance: SdkInstance) {
        updating.add(sdkInstance.instanceMeta.instanceId)
    }

    fun finishUpdate(context: Context, sdkInstance: SdkInstance, syncType: SyncType, shouldSync: Boolean) {
        updating.remove(sdkInstance.instanceMeta.instanceId)
        if (shouldSync) SyncManager.syncData(context, sdkInstance, syncType, true)
    }
}
