/*
 * Opens the bottom-sheet player the way a user does, with a long press on the All list row inside
 * a full MainActivity, then drives its buttons. setUp stores one record "sheet" with an empty .cr
 * file and a 6000 ms fake media length, and tearDown takes the activity through pause, stop and
 * destroy. The tests check effects beyond the sheet itself: the Favourites list, the call intent,
 * the file's extension while playing, and the lists after deletion.
 */
package com.drabeto.callrecorder.modules.mainscreen.fragment;

import static com.drabeto.callrecorder.modules.mainscreen.activity.AudioPlayActivityTest.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.call.recorder.pro.R;
import com.drabeto.callrecorder.MainScreen;
import com.drabeto.callrecorder.modules.mainscreen.activity.AudioPlayActivityTest;
import com.drabeto.callrecorder.modules.mainscreen.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

import app.core.AppContext;
import app.core.RecordDatabaseManager;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayDialogFragmentTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private AudioPlayDialogFragment player;

    @Before
    public void setUp() throws Exception {
        // Every media source reports 6000 ms, so preparing the player needs no audio data.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(6000, 0));
        record("sheet", 1, null);
        file("sheet.cr").createNewFile();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // A long press on the row of the All list opens the bottom-sheet player.
        RecyclerView list = MainScreen.page(main, AllcallFragment.class).getView().findViewById(R.id.la);
        MainScreen.rows(MainScreen.page(main, AllcallFragment.class));
        list.getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The player is looked up by its tag "play"; once the sheet closes the lookup returns
        // null, which later checks rely on.
        player = (AudioPlayDialogFragment) main.getSupportFragmentManager().findFragmentByTag("play");
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private File file(String name) {
        return AudioPlayActivityTest.file(AudioPlayDialogFragment.class, "recordDir", name);
    }

    private void click(int id) {
        player.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void longPressPlaysFavouritesAndCallsBack() throws Exception {
        assertTrue(player.getDialog().isShowing());
        assertEquals("5555", ((TextView) player.getView().findViewById(R.id.dc)).getText().toString());
        assertEquals("Unknown", ((TextView) player.getView().findViewById(R.id.dd)).getText().toString());
        ImageView play = player.getView().findViewById(com.facebook.ads.R.id.play);
        assertEquals(R.drawable.pd, shadowOf(play.getDrawable()).getCreatedFromResId());
        // While the player is open the recording exists as .amr; the first test's last check finds
        // .cr again after the player closes.
        assertTrue(file("sheet.amr").exists());

        // The star reaches the Favourites list through the records-changed event.
        click(R.id.du);
        // Starring sets isFeatured to 1 in the database, and the Favourites page then shows one
        // row.
        assertEquals(1, RecordDatabaseManager.getInstance(AppContext.getContext()).getRecordBySession("sheet").isFeatured);
        assertEquals(1, MainScreen.rows(MainScreen.page(main, FavoriteFragment.class)).size());

        click(R.id.dr);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The question is checked before confirming; confirming starts ACTION_CALL to tel:5555 and
        // removes the player.
        assertEquals("Call back this number?", ((TextView) confirm.findViewById(R.id.rk)).getText().toString());
        confirm.findViewById(R.id.ln).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5555", call.getDataString());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("play"));
        // Leaving the player renames the file back.
        assertTrue(file("sheet.cr").exists());
    }

    @Test
    public void deleteOnlyFromTheDeviceClosesThePlayer() throws Exception {
        // Before deleting, the Incoming list shows the record, so the zero counts at the end show
        // a change.
        assertEquals(1, MainScreen.rows(MainScreen.page(main, IncallFragment.class)).size());
        click(R.id.dz);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(com.loopme.R.id.checkbox)).setChecked(true);
        dialog.findViewById(R.id.ln).performClick();
        // Polls up to 100 times with 20 ms sleeps, about 2 s in all, idling between tries because
        // the removal does not finish within one idle.
        for (int i = 0; i < 100 && main.getSupportFragmentManager().findFragmentByTag("play") != null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(main.getSupportFragmentManager().findFragmentByTag("play"));
        // Neither extension may remain, since the file is named .amr while playing and .cr
        // otherwise.
        assertFalse(file("sheet.cr").exists() || file("sheet.amr").exists());
        assertNull(RecordDatabaseManager.getInstance(AppContext.getContext()).getRecordBySession("sheet"));
        // Both Incoming and All drop to zero rows, so the deletion reaches the open lists without
        // rebuilding the activity.
        assertEquals(0, MainScreen.rows(MainScreen.page(main, IncallFragment.class)).size());
        assertEquals(0, MainScreen.rows(MainScreen.page(main, AllcallFragment.class)).size());
    }
}
