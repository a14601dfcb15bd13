/*
 * Tests the full-screen player, opened with a list of stored records and a start position, through
 * what it visibly does: labels, the play button's drawable, renaming files between .cr and .amr,
 * favourites, notes, sharing, calling back, deleting and the rate dialog. The static helpers save
 * a RecordBean, create its file in the player's recorder folder and wait for background work;
 * other test classes reuse them. Each test builds the screen with open, taps views with click,
 * which drains the main looper, and reads drawables by the resource they were made from.
 */
package com.drabeto.callrecorder.modules.mainscreen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.call.recorder.pro.R;
import com.drabeto.callrecorder.bean.RecordBean;
import com.drabeto.callrecorder.modules.pro.activity.ProActivity;
import com.drabeto.callrecorder.modules.settings.activity.FeedBookActivity;
import com.drabeto.callrecorder.modules.settings.activity.NotesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.core.AppContext;
import app.core.DataEvent;
import app.core.EventBus;
import app.core.PrefsHelper;
import app.core.RecordDatabaseManager;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayActivityTest {

    /**
     * A fixed record time, so the expected date label can be formatted from the same instant.
     */
    static final long TIME = 1700000000000L;

    /** Saves a record and, when ext is not null, its file under external storage/recorder. */
    public static RecordBean record(String id, int type, String ext) throws Exception {
        RecordBean r = new RecordBean();
        r.sessionId = id;
        // The number is 555 followed by the id's length, so "abc" gives 5553 and "call" gives
        // 5554; tests use this to tell records apart on screen.
        r.phoneNumber = "555" + id.length();
        r.recordTime = TIME;
        r.recordInterval = 65000;
        r.recordType = type;
        RecordDatabaseManager.getInstance(AppContext.getContext()).saveRecord(r);
        // A null ext saves the record with no file, which is the case the play-failure test relies
        // on.
        if (ext != null) {
            file(id + ext).createNewFile();
        }
        return r;
    }

    public static File file(String name) {
        return file(AudioPlayActivity.class, "recordDirectory", name);
    }

    /**
     * A file in the screen's own recorder folder: its static path was taken from external storage
     * when the class was loaded, which under Robolectric may be an earlier test's folder.
     */
    public static File file(Class<?> screen, String field, String name) {
        // The folder is created if absent, because createNewFile throws when the parent folder
        // does not exist.
        File dir = new File((String) ReflectionHelpers.getStaticField(screen, field));
        dir.mkdirs();
        return new File(dir, name);
    }

    /** Waits for the player's background work, then runs what it posted to the main thread. */
    public static void await(Activity activity) throws Exception {
        // Polls up to 100 times at 20 ms, so about two seconds at most, draining the main looper
        // each time. It stops early once the activity is finishing and does not fail when time
        // runs out.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private ActivityController<AudioPlayActivity> controller;
    private AudioPlayActivity activity;

    @Before
    public void setUp() {
        // Every media source reports 6000 ms, and the seek test's numbers rest on this length.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(6000, 0));
    }

    private AudioPlayActivity open(RecordBean... beans) {
        List<RecordBean> list = new ArrayList<>();
        for (RecordBean b : beans) {
            list.add(b);
        }
        Intent intent = new Intent(AppContext.getContext(), AudioPlayActivity.class);
        // The records go in as one Serializable list with position 0, so the first record passed
        // is the one shown.
        intent.putExtra("to_play_activity_recordbean", (Serializable) list);
        intent.putExtra("to_play_activity_position", 0);
        // The controller is kept so tests can later pause, resume, stop and destroy this same
        // instance.
        controller = Robolectric.buildActivity(AudioPlayActivity.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    private int resId(View v) {
        // Robolectric's shadow remembers the resource a drawable was created from, so assertions
        // compare resource ids rather than images.
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playShowsTheRecordPlaysPausesSeeksAndRenamesBackOnLeaving() throws Exception {
        open(record("abc", 1, ".cr"));
        assertEquals("5553", text(R.id.dc));
        assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH).format(new Date(TIME)), text(R.id.dd));
        // 65000 ms is 65 s, shown as 1:05.
        assertEquals("1:05", text(R.id.df));
        assertEquals(R.drawable.ki, resId(activity.findViewById(R.id.db)));
        // Playing: the .cr file was turned into .amr and the button shows pause.
        assertTrue(file("abc.amr").exists());
        View play = activity.findViewById(com.facebook.ads.R.id.play);
        // The record is already playing on open, so the button starts at pb; each click toggles it
        // to mv and back.
        assertEquals(R.drawable.pb, resId(play));
        click(com.facebook.ads.R.id.play);
        assertEquals(R.drawable.mv, resId(play));
        click(com.facebook.ads.R.id.play);
        assertEquals(R.drawable.pb, resId(play));

        SeekBar seekBar = activity.findViewById(R.id.dk);
        // Setting the progress alone does not seek, so the test calls onStopTrackingTouch as a
        // finished drag would, then lets 200 ms pass. The test expects 50 to mean 3000 ms of the
        // 6000 ms length, shown as 0:03, with the bar allowed to advance a little, hence the range
        // 50 to 59.
        seekBar.setProgress(50);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("0:03", text(R.id.di));
        assertTrue(seekBar.getProgress() >= 50 && seekBar.getProgress() < 60);

        // Runs the full teardown, after which the file is expected back under .cr with no .amr
        // copy left.
        controller.pause().stop().destroy();
        assertTrue(file("abc.cr").exists());
        assertFalse(file("abc.amr").exists());
    }

    @Test
    public void previousAndNextShowAndPlayTheNeighbouringRecords() throws Exception {
        // The id lengths give the numbers 5551, 5552 and 5553.
        open(record("a", 0, ".amr"), record("bb", 0, ".amr"), record("ccc", 0, ".amr"));
        View prev = activity.findViewById(R.id.dl), next = activity.findViewById(R.id.dn);
        // At position 0 the previous button is disabled; two taps on next reach the last record,
        // where next is disabled.
        assertFalse(prev.isEnabled());
        click(R.id.dn);
        click(R.id.dn);
        assertEquals("5553", text(R.id.dc));
        assertFalse(next.isEnabled());
        // Back on bb, which is now the current record, so its file stays .amr.
        click(R.id.dl);
        assertEquals("5552", text(R.id.dc));
        assertTrue(prev.isEnabled() && next.isEnabled());
        assertEquals(R.drawable.pb, resId(activity.findViewById(com.facebook.ads.R.id.play)));
        // The records left are renamed back, as on leaving the screen.
        assertTrue(file("a.cr").exists() && file("ccc.cr").exists() && file("bb.amr").exists());
    }

    @Test
    public void renameRules() throws Exception {
        // Pro with enhance on keeps .amr; other formats are never renamed.
        PrefsHelper.putBoolean("is_pro_type", true);
        PrefsHelper.putBoolean("is_open_enhance", true);
        open(record("kept", 0, ".amr"));
        controller.pause().stop().destroy();
        assertTrue(file("kept.amr").exists());
        PrefsHelper.putBoolean("is_open_enhance", false);
        open(record("mp3", 0, ".mp3"));
        controller.pause().stop().destroy();
        assertTrue(file("mp3.mp3").exists());
        // activity refers to the mp3 player here, because open reassigned the field.
        assertEquals(R.drawable.ml, resId(activity.findViewById(R.id.db)));
    }

    @Test
    public void missingFileSaysPlayFailed() throws Exception {
        open(record("gone", 0, null));
        // No file was created for this record, so opening it is expected to raise this toast.
        assertEquals("Play record failed, cannot find the record on your phone", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouriteTogglesTheDatabaseAndTellsTheLists() throws Exception {
        final List<Object> events = new ArrayList<>();
        // Only DataEvent instances are kept, so other posts on the bus do not change the count.
        EventBus.Subscriber subscriber = event -> {
            if (event instanceof DataEvent) {
                events.add(event);
            }
        };
        EventBus.getDefault().register(subscriber);
        open(record("fav", 0, ".amr"));
        RecordDatabaseManager db = RecordDatabaseManager.getInstance(AppContext.getContext());
        click(R.id.du);
        // The first tap sets isFeatured to 1, and the record then appears in getRecordsByType(100,
        // 3); the second tap removes it from there.
        assertEquals(1, db.getRecordBySession("fav").isFeatured);
        assertEquals(1, db.getRecordsByType(100, 3).size());
        assertEquals(R.drawable.io, resId(activity.findViewById(R.id.du)));
        click(R.id.du);
        assertEquals(0, db.getRecordsByType(100, 3).size());
        // Unregistering before the count means only the two taps are measured, one event for each
        // toggle.
        EventBus.getDefault().unregister(subscriber);
        assertEquals(2, events.size());
    }

    @Test
    public void notesRowOpensNotesAndTheSavedNoteShowsOnReturn() throws Exception {
        open(record("note", 0, ".amr"));
        // dp stays hidden while the record has no note.
        assertEquals(View.GONE, activity.findViewById(R.id.dp).getVisibility());
        click(R.id.dx);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotesActivity.class.getName(), started.getComponent().getClassName());
        // The notes screen is built with the intent the player asked for, so it receives that
        // intent's extras.
        NotesActivity notes = Robolectric.buildActivity(NotesActivity.class, started).setup().get();
        ((TextView) notes.findViewById(R.id.notes_edit)).setText("ask about the invoice");
        notes.findViewById(R.id.notes_save).performClick();
        // The test relies on the pause and resume for the player to pick up the saved note.
        controller.pause().resume();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dp).getVisibility());
        assertEquals("ask about the invoice", text(R.id.dp));
    }

    @Test
    public void shareIsForProOnly() throws Exception {
        // Without Pro, tapping share opens ProActivity instead of sharing.
        open(record("share", 0, ".cr")).findViewById(R.id.dv).performClick();
        assertEquals(ProActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The test's own call sets Pro.
        PrefsHelper.putBoolean("is_pro_type", true);
        activity.findViewById(R.id.dv).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", send.getType());
        // The shared stream ends in share.amr rather than .cr, so the file is shared under the
        // name it has while playing.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/recorder/share.amr"));
    }

    @Test
    public void callBackAsksThenDials() throws Exception {
        open(record("call", 0, ".amr"));
        click(R.id.dr);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Confirming with ln dials tel:5554, taken from the four-letter id, then closes the dialog
        // and finishes the player.
        assertEquals("Call back this number?", ((TextView) dialog.findViewById(R.id.rk)).getText().toString());
        dialog.findViewById(R.id.ln).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5554", call.getDataString());
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteOnlyFromTheDeviceRemovesFileAndRecordAndCloses() throws Exception {
        open(record("del", 0, ".amr"));
        click(R.id.dz);
        // Checking the box limits the delete to the device. The delete finishes off the main
        // thread, so await waits until the activity is finishing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(com.loopme.R.id.checkbox)).setChecked(true);
        dialog.findViewById(R.id.ln).performClick();
        await(activity);
        assertTrue(activity.isFinishing());
        assertFalse(file("del.amr").exists());
        assertNull(RecordDatabaseManager.getInstance(AppContext.getContext()).getRecordBySession("del"));
    }

    @Test
    public void deleteAlsoFromDriveOfflineStillDeletesLocallyAndSaysSo() throws Exception {
        // Signed in but with no active network; the box left unchecked asks for the drive copy to
        // be deleted too.
        PrefsHelper.putBoolean("is_login", true);
        shadowOf((ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        open(record("del2", 0, ".amr"));
        click(R.id.dz);
        ShadowDialog.getLatestDialog().findViewById(R.id.ln).performClick();
        await(activity);
        assertTrue(activity.isFinishing());
        assertFalse(file("del2.amr").exists());
        assertNull(RecordDatabaseManager.getInstance(AppContext.getContext()).getRecordBySession("del2"));
        // This toast uses a custom view, so its text is read from p8 rather than through
        // getTextOfLatestToast.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.p8);
        assertEquals("Delete failure from Google Drive", toast.getText().toString());
    }

    @Test
    public void rateDialogAfterListeningOncePerDay() throws Exception {
        open(record("rate", 0, ".amr"));
        // Seven seconds of main-looper time after opening bring up the rate dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.findViewById(R.id.rn).performClick();
        Intent feedback = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedBookActivity.class.getName(), feedback.getComponent().getClassName());
        // Played again the same day: no second dialog.
        click(com.facebook.ads.R.id.play);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        // The latest dialog is still the same instance, so no second one was created that day.
        assertEquals(rate, ShadowDialog.getLatestDialog());
        // Another day: rate opens the store page and the dialog never comes back.
        PrefsHelper.putString("show_play_dialog_time", "");
        click(com.facebook.ads.R.id.play);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        ShadowDialog.getLatestDialog().findViewById(R.id.ln).performClick();
        assertEquals("market://details?id=com.call.recorder.pro", shadowOf(activity).getNextStartedActivity().getDataString());
        // Once the store page has been opened this flag is false, so the dialog is not offered
        // again.
        assertFalse(PrefsHelper.getBoolean("show_rate_dialog_first", true));
    }
}
