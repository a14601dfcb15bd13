/*
 * Runs the bottom-sheet player against the local test server started in setUp, using CloudTests
 * helpers to sign in, create recordings, put files on the drive and wait for asynchronous results.
 * Each test shows a fresh AudioPlayDialogFragment in a bare FragmentActivity and confirms one
 * action. It then polls with waitFor until the server ids, the drive titles and the record's cloud
 * type reach their expected values.
 */
package com.drabeto.callrecorder.modules.mainscreen.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static server.CloudTests.*;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.call.recorder.pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.Collections;

/** Uploading the recording from the bottom-sheet player, and deleting it with its drive copy. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayDialogFragmentCloudTest {

    @Before
    public void setUp() throws Exception {
        startServer(1);
        // Every data source reports a length of 3000 ms, so the player can prepare without real
        // audio.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @After
    public void tearDown() {
        stopServer();
    }

    /**
     * Holds the last shown sheet so a test can poll isAdded after the sheet has closed.
     */
    private AudioPlayDialogFragment sheet;

    /** The bottom-sheet player of the record, shown. */
    private View sheet(String id) {
        Bundle args = new Bundle();
        args.putString("sessionid", id);
        args.putString("phonenumber", "5550100");
        args.putInt("type", 1);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        sheet = new AudioPlayDialogFragment();
        sheet.setArguments(args);
        sheet.show(host.getSupportFragmentManager(), "play");
        // Idling after show lets the fragment transaction run, so the view can be read right
        // after.
        shadowOf(Looper.getMainLooper()).idle();
        return sheet.getView();
    }

    @Test
    public void bottomSheetUploadsTheRecording() throws Exception {
        signIn();
        recording(dir(AudioPlayDialogFragment.class, "recordDir"), "sheet", 0);
        View save = sheet("sheet").findViewById(R.id.de);
        tapAndConfirm(save);
        // The button is disabled while the upload runs, so the wait requires it enabled again as
        // well as the server listing the id.
        assertFalse(save.isEnabled());
        waitFor(() -> save.isEnabled() && serverIds().equals(Collections.singletonList("sheet")));
        assertEquals(1, cloudType("sheet"));
        assertEquals(Collections.singletonList("sheet.amr"), driveTitles());
    }

    @Test
    public void bottomSheetDeleteAlsoDeletesTheDriveCopy() throws Exception {
        signIn();
        File dir = dir(AudioPlayDialogFragment.class, "recordDir");
        recording(dir, "gone", 1);
        // Two drive files are stored but only one matches the record, so the test shows the delete
        // removes just the record's own copy.
        putOnDrive("gone.amr", "gone");
        putOnDrive("kept.amr", "kept");
        tapAndConfirm(sheet("gone").findViewById(R.id.dz));
        waitFor(() -> driveTitles().equals(Collections.singletonList("kept.amr")));
        assertFalse(new File(dir, "gone.amr").exists());
        assertEquals(-1, cloudType("gone"));
    }

    @Test
    public void bottomSheetDeleteClosesItAlsoWhenTheDriveIsEmpty() throws Exception {
        signIn();
        recording(dir(AudioPlayDialogFragment.class, "recordDir"), "only", 1);
        // With no drive copy to remove, the delete still completes and the sheet is dismissed.
        tapAndConfirm(sheet("only").findViewById(R.id.dz));
        waitFor(() -> !sheet.isAdded());
    }
}
