/*
 * Keeps one object per service and instance, each in a map keyed by instance id and created on the
 * first request. Later calls for the same instance get the same object. Constructors that take a
 * context receive only the application context. identityStore is the exception: each call builds a
 * new wrapper around the cached repository.
 */
package core

import android.content.Context
import logger.RemoteLogController
import logger.RemoteLogger
import model.SdkInstance
import java.util.concurrent.ConcurrentHashMap

/**
 * The core services of each instance (repository, controller, stores, log handlers), created on
 * first use and kept per instance id.
 */
object RemoteLogRegistry {

    /**
     * These maps live for the whole process, and nothing in this object removes an entry.
     */
    private val repositories = ConcurrentHashMap<String, CoreRepository>()
    private val integrationMetaStores = ConcurrentHashMap<String, IntegrationMetaStore>()
    private val controllers = ConcurrentHashMap<String, CoreController>()
    private val diagnosticsHandlers = ConcurrentHashMap<String, DiagnosticsHandler>()
    private val diskPersistenceHandlers = ConcurrentHashMap<String, DiskPersistenceHandler>()
    private val remoteLoggers = ConcurrentHashMap<String, RemoteLogger>()
    private val remoteLogControllers = ConcurrentHashMap<String, RemoteLogController>()

    /**
     * Kotlin's getOrPut on a ConcurrentMap stores through putIfAbsent. Two racing first calls may
     * each construct an object, but both get back the one stored first.
     */
    fun getRepository(context: Context, sdkInstance: SdkInstance): CoreRepository =
        repositories.getOrPut(sdkInstance.instanceMeta.instanceId) {
            CoreRepository(context.applicationContext, sdkInstance)
        }

    fun getIntegrationMetaStore(sdkInstance: SdkInstance): IntegrationMetaStore =
        integrationMetaStores.getOrPut(sdkInstance.instanceMeta.instanceId) { IntegrationMetaStore() }

    fun getController(sdkInstance: SdkInstance): CoreController =
        controllers.getOrPut(sdkInstance.instanceMeta.instanceId) { CoreController(sdkInstance) }

    fun getDiagnosticsHandler(sdkInstance: SdkInstance): DiagnosticsHandler =
        diagnosticsHandlers.getOrPut(sdkInstance.instanceMeta.instanceId) { DiagnosticsHandler() }

    fun getDiskPersistenceHandler(context: Context, sdkInstance: SdkInstance): DiskPersistenceHandler =
        diskPersistenceHandlers.getOrPut(sdkInstance.instanceMeta.instanceId) {
            DiskPersistenceHandler(context.applicationContext, sdkInstance)
        }

    fun identityStore(context: Context, sdkInstance: SdkInstance): IdentityStore =
        IdentityStore(getRepository(context, sdkInstance))

    fun remoteLogger(context: Context, sdkInstance: SdkInstance): RemoteLogger =
        remoteLoggers.getOrPut(sdkInstance.instanceMeta.instanceId) {
            RemoteLogger(context.applicationContext, sdkInstance)
        }

    fun remoteLogController(context: Context, sdkInstance: SdkInstance): RemoteLogController =
        remoteLogControllers.getOrPut(sdkInstance.instanceMeta.instanceId) {
            RemoteLogController(context.applicationContext, sdkInstance)
        }
}
