package app.core;

import android.content.Context;

/**
 * The ignore list: numbers that are not recorded in the "record all" mode.
 */
public class WhiteNumberDao extends BlackNumberDao {
    private static WhiteNumberDao sInstance;

    /**
     * Synchronized, so two threads cannot each create a helper.
     */
    public static synchronized WhiteNumberDao getInstance(Context context) {
        // A new Application (as in each test run) gets a new helper on its own files.
        if (sInstance == null || sInstance.appContext != context.getApplicationContext()) {
            sInstance = new WhiteNumberDao(context.getApplicationContext());
        }
        return sInstance;
    }

    private WhiteNumberDao(Context context) {
        // Same DAO as the record-only list but on its own file, so the two lists never share rows.
        super(context, "white_number.db");
    }
}
