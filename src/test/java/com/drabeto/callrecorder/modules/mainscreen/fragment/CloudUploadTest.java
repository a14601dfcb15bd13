/*
 * Uploads one recording from the cloud icon of its row in the All list of MainActivity, against
 * the local test server from CloudTests. Tests cover a full upload, an upload whose report to the
 * server fails after the drive copy is made, and the no-network and signed-out paths. Results
 * arrive asynchronously, so each test waits with waitFor or settle before checking the row, the
 * cloud type and the drive titles.
 */
package com.drabeto.callrecorder.modules.mainscreen.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.CloudTests.*;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.call.recorder.pro.R;
import com.drabeto.callrecorder.modules.mainscreen.activity.MainActivity;
import com.drabeto.callrecorder.modules.settings.activity.CloudAccoutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Uploading one recording from a list row. */
@RunWith(RobolectricTestRunner.class)
public class CloudUploadTest {

    @Before
    public void setUp() throws Exception {
        startServer(1);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @After
    public void tearDown() {
        stopServer();
    }

    /**
     * Searches the attached fragments for the AllcallFragment and returns the cloud view of the
     * first row in its list; with no All list the test fails.
     */
    private View rowCloud(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof AllcallFragment) {
                return f.getView().findViewById(R.id.la).findViewById(R.id.record_cloud);
            }
        }
        throw new AssertionError("no list");
    }

    private String toast() {
        // The toast uses its own layout, so its text is read from that view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.p8)).getText().toString();
    }

    @Test
    public void listRowUploadsTheRecordingAndShowsItSaved() throws Exception {
        signIn();
        recording(dir(AllcallFragment.class, "recordDir"), "row", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapAndConfirm(rowCloud(main));
        // The wait needs all three: cloud type 1, the server listing only this id, and the row's
        // content description switched to the saved text.
        waitFor(() -> cloudType("row") == 1 && serverIds().equals(Collections.singletonList("row"))
                && main.getString(R.string.record_cloud_saved).equals(rowCloud(main).getContentDescription()));
        assertEquals(Collections.singletonList("row.amr"), driveTitles());
        // Tapping the icon of a saved row only shows "Saved".
        rowCloud(main).performClick();
        assertEquals("Saved", toast());
    }

    @Test
    public void listRowUploadIsNotShownSavedWhenTheServerMissesTheReport() throws Exception {
        signIn();
        recording(dir(AllcallFragment.class, "recordDir"), "row", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Stopping the server before the tap lets the drive upload go through while the report to
        // the server fails.
        stopServer();
        tapAndConfirm(rowCloud(main));
        waitFor(() -> driveTitles().equals(Collections.singletonList("row.amr")));
        // settle lets the remaining work finish, so the row and cloud type are checked in their
        // final state.
        settle();
        // When the report is missed the row still reads as local and the cloud type stays 0.
        assertEquals(main.getString(R.string.record_cloud_local), rowCloud(main).getContentDescription());
        assertEquals(0, cloudType("row"));
    }

    @Test
    public void listRowUploadSaysNoNetworkAndAsksToSignInFirst() throws Exception {
        recording(dir(AllcallFragment.class, "recordDir"), "row", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With network -1 a single tap shows the no-network toast, with no confirmation first.
        network(-1);
        rowCloud(main).performClick();
        assertEquals("No network save failure", toast());
        network(ConnectivityManager.TYPE_MOBILE);
        // With mobile data but no signIn, confirming opens CloudAccoutActivity from the
        // application context, and nothing reaches the drive.
        tapAndConfirm(rowCloud(main));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CloudAccoutActivity.class.getName(), next.getComponent().getClassName());
        settle();
        assertEquals(0, cloudType("row"));
        assertTrue(driveTitles().isEmpty());
    }
}
