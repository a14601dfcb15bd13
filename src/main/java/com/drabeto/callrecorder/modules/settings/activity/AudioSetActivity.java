package com.drabeto.callrecorder.modules.settings.activity;

import android.os.Bundle;

import com.call.recorder.pro.R;

import app.core.PrefsHelper;

/**
 * One screen, two settings: extra audioset 0 picks the audio source (audio_source_type 0 both
 * sides, 1 own voice, 2 other party), audioset 1 picks which calls are recorded
 * (RECORDING_OPTION_TYPE 0 all, 1 incoming only, 2 outgoing only).
 */
public class AudioSetActivity extends ChoiceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both settings use 0 to 2 in label order, so label i stores i.
        int[] values = {0, 1, 2};
        // A missing extra reads 0 and opens the audio-source choice. Any other value opens the
        // recording option.
        if (getIntent().getIntExtra("audioset", 0) == 0) {
            showChoices(R.layout.activity_choice, getString(R.string.settings_audio_source),
                    new String[]{getString(R.string.fn), getString(R.string.iw), getString(R.string.it)},
                    values, "audio_source_type", PrefsHelper.getInt("audio_source_type", 0));
        } else {
            showChoices(R.layout.activity_choice, getString(R.string.settings_recording_option),
                    new String[]{getString(R.string.eq), getString(R.string.hd), getString(R.string.iv)},
                    values, "RECORDING_OPTION_TYPE", PrefsHelper.getInt("RECORDING_OPTION_TYPE", 0));
        }
    }
}
