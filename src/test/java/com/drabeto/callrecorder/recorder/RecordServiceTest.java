/*
 * Drives whole calls through PhoneCalls against the running RecordService and checks what they
 * leave behind: rows from RecordDatabaseManager, activities the app starts, views in the window
 * manager and PrefsHelper keys. Tests switch settings through PrefsHelper between calls, and later
 * calls follow the new values. Calls run on the paused main looper, so every step has finished
 * before the next line, and recordTime and recordInterval follow the looper clock. tearDown stops
 * PhoneCalls so no call or overlay carries into the next test.
 */
package com.drabeto.callrecorder.recorder;

import static com.drabeto.callrecorder.recorder.PhoneCalls.ALICE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.call.recorder.pro.R;
import com.drabeto.callrecorder.bean.BlackNumberBean;
import com.drabeto.callrecorder.bean.CallLogBean;
import com.drabeto.callrecorder.bean.RecordBean;
import com.drabeto.callrecorder.modules.mainscreen.activity.MainActivity;
import com.drabeto.callrecorder.modules.settings.activity.AudioSetActivity;
import com.drabeto.callrecorder.modules.settings.activity.MissedCallActivity;
import com.drabeto.callrecorder.modules.settings.activity.NotesActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import app.core.AppConstants;
import app.core.BlackNumberDao;
import app.core.CallRecorder;
import app.core.PrefsHelper;
import app.core.RecordDatabaseManager;
import app.core.WhiteNumberDao;

