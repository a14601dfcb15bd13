/*
 * Static helpers that read the application context from AppContext: duration and percentage
 * arithmetic for playback, contact and missed-call queries through the ContentResolver, and
 * system-service checks for the keyguard, screen and usage-access permission. The two look-ups
 * catch every exception, log it and return what they have, so a missing permission yields an empty
 * result rather than a crash; getMissedCalls reuses getContactNameByPhone for each distinct
 * number.
 */
package app.core;

import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Process;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;

import com.drabeto.callrecorder.bean.CallLogBean;
import com.drabeto.callrecorder.bean.ContactBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Time formats, contact and call-log look-ups, screen and keyguard state.
 */
public class MediaUtils {

    /**
     * Milliseconds as [h:]m:ss.
     */
    public static String formatDuration(long ms) {
        String hours = "";
        // Whole hours, then minutes and seconds from the remainder: 3725000 ms gives h 1, m 2, s
        // 5, shown as "1:2:05".
        int h = (int) (ms / (1000 * 60 * 60));
        int m = (int) (ms % (1000 * 60 * 60)) / (1000 * 60);
        int s = (int) ((ms % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        if (h > 0) {
            hours = h + ":";
        }
        // Only seconds are zero-padded, so 65000 ms gives "1:05".
        return hours + m + ":" + (s < 10 ? "0" + s : "" + s);
    }

    /**
     * Position as 0..100 of the total.
     */
    public static int calcPercent(long current, long total) {
        // A non-positive total gives 0 rather than dividing by zero; 15000 of 60000 gives 25.
        return total <= 0 ? 0 : (int) (current * 100 / total);
    }

    /**
     * Seek-bar progress 0..100 to a position in ms: 50 of 60000 gives 30000.
     */
    public static int progressToPosition(int progress, int totalMs) {
        // Widened to long first, as progress times a long recording can pass the int range: 100
        // times 30000000 ms is 3000000000.
        return (int) ((long) progress * totalMs / 100);
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 rounds to nearest: 10 dp at density 2.75 is 27.5, giving 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String removeSpaces(String s) {
        return s == null ? null : s.replace(" ", "");
    }

    /**
     * Never null: an unknown number (or no contacts permission) gives contactName "".
     */
    public static ContactBean getContactByPhone(String phone) {
        ContactBean bean = new ContactBean();
        Cursor c = null;
        try {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
            c = AppContext.getContext().getContentResolver().query(uri, new String[]{
                    ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME,
                    ContactsContract.PhoneLookup.PHOTO_URI}, null, null, null);
            // Only the first match is used; the indices follow the projection order: id, name,
            // photo URI.
            if (c != null && c.moveToFirst()) {
                bean.contactId = c.getLong(0);
                bean.contactName = c.getString(1) == null ? "" : c.getString(1);
                bean.contactDrawableUri = c.getString(2);
            }
        } catch (Exception e) {
            AppLog.logDebug(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return bean;
    }

    public static String getContactNameByPhone(String phone) {
        return getContactByPhone(phone).contactName;
    }

    /**
     * Unseen missed calls, one entry per number (newest first) with their count.
     */
    public static List<CallLogBean> getMissedCalls() {
        // Insertion-ordered map, so the first row seen for each number, its newest, fixes both its
        // place in the list and its calltime.
        Map<String, CallLogBean> byNumber = new LinkedHashMap<>();
        Cursor c = null;
        try {
            c = AppContext.getContext().getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    new String[]{CallLog.Calls.NUMBER, CallLog.Calls.DATE},
                    CallLog.Calls.TYPE + " = ? AND " + CallLog.Calls.NEW + " = ?",
                    new String[]{String.valueOf(CallLog.Calls.MISSED_TYPE), "1"},
                    CallLog.Calls.DATE + " DESC");
            while (c != null && c.moveToNext()) {
                String number = c.getString(0);
                CallLogBean bean = byNumber.get(number);
                if (bean == null) {
                    bean = new CallLogBean();
                    bean.number = number;
                    bean.calltime = c.getLong(1);
                    // The contact look-up runs once per distinct number, not once per call.
                    bean.contactName = getContactNameByPhone(number);
                    byNumber.put(number, bean);
                }
                // Counts every row for the number, including the first: three unseen misses from
                // one number give count 3.
                bean.count++;
            }
        } catch (Exception e) {
            AppLog.logDebug(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return new ArrayList<>(byNumber.values());
    }

    public static boolean isKeyguardLocked() {
        KeyguardManager km = (KeyguardManager) AppContext.getContext().getSystemService(Context.KEYGUARD_SERVICE);
        return km.isKeyguardLocked();
    }

    public static boolean isScreenOn() {
        PowerManager pm = (PowerManager) AppContext.getContext().getSystemService(Context.POWER_SERVICE);
        // Screen-on is judged by isInteractive, the device being ready for user interaction.
        return pm.isInteractive();
    }

    public static boolean isUsageAccessIntentResolvable() {
        Context context = AppContext.getContext();
        // True only when some activity handles the usage-access settings action, so starting it
        // won't fail for lack of a handler.
        return new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).resolveActivity(context.getPackageManager()) != null;
    }

    public static boolean hasUsageStats() {
        Context context = AppContext.getContext();
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns a mode instead of throwing; only MODE_ALLOWED counts, so
        // MODE_DEFAULT reads as not granted.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }
}
