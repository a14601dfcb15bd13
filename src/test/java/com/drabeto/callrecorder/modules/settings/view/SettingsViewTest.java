/*
 * Builds MainActivity with to_main_settings 2 and taps the rows of the page it shows. When a tap
 * starts a screen, the intent is taken from the application's started-activity record and the
 * screen is built by hand with it and used. A pause and resume of MainActivity then makes the page
 * re-read the stored values behind its labels and icons. Dialogs are reached as ShadowDialog's
 * latest dialog. Settings are checked through PrefsHelper and the app's singletons and DAOs as
 * well as the views.
 */
package com.drabeto.callrecorder.modules.settings.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.call.recorder.pro.R;
import com.drabeto.callrecorder.modules.mainscreen.activity.MainActivity;
import com.drabeto.callrecorder.modules.pro.activity.ProActivity;
import com.drabeto.callrecorder.modules.settings.activity.ContactsRecordActivity;
import com.drabeto.callrecorder.modules.settings.activity.FeedBookActivity;
import com.drabeto.callrecorder.modules.settings.activity.IgnoreActivity;
import com.drabeto.callrecorder.modules.settings.activity.RecordFormatActivity;
import com.drabeto.callrecorder.modules.settings.activity.TermsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import app.core.AdManager;
import app.core.BlackNumberDao;
import app.core.OptionSettings;
import app.core.PrefsHelper;
import app.core.WhiteNumberDao;