/**
 * Calls on Robolectric's phone, with RecordService running: what is recorded and saved, the
 * notes during a call, the missed-call reminder and the settings broadcast. (The service is
 * instrumented so that its clock is the test's.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.drabeto.callrecorder.recorder")
public class RecordServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private final RecordDatabaseManager db = RecordDatabaseManager.getInstance(app);
    /**
     * JUnit builds a new instance for each test, so each test gets its own started service and an
     * empty missedCalls.
     */
    private final PhoneCalls phone = new PhoneCalls();

    @After
    public void tearDown() {
        phone.stop();
    }

    private List<RecordBean> records() {
        // The list comes newest first, so index 0 is the call made last.
        return db.getRecordsByType(100, 0);
    }

    private List<View> overlay() {
        // The notes icon shown during a call is a window view, so it is counted here.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    @Test
    public void appStartsTheServiceWhichRecordsIncomingAndOutgoingCalls() {
        // This checks the start the app itself asked for, which is separate from the service
        // PhoneCalls built.
        assertEquals(RecordService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        // This is the switch that savingRenamesOlderRecords... turns off to stop the after-call
        // screen.
        PrefsHelper.putBoolean("is_record_settings", false);

        phone.incomingCall(ALICE, 12);
        phone.outgoingCall("5550999", 5);

        List<RecordBean> records = records();
        assertEquals(2, records.size());
        RecordBean in = records.get(1), out = records.get(0);
        assertEquals(ALICE, in.phoneNumber);
        assertEquals("Alice", in.contactName);
        assertEquals(1, in.recordType);
        // recordInterval is in milliseconds: 12000 / 1000 = 12.
        assertEquals(12, in.recordInterval / 1000);
        assertEquals("5550999", out.phoneNumber);
        assertEquals("", out.contactName);
        assertEquals(0, out.recordType);
        assertEquals(5, out.recordInterval / 1000);
        // Only answer moves the clock, so the outgoing call starts 12 s after the incoming one and
        // recordTime differs by 12000 ms.
        assertEquals(12, (out.recordTime - in.recordTime) / 1000);
    }

    @Test
    public void autoRecordSwitchAndDirectionOptionChooseCalls() {
        PrefsHelper.putBoolean("is_auto_record_enabled", false);
        phone.incomingCall(ALICE, 1);
        phone.outgoingCall(ALICE, 1);
        // With auto record off, neither direction is saved.
        assertEquals(0, records().size());

        PrefsHelper.putBoolean("is_auto_record_enabled", true);
        PrefsHelper.putInt("RECORDING_OPTION_TYPE", 1);
        phone.outgoingCall(ALICE, 1);
        phone.incomingCall(ALICE, 1);
        // Under option 1, of the outgoing and the incoming call only the incoming one (type 1) is
        // saved.
        assertEquals(1, records().size());
        assertEquals(1, records().get(0).recordType);

        PrefsHelper.putInt("RECORDING_OPTION_TYPE", 2);
        phone.incomingCall(ALICE, 1);
        phone.outgoingCall(ALICE, 1);
        // Under option 2, only the outgoing call is added, giving 2 records with the newest of
        // type 0.
        assertEquals(2, records().size());
        assertEquals(0, records().get(0).recordType);
    }

    @Test
    public void ignoreListAndRecordOnlyListChooseNumbers() {
        BlackNumberBean listed = new BlackNumberBean();
        // The number is stored with a space, yet both of Alice's calls are skipped, so the listed
        // number still matches 5550123.
        listed.number = "555 0123";
        WhiteNumberDao.getInstance(app).add(listed);
        phone.incomingCall(ALICE, 1);
        phone.outgoingCall(ALICE, 1);
        phone.incomingCall("5550999", 1);
        assertEquals(1, records().size());
        assertEquals("5550999", records().get(0).phoneNumber);

        // Record-only mode: only the numbers of BlackNumberDao's list, also when they call in.
        PrefsHelper.putInt("default_mode_type", 1);
        BlackNumberDao.getInstance(app).add(listed);
        phone.incomingCall("5550777", 1);
        phone.incomingCall(ALICE, 1);
        // 5550777 is not on the list and is skipped. Alice is recorded although she is still on
        // WhiteNumberDao's list, so in this mode that list no longer applies.
        assertEquals(2, records().size());
        assertEquals(ALICE, records().get(0).phoneNumber);
    }

    @Test
    public void audioSourceScreenChoosesTheRecordedSource() {
        Intent screen = new Intent(app, AudioSetActivity.class).putExtra("audioset", 0);
        RadioGroup choices = Robolectric.buildActivity(AudioSetActivity.class, screen).setup().get().findViewById(R.id.choice_group);
        // The third choice is the one the assertion expects to map to VOICE_DOWNLINK.
        choices.getChildAt(2).performClick();
        phone.ring(ALICE);
        phone.answer(1);
        // The recorder is read by reflection from the CallRecorder singleton while the call is
        // still off-hook; phone.stop hangs up afterwards.
        MediaRecorder recorder = ReflectionHelpers.getField(CallRecorder.getInstance(), "mMediaRecorder");
        assertEquals(MediaRecorder.AudioSource.VOICE_DOWNLINK, shadowOf(recorder).getAudioSource());
    }

    @Test
    public void withheldCallIsNotTakenForThePreviousCaller() {
        phone.incomingCall(ALICE, 2);
        phone.incomingCall(null, 6);
        // The withheld 6-second call is not saved as another call from Alice.
        assertEquals(1, records().size());

        phone.ring(null);
        phone.hangUp();
        // The activity started next carries the withheld ring's missed-call data: a null number
        // and an empty contact name.
        List<CallLogBean> missed = (List<CallLogBean>) shadowApp.getNextStartedActivity().getSerializableExtra("missed_call_data");
        assertNull(missed.get(0).number);
        assertEquals("", missed.get(0).contactName);
    }

    @Test
    public void callStartNeedsANumberAndShowsNotesIconOnlyWhenOn() {
        phone.outgoingCall("", 1);
        // An empty number starts no recording.
        assertEquals(0, records().size());

        PrefsHelper.putBoolean("is_notes_type", false);
        phone.ring(ALICE);
        phone.answer(1);
        // With notes off, no icon shows, yet the call is still recorded at hang-up.
        assertEquals(0, overlay().size());
        phone.hangUp();
        assertEquals(1, records().size());
    }

    @Test
    public void savingRenamesOlderRecordsAndNoAfterCallScreenWhenShortOrSwitchedOff() {
        RecordBean old = new RecordBean();
        old.sessionId = "old";
        old.phoneNumber = ALICE;
        old.contactName = "Al";
        db.saveRecord(old);

        phone.incomingCall(ALICE, 9);
        // Saving the new call renames older records of the same number to the looked-up name.
        assertEquals("Alice", db.getRecordBySession("old").contactName);
        assertEquals(2, records().size());
        // A 9-second call with the after-call screen on starts no activity.
        assertNull(shadowApp.getNextStartedActivity());

        // A hang-up with no call in progress adds nothing.
        phone.hangUp();
        assertEquals(2, records().size());

        PrefsHelper.putBoolean("is_record_settings", false);
        phone.incomingCall(ALICE, 11);
        assertEquals(3, records().size());
        // With the switch off, an 11-second call also starts no screen.
        assertNull(shadowApp.getNextStartedActivity());
    }

    @Test
    public void notesTypedDuringCallGoIntoTheRecord() {
        phone.ring(ALICE);
        phone.answer(3);
        // The icon shows while off-hook because is_notes_type is left at its default here.
        assertEquals(1, overlay().size());
        overlay().get(0).performClick();
        // Clicking the icon removes it and opens NotesActivity for the current session.
        assertEquals(0, overlay().size());
        Intent intent = shadowApp.getNextStartedActivity();
        assertEquals(NotesActivity.class.getName(), intent.getComponent().getClassName());
        String sessionId = intent.getStringExtra("to_notes_ssionid");

        NotesActivity notes = Robolectric.buildActivity(NotesActivity.class, intent).setup().get();
        ((EditText) notes.findViewById(R.id.notes_edit)).setText("call back on Monday");
        notes.findViewById(R.id.notes_save).performClick();
        assertTrue(notes.isFinishing());
        // The note waits in prefs until the call ends.
        assertEquals("call back on Monday", PrefsHelper.getString("notes_ssionid", ""));

        phone.hangUp();
        // Hang-up copies the note into the call's record and clears the key.
        assertEquals("call back on Monday", db.getRecordBySession(sessionId).notes);
        assertEquals("", PrefsHelper.getString("notes_ssionid", ""));
    }

    @Test
    public void missedCallOpensReminderAndUnlockShowsCallLog() {
        phone.ring(ALICE);
        phone.hangUp();
        // A call rung and hung up without an answer is not recorded but reported as missed, with
        // show type "0".
        assertEquals(0, records().size());
        Intent intent = shadowApp.getNextStartedActivity();
        assertEquals(MissedCallActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("0", intent.getStringExtra("missed_call_show_type"));

        MissedCallActivity screen = Robolectric.buildActivity(MissedCallActivity.class, intent).setup().get();
        LinearLayout list = screen.findViewById(R.id.missed_list);
        assertEquals(1, list.getChildCount());
        assertEquals("Alice", ((TextView) list.findViewById(R.id.missed_name)).getText().toString());
        assertEquals("(1)", ((TextView) list.findViewById(R.id.missed_count)).getText().toString());
        list.findViewById(R.id.missed_call_back).performClick();
        Intent dial = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + ALICE, dial.getDataString());
        assertTrue(screen.isFinishing());

        // Unlocking shows the call log's missed calls, one row per number.
        shadowApp.grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS);
        // Two missed calls come from 5550999 and one from Alice, listed newest first.
        PhoneCalls.missedCalls.add(new Object[]{"5550999", 2000L});
        PhoneCalls.missedCalls.add(new Object[]{"5550999", 1000L});
        PhoneCalls.missedCalls.add(new Object[]{ALICE, 500L});
        // AsyncTask work runs on the calling thread, so the call-log lookup ends within
        // phone.send's idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        phone.send(Intent.ACTION_USER_PRESENT);
        intent = shadowApp.getNextStartedActivity();
        assertEquals("1", intent.getStringExtra("missed_call_show_type"));
        List<CallLogBean> calls = (List<CallLogBean>) intent.getSerializableExtra("missed_call_data");
        // The two rows from 5550999 merge into one entry with count 2, placed ahead of Alice's.
        assertEquals(2, calls.get(0).count);
        assertEquals("Alice", calls.get(1).contactName);

        screen = Robolectric.buildActivity(MissedCallActivity.class, intent).setup().get();
        list = screen.findViewById(R.id.missed_list);
        assertEquals(2, list.getChildCount());
        // A number with no contact shows the number itself as its name.
        assertEquals("5550999", ((TextView) list.getChildAt(0).findViewById(R.id.missed_name)).getText().toString());
        screen.findViewById(R.id.missed_close).performClick();
        assertTrue(screen.isFinishing());

        PrefsHelper.putBoolean("missed_calls_reminder", false);
        phone.ring(ALICE);
        phone.hangUp();
        phone.send(Intent.ACTION_USER_PRESENT);
        // With the reminder off, neither the missed call nor the unlock starts an activity.
        assertNull(shadowApp.getNextStartedActivity());
    }

    @Test
    public void settingsBroadcastOpensMainSettings() {
        phone.send(AppConstants.goSettingsName);
        Intent intent = shadowApp.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // 2 is the same extra SettingsViewUpdateTest launches MainActivity with.
        assertEquals(2, intent.getIntExtra("to_main_settings", 0));
    }
}
