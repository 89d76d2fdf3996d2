/*
 * Reports a campaign's shown, clicked and dismissed outcomes, each as a stat, an INAPP_ event and
 * a listener call. Only the shown path also updates the repository's shown count and the push
 * handler. Stats and events pass through the StatsHandler, which drops them while data tracking is
 * off. Listener calls are posted to the main thread.
 */
package inapp.sync

import android.content.Context
import events.ContextEvent
import model.SdkInstance
import selfhandled.CampaignData
import utils.SdkCoreUtils

/**
 * Records what happened to a shown campaign and tells the app's in-app listeners (main thread).
 */
internal object InAppDisplayHelper {

    fun notifyShown(context: Context, sdkInstance: SdkInstance, data: CampaignData, notificationId: Int) {
        SdkComponentCache.getRepository(context, sdkInstance).updateCampaignShown(data.campaignId)
        SdkComponentCache.getPushHandler(context, sdkInstance).onShown()
        // For example, stat "SHOWN" becomes the event "INAPP_SHOWN", with attributes campaign_id
        // and notification_id.
        track(sdkInstance, data, "SHOWN", mapOf("notification_id" to notificationId))
        notifyListeners(sdkInstance) { it.onShown(data) }
    }

    fun notifyClicked(context: Context, sdkInstance: SdkInstance, data: CampaignData) {
        track(sdkInstance, data, "CLICKED", emptyMap())
        notifyListeners(sdkInstance) { it.onClicked(data) }
    }

    fun notifyDismissed(context: Context, sdkInstance: SdkInstance, data: CampaignData) {
        track(sdkInstance, data, "DISMISSED", emptyMap())
        notifyListeners(sdkInstance) { it.onDismissed(data) }
    }

    private fun track(sdkInstance: SdkInstance, data: CampaignData, stat: String, extra: Map<String, Any?>) {
        val statsHandler = SdkComponentCache.getStatsHandler(sdkInstance)
        statsHandler.recordStat(data.campaignId, stat)
        // The extra map is added after campaign_id, so an extra key of the same name would replace
        // it.
        statsHandler.trackEvent(
            ContextEvent("INAPP_$stat", attributes = mapOf("campaign_id" to data.campaignId) + extra)
        )
    }

    private fun notifyListeners(sdkInstance: SdkInstance, call: (listeners.InAppListener) -> Unit) {
        // The listeners are copied now, so a listener added after this call is not called for this
        // outcome; with none, nothing is posted.
        val listeners = SdkComponentCache.getBaseHandler(sdkInstance).inAppListeners.toList()
        if (listeners.isEmpty()) return
        SdkCoreUtils.postOnMainThread { listeners.forEach(call) }
    }
}
