package handler

import com.moengage.inapp.internal.SdkEnableStateProvider
import events.ContextEvent
import inapp.model.CampaignPayload
import inapp.sync.SdkComponentCache
import model.Event
import model.SdkInstance
import org.json.JSONArray
import org.json.JSONObject
import utils.AttributeUtils

/**
 * Delivery stats of one instance: the stats recorded for each campaign (shown, clicked, dismissed,
 * failure reasons); tracked in-app events go to the core's event queue for the next report. Nothing
 * is recorded while data tracking is off.
 */
internal class StatsHandler(private val sdkInstance: SdkInstance) {

    private val tag = "InApp_8.8.0_StatsHandler"

    /**
     * Guarded by its own lock; each campaign keeps its stats in order, including duplicates.
     */
    private val campaignStats = mutableMapOf<String, MutableList<String>>()

    fun reportFailure(payload: CampaignPayload, reason: String) {
        sdkInstance.logger.log(1) { "$tag reportFailure() : ${payload.campaignId}, reason: $reason" }
        recordStat(payload.campaignId, reason)
    }

    fun recordStat(campaignId: String, stat: String) {
        // While tracking is off the stat is dropped, not kept for later.
        if (!SdkEnableStateProvider.getInstance().isDataTrackingEnabled()) return
        synchronized(campaignStats) {
            campaignStats.getOrPut(campaignId) { mutableListOf() }.add(stat)
        }
    }

    fun trackEvent(event: ContextEvent) {
        if (!SdkEnableStateProvider.getInstance().isDataTrackingEnabled()) return
        sdkInstance.logger.log { "$tag trackEvent() : $event" }
        // With no app context yet, the event is dropped without being logged.
        val context = SdkComponentCache.getInAppController(sdkInstance).appContext ?: return
        // Missing attributes still give an object, so the screen name and contexts can be added.
        val payload = AttributeUtils.toJsonValue(event.attributes.orEmpty()) as JSONObject
        event.currentState?.let { payload.put("screen_name", it.screenName).put("contexts", JSONArray(it.contexts)) }
        AttributeUtils.sendEvent(context, Event(event.name, payload), sdkInstance)
    }

    fun getStats(campaignId: String): List<String> =
        synchronized(campaignStats) { campaignStats[campaignId]?.toList() ?: emptyList() }
}
