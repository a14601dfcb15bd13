package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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

import com.drabeto.callrecorder.bean.BlackNumberBean;
import com.drabeto.callrecorder.bean.RecordBean;
import com.drabeto.callrecorder.modules.mainscreen.fragment.BaseFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The rules the shared helpers carry for every screen: record queries, the number lists, one
 * preference store, main-thread event delivery and the sync-server address.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedHelpersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static RecordBean record(String sessionId, int recordType, int featured, long time) {
        RecordBean bean = new RecordBean();
        bean.sessionId = sessionId;
        bean.phoneNumber = "5550100";
        bean.recordType = recordType;
        bean.isFeatured = featured;
        bean.recordTime = time;
        return bean;
    }

    private static List<String> ids(List<RecordBean> list) {
        List<String> ids = new ArrayList<>();
        for (RecordBean bean : list) {
            ids.add(bean.sessionId);
        }
        return ids;
    }

    @Test
    public void queryCodesSelectDirectionAndFavouritesNewestFirst() {
        RecordDatabaseManager db = RecordDatabaseManager.getInstance(app);
        assertTrue(db.getRecordsByType(100, 3).isEmpty());
        db.saveRecord(record("in-old", 1, 0, 1000));
        db.saveRecord(record("out", 0, 1, 2000));
        db.saveRecord(record("in-new", 1, 0, 3000));
        // Saving the same session again replaces it (a cloud restore marks it saved).
        RecordBean again = record("in-old", 1, 1, 1000);
        again.cloudType = 1;
        db.saveRecord(again);

        assertEquals(List.of("in-new", "out", "in-old"), ids(db.getRecordsByType(100, 0)));
        assertEquals(List.of("in-new", "in-old"), ids(db.getRecordsByType(100, 1)));
        assertEquals(List.of("out"), ids(db.getRecordsByType(100, 2)));
        assertEquals(List.of("out", "in-old"), ids(db.getRecordsByType(100, 3)));
        assertEquals(List.of("in-new"), ids(db.getRecordsByType(1, 0)));
        assertEquals(1, db.getRecordBySession("in-old").cloudType);
        // The cloud merge dedupes with contains: a record equals its copy from the server.
        assertTrue(db.getRecordsByType(100, 0).contains(record("out", 0, 0, 0)));

        db.deleteRecordBySession("out");
        assertNull(db.getRecordBySession("out"));
        assertEquals(List.of("in-new", "in-old"), ids(db.getRecordsByType(100, 0)));
    }

    @Test
    public void recordOnlyAndIgnoreListsAreSeparateAndEntriesCanBeRemoved() {
        BlackNumberBean bean = new BlackNumberBean();
        bean.number = "555 0123";
        bean.name = "Alice";
        BlackNumberDao.getInstance(app).add(bean);
        BlackNumberDao.getInstance(app).add(bean);

        assertEquals(1, BlackNumberDao.getInstance(app).queryAll().size());
        assertEquals("5550123", MediaUtils.removeSpaces(BlackNumberDao.getInstance(app).getAll().get(0).number));
        assertTrue(WhiteNumberDao.getInstance(app).getAll().isEmpty());

        BlackNumberDao.getInstance(app).delete("555 0123");
        assertTrue(BlackNumberDao.getInstance(app).getAll().isEmpty());
    }

    @Test
    public void everyPreferenceFormSharesOneStore() {
        PrefsHelper.putBoolean2("is_login", true);
        PrefsHelper.putString2("existing_file_id", "a@b.c");
        PrefsHelper.putBoolean("is_open_enhance", true);
        PrefsHelper.putInt2("select_quality_high", 2);
        PrefsHelper.putLong2("is_show_adview_times", 5L);

        assertTrue(PrefsHelper.getBoolean("is_login", false));
        assertEquals("a@b.c", PrefsHelper.getString("existing_file_id", ""));
        assertTrue(PrefsHelper.getBoolean2("is_open_enhance", false));
        assertEquals(2, PrefsHelper.getInt("select_quality_high", 0));
        assertEquals(5L, PrefsHelper.getLong2("is_show_adview_times", 0));
        assertEquals("a@b.c", PreferenceManager.getDefaultSharedPreferences(app).getString("existing_file_id", ""));
    }

    public static class ListFragment extends BaseFragment {
        final List<Object> events = new ArrayList<>();
        final List<Boolean> onMainThread = new ArrayList<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            return new FrameLayout(inflater.getContext());
        }

        @Override
        public void onDataEvent(DataEvent event) {
            events.add(event);
            onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
        }
    }

    @Test
    public void eventsPostedFromWorkersReachListsOnMainThreadUnderEveryBusName() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ListFragment fragment = new ListFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        final CountDownLatch posted = new CountDownLatch(1);
        TaskRunner.execute2(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new RecordsChangedEvent());
                EventDispatcher.getInstance().post(new RecordEvent());
                EventHub.getDefault().post(new DataChangedEvent());
                EventDispatcher.getDefault().post(new LoadedEvent());
                posted.countDown();
            }
        });
        assertTrue(posted.await(5, TimeUnit.SECONDS));
        assertTrue(fragment.events.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, fragment.events.size());
        assertFalse(fragment.onMainThread.contains(false));

        // Once the list's view is gone it no longer hears the bus.
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        EventBus.getInstance().post(new RecordUpdateEvent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, fragment.events.size());
    }

    @Test
    public void placeholderSyncHostsGoToTheConfiguredServer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final List<String> seen = new ArrayList<>();
        server.createContext("/", exchange -> {
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            byte[] body = "{\"ret\":200}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        PrefsHelper.putString2("server_url", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            assertEquals("{\"ret\":200}", HttpHelper.getInstance().get("https://cloud.example/api/data_get?CloudName=a@b.c"));
            assertEquals("{\"ret\":200}", HttpClient.getInstance().post("http://sync-service.example/api/data_report", "{}"));
            final int[] code = new int[1];
            HttpClient.getInstance().get("https://update.example/api/version", new HttpClient.Callback() {
                @Override
                public void onResponse(int status, String body) {
                    code[0] = status;
                }
            });
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(200, code[0]);
            assertEquals(List.of("GET /api/data_get?CloudName=a@b.c", "POST /api/data_report", "GET /api/version"), seen);
        } finally {
            server.stop(0);
        }
        // No server: null, and code 0 to a callback.
        assertNull(HttpClient.getInstance().get("https://cloud.example/api/data_get?CloudName=a@b.c"));
        final int[] code = {-1};
        HttpClient.getInstance().get("https://update.example/api/version", new HttpClient.Callback() {
            @Override
            public void onResponse(int status, String body) {
                code[0] = status;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, code[0]);
    }
}
