/*
 * Fires the backup broadcast straight at AlarmReciver and checks its upload and merge against a
 * local test server, started before each test and stopped after it. Results appear off the main
 * thread. Tests therefore wait on conditions over the server's ids, the records' cloud type and
 * the drive's titles.
 */
package com.drabeto.callrecorder.modules.settings.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static server.CloudTests.*;

import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import app.core.AppConstants;
import app.core.AppContext;
import app.core.HttpClient;
import app.core.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class AlarmReciverCloudTest {
    private File dir;

    @Before
    public void setUp() throws Exception {
        startServer(1);
        dir = dir(AppConstants.class, "recordDir");
    }

    @After
    public void tearDown() {
        stopServer();
    }

    private void backupAlarm() {
        // setClass makes the intent explicit, so AlarmReciver receives it without any registered
        // filter.
        AppContext.getContext().sendBroadcast(new Intent("alarm_action").setClass(AppContext.getContext(), AlarmReciver.class));
    }

    @Test
    public void backupAlarmUploadsMergesAndMarksSaved() throws Exception {
        signIn();
        recording(dir, "mine", 0);
        serverHas(bean("other", 1));
        backupAlarm();
        waitFor(() -> serverIds().equals(Arrays.asList("mine", "other")) && cloudType("mine") == 1
                && driveTitles().equals(Collections.singletonList("mine.amr")));
    }

    @Test
    public void backupTakesAReplyWithoutARecordListAsEmpty() throws Exception {
        signIn();
        recording(dir, "mine", 0);
        HttpClient.getInstance().post("https://sync.example/api/data_report", "{\"CloudName\":\"" + EMAIL + "\"}");
        backupAlarm();
        waitFor(() -> cloudType("mine") == 1 && serverIds().equals(Collections.singletonList("mine")));
    }

    @Test
    public void backupRunsOnlySignedInOnTheAllowedNetworkAndSkipsWhatTheDriveHas() throws Exception {
        // Four broadcasts must do nothing: one before sign-in, one on mobile data with is_wifionly
        // untouched, one with no network (-1), and one on Wi-Fi with is_cloud off.
        recording(dir, "a", 0);
        recording(dir, "b", 0);
        putOnDrive("a.amr", "a");
        backupAlarm();
        signIn();
        network(ConnectivityManager.TYPE_MOBILE);
        backupAlarm();
        network(-1);
        backupAlarm();
        PrefsHelper.putBoolean("is_cloud", false);
        network(ConnectivityManager.TYPE_WIFI);
        backupAlarm();
        // After settle(), the server must still hold no ids and record a must still be unmarked.
        settle();
        assertEquals(Collections.emptyList(), serverIds());
        assertEquals(0, cloudType("a"));

        // Backup on and mobile data allowed, so this fifth broadcast uploads.
        PrefsHelper.putBoolean("is_cloud", true);
        PrefsHelper.putBoolean("is_wifionly", false);
        network(ConnectivityManager.TYPE_MOBILE);
        backupAlarm();
        waitFor(() -> serverIds().equals(Arrays.asList("a", "b")) && cloudType("a") == 1);
        // a.amr was already on the drive and appears once, beside the new b.amr, and the local
        // file is kept.
        assertEquals(Arrays.asList("a.amr", "b.amr"), driveTitles());
        assertTrue(new File(dir, "a.amr").exists());
    }
}
