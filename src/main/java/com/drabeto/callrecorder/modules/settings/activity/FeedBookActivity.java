package com.drabeto.callrecorder.modules.settings.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.call.recorder.pro.R;
import com.drabeto.callrecorder.MyApp;
import com.drabeto.callrecorder.base.BaseActivity;

import app.core.DebugLog;
import app.core.FeedbackDialog;

/**
 * Feedback screen, opened from the settings page and from the rate dialog after playback. It shows
 * the nine reasons of FeedbackDialog; every reason tapped is reported through MyApp.trackEvent.
 * Closing the dialog closes the screen.
 */
public class FeedBookActivity extends BaseActivity {

    private boolean reasonSent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.logDebug("FeedBookActivity");
        MyApp.trackEvent("Feedback_Show", (String) null, (Long) null);
        FeedbackDialog dialog = new FeedbackDialog(this);
        dialog.setReasonListener(new FeedbackDialog.ReasonListener() {
            @Override
            public void onReasonSelected(String reason) {
                MyApp.trackEvent("Feedback_Reason_Click", reason, (Long) null);
                reasonSent = true;
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (reasonSent) {
                    Toast.makeText(FeedBookActivity.this, R.string.feedback_thanks, Toast.LENGTH_SHORT).show();
                }
                finish();
            }
        });
        dialog.show();
    }
}
