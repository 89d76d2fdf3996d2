/*
 * Wraps one instance's in-app data: most reads and writes go to the local data source, and only
 * meta and campaign payloads come from the remote one. fetchMeta is the sync step: it drops
 * expired campaigns and stores the rest together with the sync interval, the module flag and the
 * test campaign id. getCampaigns, isModuleEnabled, getApiSyncInterval and getTestCampaignId then
 * read those stored values.
 */
package repository

import exceptions.NetworkRequestDisabledException
import inapp.model.CampaignMeta
import inapp.model.CampaignPayload
import inapp.model.CampaignState
import inapp.model.CurrentState
import local.LocalDataSource
import model.SdkInstance
import org.json.JSONArray
import payload.IdentifiersPayload
import query.Query
import remote.RemoteDataSource
import utils.currentMillis

/**
 * The in-app data of one instance: meta synced from the server and kept locally, campaign payloads
 * fetched on demand, and the delivery state of each campaign.
 */
class Repository(
    private val localDataSource: LocalDataSource,
    private val remoteDataSource: RemoteDataSource,
    private val sdkInstance: SdkInstance
) {
    private val tag = "InApp_8.8.0_Repository"

    fun getLastSyncTime(): Long = localDataSource.getLastSyncTime()

    fun getApiSyncInterval(): Long = localDataSource.getApiSyncInterval()

    fun updateLastSyncTime() = localDataSource.storeLastSyncTime(currentMillis())

    fun updateInAppCount() = localDataSource.storeInAppCount(localDataSource.getCampaigns().size)

    fun isModuleEnabled(): Boolean = localDataSource.isModuleEnabled()

    fun getTestCampaignId(): String? = localDataSource.getTestCampaignId()

    /**
     * Fetches the campaign meta and replaces the stored one; expired campaigns are dropped.
     * Throws NetworkRequestDisabledException when the SDK is disabled for this instance or the
     * server refuses the account, NetworkRequestFailedException when the request fails.
     */
    fun fetchMeta(
        deviceQuery: Query,
        userQuery: Query,
        sdkStatusQuery: Query,
        identifiers: IdentifiersPayload?
    ) {
        // A missing enabled key counts as enabled; only an explicit false stops the call before
        // any request is made.
        if (!sdkStatusQuery.values.optBoolean("enabled", true)) {
            throw NetworkRequestDisabledException("SDK disabled")
        }
        val response = remoteDataSource.fetchMeta(listOf(deviceQuery, userQuery, sdkStatusQuery), identifiers)
        val campaigns = response.getJSONArray("campaigns")
        val now = currentMillis()
        val active = JSONArray()
        for (i in 0 until campaigns.length()) {
            val campaign = campaigns.getJSONObject(i)
            // A campaign without expiry_time never expires, and one expiring exactly now is
            // dropped; with now = 1000, expiry 1000 is dropped and 1001 kept.
            if (campaign.optLong("expiry_time", Long.MAX_VALUE) > now) active.put(campaign)
        }
        sdkInstance.logger.log { "$tag fetchMeta() : ${active.length()} active campaigns" }
        localDataSource.storeCampaigns(active)
        val interval = response.optLong("sync_interval", 0L)
        // An absent, zero or negative interval keeps the interval stored before.
        if (interval > 0) localDataSource.storeApiSyncInterval(interval)
        // A response without inapp_enabled stores the module as enabled.
        localDataSource.storeModuleEnabled(response.optBoolean("inapp_enabled", true))
        // isNull is true for a missing key as well as a JSON null, so either clears the stored
        // test campaign id.
        localDataSource.storeTestCampaignId(
            if (response.isNull("test_campaign_id")) null else response.getString("test_campaign_id")
        )
    }

    fun getCampaigns(): List<CampaignMeta> = localDataSource.getCampaigns()

    fun fetchCampaignPayload(campaignId: String, currentState: CurrentState, deviceQuery: Query): CampaignPayload =
        remoteDataSource.fetchCampaignPayload(campaignId, currentState, deviceQuery)

    fun getCampaignState(campaignId: String): CampaignState = localDataSource.getCampaignState(campaignId)

    fun updateCampaignShown(campaignId: String) {
        val state = localDataSource.getCampaignState(campaignId)
        // Stores the shown count plus one, e.g. a stored 2 becomes 3.
        localDataSource.storeCampaignState(campaignId, CampaignState(state.shownCount + 1))
    }
}
