/*
 * Builds SetPasswordActivity with the issetpassbutton extra. It types PINs on the digit keys or
 * draws patterns by dispatching touch events at the grid's child views, then reads the title text
 * and the stored preferences. Both entry paths need the main looper advanced after an entry before
 * the screen's response can be asserted: typePin waits 1100 ms, and elsewhere the test calls idle
 * explicitly. typePin, drawPattern and DIGIT_KEYS are public and static, so they need no instance
 * of the test.
 */
package com.drabeto.callrecorder.modules.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.call.recorder.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.core.PrefsHelper;

/**
 * The set-up rules of the app lock screen: a PIN or a pattern must be entered twice alike.
 * (Setting it from the settings page: MainActivityLockTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class SetPasswordActivityTest {

    /** The keys of layout ew for the digits 0 to 9. */
    public static final int[] DIGIT_KEYS = {R.id.m0, R.id.ls, R.id.lq, R.id.p3, R.id.mk, R.id.ms, R.id.p4, R.id.n6, R.id.n9, R.id.p5};

    /** Taps the digits of pin on the keyboard's keys, then waits out the pause after a full entry. */
    public static void typePin(View root, String pin) {
        // Each character indexes DIGIT_KEYS by c - '0', so "1234" taps entries 1 to 4. A non-digit
        // gives an index outside 0 to 9 and throws.
        for (char c : pin.toCharArray()) {
            // performClick returns true only when a click listener ran, so a key without one fails
            // here.
            assertTrue(root.findViewById(DIGIT_KEYS[c - '0']).performClick());
        }
        // The clock moves once, after the last digit, not after each key.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** Draws the dots of pattern (numbers 1 to 9) in one stroke on the pattern grid. */
    public static void drawPattern(View lockView, String pattern) {
        // One down time shared by every event marks them as a single gesture.
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < pattern.length(); i++) {
            // Dot n maps to child n - 1, so "14789" touches children 0, 3, 6, 7 and 8 in that
            // order.
            View dot = ((android.view.ViewGroup) lockView).getChildAt(pattern.charAt(i) - '1');
            // The first dot starts the stroke with DOWN, and the rest extend it with MOVE.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            touch(lockView, action, time, dot);
        }
        // UP at the last dot's centre ends the stroke. An empty pattern would make charAt(-1)
        // throw here.
        touch(lockView, MotionEvent.ACTION_UP, time, ((android.view.ViewGroup) lockView).getChildAt(pattern.charAt(pattern.length() - 1) - '1'));
    }

    private static void touch(View lockView, int action, long downTime, View dot) {
        // Aims at the centre of the child in the grid's coordinates: (left + right) / 2 and (top +
        // bottom) / 2.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
                (dot.getLeft() + dot.getRight()) / 2f, (dot.getTop() + dot.getBottom()) / 2f, 0);
        lockView.dispatchTouchEvent(event);
        // The event came from obtain(), so it goes back to the pool once dispatched.
        event.recycle();
    }

    /**
     * fromSwitch travels as issetpassbutton. idle() lets work posted during setup run before the
     * title is read.
     */
    private Activity open(boolean fromSwitch) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetPasswordActivity.class);
        intent.putExtra("issetpassbutton", fromSwitch);
        Activity activity = Robolectric.buildActivity(SetPasswordActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.set_password_title)).getText().toString();
    }

    @Test
    public void pinMismatchSaysSoAndConfirmsTheFirstPinAgain() {
        Activity activity = open(true);
        assertEquals(activity.getString(R.string.lock_pin_new), title(activity));
        View root = activity.findViewById(R.id.set_password_number);
        // 1235 differs from 1234 in its last digit, so the title turns to the mismatch text and
        // nothing is stored.
        typePin(root, "1234");
        typePin(root, "1235");
        assertEquals(activity.getString(R.string.lock_pin_mismatch), title(activity));
        assertFalse(activity.isFinishing());
        assertFalse(PrefsHelper.getBoolean("password_type", false));

        // After the mismatch the next entry is matched against the first PIN, so 1234 completes
        // the set-up and is stored.
        typePin(root, "1234");
        assertTrue(activity.isFinishing());
        assertEquals("1234", PrefsHelper.getString("password_number", ""));
    }

    @Test
    public void passwordRowChangesThePinToAPatternDrawnTwice() {
        // The start is a PIN lock already set (password_type true, password_set_type 1), which the
        // test turns into a pattern.
        PrefsHelper.putBoolean("password_type", true);
        PrefsHelper.putInt("password_set_type", 1);
        Activity activity = open(false);
        // Tapping the pattern row shows the pattern grid and hides the number pad.
        assertTrue(activity.findViewById(R.id.set_password_pattern).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        View lockView = activity.findViewById(R.id.set_password_pattern_view);
        assertEquals(View.VISIBLE, lockView.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.set_password_number).getVisibility());

        drawPattern(lockView, "14789");
        assertEquals(activity.getString(R.string.lock_pattern_again), title(activity));
        // 14785 differs from 14789 in its last dot, so the mismatch title shows and the set type
        // stays 1.
        drawPattern(lockView, "14785");
        assertEquals(activity.getString(R.string.lock_pattern_mismatch), title(activity));
        assertEquals(1, PrefsHelper.getInt("password_set_type", 0));
        // The third stroke matches the first. It finishes the screen, sets password_set_type 2 and
        // stores the dot digits as a string.
        drawPattern(lockView, "14789");

        assertTrue(activity.isFinishing());
        assertTrue(PrefsHelper.getBoolean("password_type", false));
        assertEquals(2, PrefsHelper.getInt("password_set_type", 0));
        assertEquals("14789", PrefsHelper.getString("password_patter", ""));
    }
}
