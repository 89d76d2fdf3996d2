package handler

import events.ContextEvent
import inapp.sync.SdkComponentCache
import model.SdkInstance

/**
 * Tracks the diagnostic events of a test in-app session.
 */
internal object TestInAppHelper {

    fun trackEvent(sdkInstance: SdkInstance, event: ContextEvent) {
        sdkInstance.logger.log { "InApp_8.8.0_TestInAppHelper trackEvent() : $event" }
        // Goes through the stats handler, so nothing is sent while tracking is off.
        SdkComponentCache.getStatsHandler(sdkInstance).trackEvent(event)
    }
}
