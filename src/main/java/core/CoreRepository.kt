/*
 * Reads and writes one instance's settings in SharedPreferences and three tables in its database,
 * creating the tables if absent when the repository is built. Preference writes use apply, so
 * later reads in the process see them at once while the disk write happens in the background.
 * Tracked events pile up as JSON rows until createBatch moves all of them into one batch row
 * stamped with the app id, identifiers and unique id. getBatches lists the batches oldest first,
 * and deleteBatch removes one by its row id.
 */
package core

import android.content.ContentValues
import android.content.Context
import entity.CachedAttribute
import model.Event
import model.SdkInstance
import org.json.JSONArray
import org.json.JSONObject
import remotelog.RemoteLogState

/**
 * Core data of one instance: settings in its SharedPreferences, the attribute cache, the pending
 * events and the closed batches in its database.
 */
class CoreRepository(context: Context, private val sdkInstance: SdkInstance) {

    private val preferences = SdkStores.getDataAccessor(context, sdkInstance).preferences
    /**
     * Runs on every construction. IF NOT EXISTS makes each statement do nothing once its table
     * exists.
     */
    private val db = SdkStores.getDbAdapter(context, sdkInstance).also {
        it.createTable(
            "CREATE TABLE IF NOT EXISTS $TABLE_ATTRIBUTES (key TEXT PRIMARY KEY, value TEXT, " +
                "last_tracked_time INTEGER, data_type TEXT)",
        )
        it.createTable("CREATE TABLE IF NOT EXISTS $TABLE_EVENTS (_id INTEGER PRIMARY KEY AUTOINCREMENT, event TEXT)")
        it.createTable("CREATE TABLE IF NOT EXISTS $TABLE_BATCHES (_id INTEGER PRIMARY KEY AUTOINCREMENT, batch TEXT)")
    }

    /**
     * When nothing has been saved, the defaults are level 0, disabled and expiry -1.
     */
    fun getDebuggerConfig(): RemoteLogState =
        RemoteLogState(
            preferences.getInt(KEY_DEBUGGER_LEVEL, 0),
            preferences.getBoolean(KEY_DEBUGGER_ENABLED, false),
            preferences.getLong(KEY_DEBUGGER_EXPIRY, -1L),
        )

    fun saveDebuggerConfig(state: RemoteLogState) {
        preferences.edit()
            .putInt(KEY_DEBUGGER_LEVEL, state.logLevel)
            .putBoolean(KEY_DEBUGGER_ENABLED, state.isEnabled)
            .putLong(KEY_DEBUGGER_EXPIRY, state.expiryTime)
            .apply()
    }

    fun isVerboseLoggingEnabled(): Boolean = preferences.getBoolean(KEY_VERBOSE_LOGGING, false)

    fun storeNetworkEncryptionKey(key: String) {
        preferences.edit().putString(KEY_NETWORK_ENCRYPTION_KEY, key).apply()
    }

    fun isSdkEnabled(): Boolean = preferences.getBoolean(KEY_SDK_ENABLED, true)

    fun isDataTrackingOptedOut(): Boolean = preferences.getBoolean(KEY_DATA_TRACKING_OPT_OUT, false)

    fun storeRemoteConfig(configJson: String, syncTime: Long) {
        preferences.edit().putString(KEY_REMOTE_CONFIG, configJson).putLong(KEY_CONFIG_SYNC_TIME, syncTime).apply()
    }

    fun getRemoteConfig(): String? = preferences.getString(KEY_REMOTE_CONFIG, null)

    fun getConfigSyncTime(): Long = preferences.getLong(KEY_CONFIG_SYNC_TIME, 0L)

    fun getAttribute(key: String): CachedAttribute? =
        db.query(TABLE_ATTRIBUTES, null, "key = ?", arrayOf(key), null, null).use {
            // An unknown key gives null. With a null projection, columns are read by position in
            // table order: key, value, last_tracked_time, data_type.
            if (!it.moveToFirst()) return null
            CachedAttribute(it.getString(0), it.getString(1), it.getLong(2), it.getString(3))
        }

    fun storeAttribute(attribute: CachedAttribute) {
        val values = ContentValues().apply {
            put("key", attribute.key)
            put("value", attribute.value)
            put("last_tracked_time", attribute.lastTrackedTime)
            put("data_type", attribute.dataType)
        }
        // Upsert: update the row for the key, and insert only when no row matched. A key therefore
        // keeps a single row, which the primary key also demands.
        if (db.update(TABLE_ATTRIBUTES, values, "key = ?", arrayOf(attribute.key)) == 0) {
            db.insert(TABLE_ATTRIBUTES, values)
        }
    }

    fun getUniqueId(): String? = preferences.getString(KEY_UNIQUE_ID, null)

