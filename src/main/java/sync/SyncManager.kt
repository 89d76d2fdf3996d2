package sync

import android.content.Context
import core.RemoteLogRegistry
import model.SdkInstance
import network.RestClient

/**
 * Sends an instance's tracked data to the SDK server: the pending events are closed into a batch
 * under the current identifiers, then every batch is posted, oldest first, and removed once taken.
 */
object SyncManager {

    private const val tag = "Core_SyncManager"

    /** Runs on the instance's queue; [isForced] syncs even while an identity update is in progress. */
    fun syncData(context: Context, sdkInstance: SdkInstance, syncType: SyncType, isForced: Boolean) {
        // Posted to the instance's task handler, so the caller never blocks on the network.
        sdkInstance.taskHandler.post {
            // An unforced sync during an identity update is dropped, not queued. finishUpdate
            // later runs a forced one.
            if (!isForced && UserIdentifierSync.isUpdateInProgress(sdkInstance)) {
                sdkInstance.logger.log { "$tag syncData() : identity update in progress, $syncType waits" }
                return@post
            }
            val repository = RemoteLogRegistry.getRepository(context, sdkInstance)
            // A batch is created even when there are no identifiers, using an empty map.
            repository.createBatch(RemoteLogRegistry.identityStore(context, sdkInstance).getIdentifiers() ?: emptyMap())
            for ((id, batch) in repository.getBatches()) {
                batch.put("sync_type", syncType.name)
                val response = RestClient(sdkInstance).post("/v1/report", batch)
                // Stops at the first refused batch, so it and all newer ones remain for the next
                // sync and the oldest-first order holds.
                if (!response.isSuccess) {
                    sdkInstance.logger.log(2) { "$tag syncData() : batch $id refused, code ${response.code}" }
                    return@post
                }
                repository.deleteBatch(id)
            }
            sdkInstance.logger.log { "$tag syncData() : done for $syncType" }
        }
    }
}
