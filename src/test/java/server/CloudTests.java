package server;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.call.recorder.pro.R;
import com.drabeto.callrecorder.bean.CloudBean;
import com.drabeto.callrecorder.bean.RecordBean;
import com.google.gson.Gson;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.core.AppContext;
import app.core.HttpClient;
import app.core.PrefsHelper;
import app.core.RecordDatabaseManager;

/**
 * What the cloud tests share: the sync server on a free loopback port, the network state, the
 * local drive's folder, the server's list and recordings on the device.
 */
public final class CloudTests {
    public static final String EMAIL = "me@example.com";
    /**
     * The host is a placeholder; startServer stores server_url, which points the app's requests at
     * the local server.
     */
    private static final String LIST_URL = "https://sync.example/api/data_get?CloudName=" + EMAIL;
    private static SyncServer server;

    /** Starts the server, points the app's placeholder hosts at it and turns Wi-Fi on. */
    public static void startServer(int newestVersionCode) throws IOException {
        server = new SyncServer(newestVersionCode);
        // Port 0 lets the server take any free port. The port it bound is returned and stored in
        // server_url, so parallel runs do not clash.
        PrefsHelper.putString("server_url", "http://127.0.0.1:" + server.start(0));
        network(ConnectivityManager.TYPE_WIFI);
    }

    public static void stopServer() {
        // Call startServer first: server is null until then.
        server.stop();
    }

    /**
     * EMAIL is stored under existing_file_id, the same name serverIds and serverHas use for the
     * server's list.
     */
    public static void signIn() {
        PrefsHelper.putBoolean("is_login", true);
        PrefsHelper.putString("existing_file_id", EMAIL);
    }

    /** A connected network of the type, or none for -1. */
    public static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type leaves no active network. For example, network(-1) makes
        // getActiveNetworkInfo return null.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs what background work posts to the main thread until done holds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Allows up to 300 rounds of 20 ms, about 6 seconds of sleep, plus the time spent running
        // posted work.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The last idle runs work posted during the final sleep. The assert then fails the test on
        // a timeout instead of letting it pass unnoticed.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** Lets background work run out, for checks that nothing happened. */
    public static void settle() throws InterruptedException {
        // This waits a fixed 15 rounds of 20 ms (about 300 ms) and never asserts. Checks made
        // after it only show that nothing happened within that time.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The recordings folder a class uses (its static path, fixed when the class was loaded). */
    public static File dir(Class<?> owner, String field) throws Exception {
        // The field must be a static String: get(null) on an instance field throws, and a
        // non-String value fails the cast.
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        File dir = new File((String) f.get(null));
        dir.mkdirs();
        // Empties the folder so each test starts without earlier recordings. A failed delete, such
        // as a non-empty subfolder, is ignored.
        for (File old : dir.listFiles()) {
            old.delete();
        }
        return dir;
    }

    public static RecordBean bean(String id, int cloudType) {
        RecordBean r = new RecordBean();
        r.sessionId = id;
        r.phoneNumber = "5550100";
        // Different ids usually get different times. For example, "a".hashCode() is 97, which
        // gives 1700000000097.
        r.recordTime = 1700000000000L + id.hashCode();
        r.recordInterval = 3000;
        r.recordType = 1;
        r.cloudType = cloudType;
        return r;
    }

    /** Saves a record and its recording dir/&lt;id&gt;.amr, whose bytes are the id. */
    public static RecordBean recording(File dir, String id, int cloudType) throws IOException {
        RecordBean r = bean(id, cloudType);
        db().saveRecord(r);
        // The bytes equal the id, so a copy found on the drive or server can be matched to its
        // record by its contents.
        Files.write(new File(dir, id + ".amr").toPath(), id.getBytes());
        return r;
    }

    public static RecordDatabaseManager db() {
        return RecordDatabaseManager.getInstance(AppContext.getContext());
    }

    public static int cloudType(String id) {
        RecordBean r = db().getRecordBySession(id);
        // Returns -1 when no record exists for the session.
        return r == null ? -1 : r.cloudType;
    }

    private static File drive() {
        return new File(AppContext.getContext().getFilesDir(), "drive");
    }

    public static void putOnDrive(String title, String contents) throws IOException {
        // Layout is drive/0-<title>/<title>. For example, "a.amr" goes to drive/0-a.amr/a.amr, and
        // the folder name is the file's drive id.
        File file = new File(new File(drive(), "0-" + title), title);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), contents.getBytes());
    }

    /** The titles of the files on the drive, sorted. */
    public static List<String> driveTitles() {
        List<String> titles = new ArrayList<>();
        File[] ids = drive().listFiles();
        // Before anything is put on the drive the folder may not exist, and listFiles gives null;
        // that case yields an empty list.
        for (File id : ids == null ? new File[0] : ids) {
            // Only folders hold files, so plain files at the top level are not titles.
            if (id.isDirectory()) {
                titles.addAll(Arrays.asList(id.list()));
            }
        }
        Collections.sort(titles);
        return titles;
    }

    /** The session ids the sync server lists for EMAIL, sorted. */
    public static List<String> serverIds() {
        List<String> ids = new ArrayList<>();
        // A blocking request on the calling thread through the app's own HttpClient.
        for (RecordBean r : new Gson().fromJson(HttpClient.getInstance().get(LIST_URL), CloudBean.class).recordBeanList) {
            ids.add(r.sessionId);
        }
        Collections.sort(ids);
        return ids;
    }

    public static void serverHas(RecordBean... records) {
        CloudBean bean = new CloudBean();
        bean.CloudName = EMAIL;
        bean.recordBeanList = Arrays.asList(records);
        HttpClient.getInstance().post("https://sync.example/api/data_report", new Gson().toJson(bean));
    }

    /** Taps the view, then the confirm button of the dialog it opened. */
    public static void tapAndConfirm(View view) {
        view.performClick();
        // The click posts the dialog to the main thread. Idling first makes it the latest dialog
        // before its confirm button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ln).performClick();
    }

    /** The text of the Snackbar shown over the activity, or null. */
    public static String snackbar(Activity activity) {
        // Null when no Snackbar view is attached to the window.
        TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
