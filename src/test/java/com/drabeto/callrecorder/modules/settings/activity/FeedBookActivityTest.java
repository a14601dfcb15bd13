/*
 * Opens the feedback screen, which shows its dialog during setup, and taps the reason rows sh and
 * st. It then checks that si shows drawable nq, and that cancelling the dialog finishes the
 * activity once the main looper has run.
 */
package com.drabeto.callrecorder.modules.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ImageView;

import com.call.recorder.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FeedBookActivityTest {

    @Test
    public void reasonsAreMarkedAndClosingEndsTheScreen() {
        FeedBookActivity activity = Robolectric.buildActivity(FeedBookActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.sh).performClick();
        dialog.findViewById(R.id.st).performClick();
        ImageView mark = dialog.findViewById(R.id.si);
        assertEquals(R.drawable.nq, shadowOf(mark.getDrawable()).getCreatedFromResId());
        // cancel() rather than a button click, and idle() lets the work the cancel posted finish
        // the screen.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
