package handler

import com.moengage.inapp.internal.SdkEnableStateProvider
import events.ContextEvent
import inapp.model.CampaignPayload
import model.SdkInstance

/**
 * Delivery stats of one instance: the stats recorded for each campaign (shown, clicked, dismissed,
 * failure reasons) and the tracked in-app events. Nothing is recorded while data tracking is off.
 */
internal class StatsHandler(private val sdkInstance: SdkInstance) {

    private val tag = "InApp_8.8.0_StatsHandler"

    private val campaignStats = mutableMapOf<String, MutableList<String>>()

    private val trackedEvents = mutableListOf<ContextEvent>()

    fun reportFailure(payload: CampaignPayload, reason: String) {
        sdkInstance.logger.log(1) { "$tag reportFailure() : ${payload.campaignId}, reason: $reason" }
        recordStat(payload.campaignId, reason)
    }

    fun recordStat(campaignId: String, stat: String) {
        if (!SdkEnableStateProvider.getInstance().isDataTrackingEnabled()) return
        synchronized(campaignStats) {
            campaignStats.getOrPut(campaignId) { mutableListOf() }.add(stat)
        }
    }

    fun trackEvent(event: ContextEvent) {
        if (!SdkEnableStateProvider.getInstance().isDataTrackingEnabled()) return
        sdkInstance.logger.log { "$tag trackEvent() : $event" }
        synchronized(trackedEvents) { trackedEvents.add(event) }
    }

    fun getStats(campaignId: String): List<String> =
        synchronized(campaignStats) { campaignStats[campaignId]?.toList() ?: emptyList() }

    fun getTrackedEvents(): List<ContextEvent> = synchronized(trackedEvents) { trackedEvents.toList() }
}
