/*
 * Drives the app from a first launch to its main screen under Robolectric and prints what a user
 * would see there. The loop builds each activity that the previous one started. It taps through
 * the consent screen when that screen has started nothing, advances the main looper while the init
 * screen waits, and stops at MainActivity. MainScreen then reads the tab titles, the current tab's
 * fragment and its rows. The two text helpers read a TextView either from an activity's window or
 * from a view tree.
 */
package com.drabeto.callrecorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.call.recorder.pro.R;
import com.drabeto.callrecorder.modules.mainscreen.activity.InitActivity;
import com.drabeto.callrecorder.modules.mainscreen.activity.MainActivity;
import com.drabeto.callrecorder.modules.mainscreen.activity.OpenPermissionActivity;
import com.drabeto.callrecorder.modules.mainscreen.fragment.AllcallFragment;
import com.drabeto.callrecorder.modules.mainscreen.fragment.FavoriteFragment;
import com.drabeto.callrecorder.modules.mainscreen.fragment.IncallFragment;
import com.drabeto.callrecorder.modules.mainscreen.fragment.OutcallFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * The start: runs the launcher activity as a first launch, agrees on the consent screen, follows
 * the started screens to MainActivity and prints what the main screen shows.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Robolectric's MediaPlayer decodes nothing; it is told the length of assets/demo.m4a (3 s).
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3007, 0));
        // setup() takes the first screen through resume and makes it visible, as a real launch
        // would.
        Activity activity = Robolectric.buildActivity(OpenPermissionActivity.class).setup().get();
        System.out.println("Started " + activity.getClass().getSimpleName());
        while (!(activity instanceof MainActivity)) {
            // Returns the next start request this activity has recorded, or null if it has made
            // none yet; each call consumes one request.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null && activity instanceof OpenPermissionActivity) {
                System.out.println("Consent screen: ticks \"" + text(activity, R.id.jh) + "\", taps \"" + text(activity, R.id.je) + "\"");
                // The first view is clicked before the second, and the next pass of the loop picks
                // up whatever the second click started.
                activity.findViewById(R.id.jh).performClick();
                activity.findViewById(R.id.je).performClick();
            } else if (next == null && activity instanceof InitActivity) {
                // The init screen starts its successor late, so five seconds of main-looper time
                // run before the loop looks again.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            } else if (next == null) {
                // Any other screen that starts nothing would keep the loop spinning, so the run
                // stops and names that screen.
                throw new IllegalStateException(activity.getClass().getSimpleName() + " started nothing");
            } else {
                // The class is loaded by the name in the intent's component and built with that
                // same intent, so the new screen receives its extras.
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                System.out.println("Started " + activity.getClass().getSimpleName());
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        MainActivity main = (MainActivity) activity;
        // The pager index picks both the tab title and the fragment class from the array below.
        // Index 2, for example, gives the third title and OutcallFragment, so the array must
        // follow the tab order.
        int current = ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem();
        System.out.println("Main screen tabs: " + MainScreen.tabTitles(main) + ", current: " + MainScreen.tabTitles(main).get(current));
        Fragment page = MainScreen.page(main, new Class[]{AllcallFragment.class, IncallFragment.class,
                OutcallFragment.class, FavoriteFragment.class}[current]);
        for (String row : MainScreen.rows(page)) {
            System.out.println("  " + row);
        }
        // When q3 is visible the demo card is printed, otherwise the empty note when lb is
        // visible; when neither view is visible, only the rows above appear.
        if (page.getView().findViewById(R.id.q3).getVisibility() == View.VISIBLE) {
            System.out.println("  (no recordings yet) demo recording card: " + text(page.getView(), R.id.demo_title)
                    + ", " + text(page.getView(), R.id.lq) + ", " + text(page.getView(), R.id.di) + " / "
                    + text(page.getView(), R.id.dj) + ", play / seek / close");
        } else if (page.getView().findViewById(R.id.lb).getVisibility() == View.VISIBLE) {
            System.out.println("  (empty list)");
        }
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
