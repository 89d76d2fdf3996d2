package model

import executor.TaskHandler
import logger.Logger
import remoteconfig.RemoteConfig
import sdk.initialisation.InitConfig

/**
 * One initialised SDK workspace: its identity, the host's init config, the remote config last
 * applied, its logger and its task queue. Compared by identity, so it can key maps while its
 * config changes.
 */
class SdkInstance(
    val instanceMeta: SdkInstanceConfigHolder,
    val initConfig: InitConfig,
    remoteConfig: RemoteConfig,
) {
    /**
     * Volatile so a config swapped on one thread is seen by readers on others without locking.
     */
    @Volatile
    var remoteConfig: RemoteConfig = remoteConfig
        private set

    /**
     * The lambda reads initConfig.logConfig on every line, so logging follows its current value.
     */
    val logger: Logger = Logger("Sdk_${instanceMeta.instanceId}") { initConfig.logConfig }

    val taskHandler: TaskHandler = TaskHandler(logger)

    fun updateRemoteConfig(remoteConfig: RemoteConfig) {
        this.remoteConfig = remoteConfig
    }

}
