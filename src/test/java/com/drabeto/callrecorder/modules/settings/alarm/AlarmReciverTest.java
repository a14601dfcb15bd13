/*
 * Takes the delete alarm scheduled in this test environment and checks its two-hour interval,
 * action and receiver. It then fires the alarm's PendingIntent against saved records of a chosen
 * age, each with an empty .amr file in AppConstants.recordDir. The auto-delete days come from
 * record_settings_type. With 7, records older than seven days lose both row and file; with 8,
 * nothing is removed. refresh_data_type turning true shows that a delete pass ran.
 */
package com.drabeto.callrecorder.modules.settings.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.drabeto.callrecorder.bean.RecordBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;

import app.core.AppConstants;
import app.core.PrefsHelper;
import app.core.RecordDatabaseManager;

/**
 * The delete alarm the app schedules at its start, and what AlarmReciver does on it with the
 * auto-delete days of the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmReciverTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final RecordDatabaseManager db = RecordDatabaseManager.getInstance(context);

    /** A saved record of the given age with its file in the recordings folder. */
    private File record(String sessionId, int ageDays) throws Exception {
        RecordBean bean = new RecordBean();
        bean.sessionId = sessionId;
        bean.phoneNumber = "5550100";
        // 24L makes the product long. For 30 days it is 2,592,000,000 ms, past int's
        // 2,147,483,647. The extra 60000 ms puts each record a minute past its whole days, so 8
        // days is clearly beyond a 7-day limit and 6 days clearly within it.
        bean.recordTime = System.currentTimeMillis() - ageDays * 24L * 60 * 60 * 1000 - 60000;
        db.saveRecord(bean);
        File file = new File(AppConstants.recordDir, sessionId + ".amr");
        file.getParentFile().mkdirs();
        // createNewFile returns false when the file already exists, so a leftover file fails the
        // test.
        assertTrue(file.createNewFile());
        return file;
    }

    private PendingIntent deleteAlarm() {
        // The next scheduled alarm must be the delete alarm. Its interval is 2 * 60 * 60 * 1000 =
        // 7,200,000 ms.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(context.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(2 * 60 * 60 * 1000L, alarm.getIntervalMs());
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.solidunion.callrecorder.delete.files.alarm", intent.getAction());
        assertEquals(AlarmReciver.class.getName(), intent.getComponent().getClassName());
        return alarm.operation;
    }

    @Test
    public void theDeleteAlarmRemovesRecordsAndFilesOlderThanTheDays() throws Exception {
        PrefsHelper.putInt("record_settings_type", 7);
        File old = record("old", 8);
        File recent = record("recent", 6);
        // send() delivers the saved intent, and idle() runs the receiver on the main looper.
        deleteAlarm().send();
        shadowOf(Looper.getMainLooper()).idle();
        // The delete runs on a background thread.
        for (int i = 0; i < 100 && !PrefsHelper.getBoolean("refresh_data_type", false); i++) {
            // At most 100 rounds of 50 ms, about five seconds, waiting for refresh_data_type.
            Thread.sleep(50);
        }
        assertTrue(PrefsHelper.getBoolean("refresh_data_type", false));
        assertNull(db.getRecordBySession("old"));
        assertFalse(old.exists());
        assertNotNull(db.getRecordBySession("recent"));
        assertTrue(recent.exists());
        // The daily report went out on the same alarm.
        assertFalse(PrefsHelper.getString("send_unmeng_key", "").isEmpty());
    }

    @Test
    public void doNotDeleteKeepsEveryRecord() throws Exception {
        // Value 8 means no deletion, so even a 30-day-old record stays and the flag is never set.
        PrefsHelper.putInt("record_settings_type", 8);
        File old = record("old", 30);
        deleteAlarm().send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(db.getRecordBySession("old"));
        assertTrue(old.exists());
        assertFalse(PrefsHelper.getBoolean("refresh_data_type", false));
    }
}
