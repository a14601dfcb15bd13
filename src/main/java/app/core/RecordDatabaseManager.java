/*
 * Stores recorded calls as rows of one SQLite table, each identified by a unique sessionId.
 * getInstance gives one helper per Application; the read methods all go through query, which maps
 * every column back into a RecordBean ordered by recordTime newest first, and the write methods
 * find their row by sessionId. Public methods are synchronized on the helper, so database use from
 * several threads runs one call at a time.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drabeto.callrecorder.bean.RecordBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The recorded calls, in SQLite. Stored recordType: 1 incoming, 0 outgoing. Query codes of
 * getRecordsByType: 0 all, 1 incoming, 2 outgoing, 3 favourites; newest first.
 */
public class RecordDatabaseManager extends SQLiteOpenHelper {
    private static final String TABLE = "records";
    private static RecordDatabaseManager sInstance;

    /**
     * Class-level lock, so concurrent callers can't create two helpers on the same file.
     */
    public static synchronized RecordDatabaseManager getInstance(Context context) {
        // A new Application (as in each test run) gets a new helper on its own files.
        if (sInstance == null || sInstance.appContext != context.getApplicationContext()) {
            sInstance = new RecordDatabaseManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private final Context appContext;

    private RecordDatabaseManager(Context context) {
        super(context, "records.db", null, 1);
        appContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // sessionId is UNIQUE NOT NULL, which saveRecord's replace relies on; defaults give rows
        // an empty name, not featured and cloudType 0.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " sessionId TEXT UNIQUE NOT NULL, phoneNumber TEXT, contactName TEXT DEFAULT '',"
                + " contactId INTEGER, contactDrawableUri TEXT, recordTime INTEGER,"
                + " recordInterval INTEGER, recordType INTEGER, isFeatured INTEGER DEFAULT 0,"
                + " cloudType INTEGER DEFAULT 0, notes TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized ArrayList<RecordBean> getRecordsByType(int limit, int code) {
        // Codes other than 1, 2 and 3 leave the filter null and return every row;
        // getRecordsByType(20, 2) gives the 20 newest outgoing calls.
        String where = null;
        if (code == 1) {
            where = "recordType = 1";
        } else if (code == 2) {
            where = "recordType = 0";
        } else if (code == 3) {
            where = "isFeatured = 1";
        }
        // The limit goes in as text: 0 returns no rows, and a negative value lifts the limit in
        // SQLite.
        return query(where, null, String.valueOf(limit));
    }

    public synchronized RecordBean getRecordBySession(String sessionId) {
        List<RecordBean> list = query("sessionId = ?", new String[]{sessionId}, "1");
        // Null when no row has this sessionId.
        return list.isEmpty() ? null : list.get(0);
    }

    public synchronized List<RecordBean> getRecordsByPhone(String phone) {
        // Exact text match on the stored number, with no limit.
        return query("phoneNumber = ?", new String[]{phone}, null);
    }

    /**
     * Inserts the record, or replaces the one with the same sessionId.
     */
    public synchronized void saveRecord(RecordBean bean) {
        ContentValues values = new ContentValues();
        values.put("sessionId", bean.sessionId);
        values.put("phoneNumber", bean.phoneNumber);
        // Null names are stored as "", like the column default, so rows saved here never read back
        // a null name.
        values.put("contactName", bean.contactName == null ? "" : bean.contactName);
        values.put("contactId", bean.contactId);
        values.put("contactDrawableUri", bean.contactDrawableUri);
        values.put("recordTime", bean.recordTime);
        values.put("recordInterval", bean.recordInterval);
        values.put("recordType", bean.recordType);
        values.put("isFeatured", bean.isFeatured);
        values.put("cloudType", bean.cloudType);
        values.put("notes", bean.notes);
        // REPLACE deletes the row holding the same sessionId before inserting, so a re-saved
        // record gets a new _id.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void deleteRecord(RecordBean bean) {
        deleteRecordBySession(bean.sessionId);
    }

    public synchronized void deleteRecordBySession(String sessionId) {
        getWritableDatabase().delete(TABLE, "sessionId = ?", new String[]{sessionId});
    }

    public synchronized void setCloudType(String sessionId, int cloudType) {
        // Updates touch only rows with that sessionId; an unknown one changes nothing.
        update(sessionId, "cloudType", cloudType);
    }

    public synchronized void setFeatured(String sessionId, int isFeatured) {
        update(sessionId, "isFeatured", isFeatured);
    }

    public synchronized void setContactName(String sessionId, String name) {
        ContentValues values = new ContentValues();
        values.put("contactName", name == null ? "" : name);
        getWritableDatabase().update(TABLE, values, "sessionId = ?", new String[]{sessionId});
    }

    public synchronized void setNotes(String sessionId, String notes) {
        ContentValues values = new ContentValues();
        // Null notes are stored as NULL, unlike names.
        values.put("notes", notes);
        getWritableDatabase().update(TABLE, values, "sessionId = ?", new String[]{sessionId});
    }

    /**
     * Shared by setCloudType and setFeatured; it sets one integer column on the row with the given
     * sessionId.
     */
    private void update(String sessionId, String column, int value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        getWritableDatabase().update(TABLE, values, "sessionId = ?", new String[]{sessionId});
    }

    private ArrayList<RecordBean> query(String where, String[] args, String limit) {
        ArrayList<RecordBean> list = new ArrayList<>();
        // Null columns select all; a null limit returns every match.
        Cursor c = getReadableDatabase().query(TABLE, null, where, args, null, null, "recordTime DESC", limit);
        try {
            while (c.moveToNext()) {
                RecordBean bean = new RecordBean();
                // Columns are found by name, so their order in the table doesn't matter.
                bean.sessionId = c.getString(c.getColumnIndexOrThrow("sessionId"));
                bean.phoneNumber = c.getString(c.getColumnIndexOrThrow("phoneNumber"));
                bean.contactName = c.getString(c.getColumnIndexOrThrow("contactName"));
                bean.contactId = c.getLong(c.getColumnIndexOrThrow("contactId"));
                bean.contactDrawableUri = c.getString(c.getColumnIndexOrThrow("contactDrawableUri"));
                bean.recordTime = c.getLong(c.getColumnIndexOrThrow("recordTime"));
                bean.recordInterval = c.getLong(c.getColumnIndexOrThrow("recordInterval"));
                bean.recordType = c.getInt(c.getColumnIndexOrThrow("recordType"));
                bean.isFeatured = c.getInt(c.getColumnIndexOrThrow("isFeatured"));
                bean.cloudType = c.getInt(c.getColumnIndexOrThrow("cloudType"));
                bean.notes = c.getString(c.getColumnIndexOrThrow("notes"));
                list.add(bean);
            }
        } finally {
            // Closed in finally so a failing read can't leak the cursor.
            c.close();
        }
        return list;
    }
}
