package sdk.initialisation

import android.content.Context
import com.moengage.core.MoEngage
import com.moengage.core.internal.push.PushManager
import config.LogConfig
import core.PushConfigHandler
import core.RemoteLogRegistry
import core.SdkInstanceRegistry
import core.formatAppId
import remotelog.RemoteLogSource
import remotelog.RemoteLogState
import entities.PushPayload
import entities.SdkPartner
import exceptions.MissingModuleError
import executor.SdkTaskMessage
import geofence.GeofenceInitialiser
import global.ApplicationInfoHelper
import global.MainThreadExecutor
import global.PlatformInfoCache
import inapp.InAppInitialiser
import lifecycle.SdkStateCache
import location.LocationInitialiser
import config.RemoteLogConfig
import logger.RemoteLogManager
import logger.Logger
import logging.isDebuggerActive
import logger.LogUtils
import model.SdkInstance
import model.SdkInstanceConfigHolder
import pushamp.PushAmpInitialiser
import remoteconfig.ConfigFactory
import remoteconfig.defaultRemoteConfig
import security.SdkDependencyChecker
import storage.StorageInitialiser
import utils.ModuleChecker
import utils.currentMillis
import utils.getAppInfo
import utils.isOnMainThread
import utils.isPrimaryProcess
import utils.isRestrictedMode
import utils.isTestEnvironment
import utils.sdkVersion
import validation.checkRequirement

/**
 * Coordinates SDK initialisation for a [SdkInstance].
 *
 * This handler is the high-level orchestrator for:
 *  - creating and registering SDK instances with the [SdkInstanceRegistry]
 *  - coordinating storage, logging, in-app, geofence, push and location modules during init
 *  - notifying initialisation listeners once the instance is ready
 */
internal class InitialisationHandler {

    /**
     * Shared by every initialiseSdk call on this handler, so the blank-id check, instance creation
     * and registration never interleave between concurrent callers.
     */
    private val lock = Any()
    private val tag = "Core_InitialisationHandler"

    /**
     * Initialise the MoEngage SDK from a [MoEngage] instance created via [MoEngage.Builder].
     *
     * Throws [IllegalStateException] when the workspace id is blank. Errors while logging the
     * initial state are logged and not rethrown.
     *
     * @param moEngage Fully-configured MoEngage instance containing a [MoEngage.Builder].
     * @param isDebugLoggingEnabled Flag stored in the instance's [SdkInstanceConfigHolder].
     * @param pushPayload Optional payload handed to [PushConfigHandler] during initialisation.
     * @return The created and registered [SdkInstance] or `null` when the maximum instance count is reached.
     */
    @Suppress("NestedBlockDepth")
    fun initialiseSdk(
        moEngage: MoEngage,
        isDebugLoggingEnabled: Boolean,
        pushPayload: PushPayload?,
    ): SdkInstance? {
        synchronized(lock) {
            val builder = moEngage.builder
            val context = builder.context.applicationContext
            ApplicationInfoHelper.initialize(context.isPrimaryProcess())

            // Checked before any SdkInstance is built or registered, so a blank workspace id
            // leaves the registry untouched and no tasks are queued.
            if (builder.appId.isBlank()) {
                throw IllegalStateException(
                    "Workspace-Id is empty, MoEngage SDK cannot be initialised.",
                )
            }

            val testEnvironment = isTestEnvironment(builder.initConfig.environmentConfig.environment)
            // Written back into the builder's config before SdkInstance is built from it, so the
            // instance sees the formatted app id for the resolved environment.
            builder.initConfig.appId = formatAppId(builder.appId, testEnvironment)

            val sdkInstance = SdkInstance(
                SdkInstanceConfigHolder(builder.appId, isDebugLoggingEnabled, testEnvironment),
                builder.initConfig,
                defaultRemoteConfig(),
            )

            // A false result means registration was refused; that instance then gets no tasks and
            // the caller receives null.
            return if (SdkInstanceRegistry.registerInstance(sdkInstance)) {
                sdkInstance.taskHandler.submitTask(
                    SdkTaskMessage("INITIALISATION", true) {
                        runInitialisationTask(
                            sdkInstance,
                            context,
                            pushPayload,
                        )
                    },
                )
                // Queued through submitTaskFirst after the initialisation task was already
                // submitted, so any ordering between the two depends on how the task handler
                // treats "first" submissions.
                sdkInstance.taskHandler.submitTaskFirst {
                    applyBuilderConfig(sdkInstance, builder)
                }
                // Runs on the calling thread right after queuing, before either queued task has
                // necessarily executed.
                SdkStateCache.resetTaskResultCache(builder.context)
                // Failures while logging the initial state are only logged, so a logging problem
                // never stops the registered instance from being returned.
                try {
                    sdkInstance.logger.log(3) {
                        "$tag initialiseSdk() : SDK version : ${sdkVersion()}"
                    }

                    sdkInstance.logger.log(3) {
                        "$tag initialiseSdk() : InitConfig: " +
                            LogUtils.toJson(InitConfig.serializer(), sdkInstance.initConfig)
                    }

                    sdkInstance.logger.log(3) {
                        "$tag initialiseSdk(): Is SDK initialised on main thread: ${isOnMainThread()}"
                    }
                } catch (e: Throwable) {
                    sdkInstance.logger.log(1, e) {
                        "$tag initialiseSdk() : "
                    }
                }

                sdkInstance
            } else {
                Logger.print {
                    "$tag initialiseSdk() : Max instance count reached, rejecting instance. App-id: " +
                        sdkInstance.instanceMeta.appId
                }

                null
            }
        }
    }

