/*
 * Names the inbox table and its columns and gives the statement that creates it; IF NOT EXISTS
 * lets the repository and the migration both run it without failing when the table already exists.
 */
package repository

internal const val TABLE_INBOX = "inbox_messages"
internal const val COLUMN_ID = "_id"
internal const val COLUMN_CAMPAIGN_ID = "campaign_id"
internal const val COLUMN_TAG = "tag"
internal const val COLUMN_CLICKED = "clicked"
internal const val COLUMN_RECEIVED_TIME = "received_time"
internal const val COLUMN_EXPIRY = "expiry"
internal const val COLUMN_PAYLOAD = "payload"

internal const val CREATE_TABLE_INBOX = "CREATE TABLE IF NOT EXISTS $TABLE_INBOX (" +
    "$COLUMN_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
    "$COLUMN_CAMPAIGN_ID TEXT NOT NULL, " +
    "$COLUMN_TAG TEXT NOT NULL, " +
    "$COLUMN_CLICKED INTEGER NOT NULL DEFAULT 0, " +
    "$COLUMN_RECEIVED_TIME INTEGER NOT NULL, " +
    "$COLUMN_EXPIRY INTEGER NOT NULL, " +
    "$COLUMN_PAYLOAD TEXT NOT NULL)"
