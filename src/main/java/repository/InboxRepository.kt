/*
 * Stores one SDK instance's inbox messages in the inbox table through the database adapter and
 * reads them back. The table is created when the repository is built, so later queries find it.
 * Every read goes through queryMessages, which keeps only rows whose expiry is later than now,
 * newest received first. messageToContentValues and messageFromCursor turn a message into a row
 * and back, and the inbox migration uses the same pair.
 */
package repository

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import database.DbAdapter
import message.InboxMessage
import model.SdkInstance
import org.json.JSONObject
import utils.currentMillis

/**
 * Inbox messages of one SDK instance in its database. Expired messages are not returned.
 */
class InboxRepository(
    context: Context,
    private val dbAdapter: DbAdapter,
    private val sdkInstance: SdkInstance,
) {

    private val tag = "InboxCore_3.3.0_InboxRepository"

    init {
        dbAdapter.createTable(CREATE_TABLE_INBOX)
    }

    fun getAllMessages(): List<InboxMessage> {
        // The expiry test is strictly greater, so a message whose expiry equals the current
        // millisecond is already left out.
        return queryMessages("$COLUMN_EXPIRY > ?", arrayOf(currentMillis().toString()))
    }

    fun getMessagesByTag(messageTag: String): List<InboxMessage> {
        return queryMessages(
            "$COLUMN_TAG = ? AND $COLUMN_EXPIRY > ?",
            arrayOf(messageTag, currentMillis().toString())
        )
    }

    /**
     * Returns the row id of the stored message, -1 when it was not stored.
     */
    fun addMessage(message: InboxMessage): Long {
        return dbAdapter.insert(TABLE_INBOX, messageToContentValues(message))
    }

    /**
     * Sets clicked to 1 only on the row with this id and returns what the adapter's update
     * reports.
     */
    fun markClicked(id: Long): Int {
        val values = ContentValues().apply { put(COLUMN_CLICKED, 1) }
        return dbAdapter.update(TABLE_INBOX, values, "$COLUMN_ID = ?", arrayOf(id.toString()))
    }

    fun deleteAllMessages(): Int {
        sdkInstance.logger.log { "$tag deleteAllMessages() : " }
        return dbAdapter.delete(TABLE_INBOX, null, null)
    }

    private fun queryMessages(selection: String, selectionArgs: Array<String>): List<InboxMessage> {
        val messages = mutableListOf<InboxMessage>()
        // No limit is passed, so every matching row is read, and use closes the cursor even when
        // building a message throws.
        dbAdapter.query(TABLE_INBOX, null, selection, selectionArgs, "$COLUMN_RECEIVED_TIME DESC", null).use { cursor ->
            while (cursor.moveToNext()) {
                messages.add(messageFromCursor(cursor))
            }
        }
        return messages
    }
}

/**
 * The row of [message] without its id, so the database gives it a new one.
 */
internal fun messageToContentValues(message: InboxMessage): ContentValues {
    return ContentValues().apply {
        put(COLUMN_CAMPAIGN_ID, message.campaignId)
        put(COLUMN_TAG, message.tag)
        put(COLUMN_CLICKED, if (message.isClicked) 1 else 0)
        put(COLUMN_RECEIVED_TIME, message.receivedTime)
        put(COLUMN_EXPIRY, message.expiry)
        put(COLUMN_PAYLOAD, message.payload.toString())
    }
}

/**
 * Reads each column by name, so column order doesn't matter, but a missing column throws. Clicked
 * is true only for a stored 1, and the payload text is parsed back to JSON, so an unparsable
 * payload throws.
 */
internal fun messageFromCursor(cursor: Cursor): InboxMessage {
    return InboxMessage(
        cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ID)),
        cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CAMPAIGN_ID)),
        cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TAG)),
        cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_CLICKED)) == 1,
        cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_RECEIVED_TIME)),
        cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_EXPIRY)),
        JSONObject(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PAYLOAD)))
    )
}