    /**
     * Runs the initialisation sequence inside background task execution and updates subsystem state.
     */
    private fun runInitialisationTask(
        sdkInstance: SdkInstance,
        context: Context,
        pushPayload: PushPayload?,
    ) {
        sdkInstance.logger.log(3) { "$tag initialiseSdk() : initialisation started" }
        // Runs before storage, file sinks and all modules, so configuration checks happen before
        // any subsystem is started.
        validateModuleConfig(sdkInstance)

        StorageInitialiser(context.applicationContext, sdkInstance).initialise()
        // Enabled here for the debugger sink; the remote-config sink is enabled later only if the
        // loaded remote config has logging on.
        RemoteLogManager.setupLoggerAsync(context, sdkInstance, RemoteLogSource.SDK_DEBUGGER)
        AnalyticsInitialiser().initialise(context, sdkInstance)

        storeNetworkEncryptionKey(context, sdkInstance)
        // Debugger setup through PushConfigHandler only happens when a payload was supplied; a
        // null payload skips it.
        pushPayload?.apply {
            PushConfigHandler(sdkInstance).initialiseDebugger(context, pushPayload)
        }

        // Marked initialised here and again in onSdkInitialised, after all modules have run.
        RemoteLogRegistry.getDiagnosticsHandler(sdkInstance).getDiskWriter().updateIsInitialised(true)

        // Must precede the remote-config sync, which reads syncInterval from the config loaded
        // here.
        loadConfigurationFromDisk(context, sdkInstance)
        updatePlatformInfoCache(context, sdkInstance)

        // In restricted mode no remote-config sync is attempted; the disk or default config stays
        // in effect.
        if (!isRestrictedMode(sdkInstance)) {
            syncRemoteConfigIfRequired(context, sdkInstance)
        }

        InAppInitialiser.initialise(context, sdkInstance)
        GeofenceInitialiser.initialise(context, sdkInstance)
        PushManager.initialiseModule(context, sdkInstance)
        PushAmpInitialiser.initialise(context, sdkInstance)
        LocationInitialiser.initialise(context, sdkInstance)

        // Called last, so listeners are only notified after every module initialiser above has
        // returned.
        onSdkInitialised(context, sdkInstance)
    }

    /**
     * Applies builder-derived config to the SDK instance.
     *
     * Note: This runs inside the SDK task queue.
     *
     * @param instance The target [SdkInstance].
     * @param builder Builder containing the host-app configuration.
     */
    private fun applyBuilderConfig(instance: SdkInstance, builder: MoEngage.Builder) {
        // In restricted mode the private logger is never set up.
        if (!isRestrictedMode(instance)) {
            RemoteLogRegistry.getController(instance).setupPrivateLogger(builder.context)
        }
    }

