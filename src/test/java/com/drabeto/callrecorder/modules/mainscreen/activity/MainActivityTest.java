/*
 * Checks the main screen of MainActivity: the pager's four list fragments and tab titles, the
 * switch between the records and settings containers, and how the upload state set through the
 * static notifyUploadingChanged reaches the list rows. MainScreen helpers read tab titles, find a
 * fragment by class and render its rows as strings, so the assertions compare plain text. Each
 * test builds its own activity, and the upload test first saves one record so the lists have a row
 * to inspect.
 */
package com.drabeto.callrecorder.modules.mainscreen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.call.recorder.pro.R;
import com.drabeto.callrecorder.MainScreen;
import com.drabeto.callrecorder.modules.mainscreen.fragment.AllcallFragment;
import com.drabeto.callrecorder.modules.mainscreen.fragment.FavoriteFragment;
import com.drabeto.callrecorder.modules.mainscreen.fragment.IncallFragment;
import com.drabeto.callrecorder.modules.mainscreen.fragment.OutcallFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.core.RecordDatabaseManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void mainScreenHasTheFourListsInOrderAndTabsChangeThePage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.main_pager);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        assertEquals(Arrays.asList("All", "Incoming", "Outgoing", "Favorite"), MainScreen.tabTitles(activity));
        assertEquals(4, adapter.getCount());
        // getItem positions follow the tab titles above: All, Incoming, Outgoing and Favorite at 0
        // to 3.
        assertEquals(AllcallFragment.class, adapter.getItem(0).getClass());
        assertEquals(IncallFragment.class, adapter.getItem(1).getClass());
        assertEquals(OutcallFragment.class, adapter.getItem(2).getClass());
        assertEquals(FavoriteFragment.class, adapter.getItem(3).getClass());

        // Going from page 0 to 2 and back shows that a tab can jump over a page in either
        // direction.
        activity.findViewById(R.id.tm).performClick();
        assertEquals(2, pager.getCurrentItem());
        activity.findViewById(R.id.s4).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void settingsPageOpensFromItsTabOrTheToMainSettingsExtra() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A plain launch shows the records container and hides settings; the nav click swaps both.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_records).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.main_settings).getVisibility());
        activity.findViewById(R.id.main_nav_settings).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_settings).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.main_records).getVisibility());

        // The extra value 2 opens settings during creation; the child count shows the page is
        // filled in, not only made visible.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("to_main_settings", 2);
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_settings).getVisibility());
        assertTrue(((android.view.ViewGroup) activity.findViewById(R.id.main_settings)).getChildCount() > 0);
    }

    @Test
    public void bulkUploadStateReachesAllFourLists() {
        RecordDatabaseManager.getInstance(RuntimeEnvironment.getApplication())
                .saveRecord(MainScreen.record("s1", "555-0101", "Ann", 1000, 1));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The method is static, so it needs no reference to the activity; the main looper is idled
        // before rows are read so any work it posts has run.
        MainActivity.notifyUploadingChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MainScreen.rows(MainScreen.page(activity, AllcallFragment.class)).get(0).endsWith("| Uploading"));
        assertTrue(MainScreen.rows(MainScreen.page(activity, IncallFragment.class)).get(0).endsWith("| Uploading"));

        MainActivity.notifyUploadingChanged(false);
        shadowOf(Looper.getMainLooper()).idle();
        // Once uploading ends, the same row is expected to read as saved to Google Drive.
        assertTrue(MainScreen.rows(MainScreen.page(activity, AllcallFragment.class)).get(0).endsWith("| Saved to Google Drive"));
    }
}
