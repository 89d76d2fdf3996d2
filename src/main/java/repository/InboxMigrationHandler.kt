package repository

import android.content.Context
import database.DbAdapter
import model.SdkInstance

/**
 * Moves the inbox from the unencrypted database to the encrypted one: every row is copied
 * (with a new id), then the source rows are deleted. An exception is passed on before anything is deleted.
 */
class InboxMigrationHandler(
    context: Context,
    private val unencryptedSdkInstance: SdkInstance,
    private val encryptedSdkInstance: SdkInstance,
    private val unencryptedDbAdapter: DbAdapter,
    private val encryptedDbAdapter: DbAdapter,
) {

    private val tag = "InboxCore_3.3.0_InboxMigrationHandler"

    fun migrate() {
        encryptedSdkInstance.logger.log { "$tag migrate() : migrating inbox data" }
        // Both tables are created first, so the query and the inserts work even on a database that
        // never held an inbox.
        unencryptedDbAdapter.createTable(CREATE_TABLE_INBOX)
        encryptedDbAdapter.createTable(CREATE_TABLE_INBOX)
        var count = 0
        unencryptedDbAdapter.query(TABLE_INBOX, null, null, null, null, null).use { cursor ->
            while (cursor.moveToNext()) {
                val message = messageFromCursor(cursor)
                // Insert returns -1 on failure. The throw stops the loop before the delete below,
                // so the source rows stay in place.
                if (encryptedDbAdapter.insert(TABLE_INBOX, messageToContentValues(message)) == -1L) {
                    throw IllegalStateException("Inbox message ${message.id} could not be migrated")
                }
                count++
            }
        }
        // A null where clause deletes every row. This runs only after every row was copied.
        unencryptedDbAdapter.delete(TABLE_INBOX, null, null)
        unencryptedSdkInstance.logger.log { "$tag migrate() : migrated $count inbox messages" }
    }
}
