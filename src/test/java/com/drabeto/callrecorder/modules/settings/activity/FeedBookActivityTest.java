package com.drabeto.callrecorder.modules.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedBookActivityTest {

    private FeedBookActivity open() {
        return Robolectric.buildActivity(FeedBookActivity.class).setup().get();
    }

    @Test
    public void reasonsAreMarkedAndClosingThanksAndEndsTheScreen() {
        FeedBookActivity activity = open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.sh).performClick();
        dialog.findViewById(R.id.st).performClick();
        ImageView mark = dialog.findViewById(R.id.si);
        assertEquals(R.drawable.nq, shadowOf(mark.getDrawable()).getCreatedFromResId());
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Thanks for your feedback", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closingWithoutAReasonJustEnds() {
        FeedBookActivity activity = open();
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        assertTrue(activity.isFinishing());
    }
}
