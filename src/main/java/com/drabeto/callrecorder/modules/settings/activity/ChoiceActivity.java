package com.drabeto.callrecorder.modules.settings.activity;

import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.call.recorder.pro.R;
import com.drabeto.callrecorder.base.BaseActivity;

import app.core.AppLog;
import app.core.PrefsHelper;

/**
 * A settings screen that picks one value of a list: the stored value's choice is ticked, and
 * ticking another stores its value under the screen's key and closes the screen, so the
 * settings page shows it on return.
 */
public abstract class ChoiceActivity extends BaseActivity {

    /**
     * Choice i is shown as labels[i] and stores values[i]; selected is the value to tick.
     */
    protected void showChoices(int layoutId, String title, String[] labels, final int[] values, final String key, int selected) {
        setContentView(layoutId);
        ((TextView) findViewById(R.id.choice_title)).setText(title);
        RadioGroup group = (RadioGroup) findViewById(R.id.choice_group);
        for (int i = 0; i < labels.length; i++) {
            RadioButton button = new RadioButton(this);
            // Ids start at 1: a RadioGroup ignores children without an id.
            button.setId(i + 1);
            button.setText(labels[i]);
            button.setTextColor(getResources().getColor(R.color.q));
            button.setPadding(0, 24, 0, 24);
            group.addView(button);
            // If no value equals selected, nothing is ticked. If several do, the last one stays
            // ticked.
            if (values[i] == selected) {
                group.check(i + 1);
            }
        }
        // The listener is set after the initial tick, so the check() above neither stores a value
        // nor closes the screen.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                AppLog.logDebug("settings", key + ":" + values[checkedId - 1]);
                // The id minus one gives the index back: id 3 stores values[2].
                PrefsHelper.putInt(key, values[checkedId - 1]);
                finish();
            }
        });
    }
}
