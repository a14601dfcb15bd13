/*
 * Checks when the launch splash hands over to MainActivity, and the daily launch counter it keeps
 * in PrefsHelper. Every test builds a fresh InitActivity, so the preferences written before the
 * build decide which timing applies. Robolectric keeps the main looper paused, so time only moves
 * when idle advances it by a fixed amount. The countdown test uses a standalone CountDownView and
 * its callback.
 */
package com.drabeto.callrecorder.modules.mainscreen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.call.recorder.pro.R;
import com.drabeto.callrecorder.modules.mainscreen.widget.CountDownView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.core.DensityUtil;
import app.core.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {

    @Test
    public void splashWithNoAdGoesHomeAtItsFiveSecondLimit() {
        InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
        idle(Duration.ofMillis(4900));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.GONE, activity.findViewById(R.id.i8).getVisibility());
        // A first launch with no stored date counts as launch 1.
        assertEquals(1, PrefsHelper.getInt("start_app_show_rate_dialog_count", 0));

        idle(Duration.ofMillis(100));
        assertHome(activity);
    }

    @Test
    public void proOrARecentAdGoesHomeAfterHalfASecond() {
        // Pro mode alone skips the long wait; the flag is reset before the second case so that
        // only the fresh timestamp drives it.
        PrefsHelper.putBoolean("is_pro_type", true);
        assertHomeAfterHalfASecond();

        PrefsHelper.putBoolean("is_pro_type", false);
        // Storing the current time marks an ad as just shown, which the activity is expected to
        // treat like pro.
        PrefsHelper.putLong("is_show_adview_times", System.currentTimeMillis());
        assertHomeAfterHalfASecond();
    }

    @Test
    public void launchCountStopsPastThreeAndRestartsOnAnotherDay() {
        PrefsHelper.putInt("start_app_show_rate_dialog_count", 3);
        Robolectric.buildActivity(InitActivity.class).setup();
        assertEquals(3, PrefsHelper.getInt("start_app_show_rate_dialog_count", 0));

        PrefsHelper.putString("show_rate_dialog_time", DensityUtil.getToday());
        Robolectric.buildActivity(InitActivity.class).setup();
        assertEquals(3, PrefsHelper.getInt("start_app_show_rate_dialog_count", 0));

        // Any stored date other than today restarts the count, so this launch is counted as 1.
        PrefsHelper.putString("show_rate_dialog_time", "2000-01-01");
        Robolectric.buildActivity(InitActivity.class).setup();
        assertEquals(1, PrefsHelper.getInt("start_app_show_rate_dialog_count", 0));
    }

    @Test
    public void countDownCanBeSkippedWhileSecondsAreLeftAndCallsBackAtItsEnd() {
        CountDownView view = new CountDownView(RuntimeEnvironment.getApplication());
        // A one-element array lets the anonymous listener set a flag that the test method can
        // read.
        final boolean[] ended = {false};
        view.applyStyle(Color.BLACK, Color.YELLOW, 20, 1000);
        view.setCallBack(new CountDownView.CountDownEndListener() {
            @Override
            public void onFinished() {
                ended[0] = true;
            }
        });
        view.start();
        assertTrue(view.hasSecondsLeft());

        idle(Duration.ofMillis(2000));
        // After 2000 ms no seconds are left, yet onFinished is only checked after a further 1100
        // ms, so the end callback comes later than hasSecondsLeft turning false.
        assertFalse(view.hasSecondsLeft());

        idle(Duration.ofMillis(1100));
        assertTrue(ended[0]);
    }

    private void assertHomeAfterHalfASecond() {
        InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
        idle(Duration.ofMillis(400));
        assertNull(shadowOf(activity).getNextStartedActivity());
        idle(Duration.ofMillis(100));
        assertHome(activity);
    }

    private static void assertHome(InitActivity activity) {
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private static void idle(Duration duration) {
        // idleFor moves the shadow clock forward and runs every main-looper task due within it, so
        // delayed posts fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
