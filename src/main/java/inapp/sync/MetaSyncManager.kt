/*
 * Coordinates the in-app meta sync for one SDK instance: it decides whether a server fetch is
 * needed, runs the fetch through the repository, and records the outcome in flags that other code
 * reads. syncMeta is the entry point. It either queues an immediate request, skips it when the
 * identifiers match the last synced ones, or calls syncMetaWithIdentifiers.
 * syncMetaWithIdentifiers fetches meta and then calls triggerPendingSync in its finally block.
 * triggerPendingSync drains the queue one entry at a time by calling back into syncMeta, and only
 * when the queue is empty does it clear syncInProgress and mark the manager initialised.
 */
package inapp.sync

import model.SdkInstance
import enums.SyncType
import payload.IdentifiersPayload
import useridentity.UserIdentifiers
import events.ContextEvent
import android.content.Context
import handler.TestInAppHelper
import exceptions.NetworkRequestDisabledException
import exceptions.NetworkRequestFailedException
import core.SdkStores
import mapper.buildIdentifiersPayload
import mapper.toIdentifiersPayload
import query.toQuery
import utils.currentMillis
import utils.getDeviceIdentifierQuery
import utils.getUserIdentifierQuery

/**
 * Helper class to perform meta sync.
 * Manages the flag variable associated with meta sync.
 *
 * */
internal class MetaSyncManager(val sdkInstance: SdkInstance) {

    private val logTag = "InApp_8.8.0_MetaSyncManager"

    /**
     * Flag to track in-app initialisation.
     *
     * */
    private var initialised = false

    /**
     * Set true after a successful fetch and false after a failed one; together with initialised it
     * drives isSyncPending and isSyncCompleted.
     */
    private var synced = false

    /**
     * Monitor held by syncMeta. JVM monitors are reentrant, so the nested syncMeta call made from
     * triggerPendingSync while this lock is held does not block.
     */
    private val lock = Any()

    /**
     * True from the start of a fetch until triggerPendingSync finds the queue empty or hands the
     * next entry to syncMeta; while true, immediate requests are queued instead of run.
     */
    private var syncInProgress = false

    /**
     * uid of the last identifiers used for a fetch, compared by haveIdentitiesChanged; null after
     * a reset.
     */
    private var userId: String? = null

    private var userIdentities: Map<String, Any>? = mapOf()

    /**
     * FIFO queue of immediate requests that arrived while a sync was running; entries are always
     * taken from index 0.
     */
    private val pendingImmediateSyncs: MutableList<UserIdentifiers> = mutableListOf()

    /**
     * Invoke this method only if a sync is required.
     *
     * */
    fun fetchUserIdentitiesAndSyncMeta(
        context: Context,
        onMetaSyncSuccess: (Context) -> Unit,
        onMetaSyncFailed: (Context) -> Unit
    ) {
        sdkInstance.logger.print(4) {
            "$logTag fetchUserIdentitiesAndSyncMeta():"
        }

        // Get all the user identities
        userIdentities = SdkStores.getUserIdentities(context, sdkInstance)
        // Both fields are overwritten here before the fetch, and overwritten again with the
        // payload's values if the fetch succeeds.
        userId = SdkStores.getUserUniqueId(context, sdkInstance)

        sdkInstance.logger.print(4) {
            "$logTag fetchUserIdentitiesAndSyncMeta(): user identity: $userIdentities, uid: $userId"
        }
        val metaArgument = buildIdentifiersPayload(userId, userIdentities, null)

        // Call Meta API
        syncMetaWithIdentifiers(context, metaArgument, onMetaSyncSuccess, onMetaSyncFailed)
    }

    /**
     * Returns `true`  if the manager is initialised, `false` otherwise.
     * */
    fun isInitialised(): Boolean {
        return initialised
    }

    /**
     * True once initialised if the last fetch failed or none has succeeded since the last reset.
     */
    fun isSyncPending(): Boolean {
        return initialised && !synced
    }

    fun isSyncCompleted(): Boolean {
        return initialised && synced
    }

