/*
 * Keeps one lazily created component of each kind per SDK instance, keyed by instance id, so all
 * callers working with the same instance share the same handler, controller, repository and sync
 * manager. Each getter reads its map without locking and takes a lock only on a miss. Inside the
 * lock it checks again before creating the object, so two racing callers get the same instance.
 * Most getters lock their own map, while the data and stats handlers lock the class object.
 */
package inapp.sync

import model.SdkInstance
import repository.BaseHandler
import repository.Repository
import handler.DataHandler
import handler.StatsHandler
import com.moengage.inapp.internal.InAppController
import core.SdkStores
import local.LocalDataSource
import remote.RemoteApi
import remote.RemoteDataSource
import utils.getAppContext
import android.content.Context

internal object SdkComponentCache {

    /**
     * Keyed by instance id, like every map below.
     */
    private val baseHandlers: MutableMap<String, BaseHandler> = mutableMapOf()

    private val inAppControllers = mutableMapOf<String, InAppController>()

    private val repositories = mutableMapOf<String, Repository>()

    private var metaSyncManagers = mutableMapOf<String, MetaSyncManager>()

    private val dataHandlers = mutableMapOf<String, DataHandler>()

    /**
     * Key - instance id.
     * Value - StatsHandler
     */
    private val statsHandlers = mutableMapOf<String, StatsHandler>()

    private val pushHandlers = mutableMapOf<String, PushHandler>()

    fun getBaseHandler(sdkInstance: SdkInstance): BaseHandler {
        // Double-checked lookup: the first read skips the lock when the entry exists, and the
        // second read inside the lock stops a racing thread from creating a second handler.
        return baseHandlers[sdkInstance.instanceMeta.instanceId] ?: synchronized(baseHandlers) {
            baseHandlers[sdkInstance.instanceMeta.instanceId]
                ?: BaseHandler().also { baseHandlers[sdkInstance.instanceMeta.instanceId] = it }
        }
    }

    /**
     * Returns the live map itself, so entries that callers add or remove are seen by later getter
     * calls.
     */
    fun getBaseHandlerMap() = baseHandlers

    fun getInAppControllerMap(): MutableMap<String, InAppController> = inAppControllers

    fun getInAppController(sdkInstance: SdkInstance): InAppController {
        return inAppControllers[sdkInstance.instanceMeta.instanceId] ?: synchronized(
            inAppControllers
        ) {
            inAppControllers[sdkInstance.instanceMeta.instanceId]
                ?: InAppController(sdkInstance).also {
                    inAppControllers[sdkInstance.instanceMeta.instanceId] = it
                }
        }
    }

    fun getMetaSyncManager(sdkInstance: SdkInstance): MetaSyncManager {
        return metaSyncManagers[sdkInstance.instanceMeta.instanceId] ?: synchronized(
            metaSyncManagers
        ) {
            metaSyncManagers[sdkInstance.instanceMeta.instanceId]
                ?: MetaSyncManager(sdkInstance).also {
                    metaSyncManagers[sdkInstance.instanceMeta.instanceId] = it
                }
        }
    }

    /**
     * The created DataHandler is put in dataHandlers, so later calls get the same one.
     */
    fun getDataHandler(sdkInstance: SdkInstance): DataHandler =
        dataHandlers[sdkInstance.instanceMeta.instanceId] ?: synchronized(SdkComponentCache::class.java) {
            dataHandlers[sdkInstance.instanceMeta.instanceId]
                ?: DataHandler(sdkInstance).also { dataHandlers[sdkInstance.instanceMeta.instanceId] = it }
        }

    fun getRepository(context: Context, sdkInstance: SdkInstance): Repository {
        // Resolved on every call, even when a cached repository is returned.
        val contextProvider = getAppContext(context)

        return repositories[sdkInstance.instanceMeta.instanceId] ?: synchronized(repositories) {
            repositories[sdkInstance.instanceMeta.instanceId]
                ?: Repository(
                    LocalDataSource(
                        contextProvider,
                        SdkStores.getDataAccessor(contextProvider, sdkInstance),
                        sdkInstance
                    ),
                    RemoteDataSource(
                        sdkInstance,
                        RemoteApi(
                            sdkInstance,
                            SdkStores.getAuthorizationHandler(contextProvider, sdkInstance)
                        )
                    ),
                    sdkInstance
                ).also { repositories[sdkInstance.instanceMeta.instanceId] = it }
        }
    }

    fun getStatsHandler(sdkInstance: SdkInstance): StatsHandler {
        return statsHandlers[sdkInstance.instanceMeta.instanceId] ?: synchronized(SdkComponentCache::class.java) {
            // This return exits getStatsHandler directly from inside the lock; the result is the
            // same as in the other getters.
            return statsHandlers[sdkInstance.instanceMeta.instanceId]
                ?: StatsHandler(sdkInstance).also {
                    statsHandlers[sdkInstance.instanceMeta.instanceId] = it
                }
        }
    }

    fun getPushHandler(context: Context, sdkInstance: SdkInstance): PushHandler {
        return pushHandlers[sdkInstance.instanceMeta.instanceId] ?: synchronized(pushHandlers) {
            pushHandlers[sdkInstance.instanceMeta.instanceId]
                ?: PushHandler(context, sdkInstance).also {
                    pushHandlers[sdkInstance.instanceMeta.instanceId] = it
                }
        }
    }
}
