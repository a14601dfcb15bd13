/*
 * Drives the app lock end to end: lock preferences are written through PrefsHelper, MainActivity
 * is built with the settings extra and its main looper drained, and the lock is found among the
 * views Robolectric records as added to the window manager. PIN and pattern input go through
 * typePin and drawPattern from SetPasswordActivityTest, so the same gestures serve both the
 * set-password screen and the lock. Tests read the preferences back to check what the settings
 * flow stored, and check finishing to tell unlocking from leaving.
 */
package com.drabeto.callrecorder.modules.mainscreen.activity;

import static com.drabeto.callrecorder.modules.settings.activity.SetPasswordActivityTest.drawPattern;
import static com.drabeto.callrecorder.modules.settings.activity.SetPasswordActivityTest.typePin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.call.recorder.pro.R;
import com.drabeto.callrecorder.modules.settings.activity.SetPasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.core.LockTopView;
import app.core.PrefsHelper;

/**
 * The app lock as a person meets it: set in the settings page, then asked for whenever the main
 * screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityLockTest {

    /**
     * The extra value 2 is the one MainActivityTest shows opening the settings page; idling
     * afterwards runs anything posted during setup, the lock included, before a test looks for it.
     */
    private ActivityController<MainActivity> open() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("to_main_settings", 2)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The lock screen over the app, or null. */
    private LockTopView lock(Activity activity) {
        // The lock is added to the window manager rather than to the activity's layout, so it is
        // searched for there; the first LockTopView found is returned.
        ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getWindowManager());
        for (View view : windowManager.getViews()) {
            if (view instanceof LockTopView) {
                return (LockTopView) view;
            }
        }
        return null;
    }

    private String title(LockTopView lock) {
        return ((TextView) lock.findViewById(R.id.lf)).getText().toString();
    }

    /** Taps the settings switch and runs the set-password screen it opens. */
    private Activity tapSwitch(ActivityController<MainActivity> main) {
        // performClick returns true only when a click listener handled the click, so this also
        // proves the switch is wired.
        assertTrue(main.get().findViewById(R.id.mm).performClick());
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SetPasswordActivity.class.getName(), intent.getComponent().getClassName());
        // A started intent is only recorded, not run, so the set-password activity is built by
        // hand from that same intent.
        Activity screen = Robolectric.buildActivity(SetPasswordActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void pinSetFromTheSettingsSwitchAndTheSwitchTurnsItOff() {
        ActivityController<MainActivity> main = open();
        assertNull(lock(main.get()));
        assertEquals(View.GONE, main.get().findViewById(R.id.mn).getVisibility());

        Activity screen = tapSwitch(main);
        // The PIN is typed twice, the second time as confirmation; only after a matching pair does
        // the screen finish.
        typePin(screen.findViewById(R.id.set_password_number), "2580");
        typePin(screen.findViewById(R.id.set_password_number), "2580");
        assertTrue(screen.isFinishing());
        // Coming back to main is played as a pause then a resume, and the visibility is checked
        // only after it.
        main.pause().resume();
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.mn).getVisibility());
        // password_set_type 1 goes with a PIN here, and the pattern tests below store 2.
        assertEquals(1, PrefsHelper.getInt("password_set_type", 0));
        assertEquals("2580", PrefsHelper.getString("password_number", ""));

        // With a lock already set, tapping the switch is expected to finish the set-password
        // screen at once and turn the lock off.
        assertTrue(tapSwitch(main).isFinishing());
        main.pause().resume();
        // The default is true, so the assertion passes only if false was actually stored.
        assertFalse(PrefsHelper.getBoolean("password_type", true));
        assertEquals(View.GONE, main.get().findViewById(R.id.mn).getVisibility());
    }

    @Test
    public void pinLockTakesOnlyTheRightPin() {
        PrefsHelper.putBoolean("password_type", true);
        PrefsHelper.putInt("password_set_type", 1);
        PrefsHelper.putString("password_number", "2580");
        MainActivity activity = open().get();
        LockTopView lock = lock(activity);
        assertNotNull(lock);
        assertEquals(activity.getString(R.string.hf), title(lock));

        // "2581" differs from the stored "2580" in its last digit; a wrong PIN changes the title,
        // vibrates for 500 ms and keeps the lock shown.
        typePin(lock, "2581");
        assertEquals(activity.getString(R.string.gs), title(lock));
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(500L, shadowOf(vibrator).getMilliseconds());
        assertNotNull(lock(activity));

        // The right PIN removes the lock from the window manager while the activity stays open.
        typePin(lock, "2580");
        assertNull(lock(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void patternLockTakesOnlyTheRightPattern() {
        PrefsHelper.putBoolean("password_type", true);
        PrefsHelper.putInt("password_set_type", 2);
        PrefsHelper.putString("password_patter", "12369");
        MainActivity activity = open().get();
        LockTopView lock = lock(activity);
        assertEquals(activity.getString(R.string.gk), title(lock));
        assertEquals(View.GONE, lock.findViewById(R.id.lg).getVisibility());

        // "1236" is a prefix of the stored "12369", so a partial pattern is rejected just like a
        // wrong one.
        drawPattern(lock.findViewById(R.id.lh), "1236");
        assertEquals(activity.getString(R.string.gt), title(lock));
        assertEquals(500L, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertNotNull(lock(activity));

        drawPattern(lock.findViewById(R.id.lh), "12369");
        assertNull(lock(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backOnTheLockLeavesTheApp() {
        PrefsHelper.putBoolean("password_type", true);
        // No pattern is stored here, since the back button does not depend on the stored secret.
        PrefsHelper.putInt("password_set_type", 2);
        MainActivity activity = open().get();
        // Back removes the lock and finishes the activity, leaving the app instead of unlocking
        // it.
        assertTrue(lock(activity).findViewById(R.id.lock_pattern_back).performClick());
        assertNull(lock(activity));
        assertTrue(activity.isFinishing());
    }
}
