/*
 * Tests uploads and drive deletes from the player and from the multi-select screen against a
 * server that the CloudTests helpers start before each test, after signing in, and stop
 * afterwards. Recordings are made in each screen's own folder, whose path is read from a static
 * field. Since the work runs in the background, each test passes waitFor a condition on the
 * combined end state: whether buttons are enabled or the screen is finishing, the stored
 * cloudType, and the ids and titles on the server and drive.
 */
package com.drabeto.callrecorder.modules.mainscreen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static server.CloudTests.*;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.call.recorder.pro.R;
import com.drabeto.callrecorder.bean.RecordBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;

import app.core.AppContext;

/** Uploads and drive deletes from the full player and from the multi-select screen. */
@RunWith(RobolectricTestRunner.class)
public class CloudPlayerAndSelectTest {

    @Before
    public void setUp() throws Exception {
        startServer(1);
        signIn();
        // Every media source reports 3000 ms to the shadowed player.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @After
    public void tearDown() {
        stopServer();
    }

    private AudioPlayActivity player(RecordBean record) {
        Intent intent = new Intent(AppContext.getContext(), AudioPlayActivity.class);
        intent.putExtra("to_play_activity_recordbean", (Serializable) Collections.singletonList(record));
        intent.putExtra("to_play_activity_position", 0);
        return Robolectric.buildActivity(AudioPlayActivity.class, intent).setup().get();
    }

    @Test
    public void playerUploadsTheRecording() throws Exception {
        AudioPlayActivity player = player(recording(dir(AudioPlayActivity.class, "recordDirectory"), "play", 0));
        View cloud = player.findViewById(R.id.de);
        tapAndConfirm(cloud);
        // The cloud view is disabled while the upload runs. The wait expects it enabled again,
        // with cloudType 1 and the single id play on the server.
        assertFalse(cloud.isEnabled());
        waitFor(() -> cloud.isEnabled() && cloudType("play") == 1 && serverIds().equals(Collections.singletonList("play")));
        assertEquals(Collections.singletonList("play.amr"), driveTitles());
    }

    @Test
    public void playerDeleteAlsoDeletesTheDriveCopy() throws Exception {
        File dir = dir(AudioPlayActivity.class, "recordDirectory");
        putOnDrive("gone.amr", "gone");
        putOnDrive("kept.amr", "kept");
        AudioPlayActivity player = player(recording(dir, "gone", 1));
        tapAndConfirm(player.findViewById(R.id.dz));
        waitFor(() -> player.isFinishing());
        // Only the deleted recording's drive copy goes and kept.amr stays; cloudType then reports
        // -1 for gone.
        assertEquals(Collections.singletonList("kept.amr"), driveTitles());
        assertFalse(new File(dir, "gone.amr").exists());
        assertEquals(-1, cloudType("gone"));
    }

    @Test
    public void playerDeleteClosesItAlsoWhenTheDriveIsEmpty() throws Exception {
        AudioPlayActivity player = player(recording(dir(AudioPlayActivity.class, "recordDirectory"), "only", 1));
        tapAndConfirm(player.findViewById(R.id.dz));
        // With nothing on the drive, the delete must still finish the player.
        waitFor(() -> player.isFinishing());
    }

    @Test
    public void selectUploadsTheSelectedThenDeletesThemFromDeviceAndDrive() throws Exception {
        File dir = dir(SelectRecordActivity.class, "recordDir");
        recording(dir, "s1", 0);
        recording(dir, "s2", 0);
        // The screen is opened with code 0, and le is checked before each action.
        Intent intent = new Intent(AppContext.getContext(), SelectRecordActivity.class).putExtra("code", 0);
        SelectRecordActivity select = Robolectric.buildActivity(SelectRecordActivity.class, intent).setup().get();
        ((CheckBox) select.findViewById(R.id.le)).setChecked(true);
        select.findViewById(R.id.de).performClick();
        // Both recordings are uploaded, expected in the order s1, s2, both as server ids and as
        // .amr titles on the drive.
        waitFor(() -> serverIds().equals(Arrays.asList("s1", "s2")) && driveTitles().equals(Arrays.asList("s1.amr", "s2.amr")));
        assertEquals(1, cloudType("s1"));
        assertEquals(1, cloudType("s2"));

        // A new select screen is built from the same intent for the delete pass.
        select = Robolectric.buildActivity(SelectRecordActivity.class, intent).setup().get();
        ((CheckBox) select.findViewById(R.id.le)).setChecked(true);
        tapAndConfirm(select.findViewById(R.id.e0));
        // select was reassigned above, so it is copied into a variable that is effectively final
        // and can be used in the lambda.
        SelectRecordActivity closing = select;
        waitFor(() -> closing.isFinishing() && driveTitles().isEmpty());
        assertFalse(new File(dir, "s1.amr").exists());
        // No records are left under getRecordsByType(100, 0).
        assertTrue(db().getRecordsByType(100, 0).isEmpty());
    }
}
