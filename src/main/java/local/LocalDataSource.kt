/*
 * Persists the in-app module's state in the dataAccessor preferences, one key per value: the last
 * sync time, the sync interval, the campaign meta as one JSON array text, the module switch, the
 * test campaign id and a shown count per campaign. Reads fall back to a default when a key is
 * absent. getCampaigns parses the stored text back through PayloadParser.
 */
package local

import android.content.Context
import core.DataAccessor
import inapp.model.CampaignMeta
import inapp.model.CampaignState
import model.SdkInstance
import org.json.JSONArray
import remote.PayloadParser

/**
 * Stores the synced in-app meta, the sync times and the delivery state of each campaign.
 */
class LocalDataSource(
    private val context: Context,
    private val dataAccessor: DataAccessor,
    private val sdkInstance: SdkInstance
) {
    private val tag = "InApp_8.8.0_LocalDataSource"

    /**
     * This is a getter, so dataAccessor.preferences is read again on every access.
     */
    private val preferences get() = dataAccessor.preferences

    /**
     * A value of 0 means no sync time has been stored yet.
     */
    fun getLastSyncTime(): Long = preferences.getLong(KEY_LAST_SYNC_TIME, 0L)

    fun storeLastSyncTime(time: Long) = preferences.edit().putLong(KEY_LAST_SYNC_TIME, time).apply()

    /**
     * Defaults to 15 minutes: 15 * 60 * 1000 = 900000 ms.
     */
    fun getApiSyncInterval(): Long = preferences.getLong(KEY_SYNC_INTERVAL, DEFAULT_SYNC_INTERVAL)

    fun storeApiSyncInterval(interval: Long) =
        preferences.edit().putLong(KEY_SYNC_INTERVAL, interval).apply()

    /**
     * Replaces the stored campaign meta with [campaigns].
     */
    fun storeCampaigns(campaigns: JSONArray) =
        preferences.edit().putString(KEY_CAMPAIGNS, campaigns.toString()).apply()

    fun getCampaigns(): List<CampaignMeta> {
        // When nothing has been stored yet, the result is an empty list rather than an error.
        val stored = preferences.getString(KEY_CAMPAIGNS, null) ?: return emptyList()
        // One bad entry fails the whole parse, so the result is empty and never partial.
        return try {
            val array = JSONArray(stored)
            (0 until array.length()).map { PayloadParser.campaignMeta(array.getJSONObject(it)) }
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag getCampaigns() : " }
            emptyList()
        }
    }

    fun storeInAppCount(count: Int) = preferences.edit().putInt(KEY_INAPP_COUNT, count).apply()

    fun storeModuleEnabled(enabled: Boolean) =
        preferences.edit().putBoolean(KEY_MODULE_ENABLED, enabled).apply()

    /**
     * Defaults to true, so the module counts as enabled until a false is stored.
     */
    fun isModuleEnabled(): Boolean = preferences.getBoolean(KEY_MODULE_ENABLED, true)

    fun storeTestCampaignId(campaignId: String?) =
        preferences.edit().putString(KEY_TEST_CAMPAIGN, campaignId).apply()

    fun getTestCampaignId(): String? = preferences.getString(KEY_TEST_CAMPAIGN, null)

    /**
     * Keyed by the prefix plus the id: for example, campaign c1 reads inapp_shown_count_c1. An
     * absent key means 0 shown.
     */
    fun getCampaignState(campaignId: String): CampaignState =
        CampaignState(preferences.getInt(KEY_SHOWN_COUNT + campaignId, 0))

    fun storeCampaignState(campaignId: String, state: CampaignState) =
        preferences.edit().putInt(KEY_SHOWN_COUNT + campaignId, state.shownCount).apply()

    private companion object {
        const val KEY_LAST_SYNC_TIME = "inapp_last_sync_time"
        const val KEY_SYNC_INTERVAL = "inapp_api_sync_interval"
        const val KEY_CAMPAIGNS = "inapp_campaigns"
        const val KEY_INAPP_COUNT = "inapp_count"
        const val KEY_MODULE_ENABLED = "inapp_module_enabled"
        const val KEY_TEST_CAMPAIGN = "inapp_test_campaign_id"
        const val KEY_SHOWN_COUNT = "inapp_shown_count_"
        const val DEFAULT_SYNC_INTERVAL = 15 * 60 * 1000L
    }
}