    /**
     * Returns `true`  if server sync is required, `false` otherwise.
     * */
    fun isServerSyncRequired(
        lastSyncTime: Long,
        currentTime: Long,
        serverSyncInterval: Long,
        syncCompleted: Boolean
    ): Boolean {
        sdkInstance.logger.print(4) {
            "$logTag isServerSyncRequired(): "
        }

        // An incomplete sync forces a server sync whatever the times are.
        return if (!syncCompleted) {
            true
        } else {
            // Strict comparison: with lastSyncTime 1000 and interval 500, currentTime 1600 gives
            // true but 1500 gives false.
            lastSyncTime + serverSyncInterval < currentTime
        }
    }

    /**
     * Responsible for resetting the flag variables - [initialised]
     *
     * */
    fun resetMetaSyncStatus() {
        sdkInstance.logger.print {
            "$logTag resetMetaSyncStatus() : Reset InApp Meta sync status"
        }
        // Only initialised, synced and the stored identifiers are cleared; syncInProgress and the
        // pending queue keep their values.
        initialised = false
        synced = false
        userId = null
        userIdentities = null
    }

    fun haveIdentitiesChanged(
        userId: String?,
        userIdentities: Map<String, Any>?,
        options: UserIdentifiers?
    ): Boolean {
        // True if either the uid or the identities map differs from the stored values. When
        // options is null both left sides are null, so the result is false only if the stored uid
        // and identities are also null, as after a reset; with the initial empty map it is true.
        return options?.attributes?.getString("uid") != userId ||
            options?.attributes?.getMap("identities") != userIdentities
    }

    fun syncMeta(
        context: Context,
        syncType: SyncType,
        identifiers: UserIdentifiers?,
        onMetaSyncSuccess: (Context) -> Unit,
        onMetaSyncFailed: (Context) -> Unit
    ) {
        synchronized(lock) {
            sdkInstance.logger.print {
                "$logTag syncMeta() : $identifiers, syncType: $syncType"
            }

            // Only an immediate request that carries identifiers takes the queue-or-compare path;
            // any other type, or null identifiers, falls through to the interval check below.
            if (syncType == SyncType.IMMEDIATE && identifiers != null) {
                if (syncInProgress) {
                    sdkInstance.logger.print(4) {
                        "$logTag syncMeta(): Sync already in progress, adding to pendingImmediateSyncs"
                    }
                    pendingImmediateSyncs.add(identifiers)
                    sdkInstance.logger.print(4) {
                        "$logTag syncMeta(): pendingImmediateSyncs: ${pendingImmediateSyncs.size}"
                    }
                    // The queued entry is processed later by the triggerPendingSync call in the
                    // finally block of syncMetaWithIdentifiers.
                    return@synchronized
                }

                val hasIdentitiesChanged =
                    haveIdentitiesChanged(userId, userIdentities, identifiers)
                if (!hasIdentitiesChanged) {
                    sdkInstance.logger.print(4) {
                        "$logTag syncMeta(): user identifiers are unchanged, cancelling sync with $syncType"
                    }
                    // Even when the fetch is skipped, the queue is drained; with an empty queue
                    // this call clears syncInProgress and sets initialised.
                    triggerPendingSync(context, syncType, onMetaSyncSuccess, onMetaSyncFailed)
                    return@synchronized
                }

                syncMetaWithIdentifiers(
                    context,
                    toIdentifiersPayload(identifiers),
                    onMetaSyncSuccess,
                    onMetaSyncFailed
                )
            } else {
                sdkInstance.logger.print {
                    "$logTag syncMeta() : will try syncing meta"
                }
                val repository = SdkComponentCache.getRepository(context, sdkInstance)
                // syncCompleted needs both initialised and synced, so before the first drained
                // sync, or after a reset, a fetch always runs; otherwise it runs only once the
                // repository's interval has passed.
                if (isServerSyncRequired(
                        lastSyncTime = repository.getLastSyncTime(),
                        currentTime = currentMillis(),
                        serverSyncInterval = repository.getApiSyncInterval(),
                        syncCompleted = isSyncCompleted()
                    )
                ) {
                    // This path reloads uid and identities from the stores instead of using the
                    // identifiers argument.
                    fetchUserIdentitiesAndSyncMeta(context, onMetaSyncSuccess, onMetaSyncFailed)
                }
            }
        }
    }

