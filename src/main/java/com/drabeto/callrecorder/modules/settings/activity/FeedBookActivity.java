package com.drabeto.callrecorder.modules.settings.activity;

import android.content.DialogInterface;
import android.os.Bundle;

import com.drabeto.callrecorder.MyApp;
import com.drabeto.callrecorder.base.BaseActivity;

import app.core.AppLog;
import app.core.FeedbackDialog;

/**
 * Feedback screen, opened from the settings page and from the rate dialog after playback. It shows
 * the nine reasons of FeedbackDialog; every reason tapped is reported through MyApp.trackEvent.
 * Closing the dialog closes the screen.
 */
public class FeedBookActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.logDebug("FeedBookActivity");
        FeedbackDialog dialog = new FeedbackDialog(this);
        dialog.setReasonListener(new FeedbackDialog.ReasonListener() {
            @Override
            public void onReasonSelected(String reason) {
                // Each tap sends its own event. The reason is the key, and the null value is sent
                // as the string "null".
                MyApp.trackEvent("Feedback_Reason_Click", reason, null);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // This screen has no view of its own, so it ends together with the dialog.
                finish();
            }
        });
        dialog.show();
    }
}
