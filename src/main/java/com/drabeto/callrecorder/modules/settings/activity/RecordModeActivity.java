package com.drabeto.callrecorder.modules.settings.activity;

import android.os.Bundle;

import com.call.recorder.pro.R;

import app.core.PrefsHelper;

/**
 * default_mode_type 0 records every call but the ignore list's numbers, 1 records only the
 * numbers of the record-only list.
 */
public class RecordModeActivity extends ChoiceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The two labels map to 0 and 1 in order. A value never stored reads as 0, recording every
        // call but the ignored numbers.
        showChoices(R.layout.activity_choice, getString(R.string.settings_record_mode),
                new String[]{getString(R.string.jg), getString(R.string.h_)},
                new int[]{0, 1}, "default_mode_type", PrefsHelper.getInt("default_mode_type", 0));
    }
}
