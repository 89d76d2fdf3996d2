package database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * One SQLite database of an SDK instance (the unencrypted or the encrypted one). Each feature
 * creates its own tables with [createTable]; values always go in as arguments.
 */
class DbAdapter(context: Context, databaseName: String) {

    /**
     * Version 1 with empty create and upgrade steps: the schema is only what callers make with
     * createTable.
     */
    private val helper = object : SQLiteOpenHelper(context.applicationContext, databaseName, null, 1) {
        override fun onCreate(db: SQLiteDatabase) {}

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    /**
     * Opened on first access; the helper reuses the open database after that.
     */
    private val database: SQLiteDatabase
        get() = helper.writableDatabase

    /**
     * [createStatement] must be a CREATE TABLE IF NOT EXISTS statement.
     */
    fun createTable(createStatement: String) {
        database.execSQL(createStatement)
    }

    fun query(
        table: String,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        orderBy: String?,
        limit: String?,
    ): Cursor {
        // The caller must close the returned cursor.
        return database.query(table, projection, selection, selectionArgs, null, null, orderBy, limit)
    }

    fun insert(table: String, values: ContentValues): Long {
        // Returns the new row id, or -1 on failure.
        return database.insert(table, null, values)
    }

    fun update(table: String, values: ContentValues, whereClause: String?, whereArgs: Array<String>?): Int {
        return database.update(table, values, whereClause, whereArgs)
    }

    fun delete(table: String, whereClause: String?, whereArgs: Array<String>?): Int {
        // A null [whereClause] deletes every row; returns the number of rows deleted.
        return database.delete(table, whereClause, whereArgs)
    }
}
