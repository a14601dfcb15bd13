/*
 * Keeps phone numbers with a name and a sort key in one SQLite table whose primary key is the
 * number, so each number appears once. getInstance hands out one helper per Application, getAll
 * reads the whole table in sort order, and add and delete change single rows; all three are
 * synchronized on the helper, so calls from several threads run one at a time.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drabeto.callrecorder.bean.BlackNumberBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The record-only list ("record these contacts"). WhiteNumberDao is the ignore list, kept the
 * same way in its own database.
 */
public class BlackNumberDao extends SQLiteOpenHelper {
    private static BlackNumberDao sInstance;

    /**
     * Class-level lock, so two threads can't build two helpers at once.
     */
    public static synchronized BlackNumberDao getInstance(Context context) {
        // A new Application (as in each test run) gets a new helper on its own files.
        if (sInstance == null || sInstance.appContext != context.getApplicationContext()) {
            sInstance = new BlackNumberDao(context.getApplicationContext(), "black_number.db");
        }
        return sInstance;
    }

    protected final Context appContext;

    /**
     * Protected so a subclass can keep the same table in a file of another name.
     */
    protected BlackNumberDao(Context context, String dbName) {
        super(context, dbName, null, 1);
        appContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE numbers (number TEXT PRIMARY KEY, name TEXT, sort TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized List<BlackNumberBean> getAll() {
        List<BlackNumberBean> list = new ArrayList<>();
        // Null columns selects all; NOCASE puts sort keys "a" before "B", and equal keys fall back
        // to name.
        Cursor c = getReadableDatabase().query("numbers", null, null, null, null, null, "sort COLLATE NOCASE, name");
        try {
            while (c.moveToNext()) {
                BlackNumberBean bean = new BlackNumberBean();
                bean.number = c.getString(c.getColumnIndexOrThrow("number"));
                bean.name = c.getString(c.getColumnIndexOrThrow("name"));
                bean.sort = c.getString(c.getColumnIndexOrThrow("sort"));
                list.add(bean);
            }
        } finally {
            // Closed in finally so a failed read can't leak the cursor.
            c.close();
        }
        return list;
    }

    /**
     * Adds the number, or replaces the entry with the same number.
     */
    public synchronized void add(BlackNumberBean bean) {
        ContentValues values = new ContentValues();
        values.put("number", bean.number);
        values.put("name", bean.name);
        values.put("sort", bean.sort);
        getWritableDatabase().insertWithOnConflict("numbers", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void delete(String number) {
        // Deletes by exact number; an absent number changes nothing.
        getWritableDatabase().delete("numbers", "number = ?", new String[]{number});
    }
}
