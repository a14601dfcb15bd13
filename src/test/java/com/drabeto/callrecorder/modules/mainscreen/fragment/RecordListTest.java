/*
 * Checks the four call-list pages of MainActivity against records saved straight into the shared
 * RecordDatabaseManager, either before or after the activity is built. It covers the order and
 * text of rows and which page holds which record. It also covers the empty view and its reload on
 * a DataEvent, the pull-to-refresh path on every page, and what a tap on a row or its select
 * control starts. Rows come back from MainScreen.rows as strings split by " | ", and names() keeps
 * their first field.
 */
package com.drabeto.callrecorder.modules.mainscreen.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.call.recorder.pro.R;
import com.drabeto.callrecorder.MainScreen;
import com.drabeto.callrecorder.bean.RecordBean;
import com.drabeto.callrecorder.modules.mainscreen.activity.AudioPlayActivity;
import com.drabeto.callrecorder.modules.mainscreen.activity.MainActivity;
import com.drabeto.callrecorder.modules.mainscreen.activity.SelectRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.core.DataEvent;
import app.core.EventBus;
import app.core.MediaUtils;
import app.core.RecordDatabaseManager;

@RunWith(RobolectricTestRunner.class)
public class RecordListTest {

    /**
     * One database instance from the application context, written by each test before it reads the
     * pages.
     */
    private final RecordDatabaseManager db = RecordDatabaseManager.getInstance(RuntimeEnvironment.getApplication());

    @Test
    public void eachListShowsItsRecordsNewestFirst() {
        // Times 1000, 3000 and 2000 ms must come out as b, c, a on the All page.
        db.saveRecord(MainScreen.record("a", "555-0101", "Ann", 1000, 1));
        // An empty name makes the row show the number instead. This record's last argument of 0
        // gives the row that reads Outgoing.
        db.saveRecord(MainScreen.record("b", "555-0102", "", 3000, 0));
        RecordBean c = MainScreen.record("c", "555-0103", "Cy", 2000, 1);
        // isFeatured 1 puts this record alone on the Favorite page. cloudType 1 gives the only row
        // that reads as saved.
        c.isFeatured = 1;
        c.cloudType = 1;
        db.saveRecord(c);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Same pattern as the rows, at minute precision, so the 1000, 2000 and 3000 ms timestamps
        // all format to this one string.
        String date = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH).format(new Date(3000));
        String duration = MediaUtils.formatDuration(65000);
        assertEquals(Arrays.asList(
                "555-0102 | " + date + " | " + duration + " | Outgoing | Not saved to Google Drive",
                "Cy | " + date + " | " + duration + " | Incoming | Saved to Google Drive",
                "Ann | " + date + " | " + duration + " | Incoming | Not saved to Google Drive"),
                MainScreen.rows(MainScreen.page(activity, AllcallFragment.class)));
        // With records the All tab shows no demo recording.
        assertEquals(View.GONE, MainScreen.page(activity, AllcallFragment.class).getView().findViewById(R.id.q3).getVisibility());
        // The Incoming page keeps newest first: c (2000 ms) before a (1000 ms), with b left out.
        assertEquals(Arrays.asList("Cy", "Ann"), names(MainScreen.page(activity, IncallFragment.class)));
        assertEquals(Collections.singletonList("555-0102"), names(MainScreen.page(activity, OutcallFragment.class)));
        assertEquals(Collections.singletonList("Cy"), names(MainScreen.page(activity, FavoriteFragment.class)));
    }

    @Test
    public void emptyListShowsItsEmptyViewAndReloadsOnARecordsChangedEvent() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = MainScreen.page(activity, IncallFragment.class).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.lb).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.la).getVisibility());

        // Saved after the page loaded, so nothing shows until the posted DataEvent makes the page
        // reload. idle() runs that reload on the main looper.
        db.saveRecord(MainScreen.record("a", "555-0101", "Ann", 1000, 1));
        EventBus.getDefault().post(new DataEvent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, page.findViewById(R.id.lb).getVisibility());
        assertEquals(Collections.singletonList("Ann"), names(MainScreen.page(activity, IncallFragment.class)));
    }

    @Test
    public void aPullOnEachEmptyListShowsTheNewRows() throws Exception {
        // Built before any record exists, so each page starts empty and only the pull can bring
        // the rows in.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecordBean in = MainScreen.record("a", "555-0101", "Ann", 1000, 1);
        in.isFeatured = 1;
        db.saveRecord(in);
        db.saveRecord(MainScreen.record("b", "555-0102", "Bo", 2000, 0));
        // One featured record with a last argument of 1 and one other with 0 give each of the four
        // pages at least one row.
        for (Class<? extends Fragment> type : Arrays.asList(AllcallFragment.class, IncallFragment.class,
                OutcallFragment.class, FavoriteFragment.class)) {
            Fragment page = MainScreen.page(activity, type);
            pullDown(page.getView().findViewById(R.id.pz));
            // The simple class name labels the failure with the page that stayed empty.
            assertFalse(type.getSimpleName(), MainScreen.rows(page).isEmpty());
        }
    }

    @Test
    public void rowOpensThePlayerOrSaysTheFileIsMissingAndSelectOpensMultiSelect() throws Exception {
        db.saveRecord(MainScreen.record("a", "555-0101", "Ann", 1000, 1));
        db.saveRecord(MainScreen.record("b", "555-0102", "Bo", 2000, 1));
        // The fragment keeps the recordings folder of the first test run in this JVM.
        Field recordDirectory = IncallFragment.class.getDeclaredField("recordDirectory");
        recordDirectory.setAccessible(true);
        File dir = new File((String) recordDirectory.get(null));
        dir.mkdirs();
        new File(dir, "a.amr").createNewFile();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        IncallFragment page = MainScreen.page(activity, IncallFragment.class);
        MainScreen.rows(page);
        RecyclerView list = page.getView().findViewById(R.id.la);

        // Newest first puts b (2000 ms, no file) at child 0, so its tap gives the failure toast.
        // Child 1 is a, whose file exists, so the player starts with position 1.
        list.getChildAt(0).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Play record failed"));
        list.getChildAt(1).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra("to_play_activity_position", -1));

        // The select control of the first row starts SelectRecordActivity with code 1 in its
        // extras.
        list.getChildAt(0).findViewById(R.id.record_select).performClick();
        Intent select = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectRecordActivity.class.getName(), select.getComponent().getClassName());
        assertEquals(1, select.getIntExtra("code", -1));
    }

    /** The end of a pull: SwipeRefreshLayout tells its listener (its gesture needs drawn frames). */
    private static void pullDown(View refreshLayout) throws Exception {
        // mListener is private in SwipeRefreshLayout, so reflection is how the test reaches the
        // listener the page registered.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout) refreshLayout).setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refreshLayout)).onRefresh();
        // The page's listener must clear the refreshing state within onRefresh itself.
        // setRefreshing(true) beforehand gives it a state to clear.
        assertFalse(((SwipeRefreshLayout) refreshLayout).isRefreshing());
    }

    /**
     * Cuts each row at its first " | ". A row without that separator makes indexOf return -1, and
     * substring then throws.
     */
    private static List<String> names(Fragment page) {
        List<String> names = new ArrayList<>();
        for (String row : MainScreen.rows(page)) {
            names.add(row.substring(0, row.indexOf(" | ")));
        }
        return names;
    }
}
