/*
 * Covers the first-launch consent screen: where it leads depends on the
 * start_open_permission_first and is_pro_type preferences, and accepting consent stores the
 * first-launch flag and counts the launch. Each test builds a fresh OpenPermissionActivity after
 * writing preferences, because the routing is decided during setup.
 */
package com.drabeto.callrecorder.modules.mainscreen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.call.recorder.pro.R;
import com.drabeto.callrecorder.modules.settings.activity.TermsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class OpenPermissionActivityTest {

    @Test
    public void firstLaunchShowsConsentAndTheButtonOpensMain() {
        OpenPermissionActivity activity = Robolectric.buildActivity(OpenPermissionActivity.class).setup().get();
        // On a first launch nothing starts and the activity stays open until consent is given.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // Consent takes two taps, and then MainActivity starts directly, skipping the splash that
        // later launches go through.
        activity.findViewById(R.id.jh).performClick();
        activity.findViewById(R.id.je).performClick();

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(PrefsHelper.getBoolean("start_open_permission_first", false));
        // Consent counts the launch in the same counter the splash raises, starting at 1.
        assertEquals(1, PrefsHelper.getInt("start_app_show_rate_dialog_count", 0));
    }

    @Test
    public void privacyTextOpensTheTerms() {
        OpenPermissionActivity activity = Robolectric.buildActivity(OpenPermissionActivity.class).setup().get();
        activity.findViewById(R.id.jj).performClick();

        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(TermsActivity.class.getName(), terms.getComponent().getClassName());
        // The terms intent is only recorded, so its activity is built here to check the shown
        // text.
        TermsActivity termsActivity = Robolectric.buildActivity(TermsActivity.class, terms).setup().get();
        assertTrue(((TextView) termsActivity.findViewById(R.id.terms_text)).getText().toString().contains("Google Drive"));
    }

    @Test
    public void laterLaunchesAndProGoStraightToTheSplash() {
        PrefsHelper.putBoolean("start_open_permission_first", true);
        assertSplashNext();

        // Pro alone also skips consent, even with the first-launch flag still false.
        PrefsHelper.putBoolean("start_open_permission_first", false);
        PrefsHelper.putBoolean("is_pro_type", true);
        assertSplashNext();
    }

    private void assertSplashNext() {
        OpenPermissionActivity activity = Robolectric.buildActivity(OpenPermissionActivity.class).setup().get();
        assertEquals(InitActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
