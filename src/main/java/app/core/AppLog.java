/*
 * Thin wrappers over android.util.Log at debug, info and error levels: overloads without a tag use
 * the shared tag, and Throwable overloads log an empty message followed by the stack trace.
 */
package app.core;

import android.util.Log;

/**
 * Logging through android.util.Log.
 */
public class AppLog {
    private static final String TAG = "CallRecorder";

    public static void logDebug(String msg) {
        Log.d(TAG, msg);
    }

    public static void logDebug(String tag, Object msg) {
        // String.valueOf lets any object be logged and turns a null message into "null".
        Log.d(tag, String.valueOf(msg));
    }

    public static void logDebug(Throwable t) {
        Log.d(TAG, "", t);
    }

    public static void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    public static void logInfo(Throwable t) {
        Log.i(TAG, "", t);
    }

    public static void logInfo(String tag, Throwable t) {
        Log.i(tag, "", t);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logError(Throwable t) {
        Log.e(TAG, "", t);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
