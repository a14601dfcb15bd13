/*
 * Builds the eight auto-delete choices and hands them to ChoiceActivity. ChoiceActivity stores the
 * picked value under record_settings_type.
 */
package com.drabeto.callrecorder.modules.settings.activity;

import android.os.Bundle;

import com.call.recorder.pro.R;

import app.core.PrefsHelper;

/**
 * record_settings_type: recordings older than 1 to 7 days are deleted by the delete alarm; 8,
 * like the unset 0, deletes nothing.
 */
public class DeleteRecordActivity extends ChoiceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] labels = new String[8];
        int[] values = new int[8];
        // Rows 0 to 6 store 1 to 7 days; for example, the third row stores 3.
        for (int i = 0; i < 7; i++) {
            values[i] = i + 1;
            labels[i] = getString(R.string.settings_days, i + 1);
        }
        values[7] = 8;
        labels[7] = getString(R.string.settings_do_not_delete);
        // An unset value (0) ticks "do not delete", as 8 does. Picking that row stores 8.
        int days = PrefsHelper.getInt("record_settings_type", 0);
        showChoices(R.layout.activity_choice, getString(R.string.settings_auto_delete), labels, values,
                "record_settings_type", days == 0 ? 8 : days);
    }
}