    fun syncMetaWithIdentifiers(
        context: Context,
        identifiers: IdentifiersPayload?,
        onMetaSyncSuccess: (Context) -> Unit,
        onMetaSyncFailed: (Context) -> Unit
    ) {
        try {
            sdkInstance.logger.print {
                "$logTag syncMeta() :  identifiers: $identifiers "
            }
            // Set before the fetch so that immediate requests arriving in syncMeta meanwhile are
            // queued.
            syncInProgress = true
            val repository = SdkComponentCache.getRepository(context, sdkInstance)

            // Call meta api
            repository.fetchMeta(
                getDeviceIdentifierQuery(context),
                getUserIdentifierQuery(context),
                toQuery(
                    SdkStores.getSdkStatus(
                        context,
                        sdkInstance
                    )
                ),
                identifiers
            )

            // Update last meta sync time.
            repository.updateLastSyncTime()

            // Update in-app count
            repository.updateInAppCount()

            // Reset counters
            SdkComponentCache.getPushHandler(context, sdkInstance).resetCounters()
            // Reached only if fetchMeta and the three follow-up updates all finish without
            // throwing.
            synced = true
            // Kept so a later immediate sync with the same identifiers is skipped.
            userId = identifiers?.uid
            userIdentities = identifiers?.identities
            onMetaSyncSuccess(context)
        } catch (e: Throwable) {
            if (e is NetworkRequestFailedException) {
                sdkInstance.logger.print(1, e) {
                    "$logTag syncMeta() : Meta Sync API Failed"
                }

                // Only a failed network request is reported as a test in-app event; a disabled
                // account or SDK is only logged.
                TestInAppHelper.trackEvent(
                    sdkInstance,
                    ContextEvent(
                        "TEST_INAPP_META_SYNC_FAIL",
                        attributes = getTestInAppAttributes(sdkInstance)
                    )
                )
            } else if (e is NetworkRequestDisabledException) {
                sdkInstance.logger.print(1) {
                    "$logTag syncMeta() : Account or SDK Disabled."
                }
            } else {
                sdkInstance.logger.print(1, e) {
                    "$logTag syncMeta() : "
                }
            }
            synced = false
            onMetaSyncFailed(context)
        } finally {
            // Runs after success and failure alike, so queued requests are still processed after a
            // failed fetch, each replayed as an IMMEDIATE sync.
            triggerPendingSync(context, SyncType.IMMEDIATE, onMetaSyncSuccess, onMetaSyncFailed)
        }
    }

    /**
     * This function will trigger a sync for pending identifiers
     * Takes the next pending identifier from the list and tries to call the sync api with it.
     */
    fun triggerPendingSync(
        context: Context,
        syncType: SyncType,
        onMetaSyncSuccess: (Context) -> Unit,
        onMetaSyncFailed: (Context) -> Unit
    ) {
        try {
            sdkInstance.logger.print {
                "$logTag triggerPendingSync(): pendingImmediateSyncs: ${pendingImmediateSyncs.size}"
            }
            if (pendingImmediateSyncs.isNotEmpty()) {
                // Removing the entry before calling syncMeta keeps the same entry from being taken
                // twice.
                val nextIdentifier = pendingImmediateSyncs.removeAt(0)
                // Cleared first so that syncMeta runs the entry instead of queuing it again; the
                // entry's own fetch sets the flag back to true.
                syncInProgress = false
                // Each entry recurses through syncMeta and syncMetaWithIdentifiers, so the queue
                // is drained by nested calls, not by a loop.
                syncMeta(context, syncType, nextIdentifier, onMetaSyncSuccess, onMetaSyncFailed)
            } else {
                //Reset the sync flag as no pending syncs are found
                syncInProgress = false
                // initialised becomes true only here, when no pending entry remains.
                initialised = true
            }
        } catch (e: Throwable) {
            // Errors here are logged and swallowed, so they never reach the caller of syncMeta or
            // syncMetaWithIdentifiers.
            sdkInstance.logger.print(1, e) {
                "$logTag triggerPendingSync(): "
            }
        }
    }
}