/**
 * The settings page of MainActivity and the screens it opens, used as a person would: tap a
 * row, use the screen it opens, come back and read the page.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsViewTest {

    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        // A new controller for each test. setup() leaves the page resumed with the default
        // preferences.
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("to_main_settings", 2)).setup();
    }

    private View view(int id) {
        return main.get().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Gives the resource id a row's icon was created from, so the on and off states compare as pi
     * and pg.
     */
    private int icon(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    /** Taps a row of the page and returns the screen it started. */
    private Intent tap(int id) {
        // Views are looked up in the current activity each time, so results stay right after
        // back().
        view(id).performClick();
        // Read from the application, where screens started by the page are recorded. It returns
        // null when the tap started nothing, as for the shortcut row.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the started screen, as the system would start it. */
    private <T extends Activity> T open(Intent intent, Class<T> type) {
        // Fails on a screen other than the expected one before anything is built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Back on the page after a screen closed. */
    private void back() {
        // Pausing and resuming MainActivity is how the tests return to the page, and labels are
        // read only after it.
        main.pause().resume();
    }

    private void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // ln is the confirm control, and the dialog must close on it.
        dialog.findViewById(R.id.ln).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void switchingOffAsksFirstAndSwitchingOnIsAtOnce() {
        // pi marks the switch row m1 as on and pg as off.
        assertEquals(R.drawable.pi, icon(R.id.m1));
        view(R.id.m1).performClick();
        // Only the dialog's confirm switches it off.
        assertTrue(PrefsHelper.getBoolean("is_auto_record_enabled", true));
        confirmDialog();
        assertFalse(PrefsHelper.getBoolean("is_auto_record_enabled", true));
        assertEquals(R.drawable.pg, icon(R.id.m1));

        // Keeping the latest dialog lets the next check show that switching on opened no new one.
        Dialog last = ShadowDialog.getLatestDialog();
        view(R.id.m1).performClick();
        assertTrue(PrefsHelper.getBoolean("is_auto_record_enabled", false));
        assertEquals(last, ShadowDialog.getLatestDialog());

        // m3 also asks first, and after the confirm m2 shows the jm string.
        view(R.id.m3).performClick();
        confirmDialog();
        assertFalse(PrefsHelper.getBoolean("is_record_settings", true));
        assertEquals(main.get().getString(R.string.jm), text(R.id.m2));

        // The memory booster switch is stored by AdManager.
        view(R.id.n7).performClick();
        // Switching the booster on needs no dialog, but switching it off does.
        assertTrue(AdManager.getInstance().isMemoryBoosterEnabled());
        view(R.id.n7).performClick();
        confirmDialog();
        assertFalse(AdManager.getInstance().isMemoryBoosterEnabled());

        // The option switch has no confirmation either way.
        last = ShadowDialog.getLatestDialog();
        // nf changes OptionSettings straight away in both directions, and its icon follows.
        view(R.id.nf).performClick();
        assertTrue(OptionSettings.getInstance().isEnabled());
        assertEquals(R.drawable.pi, icon(R.id.nf));
        view(R.id.nf).performClick();
        assertFalse(OptionSettings.getInstance().isEnabled());
        assertEquals(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void audioSourceAndWhichCallsAreChosenOnTheAudioScreen() {
        Intent source = tap(R.id.lr);
        assertEquals(0, source.getIntExtra("audioset", -1));
        Activity screen = open(source, com.drabeto.callrecorder.modules.settings.activity.AudioSetActivity.class);
        // On this screen the choices have plain numeric ids, and each stores one less than its id:
        // id 3 stores 2 and id 2 stores 1. A choice also finishes the screen.
        screen.findViewById(3).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(2, PrefsHelper.getInt("audio_source_type", 0));

        // lu opens the same screen with audioset 1 for the recording option.
        Intent option = tap(R.id.lu);
        assertEquals(1, option.getIntExtra("audioset", -1));
        screen = open(option, com.drabeto.callrecorder.modules.settings.activity.AudioSetActivity.class);
        screen.findViewById(2).performClick();
        assertEquals(1, PrefsHelper.getInt("RECORDING_OPTION_TYPE", 0));

        back();
        // Both labels are the chosen strings wrapped in parentheses.
        assertEquals("(" + main.get().getString(R.string.it) + ")", text(R.id.lt));
        assertEquals("(" + main.get().getString(R.string.hd) + ")", text(R.id.lv));
    }

    @Test
    public void recordModeEnablesTheMatchingList() {
        assertTrue(view(R.id.d2).isEnabled());
        assertFalse(view(R.id.mf).isEnabled());
        // Choice id 2 stores default_mode_type 1, which swaps which of d2 and mf is enabled.
        open(tap(R.id.m9), com.drabeto.callrecorder.modules.settings.activity.RecordModeActivity.class)
                .findViewById(2).performClick();
        assertEquals(1, PrefsHelper.getInt("default_mode_type", 0));

        back();
        // The ma label shows the h_ string for mode 1.
        assertEquals(main.get().getString(R.string.h_), text(R.id.ma));
        assertFalse(view(R.id.d2).isEnabled());
        assertTrue(view(R.id.mf).isEnabled());
    }

    /** Answers the contacts picker's query with one contact. */
    public static class OneContactProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection, so the two values in the row need a
            // two-column projection. MatrixCursor.addRow throws IllegalArgumentException on any
            // other count. The uri, selection and order are not looked at.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"555 0100", "Alice"});
            return cursor;
        }

        /**
         * The remaining provider methods return neutral values and are not needed for the picker
         * query.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void ignoreListAddsFromContactsAndByTypingAndRemoves() {
        // d2 opens IgnoreActivity, whose entries are stored in WhiteNumberDao.
        IgnoreActivity screen = open(tap(R.id.d2), IgnoreActivity.class);
        screen.findViewById(R.id.numbers_add_number).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.rm)).setText("5550199");
        // The typed number is added first. The contact comes after a provider is registered under
        // the contacts authority.
        input.findViewById(R.id.ln).performClick();

        Robolectric.setupContentProvider(OneContactProvider.class, ContactsContract.AUTHORITY);
        screen.findViewById(R.id.numbers_add_contact).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The result's data is a phone row uri. OneContactProvider answers the query for any uri
        // with the same one contact.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1")));
        assertEquals(2, WhiteNumberDao.getInstance(screen).getAll().size());

        RecyclerView list = screen.findViewById(R.id.numbers_list);
        // An explicit measure and a 480 by 800 layout give the list its child views before
        // getChildAt is used.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // The typed number has no contact name, and sorts before the named contact.
        assertEquals("Alice", ((TextView) list.getChildAt(1).findViewById(R.id.se)).getText().toString());
        // The divider is a 1 px strip in the gap below each row.
        list.draw(new Canvas());
        // draw() runs the item decoration, which sets the bounds of its private divider field.
        // Reflection reads them: the top sits at the second row's bottom, and the height is 1 px.
        Rect divider = ((Drawable) ReflectionHelpers.getField(list.getItemDecorationAt(0), "divider")).getBounds();
        assertEquals(list.getChildAt(1).getBottom(), divider.top);
        assertEquals(1, divider.height());
        // Tapping the second row selects it and remove deletes it, leaving the typed number as the
        // one entry.
        list.getChildAt(1).performClick();
        screen.findViewById(R.id.numbers_remove).performClick();
        assertEquals("5550199", WhiteNumberDao.getInstance(screen).getAll().get(0).number);
        // The adapter shrinks with the DAO, to one item.
        assertEquals(1, list.getAdapter().getItemCount());

        back();
        // md shows the ignore list count in parentheses.
        assertEquals("(1)", text(R.id.md));
    }

    @Test
    public void recordOnlyListIsEditedOnItsOwnScreen() {
        // Mode 1 enables mf, but only after back() makes the page read the preference.
        PrefsHelper.putInt("default_mode_type", 1);
        back();
        ContactsRecordActivity screen = open(tap(R.id.mf), ContactsRecordActivity.class);
        screen.findViewById(R.id.numbers_add_number).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.t3)).setText(" 555 0142 ");
        input.findViewById(R.id.ln).performClick();
        // The typed number loses its outer spaces but keeps the inner one. It goes to
        // BlackNumberDao only.
        assertEquals("555 0142", BlackNumberDao.getInstance(screen).getAll().get(0).number);
        assertEquals(0, WhiteNumberDao.getInstance(screen).getAll().size());

        back();
        // mi counts the record-only list, and md the ignore list.
        assertEquals("(1)", text(R.id.mi));
        assertEquals("(0)", text(R.id.md));
    }

    @Test
    public void fileFormatIsForProOnly() {
        // lw is hidden while is_pro_type is unset, and tapping lz opens ProActivity.
        assertEquals(View.GONE, view(R.id.lw).getVisibility());
        open(tap(R.id.lz), ProActivity.class);
        // Started directly, the format screen also sends a user who is not Pro to ProActivity.
        RecordFormatActivity format = Robolectric.buildActivity(RecordFormatActivity.class).setup().get();
        // The format screen finishes during its own setup and starts ProActivity.
        assertTrue(format.isFinishing());
        assertEquals(ProActivity.class.getName(), shadowOf(format).getNextStartedActivity().getComponent().getClassName());

        PrefsHelper.putBoolean("is_pro_type", true);
        back();
        // With is_pro_type set and the page refreshed, lw shows and opens the format screen.
        format = open(tap(R.id.lw), RecordFormatActivity.class);
        format.findViewById(R.id.format_enhance).performClick();
        assertTrue(PrefsHelper.getBoolean("is_open_enhance", false));
        // Choice id 3 stores select_quality_high 2. After both choices the page shows (m4a) in ly
        // and pi on lz.
        format.findViewById(3).performClick();
        assertEquals(2, PrefsHelper.getInt("select_quality_high", 0));

        back();
        assertEquals("(m4a)", text(R.id.ly));
        assertEquals(R.drawable.pi, icon(R.id.lz));
    }

    @Test
    public void autoDeleteDaysAreShown() {
        assertEquals("Auto Delete(Do not)", text(R.id.mp));
        // On this screen the choice ids equal the stored value: 7 stores 7 and the label reads 7
        // days.
        open(tap(R.id.mo), com.drabeto.callrecorder.modules.settings.activity.DeleteRecordActivity.class)
                .findViewById(7).performClick();
        assertEquals(7, PrefsHelper.getInt("record_settings_type", 0));
        back();
        assertEquals("Auto Delete(7 days)", text(R.id.mp));

        open(tap(R.id.mo), com.drabeto.callrecorder.modules.settings.activity.DeleteRecordActivity.class)
                .findViewById(8).performClick();
        back();
        // Choice 8 brings the label back to Do not, the same text as with no value stored.
        assertEquals("Auto Delete(Do not)", text(R.id.mp));
    }

    @Test
    public void pathIsSetAndReset() {
        Activity screen = open(tap(R.id.mr), com.drabeto.callrecorder.modules.settings.activity.SetPathActivity.class);
        ((EditText) screen.findViewById(R.id.path_edit)).setText("/sdcard/calls");
        // Saving finishes the screen and stores the typed path, which mt shows after back().
        screen.findViewById(R.id.path_save).performClick();
        assertTrue(screen.isFinishing());
        back();
        assertEquals("/sdcard/calls", text(R.id.mt));

        view(R.id.mu).performClick();
        // The reset asks first. After ln, recoding_path holds the fixed default string, and mt
        // shows it with a trailing dash.
        confirmDialog();
        assertEquals("默认路径-", text(R.id.mt));
        assertEquals("默认路径", PrefsHelper.getString("recoding_path", ""));
    }

    @Test
    public void feedbackTermsRateAndProRowsOpenTheirScreens() {
        assertEquals(FeedBookActivity.class.getName(), tap(R.id.n4).getComponent().getClassName());
        assertEquals(TermsActivity.class.getName(), tap(R.id.n3).getComponent().getClassName());
        // mw starts a VIEW intent for the app's store page instead of a screen of the app.
        Intent market = tap(R.id.mw);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.call.recorder.pro", market.getDataString());
        assertEquals(ProActivity.class.getName(), tap(R.id.nl).getComponent().getClassName());

        // The buy button asks billing, which answers unpaid: Pro stays off.
        ProActivity pro = open(tap(R.id.lp), ProActivity.class);
        // The buy tap shows the billing-unavailable toast and leaves is_pro_type false.
        pro.findViewById(R.id.pro_buy).performClick();
        assertEquals("Billing is not available", ShadowToast.getTextOfLatestToast());
        assertFalse(PrefsHelper.getBoolean("is_pro_type", false));
        // A purchase update broadcast, once the looper has run, must not switch Pro on either, so
        // lp stays visible.
        pro.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        shadowOf(pro.getMainLooper()).idle();
        assertFalse(PrefsHelper.getBoolean("is_pro_type", false));
        back();
        assertEquals(View.VISIBLE, view(R.id.lp).getVisibility());
    }

    @Test
    public void shortcutRowsRecreateTheShortcut() {
        // ng starts no screen. It pins one shortcut whose intent has ACTION_MAIN and shows a
        // toast.
        assertNull(tap(R.id.ng));
        assertEquals("News shortcut icon has been created", ShadowToast.getTextOfLatestToast());
        ShortcutManager shortcuts = main.get().getSystemService(ShortcutManager.class);
        List<ShortcutInfo> pinned = shortcuts.getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals(Intent.ACTION_MAIN, pinned.get(0).getIntent().getAction());
        // nh replaces the shortcut instead of adding one: the count stays 1, under the id
        // call_recorder_shortcut.
        view(R.id.nh).performClick();
        pinned = shortcuts.getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("call_recorder_shortcut", pinned.get(0).getId());
    }
}
