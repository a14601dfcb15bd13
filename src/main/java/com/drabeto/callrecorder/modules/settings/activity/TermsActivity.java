package com.drabeto.callrecorder.modules.settings.activity;

import android.os.Bundle;

import com.call.recorder.pro.R;
import com.drabeto.callrecorder.base.BaseActivity;

import app.core.AppLog;

/**
 * Terms of use and privacy policy, as static text. Opened from the consent screen and from the
 * settings page's terms row.
 */
public class TermsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.logDebug("TermsActivity");
        // No extras are read, so both entry points get the same screen.
        setContentView(R.layout.activity_terms);
    }
}
