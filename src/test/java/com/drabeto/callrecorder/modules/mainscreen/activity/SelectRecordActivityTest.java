/*
 * Tests multi-select on the record list: records are inserted through
 * AudioPlayActivityTest.record, matching empty files are created in the activity's recordDir, and
 * the intent extra "code" picks which list is shown. The toolbar title reports selected over
 * total, which the tests read after each tap. Row taps idle the main looper so the title and the
 * enabled state of the buttons are updated before the checks. The first test also confirms the
 * action dialog and checks which records and files remain.
 */
package com.drabeto.callrecorder.modules.mainscreen.activity;

import static com.drabeto.callrecorder.modules.mainscreen.activity.AudioPlayActivityTest.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.call.recorder.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.core.AppContext;
import app.core.RecordDatabaseManager;

@RunWith(RobolectricTestRunner.class)
public class SelectRecordActivityTest {

    /**
     * The activity last opened, kept so the helpers can read its views.
     */
    private SelectRecordActivity activity;

    private SelectRecordActivity open(int code) {
        Intent intent = new Intent(AppContext.getContext(), SelectRecordActivity.class).putExtra("code", code);
        activity = Robolectric.buildActivity(SelectRecordActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private String title() {
        return ((Toolbar) activity.findViewById(R.id.cw)).getTitle().toString();
    }

    private void tapRow(int index) {
        ((RecyclerView) activity.findViewById(R.id.la)).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File file(String name) {
        // Files resolve through the same helper the player tests use, keyed by
        // SelectRecordActivity and its recordDir.
        return AudioPlayActivityTest.file(SelectRecordActivity.class, "recordDir", name);
    }

    @Test
    public void selectSomeThenDeleteTheSelected() throws Exception {
        // Three different extensions are used, so removal is checked for each file type;
        // substring(0, 2) gives session ids s1, s2 and s3.
        String[] names = {"s1.amr", "s2.cr", "s3.mp3"};
        for (String name : names) {
            record(name.substring(0, 2), 1, null);
            file(name).createNewFile();
        }
        open(0);
        assertEquals("0/3", title());
        assertFalse(activity.findViewById(R.id.e0).isEnabled());
        tapRow(0);
        assertEquals("1/3", title());
        RecyclerView list = activity.findViewById(R.id.la);
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.record_check)).isChecked());
        assertEquals("5552", ((TextView) list.getChildAt(0).findViewById(R.id.record_name)).getText().toString());
        assertTrue(activity.findViewById(R.id.e0).isEnabled());
        assertTrue(activity.findViewById(R.id.de).isEnabled());
        // Tapping row 0 again unselects it, then rows 1 and 2 are selected, leaving 2 of 3.
        tapRow(0);
        tapRow(1);
        tapRow(2);
        assertEquals("2/3", title());

        RecordDatabaseManager db = RecordDatabaseManager.getInstance(AppContext.getContext());
        // Row 0 was left unselected, so the session at position 0 is the one expected to survive;
        // its id is read before the action so it can be compared afterwards.
        String kept = db.getRecordsByType(100, 0).get(0).sessionId;
        activity.findViewById(R.id.e0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(com.loopme.R.id.checkbox)).setChecked(true);
        dialog.findViewById(R.id.ln).performClick();
        AudioPlayActivityTest.await(activity);
        assertTrue(activity.isFinishing());
        assertEquals(1, db.getRecordsByType(100, 0).size());
        assertEquals(kept, db.getRecordsByType(100, 0).get(0).sessionId);
        for (String name : names) {
            // A file must exist exactly when its name starts with the kept session id; the name
            // serves as the failure message.
            assertEquals(name, name.startsWith(kept), file(name).exists());
        }
    }

    @Test
    public void selectAllRulesAndTheCodeChoosesTheList() throws Exception {
        // With code 1 only the two records stored with 1 are listed, so o1 is left out of the
        // "0/2" total.
        record("i1", 1, null);
        record("i2", 1, null);
        record("o1", 0, null);
        open(1);
        assertEquals("0/2", title());
        CheckBox all = activity.findViewById(R.id.le);
        all.performClick();
        assertEquals("2/2", title());
        // Deselecting one row unticks select-all but keeps the other row selected.
        tapRow(0);
        assertFalse(all.isChecked());
        assertEquals("1/2", title());
        // From 1/2 the first click is expected to select every row again and the second to clear
        // them all.
        all.performClick();
        all.performClick();
        assertEquals("0/2", title());
        assertFalse(activity.findViewById(R.id.e0).isEnabled());
        // Nothing in the favourites: the screen closes at once.
        assertTrue(open(3).isFinishing());
    }
}