    /**
     * The id goes both to the preference that getUniqueId reads and to the attribute cache.
     */
    fun storeUniqueId(attribute: CachedAttribute) {
        preferences.edit().putString(KEY_UNIQUE_ID, attribute.value).apply()
        storeAttribute(attribute)
    }

    /**
     * Unlike storeUniqueId, this writes only the preference and leaves the attribute cache
     * untouched.
     */
    fun storeUid(uid: String) {
        preferences.edit().putString(KEY_UNIQUE_ID, uid).apply()
    }

    fun addEvent(event: Event) {
        // Each event is one JSON text row, e.g.
        // {"name":"MOE_LOGOUT","time":…,"attributes":{"type":"forced"}}.
        val json = JSONObject().put("name", event.name).put("time", event.time).put("attributes", event.payload)
        db.insert(TABLE_EVENTS, ContentValues().apply { put("event", json.toString()) })
    }

    /** Closes the pending events into one batch tagged with [identifiers] and the unique id; nothing happens without events. */
    fun createBatch(identifiers: Map<String, String>) {
        val events = JSONArray()
        // -1 means no rows were read, since AUTOINCREMENT ids start at 1.
        var lastId = -1L
        db.query(TABLE_EVENTS, arrayOf("_id", "event"), null, null, "_id ASC", null).use {
            // Rows come in id order, so lastId ends as the highest id copied into the batch.
            while (it.moveToNext()) {
                lastId = it.getLong(0)
                events.put(JSONObject(it.getString(1)))
            }
        }
        // With no pending events, no batch row is written.
        if (lastId == -1L) return
        val batch = JSONObject()
            .put("app_id", sdkInstance.initConfig.appId)
            .put("identifiers", JSONObject(identifiers))
            .put("unique_id", getUniqueId() ?: "")
            .put("events", events)
        db.insert(TABLE_BATCHES, ContentValues().apply { put("batch", batch.toString()) })
        // _id <= lastId removes exactly the rows read above, because an event inserted later gets
        // a higher id and waits for the next batch. Example: rows 3, 4 and 7 are read, lastId is
        // 7, and rows up to 7 are deleted.
        db.delete(TABLE_EVENTS, "_id <= ?", arrayOf(lastId.toString()))
    }

    /** Closed batches, oldest first, as (row id, batch). */
    fun getBatches(): List<Pair<Long, JSONObject>> =
        db.query(TABLE_BATCHES, arrayOf("_id", "batch"), null, null, "_id ASC", null).use {
            buildList {
                // Each stored string is parsed back into a JSONObject and paired with its row id
                // for deleteBatch.
                while (it.moveToNext()) add(it.getLong(0) to JSONObject(it.getString(1)))
            }
        }

    fun deleteBatch(id: Long) {
        db.delete(TABLE_BATCHES, "_id = ?", arrayOf(id.toString()))
    }

    /** Forgets the user: cached attributes, unique id and identifiers. */
    fun clearUserData() {
        // Empties the whole attribute table. Pending events and batches are kept, so a batch made
        // just before this call survives.
        db.delete(TABLE_ATTRIBUTES, null, null)
        preferences.edit().remove(KEY_UNIQUE_ID).remove(KEY_IDENTIFIERS).apply()
    }

    fun getIdentifiersJson(): String? = preferences.getString(KEY_IDENTIFIERS, null)

    fun storeIdentifiersJson(json: String) {
        preferences.edit().putString(KEY_IDENTIFIERS, json).apply()
    }

    /**
     * These are the names on disk. Renaming one leaves data stored under the old name unreachable.
     */
    private companion object {
        const val TABLE_ATTRIBUTES = "ATTRIBUTE_CACHE"
        const val TABLE_EVENTS = "DATAPOINTS"
        const val TABLE_BATCHES = "BATCH_DATA"
        const val KEY_DEBUGGER_LEVEL = "debugger_log_level"
        const val KEY_DEBUGGER_ENABLED = "debugger_log_enabled"
        const val KEY_DEBUGGER_EXPIRY = "debugger_log_expiry"
        const val KEY_VERBOSE_LOGGING = "verbose_logging"
        const val KEY_NETWORK_ENCRYPTION_KEY = "network_encryption_key"
        const val KEY_SDK_ENABLED = "sdk_enabled"
        const val KEY_DATA_TRACKING_OPT_OUT = "data_tracking_opt_out"
        const val KEY_REMOTE_CONFIG = "remote_config"
        const val KEY_CONFIG_SYNC_TIME = "config_sync_time"
        const val KEY_UNIQUE_ID = "user_attribute_unique_id"
        const val KEY_IDENTIFIERS = "user_identifiers"
    }
}
