/*
 * Shows the format screen only to Pro users. Otherwise it sends the user to the Pro page and stops
 * before any layout is set. For Pro users it hands the four labels, their stored codes and the
 * preference key to ChoiceActivity's showChoices. It then adds an icon that flips the enhance flag
 * and re-reads it after each flip, so the icon always mirrors the stored value.
 */
package com.drabeto.callrecorder.modules.settings.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.call.recorder.pro.R;
import com.drabeto.callrecorder.modules.pro.activity.ProActivity;

import app.core.PrefsHelper;
import app.core.ProChecker;

/**
 * Pro only: select_quality_high 0 mp3, 1 3gp, 2 m4a, 3 amr, and the enhance switch
 * (is_open_enhance) that makes the recorder use them. A user who is not Pro gets ProActivity.
 */
public class RecordFormatActivity extends ChoiceActivity {

    private ImageView enhanceIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either the stored Pro flag or ProChecker is enough. The early return keeps findViewById
        // from running on a screen with no layout.
        if (!PrefsHelper.getBoolean("is_pro_type", false) && !ProChecker.isPro()) {
            startActivity(new Intent(this, ProActivity.class));
            finish();
            return;
        }
        showChoices(R.layout.activity_record_format, getString(R.string.settings_record_format),
                new String[]{"mp3", "3gp", "m4a", "amr"}, new int[]{0, 1, 2, 3},
                "select_quality_high", PrefsHelper.getInt("select_quality_high", 0));
        enhanceIcon = (ImageView) findViewById(R.id.format_enhance);
        showEnhance();
        enhanceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is read-then-write, so the first tap on a fresh install stores true.
                PrefsHelper.putBoolean("is_open_enhance", !PrefsHelper.getBoolean("is_open_enhance", false));
                showEnhance();
            }
        });
    }

    private void showEnhance() {
        // The icon is derived from the stored flag, never from a field, so it cannot drift from
        // the preference.
        enhanceIcon.setImageResource(PrefsHelper.getBoolean("is_open_enhance", false) ? R.drawable.pi : R.drawable.pg);
    }
}
