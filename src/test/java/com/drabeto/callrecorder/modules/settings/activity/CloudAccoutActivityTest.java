/*
 * Exercises the cloud account screen against a local test server, started before each test and
 * stopped after it. The recordings folder comes from AppConstants' recordDir field. Tests sign in
 * through LocalSignInActivity and feed its result back to the screen. They then check preferences,
 * the repeating backup alarm found by its action, and the account rows after a pause and resume.
 * They also check the synchronize button's upload, download and merge as seen on the drive, in the
 * folder and on the server. Results that arrive off the main thread are awaited through waitFor
 * conditions.
 */
package com.drabeto.callrecorder.modules.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.CloudTests.*;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.call.recorder.pro.R;
import com.drabeto.callrecorder.modules.mainscreen.activity.MainActivity;
import com.google.android.gms.auth.api.signin.LocalSignInActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.core.AppConstants;
import app.core.AppContext;
import app.core.HttpClient;
import app.core.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class CloudAccoutActivityTest {
    private File dir;
    private ActivityController<CloudAccoutActivity> controller;
    private CloudAccoutActivity activity;

    @Before
    public void setUp() throws Exception {
        startServer(1);
        dir = dir(AppConstants.class, "recordDir");
    }

    @After
    public void tearDown() {
        stopServer();
    }

    private void open() {
        // setup() takes the screen through create, start and resume, so it has read the current
        // preferences before a test reads its rows.
        controller = Robolectric.buildActivity(CloudAccoutActivity.class).setup();
        activity = controller.get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper after the click lets work the click posted run before the test
        // reads the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first scheduled alarm whose saved intent has the action alarm_action, or null
     * when there is none, as after sign-out.
     */
    private ShadowAlarmManager.ScheduledAlarm backupAlarm() {
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            if ("alarm_action".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void signInShowsTheAccountAndMarksRecordsAgainstTheServer() throws Exception {
        // kept is on the server and gone exists only on disk. Marking after sign-in must therefore
        // set cloudType 1 for kept and leave gone at 0.
        serverHas(recording(dir, "kept", 0));
        recording(dir, "gone", 1);
        open();
        assertEquals(activity.getString(R.string.ht), text(R.id.fk));
        click(R.id.fi);
        // The screen starts sign-in for a result. The test builds that started screen itself and
        // passes its result code and data back through receiveResult.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        LocalSignInActivity screen = Robolectric.buildActivity(LocalSignInActivity.class, signIn).setup().get();
        ((EditText) screen.findViewById(R.id.sign_in_email)).setText(EMAIL);
        screen.findViewById(R.id.sign_in_button).performClick();
        shadowOf(activity).receiveResult(signIn, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // The awaited condition needs both cloud types and refresh_data_type turning true
        // together.
        waitFor(() -> cloudType("kept") == 1 && cloudType("gone") == 0 && PrefsHelper.getBoolean("refresh_data_type", false));
        assertTrue(PrefsHelper.getBoolean("is_login", false));
        assertEquals(EMAIL, PrefsHelper.getString("existing_file_id", ""));
        // "Auto save" is on by default, so signing in schedules the backup.
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, backupAlarm().getIntervalMs());
        // Pause then resume makes the screen read the signed-in state again, so fk shows the email
        // and fj the hu string.
        controller.pause().resume();
        assertEquals(EMAIL, text(R.id.fk));
        assertEquals(activity.getString(R.string.hu), text(R.id.fj));
        // No photo: Picasso is not asked, the avatar view keeps its placeholder.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fm).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fl).getVisibility());
    }

    @Test
    public void switchesSetWifiOnlyAndTheBackupAlarmAndSignOutAsksFirst() {
        signIn();
        // Written before open(), so the screen starts with backup off and a stored photo path.
        PrefsHelper.putBoolean("is_cloud", false);
        PrefsHelper.putString("existing_url_photo", "/a/photo.jpg");
        open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fm).getVisibility());
        // Read with a default of true, so the check fails unless fs really stored false.
        click(R.id.fs);
        assertFalse(PrefsHelper.getBoolean("is_wifionly", true));
        // Turning is_cloud on schedules the repeating backup every fifteen minutes.
        click(R.id.fv);
        assertTrue(PrefsHelper.getBoolean("is_cloud", false));
        ShadowAlarmManager.ScheduledAlarm alarm = backupAlarm();
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarm.getIntervalMs());

        // While signed in, fi shows a confirm dialog instead of signing out at once. is_login
        // stays true until ln in that dialog is clicked.
        click(R.id.fi);
        assertTrue(PrefsHelper.getBoolean("is_login", false));
        ShadowDialog.getLatestDialog().findViewById(R.id.ln).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming clears the login, removes the backup alarm, resets fk to the ht text and
        // disables fn.
        assertFalse(PrefsHelper.getBoolean("is_login", true));
        assertNull(backupAlarm());
        assertEquals(activity.getString(R.string.ht), text(R.id.fk));
        assertFalse(activity.findViewById(R.id.fn).isEnabled());
    }

    @Test
    public void synchronizeUploadsWhatTheDriveLacksDownloadsWhatTheServerListsAndMerges() throws Exception {
        signIn();
        // local exists only on disk. remote is on the drive and listed by the server. stray is on
        // the drive but not listed.
        recording(dir, "local", 0);
        putOnDrive("remote.amr", "remote bytes");
        putOnDrive("stray.amr", "not listed");
        serverHas(bean("remote", 1));
        // Gives any source the shadow player opens a 3000 ms length.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<Boolean> bulkUploading = new ArrayList<>();
        // The listener records each change of the bulk-uploading state, and the first two must be
        // true then false.
        Robolectric.buildActivity(MainActivity.class).setup().get().setOnUploadingChangedListener(bulkUploading::add);
        open();
        click(R.id.fn);
        waitFor(() -> activity.getString(R.string.fo).equals(snackbar(activity)));
        assertEquals(Arrays.asList(true, false), bulkUploading.subList(0, 2));
        // stray.amr stays on the drive but is never written to the folder, while remote.amr is
        // downloaded with its bytes.
        assertEquals(Arrays.asList("local.amr", "remote.amr", "stray.amr"), driveTitles());
        assertEquals("remote bytes", new String(Files.readAllBytes(new File(dir, "remote.amr").toPath())));
        assertFalse(new File(dir, "stray.amr").exists());
        assertEquals(1, cloudType("remote"));
        assertEquals(1, cloudType("local"));
        // After the merge, the server holds both ids in this order and both records are marked
        // saved.
        assertEquals(Arrays.asList("local", "remote"), serverIds());
    }

    @Test
    public void synchronizeTakesAReplyWithoutARecordListAsEmpty() throws Exception {
        signIn();
        recording(dir, "local", 0);
        // A report with only the account name goes in first, so the later reply for this account
        // has no record list. The sync must take that as empty and still upload local and report
        // it.
        HttpClient.getInstance().post("https://sync.example/api/data_report", "{\"CloudName\":\"" + EMAIL + "\"}");
        open();
        click(R.id.fn);
        waitFor(() -> activity.getString(R.string.fo).equals(snackbar(activity)));
        assertEquals(Collections.singletonList("local.amr"), driveTitles());
        assertEquals(Collections.singletonList("local"), serverIds());
    }

    @Test
    public void synchronizeSaysItFailedWhenTheServerIsDown() throws Exception {
        signIn();
        // With the server stopped, the sync must end on the gu snackbar. The server is started
        // again before tearDown stops it.
        stopServer();
        open();
        click(R.id.fn);
        waitFor(() -> activity.getString(R.string.gu).equals(snackbar(activity)));
        startServer(1);
    }
}
