/*
 * Tests the screen shown when a simulated incoming call ends. PhoneCalls plays out a 12-second
 * call, and the test reads the screen intent that the app starts next. Each action is tried on a
 * screen built fresh from that same intent, because most taps finish it; the test then checks what
 * was started and what was stored. The Config annotation has Robolectric instrument the recorder
 * package.
 */
package com.drabeto.callrecorder.modules.mainscreen.activity;

import static com.drabeto.callrecorder.recorder.PhoneCalls.ALICE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import com.call.recorder.pro.R;
import com.drabeto.callrecorder.bean.RecordBean;
import com.drabeto.callrecorder.recorder.PhoneCalls;
import com.solid.gamesdk.activity.GameActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;

import app.core.AppConstants;
import app.core.RecordDatabaseManager;

/**
 * The screen a call of more than 10 s opens when it ends: the call, its history with that
 * number, and its actions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.drabeto.callrecorder.recorder")
public class CallFinishActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private final RecordDatabaseManager db = RecordDatabaseManager.getInstance(app);
    /**
     * One simulated phone per test, stopped in tearDown.
     */
    private final PhoneCalls phone = new PhoneCalls();

    @After
    public void tearDown() {
        phone.stop();
    }

    private Intent callEnds(String number) {
        // A 12 s call is over the screen's 10 s threshold, so ending it starts CallFinishActivity;
        // the call's length shows as 00:12.
        phone.incomingCall(number, 12);
        Intent intent = shadowApp.getNextStartedActivity();
        assertEquals(CallFinishActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the screen anew, taps the view and returns what it started. */
    private Intent tap(Intent screenIntent, int id, boolean finishes) {
        // Built anew each time because the previous instance may already be finishing; the started
        // intent is read from the application, where starts are recorded.
        CallFinishActivity screen = Robolectric.buildActivity(CallFinishActivity.class, screenIntent).setup().get();
        screen.findViewById(id).performClick();
        assertEquals(finishes, screen.isFinishing());
        return shadowApp.getNextStartedActivity();
    }

    private String text(CallFinishActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void knownCallerShowsCallHistoryAndActions() {
        RecordBean earlier = new RecordBean();
        earlier.sessionId = "earlier";
        earlier.phoneNumber = ALICE;
        earlier.recordTime = 0;
        // 3725000 ms is 3725 s, that is one hour, two minutes and five seconds, hence 1:02:05 in
        // the history, while the 12 s call shows as 00:12.
        earlier.recordInterval = 3725000;
        db.saveRecord(earlier);
        Intent intent = callEnds(ALICE);
        RecordBean bean = (RecordBean) intent.getSerializableExtra("put_end_call_recordbean");

        CallFinishActivity screen = Robolectric.buildActivity(CallFinishActivity.class, intent).setup().get();
        // ALICE resolves to the contact name Alice, and the number appears separately in ei.
        assertEquals("Alice", text(screen, R.id.eh));
        assertEquals(ALICE, text(screen, R.id.ei));
        assertEquals("00:12", text(screen, R.id.rt));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.er).getVisibility());
        assertEquals("00:12", text(screen, R.id.et));
        assertEquals("1:02:05", text(screen, R.id.ew));
        assertEquals(View.GONE, screen.findViewById(R.id.ex).getVisibility());
        assertEquals(screen.getString(R.string.f8), text(screen, R.id.f2));

        assertEquals(MainActivity.class.getName(), tap(intent, R.id.eb, true).getComponent().getClassName());
        Intent play = tap(intent, R.id.em, true);
        assertEquals(AudioPlayActivity.class.getName(), play.getComponent().getClassName());
        // The player is asked to open at position 0.
        assertEquals(0, play.getIntExtra("to_play_activity_position", -1));
        assertEquals(Intent.ACTION_DIAL, tap(intent, R.id.ry, true).getAction());
        assertEquals("smsto:" + ALICE, tap(intent, R.id.f3, true).getDataString());
        assertEquals(ContactsContract.Intents.Insert.ACTION, tap(intent, R.id.s2, true).getAction());
        // The game view starts GameActivity but leaves the screen open, unlike the other actions.
        Intent game = tap(intent, R.id.ie, false);
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        // rr finishes the screen without starting anything.
        assertNull(tap(intent, R.id.rr, true));

        // ed also only finishes the screen, and the record's cloudType is still 0 afterwards.
        assertNull(tap(intent, R.id.ed, true));
        assertEquals(0, db.getRecordBySession(bean.sessionId).cloudType);
    }

    @Test
    public void unknownCallerOffersNewContactAndDiscardDeletesRecordAndFile() throws Exception {
        Intent intent = callEnds("5550999");
        RecordBean bean = (RecordBean) intent.getSerializableExtra("put_end_call_recordbean");
        CallFinishActivity screen = Robolectric.buildActivity(CallFinishActivity.class, intent).setup().get();
        assertEquals("5550999", text(screen, R.id.eh));
        // For an unknown number the name line shows the number itself, and the separate number
        // line is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.ei).getVisibility());
        assertEquals(screen.getString(R.string.e4), text(screen, R.id.f2));
        // The same ry view that dials a known caller offers to add a contact here.
        assertEquals(ContactsContract.Intents.Insert.ACTION, tap(intent, R.id.ry, true).getAction());

        // Robolectric's recorder writes no audio: the file the service would leave (renamed .cr) is made here.
        File file = new File(AppConstants.recordDir, bean.sessionId + ".cr");
        assertTrue(file.createNewFile());
        // The discard tap is expected to remove both the database record and the .cr file.
        tap(intent, R.id.eq, true);
        assertNull(db.getRecordBySession(bean.sessionId));
        assertFalse(file.exists());
    }
}
