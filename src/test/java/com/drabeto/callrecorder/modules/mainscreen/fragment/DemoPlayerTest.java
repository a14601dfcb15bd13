/*
 * Drives the demo playback on the empty All tab of MainActivity from start to end. The media
 * provider gives every source a 20-second length, and a tap on em starts play. The main looper's
 * clock is then advanced and the elapsed label di and seek bar dk are read back. A seek is fed to
 * DemoPlayer's stop-tracking callback by hand. A tap on t2 then hides q3, shows lb and stores
 * is_show_demo_play, and a second MainActivity built afterwards must start in that same state.
 */
package com.drabeto.callrecorder.modules.mainscreen.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.call.recorder.pro.R;
import com.drabeto.callrecorder.MainScreen;
import com.drabeto.callrecorder.modules.mainscreen.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import app.core.DemoPlayer;
import app.core.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class DemoPlayerTest {

    @Test
    public void demoPlaysOnTheEmptyAllTabAndClosingHidesItForGood() {
        // Set before the activity is built, so every source the shadow player opens reports a
        // 20000 ms length.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(20000, 0));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = MainScreen.page(activity, AllcallFragment.class).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.q3).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.lb).getVisibility());

        page.findViewById(R.id.em).performClick();
        // 5050 ms of a 20000 ms length gives the label 0:05 and progress 25, a quarter of the
        // length. The extra 50 ms lets the tick at five seconds run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5050));
        assertEquals("0:05", ((TextView) page.findViewById(R.id.di)).getText().toString());
        SeekBar seekBar = page.findViewById(R.id.dk);
        assertEquals(25, seekBar.getProgress());
        // Progress 50 is half of 20 s, so after the seek the label reads 0:10. A progress set from
        // code is not a touch, so the seek is delivered by calling onStopTrackingTouch directly.
        seekBar.setProgress(50);
        DemoPlayer.getInstance().onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("0:10", ((TextView) page.findViewById(R.id.di)).getText().toString());
        page.findViewById(R.id.em).performClick();

        page.findViewById(R.id.t2).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.q3).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.lb).getVisibility());
        assertTrue(PrefsHelper.getBoolean("is_show_demo_play", false));

        // A fresh activity reads the stored flag, so the state set by t2 outlasts the page it was
        // set on.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = MainScreen.page(activity, AllcallFragment.class).getView();
        assertEquals(View.GONE, page.findViewById(R.id.q3).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.lb).getVisibility());
    }
}
