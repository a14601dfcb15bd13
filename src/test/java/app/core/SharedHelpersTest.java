/*
 * Robolectric checks of two shared helpers. The first test writes one value of each preference
 * type through PrefsHelper and reads each back, then checks one of them in the app's default
 * SharedPreferences. The second attaches a BaseFragment subclass and posts four events from a
 * TaskRunner worker. It checks that nothing arrives before the main looper runs, that three events
 * arrive on the main thread, and that none arrive after the fragment is removed.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.drabeto.callrecorder.modules.mainscreen.fragment.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The rules the shared helpers carry for every screen: one preference store and main-thread event
 * delivery. (The query codes, the number lists and the server address are tested through the
 * screens that use them: RecordListTest, SettingsViewTest, RecordServiceTest, the cloud tests.)
 */
@RunWith(RobolectricTestRunner.class)
public class SharedHelpersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void everyPreferenceFormSharesOneStore() {
        PrefsHelper.putBoolean("is_login", true);
        PrefsHelper.putString("existing_file_id", "a@b.c");
        PrefsHelper.putBoolean("is_open_enhance", true);
        PrefsHelper.putInt("select_quality_high", 2);
        PrefsHelper.putLong("is_show_adview_times", 5L);

        assertTrue(PrefsHelper.getBoolean("is_login", false));
        assertEquals("a@b.c", PrefsHelper.getString("existing_file_id", ""));
        assertTrue(PrefsHelper.getBoolean("is_open_enhance", false));
        assertEquals(2, PrefsHelper.getInt("select_quality_high", 0));
        assertEquals(5L, PrefsHelper.getLong("is_show_adview_times", 0));
        // Reading through PreferenceManager directly proves that PrefsHelper writes to the default
        // store, so code using either path sees the same values.
        assertEquals("a@b.c", PreferenceManager.getDefaultSharedPreferences(app).getString("existing_file_id", ""));
    }

    public static class ListFragment extends BaseFragment {
        /**
         * Each delivered event is paired by index with whether it arrived on the main looper.
         */
        final List<Object> events = new ArrayList<>();
        final List<Boolean> onMainThread = new ArrayList<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            // A bare layout is enough; the fragment only needs a view to exist.
            return new FrameLayout(inflater.getContext());
        }

        @Override
        public void onDataEvent(DataEvent event) {
            events.add(event);
            onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
        }
    }

    @Test
    public void eventsPostedFromWorkersReachListsOnMainThread() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ListFragment fragment = new ListFragment();
        // commitNow runs the transaction synchronously, so the fragment's view exists before any
        // event is posted.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        final CountDownLatch posted = new CountDownLatch(1);
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new RecordsChangedEvent());
                EventBus.getDefault().post(new RecordEvent());
                EventBus.getDefault().post(new DataChangedEvent());
                EventBus.getDefault().post(new LoadedEvent());
                posted.countDown();
            }
        });
        // The worker gets five seconds to post everything; a timeout fails the test.
        assertTrue(posted.await(5, TimeUnit.SECONDS));
        // Nothing may be delivered while the main looper has not run, which proves worker posts
        // are handed to the main thread.
        assertTrue(fragment.events.isEmpty());
        // Running the queued main-thread tasks is what delivers the events.
        shadowOf(Looper.getMainLooper()).idle();

        // Four events were posted but three are expected, so one of the four types must not reach
        // onDataEvent.
        assertEquals(3, fragment.events.size());
        // Every recorded delivery must have run on the main looper.
        assertFalse(fragment.onMainThread.contains(false));

        // Once the list's view is gone it no longer hears the bus.
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        // This post comes after the fragment and its view are gone.
        EventBus.getDefault().post(new RecordUpdateEvent());
        shadowOf(Looper.getMainLooper()).idle();
        // The count is unchanged from before removal, so the event posted after removal never
        // reached the fragment.
        assertEquals(3, fragment.events.size());
    }
}
