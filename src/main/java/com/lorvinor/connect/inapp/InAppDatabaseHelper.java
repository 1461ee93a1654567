/*
 * Stores in-app campaigns in two SQLite tables: campaign_rules, with one row per trigger and
 * validity window holding time bounds, event name, trigger JSON and priority, and campaign_detail,
 * with one row per campaign holding its JSON and remaining show count. Rows are written on a rules
 * refresh, read when an event is checked for a matching campaign, and counted down or removed as
 * shows are used or windows expire. openDB() must be called first, because every query method
 * except closeDB() uses the db field it sets.
 */
package com.lorvinor.connect.inapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.lorvinor.connect.inapp.models.Attribute;
import com.lorvinor.connect.inapp.models.CampaignDetail;
import com.lorvinor.connect.inapp.models.EventObject;
import com.lorvinor.connect.inapp.models.Trigger;
import com.lorvinor.customer.app.OLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class InAppDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Writable database set by openDB(); null until then.
     */
    SQLiteDatabase db;
    private static final String LOG = InAppDatabaseHelper.class.getSimpleName();
    private static final int DATABASE_VERSION = 1;
    private static final int THRESHOLD_LIMIT = 5;

    // Database Name
    private static final String DATABASE_NAME = "InAppDb";
    // Table Names
    private static final String TABLE_CAMPAIGN_RULES = "campaign_rules";
    private static final String TABLE_CAMPAIGN_DETAIL = "campaign_detail";

    // Common column names
    private static final String KEY_ID = "id";
    private static final String KEY_CAMPAIGN_ID = "campaign_id";
    private static final String KEY_CREATED_AT = "created_at";

    // Campaign Rules Table - column names
    private static final String KEY_EVENT = "event_name";
    private static final String KEY_FROM = "valid_from";
    private static final String KEY_TO = "valid_to";
    private static final String KEY_RULES = "event_rules";
    private static final String KEY_PRIORITY = "priority";

    // Campaign Detail Table - column names
    private static final String KEY_TYPE = "type";
    /**
     * Holds the remaining number of shows, which updateCampaign() counts down.
     */
    private static final String KEY_FREQUENCY_COUNT = "max_shows";
    private static final String KEY_DETAIL = "details";
    private static final String KEY_NAME = "name";
    private static final String KEY_CAMPAIGN_REQUEST_ID = "campaign_request_id";

    // Table Create Statements
    // Campaign Rule Table create statement
    private static final String CREATE_TABLE_CAMPAIGN_RULES = "CREATE TABLE if not exists "
            + TABLE_CAMPAIGN_RULES + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_CAMPAIGN_ID + " TEXT," + KEY_FROM + " INTEGER," + KEY_TO + " INTEGER,"
            + KEY_EVENT + " TEXT," + KEY_RULES + " TEXT," + KEY_PRIORITY + " INTEGER,"
            + KEY_CREATED_AT + " INTEGER)";

    // Campaign Detail Table create statement
    private static final String CREATE_TABLE_CAMPAIGN_DETAILS = "CREATE TABLE if not exists "
            + TABLE_CAMPAIGN_DETAIL + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_CAMPAIGN_ID + " TEXT," + KEY_CAMPAIGN_REQUEST_ID + " TEXT," + KEY_NAME + " TEXT," + KEY_TYPE + " TEXT,"
            + KEY_DETAIL + " TEXT," + KEY_FREQUENCY_COUNT + " INTEGER,"
            + KEY_CREATED_AT + " INTEGER)";

    public InAppDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_CAMPAIGN_RULES);
        db.execSQL(CREATE_TABLE_CAMPAIGN_DETAILS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Re-runs the 'if not exists' create statements, so existing tables and rows are left
        // unchanged.
        onCreate(db);
    }

    // Inserting in Campaign Rules Table
    public void insertIntoRulesTable(String cid, long start, long end, String eventName, String jsonString, int priority) {
        ContentValues values = new ContentValues();
        values.put(KEY_CAMPAIGN_ID, cid);
        values.put(KEY_FROM, start);
        values.put(KEY_TO, end);
        values.put(KEY_EVENT, eventName);
        values.put(KEY_RULES, jsonString);
        values.put(KEY_PRIORITY, priority);
        values.put(KEY_CREATED_AT, System.currentTimeMillis());
        // No uniqueness constraint exists, so a campaign's old rows must be deleted before
        // re-inserting, as the refresh does with deleteAllData().
        db.insert(TABLE_CAMPAIGN_RULES, null, values);
    }

    // Inserting in Campaign Detail Table
    public void insertIntoDetailTable(String cid, String name, String rid, String jsonString, int max){
        ContentValues values = new ContentValues();
        values.put(KEY_CAMPAIGN_ID, cid);
        values.put(KEY_NAME, name);
        values.put(KEY_CAMPAIGN_REQUEST_ID, rid);
        values.put(KEY_TYPE, "1");
        values.put(KEY_DETAIL, jsonString);
        values.put(KEY_CREATED_AT, System.currentTimeMillis());
        values.put(KEY_FREQUENCY_COUNT, max);

        db.insert(TABLE_CAMPAIGN_DETAIL, null, values);
    }

    // opening the database
    public void openDB() {
        db = getWritableDbWithRetry();
    }

    // one retry if opening the writable database fails
    private SQLiteDatabase getWritableDbWithRetry() throws SQLiteException {
        // A failed first attempt is retried once; if the second also fails, its SQLiteException
        // reaches the caller of openDB().
        SQLiteDatabase writableDb;
        try {
            OLog.w("InApp 1st attempt try");
            writableDb = this.getWritableDatabase();
            OLog.w("InApp 1st attempt success");
        } catch (SQLiteException e) {
            OLog.w("InApp  2nd attempt try");
            writableDb = this.getWritableDatabase();
            OLog.w("InApp  2nd attempt success");
        }
        return writableDb;
    }

    // closing the database
    public void closeDB() {
        // Closes the helper's database handle; the db field keeps its reference.
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    // Checking for slot for rules
    public String checkBasicQualifyingCriteria(EventObject eventObject) {
        long currentTime = System.currentTimeMillis();

        // Selects rules whose window contains the current time and whose event name matches,
        // highest priority first; the event name is bound as a parameter while the time is inlined
        // as a number.
        String base_query = "select " + KEY_CAMPAIGN_ID + " ," + KEY_RULES + " ," + KEY_EVENT + " from " + TABLE_CAMPAIGN_RULES + " where "
                + KEY_FROM + " <= " + currentTime + " AND " + KEY_TO + " >= " + currentTime + " AND " + KEY_EVENT + " = ?" + " order by "
                + KEY_PRIORITY + " DESC";

        Cursor cursor = db.rawQuery(base_query, new String[]{eventObject.getEvent()});
        String cid = null;
        if (cursor != null) {
            Map<String, String> attributes = eventObject.getAttributes();
            // Returns the campaign of the first row whose trigger has no attribute list or whose
            // every attribute matches the event; a failing row resets cid to null and the next row
            // is tried. Example: row A (priority 5, an attribute on key city) and row B (priority
            // 2, no attributes); an event without a city key fails A because containsKey is false,
            // and B's campaign is returned.
            while (cursor.moveToNext()) {
                boolean ourCondition = true;
                String rule = cursor.getString(cursor.getColumnIndex(KEY_RULES));
                cid = cursor.getString(cursor.getColumnIndex(KEY_CAMPAIGN_ID));
                Gson gson = new Gson();
                Trigger trigger = gson.fromJson(rule, Trigger.class);
                // An empty attribute list also matches, since the loop never runs and ourCondition
                // stays true.
                if (trigger.getAttributes() != null) {
                    // Loop attributes key
                    for (Attribute attribute : trigger.getAttributes()) {
                        if (attributes.containsKey(attribute.getKey()) && attribute.operate(attributes.get(attribute.getKey()))) {
                            ourCondition = true;
                        } else {
                            ourCondition = false;
                        }
                        if (!ourCondition) {
                            cid = null;
                            break;
                        }
                    }
                    if (ourCondition) {
                        break;
                    }
                } else {
                    break;
                }
            }
            cursor.close();
        }
        return cid;
    }

    /**
     * Removes a campaign's detail and rule rows together; an unknown id deletes nothing.
     */
    public void deleteAllData(String cid) {
        db.delete(TABLE_CAMPAIGN_DETAIL, KEY_CAMPAIGN_ID + "=?", new String[]{cid});
        db.delete(TABLE_CAMPAIGN_RULES, KEY_CAMPAIGN_ID + "=?", new String[]{cid});
    }

    // Reading campaign from detail table
    public CampaignDetail getCampaign(String cid) {
        // Returns the first detail row's JSON parsed as CampaignDetail, or null when the campaign
        // has no detail row.
        SQLiteDatabase db = this.db;
        Cursor cursor = db.rawQuery(String.format(Locale.ENGLISH, "select %s from %s where %s = ?",
                KEY_DETAIL, TABLE_CAMPAIGN_DETAIL, KEY_CAMPAIGN_ID), new String[]{String.valueOf(cid)});

        CampaignDetail campaignDetail = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String detail = cursor.getString(cursor.getColumnIndex(KEY_DETAIL));
                Gson gson = new Gson();
                campaignDetail = gson.fromJson(detail, CampaignDetail.class);
            }
            cursor.close();
        }
        return campaignDetail;
    }

    //Reading all the UNIQUE events, for which we need to check the rules table
    public List<String> readUniqueEvents() {
        List<String> eventList = new ArrayList<>();
        // Distinct event names of rules whose end time has not passed; ConnectInApp uses this list
        // to skip events no rule can match.
        String selectQuery = "select DISTINCT " + KEY_EVENT + " from " + TABLE_CAMPAIGN_RULES + " where " + KEY_TO + " >= " + "'" + String.valueOf(System.currentTimeMillis()) + "'";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String event = cursor.getString(cursor.getColumnIndex(KEY_EVENT));
                    eventList.add(event);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return eventList;
    }

    /**
     * Uses up one show. Example: a stored count of 3 becomes 2, then 1, and the third call deletes
     * the campaign's rows because 1 is below 2; a count of 0 or less is deleted at once. A
     * campaign with no detail row is ignored.
     */
    public void updateCampaign(String cid) {
        String selectQuery = "select  " + KEY_FREQUENCY_COUNT + " from " + TABLE_CAMPAIGN_DETAIL + " where " + KEY_CAMPAIGN_ID + " = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(cid)});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int freq = cursor.getInt(cursor.getColumnIndex(KEY_FREQUENCY_COUNT));
                if (freq < 2) {
                    deleteAllData(cid);
                } else {
                    freq--;
                    ContentValues args = new ContentValues();
                    args.put(KEY_FREQUENCY_COUNT, freq);
                    db.update(TABLE_CAMPAIGN_DETAIL, args, KEY_CAMPAIGN_ID + "=?", new String[]{cid});
                }
            }
            cursor.close();
        }
    }

    public void deleteInActiveCampaigns() {
        // Removes rules whose window ended before now, then each detail row whose campaign has no
        // rule left, so an expired campaign disappears from both tables.
        db.delete(TABLE_CAMPAIGN_RULES, KEY_TO + "<?", new String[]{String.valueOf(System.currentTimeMillis())});
        db.execSQL("Delete from " + TABLE_CAMPAIGN_DETAIL + " where " + KEY_CAMPAIGN_ID + " NOT IN (select DISTINCT " + KEY_CAMPAIGN_ID + " from " + TABLE_CAMPAIGN_RULES + ")");
    }

    public void flushAll(){
        // Empties both tables but keeps their schema.
        db.delete(TABLE_CAMPAIGN_RULES, null, null);
        db.delete(TABLE_CAMPAIGN_DETAIL, null, null);
    }

}
