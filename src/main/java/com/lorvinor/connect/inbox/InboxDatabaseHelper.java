package com.lorvinor.connect.inbox;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorvinor.customer.app.OLog;

import java.util.ArrayList;
import java.util.List;

/**
 * @class InboxDatabaseHelper
 * @tag inbox_messages
 * @desc Inbox SQLite implementation.
 * database - InboxDb <br>
 * table - inbox_table <br>
 */
public class InboxDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "InboxDb";

    private static final String TABLE_INBOX = "inbox_table";

    private static final String KEY_ENTITY_ID = "entity_id";
    private static final String KEY_DETAIL = "details";
    private static final String KEY_TIMESTAMP = "timestamp";

    public static final String KEY_VALID_FROM = "valid_from";
    public static final String KEY_VALID_TO = "valid_to";
    public static final String KEY_TYPE = "type";

    private static final int DATABASE_VERSION = 1;

    /**
     * entity_id is the primary key, so a second insert with the same id replaces the old row
     * instead of adding one.
     */
    private static final String CREATE_TABLE_INBOX = "CREATE TABLE if not exists " +
            TABLE_INBOX + "(" +
            KEY_ENTITY_ID + " TEXT PRIMARY KEY," +
            KEY_VALID_FROM + " INTEGER NOT NULL," +
            KEY_VALID_TO + " INTEGER NOT NULL," +
            KEY_DETAIL + " TEXT NOT NULL," +
            KEY_TYPE + " TEXT NOT NULL," +
            KEY_TIMESTAMP + " INTEGER NOT NULL" + ")";


    /**
     * Set only by openDB(). getInboxList, insert and flushAll all use it, so openDB() must run
     * before any of them.
     */
    SQLiteDatabase db;

    public InboxDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_INBOX);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No actions as this is the 1st version.
    }

    /**
     * open db in writable mode that is needed for insert and delete.
     */
    public void openDB() {
        db = getWritableDbWithRetry();
    }

    /**
     * Calls getWritableDatabase once more if the first call throws SQLiteException. A second
     * failure propagates to the caller.
     */
    private SQLiteDatabase getWritableDbWithRetry() throws SQLiteException {
        SQLiteDatabase sqliteDatabase;
        try {
            OLog.w("Inbox 1st attempt try");
            sqliteDatabase = getWritableDatabase();
            OLog.w("Inbox 1st attempt success");
            return sqliteDatabase;
        } catch (SQLiteException e) {
            OLog.w("Inbox  2nd attempt try");
            sqliteDatabase = getWritableDatabase();
            OLog.w("Inbox  2nd attempt success");
            return sqliteDatabase;
        }
    }

    /**
     * close db
     */
    public void closeDB() {
        SQLiteDatabase readableDB = this.getReadableDatabase();
        if (readableDB != null && readableDB.isOpen()) {
            readableDB.close();
        }
    }

    /**
     * Returns all the non expired messages currently available in table.
     *
     * @return messages ordered by newest timestamp first
     */
    public List<InboxEntity> getInboxList() {
        // Flush out all expired entries as part of sub process, of
        // having one less database operation.
        deleteExpiredEntries();

        List<InboxEntity> messages = new ArrayList<>();

        // Timestamp is the insert time, so a row re-inserted through replace moves to the top.
        Cursor res = db.query(TABLE_INBOX, new String[]{"*"}, null, null,
                null, null, KEY_TIMESTAMP + " DESC");

        if (res != null) {
            while (res.moveToNext()) {
                InboxEntity entity = new InboxEntity();

                entity.entityId = res.getString(res.getColumnIndex(KEY_ENTITY_ID));
                entity.validFrom = res.getLong(res.getColumnIndex(KEY_VALID_FROM));
                entity.validTo = res.getLong(res.getColumnIndex(KEY_VALID_TO));
                entity.details = res.getString(res.getColumnIndex(KEY_DETAIL));
                entity.type = res.getString(res.getColumnIndex(KEY_TYPE));

                messages.add(entity);
            }
            res.close();
        }

        return messages;
    }

    /**
     * Deletes all the entries whose valid_to
     * time has already passed.
     */
    private void deleteExpiredEntries() {
        // Strict less-than, so a row whose valid_to equals the current millis is kept. valid_to is
        // compared as epoch milliseconds.
        db.delete(TABLE_INBOX, KEY_VALID_TO + "<?",
                new String[]{String.valueOf(System.currentTimeMillis())});
    }

    /**
     * Static, so setMaxCount on any instance changes the cap for every helper in the process.
     */
    private static int mMaxCount = 10;

    //Handle SQL Overflow, in the case where capacity is overflowing
    private void handleOverflow() {
        Cursor mcursor = db.rawQuery(String.format("select count(*) from %s",
                TABLE_INBOX), null);
        if (mcursor != null) {
            if (mcursor.moveToFirst()) {
                int count = mcursor.getInt(0);
                // Acts whenever the count is above the cap, e.g. cap 10 with 11 or more rows. The
                // subquery matches the oldest rows beyond the cap, so all of them are
                // deleted.
                if (count > mMaxCount) {
                    db.delete(TABLE_INBOX, KEY_ENTITY_ID + " in (select " + KEY_ENTITY_ID +
                                    " from " + TABLE_INBOX + " order by " + KEY_TIMESTAMP +
                                    " asc limit ?)",
                            new String[]{String.valueOf(count - mMaxCount)});
                }
            }
            mcursor.close();
        }
    }

    /**
     * helper method to flush all database.
     */
    public void flushAll() {
        db.delete(TABLE_INBOX, null, null);
    }

    /**
     * inserting value into data base.
     *
     * @param type
     * @param entityId
     * @param validFrom
     * @param validTo
     * @param details
     */
    public void insert(String type, String entityId,
                       Long validFrom, Long validTo, String details) {
        // Expired rows are removed first so they do not count toward the cap checked in
        // handleOverflow.
        deleteExpiredEntries();

        ContentValues cv = new ContentValues();
        cv.put(KEY_ENTITY_ID, entityId);
        cv.put(KEY_VALID_FROM, validFrom);
        cv.put(KEY_VALID_TO, validTo);
        cv.put(KEY_DETAIL, details);
        cv.put(KEY_TYPE, type);
        cv.put(KEY_TIMESTAMP, System.currentTimeMillis());

        // Re-sending an existing entity_id deletes and re-inserts that row, so the row count does
        // not grow.
        db.replace(TABLE_INBOX, null, cv);
        //Handle SQL Overflow, in the case where capacity is overflowing
        handleOverflow();
    }

    public void setMaxCount(int maxCount) {
        InboxDatabaseHelper.mMaxCount = maxCount;
    }
}
