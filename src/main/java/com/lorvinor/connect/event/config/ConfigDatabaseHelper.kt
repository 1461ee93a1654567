/*
 * Keeps one medium-priority config in SQLite so it survives restarts: the event names as JSON
 * text, plus batch size and time interval. openDB must be called first. Until then db is null,
 * insert does nothing and each getter returns its default. insert empties the table before
 * writing, so the getters read the only row. They return null or 0 when there is no row or a
 * SQLiteException occurs.
 */
package com.lorvinor.connect.event.config

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lorvinor.customer.app.OLog

class ConfigDatabaseHelper(
    context: Context,
    factory: SQLiteDatabase.CursorFactory?,
) : SQLiteOpenHelper(context, DATABASE_NAME, factory, DATABASE_VERSION) {

    companion object {
        private const val DATABASE_VERSION = 1
        private const val DATABASE_NAME = "PriorityConfigDatabase"

        private const val TABLE_CONFIG = "medium_priority_config"
        private const val KEY_EVENT_NAMES = "medium_priority_events"
        private const val KEY_ID = "id"
        private const val KEY_TIME_INTERVAL = "time_interval"
        private const val KEY_BATCH_SIZE = "batch_size"
    }


    /**
     * Set only by openDB and shared by insert, flushAll and all three getters.
     */
    var db: SQLiteDatabase? = null


    override fun onCreate(db: SQLiteDatabase?) {
        db?.execSQL(
            "CREATE TABLE if not exists $TABLE_CONFIG(" +
                    KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    KEY_EVENT_NAMES + "  TEXT NOT NULL," +
                    KEY_BATCH_SIZE + "  INTEGER NOT NULL," +
                    KEY_TIME_INTERVAL + " INTEGER NOT NULL" + ")"
        )
    }

    fun openDB() {
        db = writableDbWithRetry
    }

    private fun flushAll() {
        db?.delete(TABLE_CONFIG, null, null)
    }


    /**
     * Asks for writableDatabase and, on a SQLiteException, asks once more. An exception from the
     * second attempt propagates to openDB's caller.
     */
    private val writableDbWithRetry: SQLiteDatabase?
        get() {
            return try {
                OLog.w("1st attempt try")
                val db = writableDatabase
                OLog.w("1st attempt success")
                db
            } catch (sqLiteException: SQLiteException) {
                OLog.w("2nd attempt try")
                val db = writableDatabase
                OLog.w("2nd attempt success")
                db
            }
        }

    /**
     * flushAll runs first so the table holds at most one row. The list is stored as a JSON array,
     * so ["a","b"] becomes the text ["a","b"].
     */
    fun insert(list: ArrayList<String>, batchSize: Int, timeInterval: Int) {
        flushAll()
        val values = ContentValues()
        values.put(KEY_EVENT_NAMES, Gson().toJson(list))
        values.put(KEY_BATCH_SIZE, batchSize)
        values.put(KEY_TIME_INTERVAL, timeInterval)

        db?.replace(TABLE_CONFIG, null, values)
    }

    /**
     * Parses the JSON text of the first row back into a list. Returns null when there is no row,
     * when db is unopened, or on any exception. Exceptions other than SQLiteException are reported
     * with their stack trace.
     */
    fun getEventList(): List<String>? {
        var cursor: Cursor? = null
        var list: List<String>? = null
        try {
            // Selects only the event-names column, so getColumnIndex below finds it in this
            // cursor.
            cursor = db?.rawQuery("SELECT $KEY_EVENT_NAMES from $TABLE_CONFIG", null)
            if (cursor?.moveToFirst() == true) {
                val jsonString: String = cursor.getString(cursor.getColumnIndex(KEY_EVENT_NAMES))
                cursor.close()
                val type = object : TypeToken<java.util.ArrayList<String?>?>() {}.type
                list = Gson().fromJson<List<String>>(jsonString, type)
            }
        } catch (sqLiteException: SQLiteException) {
            OLog.w("getEventList EXCEPTION")
        } catch (e: Exception) {
            OLog.report(
                e,
                "Exception: get medium priority EventList Crash : " + e.stackTraceToString()
            )
        } finally {
            cursor?.close()
        }
        return list
    }

    /**
     * Returns 0 when there is no row or db is unopened. ConnectConfigHelper reads 0 as "not loaded
     * yet".
     */
    fun getBatchSize(): Int {
        var cursor: Cursor? = null
        var batchSize = 0
        try {
            cursor = db?.rawQuery("SELECT $KEY_BATCH_SIZE from $TABLE_CONFIG", null)
            if (cursor?.moveToFirst() == true) {
                batchSize = cursor.getInt(cursor.getColumnIndex(KEY_BATCH_SIZE))
                cursor.close()
            }
        } catch (sqLiteException: SQLiteException) {
            OLog.w("getBatchSize EXCEPTION")
        } finally {
            cursor?.close()
        }
        return batchSize
    }

    /**
     * The value is in minutes. ConnectConfigHelper multiplies it by 60 to get seconds, and 0 there
     * means no alarm is scheduled.
     */
    fun getTimeInterval(): Int {
        var cursor: Cursor? = null
        var timeInterval = 0
        try {
            cursor = db?.rawQuery("SELECT $KEY_TIME_INTERVAL from $TABLE_CONFIG", null)
            if (cursor?.moveToFirst() == true) {
                timeInterval = cursor.getInt(cursor.getColumnIndex(KEY_TIME_INTERVAL))
                cursor.close()
            }
        } catch (sqLiteException: SQLiteException) {
            OLog.w("getTimeInterval EXCEPTION")
        } finally {
            cursor?.close()
        }
        return timeInterval
    }

    override fun onUpgrade(db: SQLiteDatabase?, p1: Int, p2: Int) {

    }
}
