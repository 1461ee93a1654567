/*
 * Keeps outgoing HTTP requests in one SQLite table and moves them through statuses. Callers insert
 * rows as NEW. Batching methods then group NEW or FAILED rows by URL into chunks, stamp each chunk
 * with a fresh UUID in request_id and mark it SENDING. Those UUIDs are later used to read a chunk
 * back as a JSON array, set its status or delete it. Every query goes through the db field, which
 * is null until openDB() has run, so openDB() must come before all other calls. A trigger caps the
 * table's size on every insert.
 */
package com.lorvinor.batcher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.lorvinor.batcher.Batcher;
import com.lorvinor.batcher.helper.FormattingUtils;
import com.lorvinor.batcher.models.BatchRequestObject;
import com.lorvinor.batcher.models.BatchedObject;
import com.lorvinor.customer.app.OLog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatcherDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "ConnectDb";
    private static final int DATABASE_VERSION = 4;
    private static final String TABLE_REQUEST = "request";
    private static final String KEY_CREATED_AT = "created_at";
    private static final String KEY_IS_IMMEDIATE = "is_immediate";
    private static final String KEY_STATUS = "status";
    private static final String KEY_DATA = "data";
    private static final String KEY_METHOD = "method";
    private static final String KEY_IS_COMPRESSED = "is_compressed";
    private static final String KEY_REQUEST_ID = "request_id";
    private static final String KEY_URL = "url";
    private static final String KEY_ID = "id";
    private static final String KEY_IS_MEDIUM = "is_medium";
    private static final String KEY_IS_OM_EVENT = "is_om_event";
    private static final int MAX_LIMIT = 5000;
    /**
     * Largest number of rows in one non-OM batch.
     */
    private static final int BATCHED_DATA_LIMIT = 50;

    /**
     * The column names after the format string must stay in the same order as the %s slots: id,
     * request_id, url, method, data, then the integer columns.
     */
    private static final String CREATE_TABLE_REQUEST = String.format(Locale.ENGLISH, "CREATE TABLE if not exists %s(%s INTEGER PRIMARY " +
            "KEY " +
            "AUTOINCREMENT," +
            "%s TEXT,"
            + "%s TEXT," + "%s TEXT," + "%s TEXT,"
            + "%s INTEGER," +
            "%s INTEGER," +
            "%s INTEGER," +
            "%s INTEGER DEFAULT 0," +
            "%s INTEGER DEFAULT 0," +
            "%s INTEGER DEFAULT 0" +
            ")", TABLE_REQUEST, KEY_ID, KEY_REQUEST_ID, KEY_URL, KEY_METHOD, KEY_DATA, KEY_STATUS, KEY_IS_IMMEDIATE, KEY_CREATED_AT,
            KEY_IS_COMPRESSED, KEY_IS_MEDIUM,KEY_IS_OM_EVENT);
    /**
     * After an insert that takes the row count above 5000, keeps only the 100 rows with the
     * highest ids; e.g. the 5001st insert leaves 100 rows.
     */
    private static final String DELETE_TRIGGER = "CREATE TRIGGER IF NOT EXISTS delete_trigger AFTER INSERT " +
            "ON request " +
            "WHEN (SELECT COUNT(*) FROM request) > 5000 " +
            "BEGIN delete From request where id not in(select id from request order by id desc limit 100); END;";

    /**
     * Set by openDB(); every query below uses it.
     */
    SQLiteDatabase db;


    public BatcherDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(CREATE_TABLE_REQUEST);
        db.execSQL(DELETE_TRIGGER);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both statements are "if not exists", so on an existing table this only adds what is
        // missing.
        onCreate(db);
        // Cases fall through on purpose, so an old schema gets every later column in order: from
        // version 1 all three ALTERs run, and from 3 only the last one. Any other old version, for
        // example 0, throws.
        switch (oldVersion) {
            case 1:
                OLog.w("****** BATCHER VERSION 1");
                db.execSQL("ALTER TABLE request add column is_compressed INTEGER DEFAULT 0");
                db.execSQL("UPDATE request SET is_compressed=0 WHERE is_compressed IS NULL");
            case 2:
                OLog.w("***** BATCHER VERSION 2");
                db.execSQL("ALTER TABLE request add column is_medium INTEGER DEFAULT 0");
                db.execSQL("UPDATE request SET is_medium=0 WHERE is_medium IS NULL");
            case 3:
                OLog.w("***** BATCHER VERSION 3");
                db.execSQL("ALTER TABLE request add column is_om_event INTEGER DEFAULT 0");
                db.execSQL("UPDATE request SET is_om_event=0 WHERE is_om_event IS NULL");
                break;
            default:
                throw new IllegalStateException(
                        "onUpgrade() with unknown oldVersion" + oldVersion);
        }
    }

    public void insertIntoRequestTable(BatchRequestObject batchRequestObject) {
        insertIntoRequestTable(batchRequestObject.getUrl(),
                batchRequestObject.getMethod(),
                batchRequestObject.getData(),
                batchRequestObject.getStatus(),
                batchRequestObject.isImmediate(),batchRequestObject.isMedium(),batchRequestObject.isCompressed(),batchRequestObject.isOmEvent());
    }

    private void insertIntoRequestTable(String url, String method, String data, int status, boolean isImmediate, boolean
            isMedium,boolean isCompressed,boolean isOmEvent) {
        ContentValues values = new ContentValues();
        values.put(KEY_URL, url);
        values.put(KEY_METHOD, method);
        values.put(KEY_DATA, data);
        values.put(KEY_STATUS, status);
        values.put(KEY_IS_IMMEDIATE, isImmediate ? 1 : 0);
        // Milliseconds since the epoch; request_id stays null until a batching method stamps the
        // row.
        values.put(KEY_CREATED_AT, System.currentTimeMillis());
        values.put(KEY_IS_MEDIUM, isMedium ? 1 : 0);
        values.put(KEY_IS_COMPRESSED, isCompressed ? 1 : 0);
        values.put(KEY_IS_OM_EVENT, isOmEvent ? 1 : 0);

        // SQLiteDatabase.insert reports failure by returning -1 rather than throwing, and the
        // result is not checked.
        db.insert(TABLE_REQUEST, null, values);
    }

    public HashMap<String, String> getImmediateRequestMap() {
        // Maps each URL to its NEW or FAILED immediate rows' ids, joined by Group_Concat with
        // commas, e.g. "3,8,9"; SQLite names the column after the expression text, which is why
        // getColumnIndex looks up "Group_Concat(id)".
        String request = String.format(Locale.ENGLISH, "select %s, Group_Concat(id) from %s where (%s=%d OR %s=%d) AND %s=1 group " +
                "by %s", KEY_URL, TABLE_REQUEST, KEY_STATUS, Batcher.Status.NEW.getStatus(), KEY_STATUS, Batcher.Status.FAILED.getStatus(),
                KEY_IS_IMMEDIATE, KEY_URL);

        Cursor cursor = db.rawQuery(request, null);
        if (cursor != null) {
            HashMap<String, String> immediateRequestMap = new HashMap<>();
            if (cursor.moveToFirst()) {
                do {
                    immediateRequestMap.put(cursor.getString(cursor.getColumnIndex(KEY_URL)),
                            cursor.getString(cursor.getColumnIndex("Group_Concat(id)")));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return immediateRequestMap;
        }
        // Null is returned only when rawQuery gives no cursor; when no rows match, the map is
        // empty.
        return null;
    }

    public HashMap<String, String> getMediumRequestMap() {
        // Same as getImmediateRequestMap but selects rows flagged is_medium.
        String request = String.format(Locale.ENGLISH, "select %s, Group_Concat(id) from %s where (%s=%d OR %s=%d) AND %s=1 group " +
                "by %s", KEY_URL, TABLE_REQUEST, KEY_STATUS, Batcher.Status.NEW.getStatus(), KEY_STATUS, Batcher.Status.FAILED.getStatus(),
                KEY_IS_MEDIUM, KEY_URL);

        Cursor cursor = db.rawQuery(request, null);
        if (cursor != null) {
            HashMap<String, String> immediateRequestMap = new HashMap<>();
            if (cursor.moveToFirst()) {
                do {
                    immediateRequestMap.put(cursor.getString(cursor.getColumnIndex(KEY_URL)),
                            cursor.getString(cursor.getColumnIndex("Group_Concat(id)")));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return immediateRequestMap;
        }
        return null;
    }

    public List<String> getAllRequestsMap() {
        //url count
        HashMap<String, Integer> batchableRequestMap = new HashMap<>();
        List<String> allRequestIds = new ArrayList<>();
        Cursor cursor = db.rawQuery(String.format(Locale.ENGLISH, "select count(*),%s from %s where (%s=%d OR %s=%d) AND " +
                        "%s=0  group by %s", KEY_URL,
                TABLE_REQUEST, KEY_STATUS, Batcher.Status.NEW.getStatus(), KEY_STATUS, Batcher.Status.FAILED.getStatus(), KEY_IS_OM_EVENT,
                KEY_URL),
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Number of batches for this URL is ceil(count / 50); e.g. 120 rows give 3
                    // batches.
                    int i = (int) Math.ceil(cursor.getInt(cursor.getColumnIndex("count(*)")) / Double.valueOf(BATCHED_DATA_LIMIT));
                    batchableRequestMap.put(cursor.getString(cursor.getColumnIndex(KEY_URL)), i);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        for (Map.Entry<String, Integer> objectEntry : batchableRequestMap.entrySet()) {
            for (int i = 1; i <= objectEntry.getValue(); i++) {
                // Each pass takes up to 50 ids still NEW or FAILED. setRequestIdAndStatus then
                // marks them SENDING, so the next pass sees the following ones: 120 rows split
                // into 50, 50 and 20. Without that status change every pass would pick the same
                // rows. There is no ORDER BY, so SQLite decides which rows fall in each batch.
                Cursor cursor2 = db.rawQuery(String.format(Locale.ENGLISH, "select Group_Concat(id) from " +
                                "(SELECT id " +
                                "from" +
                                " %s where (%s=%d OR %s=%d) AND (%s=?) AND (%s=0) " +
                                "LIMIT %d)",
                        TABLE_REQUEST, KEY_STATUS, Batcher.Status.NEW.getStatus(), KEY_STATUS, Batcher.Status.FAILED.getStatus(), KEY_URL,
                        KEY_IS_OM_EVENT, BATCHED_DATA_LIMIT), new String[]{String.valueOf(objectEntry.getKey())});
                if (cursor2 != null) {
                    if (cursor2.moveToFirst()) {
                        String requestId = UUID.randomUUID().toString();
                        setRequestIdAndStatus(cursor2.getString(cursor2.getColumnIndex("Group_Concat(id)")), requestId);
                        allRequestIds.add(requestId);
                    }
                    cursor2.close();
                }
            }
        }

        // One UUID per batch created; empty if there is nothing to send.
        return allRequestIds;
    }

    public List<String> getAllOMRequestMap(){
        HashMap<String, Integer> omRequestMap = new HashMap<>();
        List<String> allOMRequestIds = new ArrayList<>();
        Cursor cursor;
        try{
            cursor = db.rawQuery(String.format(Locale.ENGLISH, "select count(*),%s from %s where (%s=%d OR %s=%d) AND " +
                            "%s=1  group by %s", KEY_URL,
                    TABLE_REQUEST, KEY_STATUS, Batcher.Status.NEW.getStatus(), KEY_STATUS, Batcher.Status.FAILED.getStatus(), KEY_IS_OM_EVENT,
                    KEY_URL), null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Same batching as getAllRequestsMap, but for OM-event rows, with the
                        // batch size taken from Batcher at call time.
                        int i = (int) Math.ceil(cursor.getInt(cursor.getColumnIndex("count(*)")) / (double)Batcher.INSTANCE.getOmBatchSize());
                        omRequestMap.put(cursor.getString(cursor.getColumnIndex(KEY_URL)), i);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            for (Map.Entry<String, Integer> objectEntry : omRequestMap.entrySet()) {
                for (int i = 1; i <= objectEntry.getValue(); i++) {
                    Cursor cursor2 = db.rawQuery(String.format(Locale.ENGLISH, "select Group_Concat(id) from (SELECT id from %s where " +
                                    "(%s=%d OR %s=%d) AND (%s=?) AND (%s=1) LIMIT %d)",TABLE_REQUEST, KEY_STATUS, Batcher.Status.NEW.getStatus(),
                            KEY_STATUS, Batcher.Status.FAILED.getStatus(), KEY_URL, KEY_IS_OM_EVENT, Batcher.INSTANCE.getOmBatchSize()),
                            new String[]{String.valueOf(objectEntry.getKey())});
                    if (cursor2 != null) {
                        if (cursor2.moveToFirst()) {
                            String requestId = UUID.randomUUID().toString();
                            setRequestIdAndStatus(cursor2.getString(cursor2.getColumnIndex("Group_Concat(id)")), requestId);
                            allOMRequestIds.add(requestId);
                        }
                        cursor2.close();
                    }
                }
            }
        }
        catch(Exception ex){
            // Any failure is printed and swallowed, so the list holds only the batches stamped
            // before it.
            ex.printStackTrace();
        }
        return allOMRequestIds;
    }

    public void resetAll() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_STATUS, Batcher.Status.NEW.getStatus());
        // Every row, including SENDING ones, becomes NEW again and so can be picked up by the next
        // batching pass.
        db.update(TABLE_REQUEST, contentValues, null, null);
    }

    public void setRequestIdAndStatus(String ids, String requestId) {
        // The first format leaves "%%s" as a literal %s, and the second format fills it with the
        // id list; e.g. ids "3,4,7" become "WHERE id IN (3,4,7);".
        String format = String.format(Locale.ENGLISH, "UPDATE %s SET %s='%s' , %s= %d"
                + " WHERE id IN (%%s);", TABLE_REQUEST,
                KEY_REQUEST_ID, requestId, KEY_STATUS, Batcher.Status.SENDING.getStatus());
        String statement = String.format(Locale.ENGLISH, format, ids);
        db.execSQL(statement);
    }

    public void setStatusForRequestId(String requestId, Batcher.Status status, int isMedium) {
        // Only rows whose is_medium flag equals isMedium (0 or 1) are changed.
        String statement = String.format(Locale.ENGLISH, "UPDATE %s SET %s = %d" + " WHERE %s = ? and %s = %d", TABLE_REQUEST,
                KEY_STATUS, status.getStatus(), KEY_REQUEST_ID, KEY_IS_MEDIUM, isMedium);
        try {
            db.execSQL(statement, new Object[]{String.valueOf(requestId)});
        } catch (SQLiteDiskIOException e) {
            // Disk I/O errors are reported and swallowed; other SQLite errors reach the caller.
            OLog.report(e, "failed setStatusForRequestId");
        }
    }

    public List<String> getRequestIds(Batcher.Status status) {
        // GROUP BY makes each request_id appear once; rows not yet batched share a null request_id
        // and so add one null entry.
        String statement1 = String.format(Locale.ENGLISH, "select %s from %s where %s=%d group by %s", KEY_REQUEST_ID, TABLE_REQUEST,
                KEY_STATUS, status.getStatus(), KEY_REQUEST_ID);
        Cursor cursor = db.rawQuery(statement1, null);
        List<String> requestIds = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    requestIds.add(cursor.getString(cursor.getColumnIndex(KEY_REQUEST_ID)));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return requestIds;
    }

    public List<String> getPushAcknowledgeRequestIds(Batcher.Status status,String url){
        // Same as getRequestIds(Status), restricted to one URL, which is passed as a bound
        // argument.
        String statementAck = String.format(Locale.ENGLISH, "select %s from %s where %s=%d and %s = ? group by " +
                "%s", KEY_REQUEST_ID, TABLE_REQUEST, KEY_STATUS, status.getStatus(),KEY_URL, KEY_REQUEST_ID);
        Cursor cursorAck = db.rawQuery(statementAck, new String[]{String.valueOf(url)});
        List<String> ackRequestIds = new ArrayList<>();
        if (cursorAck != null) {
            if (cursorAck.moveToFirst()) {
                do {
                    ackRequestIds.add(cursorAck.getString(cursorAck.getColumnIndex(KEY_REQUEST_ID)));
                } while (cursorAck.moveToNext());
            }
            cursorAck.close();
        }
        return ackRequestIds;
    }

    public List<String> getRequestIds(boolean isMedium){
        // No GROUP BY here, so a request_id appears once for each of its rows; a batch of 50 rows
        // gives 50 copies.
        String statement1 = String.format(Locale.ENGLISH, "select %s from %s where %s=%d AND %s=%d", KEY_REQUEST_ID, TABLE_REQUEST,
                KEY_IS_MEDIUM, isMedium?1:0, KEY_STATUS,Batcher.Status.NEW.getStatus());
        Cursor cursor = db.rawQuery(statement1, null);
        List<String> requestIds = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    requestIds.add(cursor.getString(cursor.getColumnIndex(KEY_REQUEST_ID)));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return requestIds;
    }

    public List<String> getRequestIds(ArrayList<String> urls) {
        // The text from FormattingUtils.toString goes right after "in", so it has to form a
        // parenthesised SQL list for the query to parse.
        String statement1 = String.format(Locale.ENGLISH, "select %s from %s where %s in %s group by %s", KEY_REQUEST_ID, TABLE_REQUEST,
                KEY_URL, FormattingUtils.toString(urls), KEY_REQUEST_ID);
        Cursor cursor = db.rawQuery(statement1, null);
        List<String> requestIds = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    requestIds.add(cursor.getString(cursor.getColumnIndex(KEY_REQUEST_ID)));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return requestIds;
    }

    public BatchedObject readRequestsForRequestID(String requestId, boolean isMedium) {
        String query = String.format(Locale.ENGLISH,
                "select %s,%s,%s,%s from request where %s=%d and %s = ?",
                KEY_URL, KEY_METHOD, KEY_DATA, KEY_IS_COMPRESSED, KEY_IS_MEDIUM, isMedium?1:0, KEY_REQUEST_ID);
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(requestId)});
        JSONArray batchData = new JSONArray();
        String url = "";
        String data;
        String method = "";
        int isCompressed = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // url, method and the compressed flag are overwritten on every row, so the
                    // last row's values describe the whole batch.
                    url = cursor.getString(cursor.getColumnIndex(KEY_URL));
                    method = cursor.getString(cursor.getColumnIndex(KEY_METHOD));
                    isCompressed = cursor.getInt(cursor.getColumnIndex(KEY_IS_COMPRESSED));
                    try {
                        // Each row's data must be a JSON object; a row that fails to parse is left
                        // out of the batch. Two rows {"a":1} and {"b":2} become [{"a":1},{"b":2}].
                        JSONObject object = new JSONObject(cursor.getString(cursor.getColumnIndex(KEY_DATA)));
                        batchData.put(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        data = batchData.toString();

        // url stays empty when no row matched or the URL column was empty, and then null is
        // returned instead of a batch.
        if (!TextUtils.isEmpty(url)) {
            byte[] array = data.getBytes(StandardCharsets.UTF_8);
            return new BatchedObject(requestId, url, method, array, isCompressed == 1);
        }

        return null;
    }


    public void deleteRequest(String requestId, int isMedium) {
        // isMedium is bound as the text "0" or "1"; SQLite converts it to an integer because
        // is_medium is an INTEGER column.
        db.delete(TABLE_REQUEST, KEY_REQUEST_ID + "=? AND " + KEY_IS_MEDIUM + "=?",
                new String[]{requestId, String.valueOf(isMedium)});
    }



    public void deleteRequestForUrl(String urlToPurge) {
        // Removes every row for the URL, whatever its status.
        db.delete(TABLE_REQUEST, KEY_URL + "=?",
                new String[]{urlToPurge});
    }


    public void openDB() {
        this.db = getWritableDbWithRetry();

    }

    /**
     * Retries once on SQLiteException; a second failure goes to the caller.
     */
    private SQLiteDatabase getWritableDbWithRetry() throws SQLiteException {
        SQLiteDatabase db;
        try {
            OLog.w("Batcher 1st attempt try");
            db = this.getWritableDatabase();
            OLog.w("Batcher 1st attempt success");
        } catch (SQLiteException e) {
            OLog.w("Batcher  2nd attempt try");
            db = this.getWritableDatabase();
            OLog.w("Batcher  2nd attempt success");
        }
        return db;
    }


    public void closeDB() {
        // SQLiteOpenHelper hands back its cached open database, so this closes the connection
        // openDB() stored in db, and openDB() is needed before further use.
        SQLiteDatabase database = this.getReadableDatabase();
        if (database != null && database.isOpen()) {
            database.close();
        }

    }

    public void updateIntoTable(BatchRequestObject model) {
        // Deleting first leaves only the new row for that URL once the insert finishes.
        db.delete(TABLE_REQUEST, "url=?", new String[]{model.getUrl()});
        insertIntoRequestTable(model);
    }

    public void flushAll() {
        // Empties the table; the schema and the trigger remain.
        db.delete(TABLE_REQUEST, null, null);
    }
}
