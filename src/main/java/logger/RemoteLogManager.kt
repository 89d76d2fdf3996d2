/*
 * Attaches remote logging adapters to the SDK's loggers and keeps each instance's remote log
 * config in line with either the remote config or the SDK debugger state. setupLoggerAsync posts
 * setup to the instance's task handler, serialises it on a private lock and dispatches by
 * RemoteLogSource. addRemoteAdaptersIfRequired adds the global adapter once and one adapter per
 * SdkInstance, tracked in globalLoggerAdded and instanceLoggerAdded. It also registers this object
 * as a module initialiser, so initialise later starts remote loggers for every enabled instance.
 * disableLogger flushes pending logs before switching the instance's log config off.
 */
package logger

import android.content.Context
import component.ComponentRegistry
import config.RemoteLogConfig
import model.SdkInstance
import module.ModuleInitialiser
import core.RemoteLogRegistry
import core.SdkInstanceRegistry
import remotelog.RemoteLogSource
import remotelog.RemoteLogState
import utils.currentMillis

internal object RemoteLogManager : ModuleInitialiser {

    /**
     * Serialises the setup bodies run by setupLoggerAsync on background threads.
     */
    private val lock = Any()

    /**
     * Set to true on the first adapter registration and never reset.
     */
    private var globalLoggerAdded = false

    // to ensure adapter is not added multiple times
    private var instanceLoggerAdded: MutableMap<SdkInstance, Boolean> = mutableMapOf()

    /**
     * Instances whose log config is disabled are skipped. Each enabled instance has its remote
     * logger initialised on that instance's own task handler.
     */
    override fun initialise(context: Context) {
        SdkInstanceRegistry.instances.values.forEach {
            val sdkConfig = it.remoteConfig
            if (!sdkConfig.logConfig.isEnabled) {
                return@forEach
            }
            it.taskHandler.post {
                RemoteLogRegistry.remoteLogger(context, it).initialise()
            }
        }
    }

    fun addRemoteAdaptersIfRequired(context: Context, sdkInstance: SdkInstance) {
        sdkInstance.logger.log { "Core__RemoteLogManager addRemoteAdaptersIfRequired() : " }

        // Runs only on the first call: this registers the initialiser and the global adapter
        // together.
        if (!globalLoggerAdded) {
            sdkInstance.logger.log {
                "Core__RemoteLogManager addRemoteAdaptersIfRequired() : initialising global remote logging"
            }
            ComponentRegistry.addInitializer(this)
            Logger.globalAdapters.add(GlobalRemoteLogAdapter(context))
            globalLoggerAdded = true
        }

        // A missing key means no adapter has been added for this instance yet; stored values are
        // only ever true.
        if (instanceLoggerAdded[sdkInstance] == null) {
            sdkInstance.logger.log {
                "Core__RemoteLogManager addRemoteAdaptersIfRequired() : adding instance remote log " +
                    "adapters"
            }
            sdkInstance.logger.addAdapter(InstanceRemoteLogAdapter(context, sdkInstance))
            instanceLoggerAdded[sdkInstance] = true
        }
    }

    fun disableLogger(context: Context, sdkInstance: SdkInstance) {
        sdkInstance.logger.log { "Core__RemoteLogManager disableLogger() : disabling remote logging" }

        // If logging is already off, the method returns without initialising or flushing anything.
        if (!sdkInstance.remoteConfig.logConfig.isEnabled) {
            sdkInstance.logger.log(2) { "Core__RemoteLogManager disableLogger() : logs already disabled" }
            return
        }

        val logger = RemoteLogRegistry.remoteLogger(context, sdkInstance)

        // The logger is initialised and the controller flushed before the config is switched off,
        // so pending logs are sent while logging is still enabled.
        logger.initialise()

        RemoteLogRegistry.remoteLogController(context, sdkInstance).flush()

        sdkInstance.updateRemoteConfig(
            sdkInstance.remoteConfig.copy(
                logConfig = RemoteLogConfig(0, false)
            )
        )
    }

    fun setupLoggerAsync(context: Context, sdkInstance: SdkInstance, remoteLogSource: RemoteLogSource) {
        // Runs off the caller's thread; any Throwable is caught and logged, so setup failures
        // never reach the caller.
        sdkInstance.taskHandler.postAsync {
            try {
                synchronized(lock) {
                    sdkInstance.logger.log {
                        "Core__RemoteLogManager setupLogger() : $remoteLogSource"
                    }

                    // Any other source leaves adapters and config unchanged.
                    when (remoteLogSource) {
                        RemoteLogSource.SDK_DEBUGGER -> {
                            setupSdkDebuggerLogger(context, sdkInstance)
                        }
                        RemoteLogSource.REMOTE_CONFIG -> {
                            setupRemoteConfigLogger(context, sdkInstance)
                        }
                        else -> {
                            // do nothing
                        }
                    }
                }
            } catch (t: Throwable) {
                sdkInstance.logger.log(1, t) { "Core__RemoteLogManager setupLogger() : " }
            }
        }
    }

    private fun setupRemoteConfigLogger(context: Context, sdkInstance: SdkInstance) {
        sdkInstance.logger.log { "Core__RemoteLogManager setupRemoteConfigLogger() : " }
        val logConfig = sdkInstance.remoteConfig.logConfig

        // Returns early when the config is disabled or this instance already has adapters, so the
        // state sync below runs only for the first setup of each instance.
        if (!logConfig.isEnabled || instanceLoggerAdded[sdkInstance] != null) {
            return
        }

        addRemoteAdaptersIfRequired(context, sdkInstance)
        // An expiry time of -1 marks a state with no expiry, which setupSdkDebuggerLogger treats as
        // still valid.
        RemoteLogRegistry.remoteLogController(context, sdkInstance)
            .sync(RemoteLogState(logConfig.logLevel, true, -1L))
    }

    /**
     * Nothing changes when the debugger state is disabled or expired. For example, an expiryTime
     * one minute ahead enables logging, while one in the past does nothing.
     */
    private fun setupSdkDebuggerLogger(context: Context, sdkInstance: SdkInstance) {
        sdkInstance.logger.log { "Core__RemoteLogManager setupSDKDebuggerLogger() : " }
        // Logging stays on while expiryTime is in the future or equals -1, meaning no expiry.
        val remoteLogState = RemoteLogRegistry.remoteLogController(context, sdkInstance).state()

        // if logging enabled from SDK debugger and expiry time is valid.
        if (remoteLogState.isEnabled &&
            (
                remoteLogState.expiryTime > currentMillis() ||
                    remoteLogState.expiryTime == -1L
                )
        ) {
            // Adapters are added first, then the remote config is updated to enable logging at the
            // level stored in the debugger state.
            addRemoteAdaptersIfRequired(context, sdkInstance)

            sdkInstance.updateRemoteConfig(
                sdkInstance.remoteConfig.copy(
                    logConfig = RemoteLogConfig(remoteLogState.logLevel, true)
                )
            )
        }
    }
}
