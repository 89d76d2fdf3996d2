/*
 * Keeps push display records for one SDK instance. A SQL table holds the ids of shown campaigns
 * with expiry times, and preferences hold the last shown campaign id. The table is created at
 * construction, so every later query can rely on it. isCampaignShown counts a row only while its
 * expiry lies in the future. storeCampaignId prunes expired rows and any row of the same campaign
 * before it inserts.
 */
package push.notifications

import android.content.ContentValues
import core.DataAccessor
import database.DbAdapter
import utils.currentMillis

private const val TABLE_SHOWN_CAMPAIGNS = "push_shown_campaigns"
private const val COLUMN_CAMPAIGN_ID = "campaign_id"
private const val COLUMN_EXPIRY = "expiry"
private const val KEY_LAST_SHOWN_CAMPAIGN_ID = "push_last_shown_campaign_id"

/**
 * Campaigns already shown (kept until their expiry) and the last campaign shown.
 */
class PushRepository(private val dataAccessor: DataAccessor, private val dbAdapter: DbAdapter) {

    /**
     * IF NOT EXISTS lets this run on every construction.
     */
    init {
        dbAdapter.createTable(
            "CREATE TABLE IF NOT EXISTS $TABLE_SHOWN_CAMPAIGNS (" +
                "$COLUMN_CAMPAIGN_ID TEXT PRIMARY KEY, $COLUMN_EXPIRY INTEGER NOT NULL)"
        )
    }

    /**
     * Null until a campaign has been saved.
     */
    val lastShownCampaignId: String?
        get() = dataAccessor.preferences.getString(KEY_LAST_SHOWN_CAMPAIGN_ID, null)

    fun saveLastShownCampaignId(campaignId: String) {
        // apply() writes to disk asynchronously, but the new value is readable in this process at
        // once.
        dataAccessor.preferences.edit().putString(KEY_LAST_SHOWN_CAMPAIGN_ID, campaignId).apply()
    }

    fun isCampaignShown(campaignId: String): Boolean {
        // For example, a row stored with expiry now plus 30 days is found until that moment
        // passes, and after that it is not found.
        dbAdapter.query(
            TABLE_SHOWN_CAMPAIGNS,
            arrayOf(COLUMN_CAMPAIGN_ID),
            "$COLUMN_CAMPAIGN_ID = ? AND $COLUMN_EXPIRY > ?",
            arrayOf(campaignId, currentMillis().toString()),
            null,
            null
        ).use { cursor ->
            return cursor.moveToFirst()
        }
    }

    /**
     * Marks the campaign shown until [expiry] (epoch ms); expired entries are removed.
     */
    fun storeCampaignId(campaignId: String, expiry: Long) {
        // Removing the same id first keeps the insert from conflicting with the primary key, so
        // storing again extends the expiry.
        dbAdapter.delete(
            TABLE_SHOWN_CAMPAIGNS,
            "$COLUMN_EXPIRY <= ? OR $COLUMN_CAMPAIGN_ID = ?",
            arrayOf(currentMillis().toString(), campaignId)
        )
        val values = ContentValues().apply {
            put(COLUMN_CAMPAIGN_ID, campaignId)
            put(COLUMN_EXPIRY, expiry)
        }
        dbAdapter.insert(TABLE_SHOWN_CAMPAIGNS, values)
    }
}
