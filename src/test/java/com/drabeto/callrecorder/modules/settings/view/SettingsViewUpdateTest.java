/*
 * Checks, on Robolectric, the version row of the settings page against a local server from
 * CloudTests. Clicking R.id.mv leads to a snackbar or a dialog, and the tests poll for these with
 * waitFor. The first test starts the server with 0 and expects the up-to-date snackbar, then
 * restarts it with 1000000 and expects the update dialog, whose button opens the store. The second
 * test expects the failure snackbar when no server answers.
 */
package com.drabeto.callrecorder.modules.settings.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static server.CloudTests.*;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.call.recorder.pro.R;
import com.drabeto.callrecorder.modules.mainscreen.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The settings page's version row asks the sync server for the newest version code. */
@RunWith(RobolectricTestRunner.class)
public class SettingsViewUpdateTest {
    private MainActivity main;

    @Before
    public void setUp() {
        // The extra is the same one the settings broadcast puts on its intent, so the activity
        // opens on the page that holds R.id.mv.
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("to_main_settings", 2)).setup().get();
    }

    @After
    public void tearDown() {
        // This runs even when a test fails before its own stopServer, so no server outlives its
        // test.
        stopServer();
    }

    private boolean offersUpdate() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The null check matters because waitFor can poll before any dialog exists.
        return dialog != null && dialog.isShowing()
                && main.getString(R.string.l6).equals(((TextView) dialog.findViewById(R.id.rk)).getText().toString());
    }

    @Test
    public void versionRowSaysUpToDateOrOffersTheStorePage() throws Exception {
        startServer(0);
        main.findViewById(R.id.mv).performClick();
        // The check answers asynchronously, so the test polls for the snackbar instead of
        // asserting at once.
        waitFor(() -> main.getString(R.string.l4).equals(snackbar(main)));
        stopServer();
        startServer(1000000);
        main.findViewById(R.id.mv).performClick();
        waitFor(this::offersUpdate);
        // This is the dialog's R.id.ln button; the intent it starts is read on the next line.
        ShadowDialog.getLatestDialog().findViewById(R.id.ln).performClick();
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.call.recorder.pro", market.getDataString());
    }

    @Test
    public void versionRowSaysWhenTheCheckFailed() throws Exception {
        startServer(0);
        // The server is started and stopped before the click, so the request finds nothing
        // listening and the check fails.
        stopServer();
        main.findViewById(R.id.mv).performClick();
        waitFor(() -> main.getString(R.string.gr).equals(snackbar(main)));
    }
}