    /**
     * Notifies all registered initialisation listeners; runs on the main thread.
     *
     * @param sdkInstance The [SdkInstance] that completed initialisation.
     */
    private fun notifyInitialisationListeners(sdkInstance: SdkInstance) {
        // Errors thrown by listeners are caught and logged, so one failing listener does not crash
        // the main-thread post.
        try {
            Logger.print { "$tag onSdkInitialised() : Notifying initialisation listeners" }
            PlatformInfoCache.notifyInitialisationListeners(sdkInstance.instanceMeta.appId)
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "$tag onSdkInitialised() : " }
        }
    }

    /**
     * Loads the SDK configuration from disk and applies any necessary overrides
     * (for example when the debugger is active).
     *
     * @param context Application context.
     * @param sdkInstance Target [SdkInstance].
     */
    private fun loadConfigurationFromDisk(context: Context, sdkInstance: SdkInstance) {
        try {
            sdkInstance.logger.log { "$tag loadConfigurationFromDisk(): " }

            var remoteConfig = ConfigFactory().load(context, sdkInstance)
            val debuggerConfig = RemoteLogRegistry.getRepository(context, sdkInstance).getDebuggerConfig()

            // While the debugger is active its log level overrides the loaded log config and
            // logging is forced on.
            if (isDebuggerActive(debuggerConfig, currentMillis())) {
                sdkInstance.logger.log { "$tag loadConfigurationFromDisk(): debugger enabled" }
                remoteConfig = remoteConfig.copy(
                    logConfig = RemoteLogConfig(debuggerConfig.logLevel, true),
                )
            } else {
                sdkInstance.logger.log { "$tag loadConfigurationFromDisk(): debugger disabled" }
                // With the debugger inactive the current log config is persisted with -1L in the
                // third field, replacing any stored debugger config.
                RemoteLogRegistry.getRepository(context, sdkInstance).saveDebuggerConfig(
                    RemoteLogState(
                        remoteConfig.logConfig.logLevel,
                        remoteConfig.logConfig.isEnabled,
                        -1L,
                    ),
                )
            }

            sdkInstance.updateRemoteConfig(remoteConfig)
            // Checked after updateRemoteConfig, so it reflects the debugger override when one was
            // applied.
            if (sdkInstance.remoteConfig.logConfig.isEnabled) {
                RemoteLogManager.setupLoggerAsync(context, sdkInstance, RemoteLogSource.REMOTE_CONFIG)
            }

            // Verbose logging replaces the init log config with level 5, enabled, regardless of
            // the remote config loaded above.
            if (RemoteLogRegistry.getRepository(context, sdkInstance).isVerboseLoggingEnabled()) {
                sdkInstance.initConfig.logConfig = LogConfig(5, true)
            }
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "$tag loadConfigurationFromDisk(): " }
        }
    }

    /**
     * Final notifications after core subsystems are initialised.
     *
     * @param context Application context.
     * @param sdkInstance Target [SdkInstance].
     */
    private fun onSdkInitialised(context: Context, sdkInstance: SdkInstance) {
        try {
            sdkInstance.logger.log { "$tag onSdkInitialised(): will notify listeners" }

            RemoteLogRegistry.getDiagnosticsHandler(sdkInstance).getDiskWriter().updateIsInitialised(true)
            // Log files are written before listeners are notified.
            RemoteLogRegistry.getDiskPersistenceHandler(context, sdkInstance).writeLogFiles()

            // Posted to the main thread so listeners run there, after this background task
            // finishes.
            MainThreadExecutor.mainHandler.post {
                notifyInitialisationListeners(sdkInstance)
            }
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "$tag onSdkInitialised() : " }
        }
    }

    /**
     * Saves the API encryption key matching this instance's environment when API encryption is enabled.
     *
     * @param context Application context.
     * @param sdkInstance Target [SdkInstance].
     */
    private fun storeNetworkEncryptionKey(context: Context, sdkInstance: SdkInstance) {
        val encryptionConfig = sdkInstance.initConfig.networkConfig.dataEncryptionConfig

        // With encryption disabled nothing is stored.
        if (!encryptionConfig.isEncryptionEnabled) {
            return
        }
        // Test environments use the test key, all others the live key.
        val encryptionKey = if (sdkInstance.instanceMeta.isTestEnvironment) {
            encryptionConfig.testEncryptionKey
        } else {
            encryptionConfig.liveEncryptionKey
        }

        // The key is stored as configured; blank keys are rejected earlier by
        // validateModuleConfig's first requirement.
        RemoteLogRegistry.getRepository(context, sdkInstance).storeNetworkEncryptionKey(encryptionKey)
    }

    /**
     * Triggers a remote-config sync if required for the given instance.
     *
     * @param context Application context.
     * @param sdkInstance Target [SdkInstance].
     */
    private fun syncRemoteConfigIfRequired(context: Context, sdkInstance: SdkInstance) {
        try {
            sdkInstance.logger.log {
                "$tag syncRemoteConfigIfRequired(): will try to sync config if required"
            }
            RemoteLogRegistry.getController(sdkInstance)
                .syncRemoteConfigIfRequired(context, sdkInstance.remoteConfig.syncInterval)
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "$tag syncRemoteConfigIfRequired(): " }
        }
    }

    /**
     * Updates a global platform info cache with the current device/app profile.
     *
     * @param context Application context.
     * @param sdkInstance Target [SdkInstance].
     */
    private fun updatePlatformInfoCache(context: Context, sdkInstance: SdkInstance) {
        try {
            PlatformInfoCache.saveSdkProfile(getAppInfo(context))
            sdkInstance.logger.log {
                "$tag updatePlatformInfoCache(): Platform Info Cache Updated, Value: " +
                    PlatformInfoCache.getSdkProfile()
            }
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "$tag updatePlatformInfoCache() : " }
        }
    }

    /**
     * Validates that optional modules required by enabled features are present.
     *
     * This method validates:
     *  - that encryption keys are set when API encryption is enabled.
     *  - that the security module is present when API encryption, JWT authorization or storage encryption is enabled.
     *  - that the required partner integration (mParticle/Segment) is present when the configured partner expects it.
     *
     * Each requirement is passed to [checkRequirement] with the error describing the missing piece.
     *
     * @param sdkInstance Target [SdkInstance] whose configuration will be validated.
     */
    fun validateModuleConfig(sdkInstance: SdkInstance) {
        val coreConfig = sdkInstance.initConfig
        checkRequirement(IllegalStateException("Encryption Key can't be empty when the API Encryption is enabled")) {
            // Passes when encryption is off; when on, both keys must be non-blank. Example:
            // enabled with a live key but a blank test key fails.
            !coreConfig.networkConfig.dataEncryptionConfig.isEncryptionEnabled ||
                coreConfig.networkConfig.dataEncryptionConfig.isEncryptionEnabled &&
                !coreConfig.networkConfig.dataEncryptionConfig.testEncryptionKey.isBlank() &&
                !coreConfig.networkConfig.dataEncryptionConfig.liveEncryptionKey.isBlank()
        }
        checkRequirement(MissingModuleError("API Encryption enabled but Security Module Missing")) {
            // Passes when encryption is off, otherwise only when the security method is available.
            !coreConfig.networkConfig.dataEncryptionConfig.isEncryptionEnabled ||
                coreConfig.networkConfig.dataEncryptionConfig.isEncryptionEnabled &&
                SdkDependencyChecker.isRequiredSecurityMethodAvailable()
        }

        checkRequirement(MissingModuleError("JWT Authorization enabled but Security Module Missing")) {
            // Same shape as above for JWT: disabled passes, enabled requires the security method.
            !coreConfig.networkConfig.authorizationConfig.isJwtEnabled ||
                coreConfig.networkConfig.authorizationConfig.isJwtEnabled &&
                SdkDependencyChecker.isRequiredSecurityMethodAvailable()
        }

        checkRequirement(MissingModuleError("Storage Encryption enabled but Security Module Missing")) {
            // Same shape for storage encryption: disabled passes, enabled requires the security
            // method.
            !coreConfig.storageConfig.storageEncryptionConfig.isEncryptionEnabled ||
                coreConfig.storageConfig.storageEncryptionConfig.isEncryptionEnabled &&
                SdkDependencyChecker.isRequiredSecurityMethodAvailable()
        }

        checkRequirement(
            MissingModuleError("mParticle Partner Integration enabled but mParticle Kit Module Missing"),
        ) {
            // Any partner other than M_PARTICLE passes; M_PARTICLE passes only when the kit class
            // can be found.
            coreConfig.partnerType != SdkPartner.M_PARTICLE || (
                coreConfig.partnerType == SdkPartner.M_PARTICLE &&
                    ModuleChecker().hasClasses(arrayOf("com.moengage.mparticle.kits.MoEngageKit"))
                )
        }

        checkRequirement(
            MissingModuleError("Segment Partner Integration enabled but Segment Module Missing"),
        ) {
            // Any partner other than SEGMENT passes; SEGMENT passes only when the destination
            // class can be found.
            coreConfig.partnerType != SdkPartner.SEGMENT || (
                coreConfig.partnerType == SdkPartner.SEGMENT &&
                    ModuleChecker().hasClasses(
                        arrayOf("com.segment.analytics.kotlin.destinations.moengage.MoEngageDestination"),
                    )
                )
        }
    }
}
