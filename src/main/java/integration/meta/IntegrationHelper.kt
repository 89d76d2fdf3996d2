/*
 * Records integration metadata against the SDK instance registered for an app id, and skips any
 * entry whose type and value are already stored.
 */
package integration.meta

import core.RemoteLogRegistry
import core.SdkInstanceRegistry
import logger.Logger
import logger.LogUtils
import logging.LogAttribute
import model.IntegrationMeta

public abstract class IntegrationHelper {
    public companion object {
        /**
         * Stores [meta] for the instance of [appId] unless an entry with the same type and value is stored already.
         * */
        public fun addIntegrationMeta(meta: IntegrationMeta, appId: String) {
            // When no instance exists for appId, nothing is stored and only the global logger
            // reports it.
            val sdkInstance = SdkInstanceRegistry.getInstanceForAppId(appId)
            if (sdkInstance == null) {
                Logger.print(1) {
                    "Core_MoEIntegrationHelper addIntegrationMeta(): Instance not initialised."
                }
                return
            }
            try {
                sdkInstance.logger.print(
                    4,
                    null,
                    { listOf(LogAttribute("IntegrationMeta", LogUtils.toJson(IntegrationMeta.serializer(), meta))) }
                ) {
                    "Core_MoEIntegrationHelper setIntegrationMeta(): "
                }
                // Duplicates are judged on type and value alone; other fields of meta play no part
                // in the match.
                val metas = RemoteLogRegistry.getIntegrationMetaStore(sdkInstance).getIntegrationMetas()
                    .filter { it.type == meta.type && it.value == meta.value }
                if (metas.isEmpty()) {
                    RemoteLogRegistry.getIntegrationMetaStore(sdkInstance).add(meta)
                }
            } catch (ex: Throwable) {
                // Any failure while logging, reading or adding is logged here and not rethrown to
                // the caller.
                sdkInstance.logger.print(1, ex) {
                    "Core_MoEIntegrationHelper setIntegrationMeta() : "
                }
            }
        }
    }
}
