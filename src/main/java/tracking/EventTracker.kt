/*
 * Tracks each in-app event through the instance's stats handler, then hands context events to the
 * context listeners among the instance's in-app listeners.
 */
package tracking

import events.ContextEvent
import inapp.sync.SdkComponentCache
import listeners.ContextListener
import model.SdkInstance
import utils.SdkCoreUtils

/**
 * Tracks in-app events and hands context events to the app's context listeners on the main thread.
 */
internal object EventTracker {

    fun dispatchEvent(sdkInstance: SdkInstance, event: ContextEvent) {
        SdkComponentCache.getStatsHandler(sdkInstance).trackEvent(event)
        // Listeners are picked before posting, so one added after this call misses this event;
        // with none found, nothing is posted to the main thread.
        val listeners = SdkComponentCache.getBaseHandler(sdkInstance).inAppListeners
            .filterIsInstance<ContextListener>()
        if (listeners.isEmpty()) return
        SdkCoreUtils.postOnMainThread {
            listeners.forEach { it.onContextEvent(event) }
        }
    }

    fun onSelfHandledClick(sdkInstance: SdkInstance, campaignId: String) {
        SdkComponentCache.getStatsHandler(sdkInstance).trackEvent(
            ContextEvent("INAPP_SELF_HANDLED_CLICKED", attributes = mapOf("campaign_id" to campaignId))
        )
    }
}
