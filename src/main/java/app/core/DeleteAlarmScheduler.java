/*
 * Registers a repeating alarm that broadcasts a fixed action to AlarmReciver. Registration is
 * skipped when a matching PendingIntent already exists. The check and the registration use the
 * same request code and the same intent, which is what lets the check recognize an alarm set
 * earlier.
 */
package app.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.drabeto.callrecorder.modules.settings.alarm.AlarmReciver;

public class DeleteAlarmScheduler {

    public static void scheduleDeleteAlarm(Context context){
        AppLog.logDebug("ywc", "setDeleteAlarm");
        Intent intent = new Intent(context, AlarmReciver.class);
        intent.setAction("com.solidunion.callrecorder.delete.files.alarm");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        if(!isAlarmSet(context, intent)){
            AppLog.logDebug("ywc", "intervalMillis");
            // 2 * 60 * 60 * 1000 = 7,200,000 ms, so the alarm repeats every two hours.
            long intervalMillis = 2 * 60 * 60 * 1000;
            // The first trigger is the current time on the elapsed-realtime clock, which matches
            // ELAPSED_REALTIME below. It fires right away and then once per interval, and it does
            // not wake the device.
            final long firstTime = SystemClock.elapsedRealtime();

            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, 0);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Clears any alarm tied to this PendingIntent before the new one is registered.
            am.cancel(pendingIntent);
            AppLog.logDebug("ywc", "releaes alarm");
            AppLog.logDebug("releaes alarm");
            am.setRepeating(AlarmManager.ELAPSED_REALTIME, firstTime, intervalMillis, pendingIntent);
        }
    }

    private static boolean isAlarmSet(Context context, Intent intent) {
        // With FLAG_NO_CREATE the call returns null instead of creating a PendingIntent, so a
        // non-null result means one with the same request code and intent already exists.
        return PendingIntent.getBroadcast(
                context,
                1,
                intent,
                PendingIntent.FLAG_NO_CREATE
        ) != null;
    }
}
