package com.drabeto.callrecorder.modules.settings.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.call.recorder.pro.R;
import com.drabeto.callrecorder.base.BaseActivity;

import app.core.AppConstants;
import app.core.AppLog;
import app.core.PrefsHelper;

/**
 * Stores the folder for recordings in recoding_path; the field starts with the stored folder, or
 * the recorder's own folder while none is stored (or after a reset, which stores the label
 * "默认路径").
 */
public class SetPathActivity extends BaseActivity {

    private EditText pathEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.logDebug("SetPathActivity");
        setContentView(R.layout.activity_set_path);
        pathEdit = (EditText) findViewById(R.id.path_edit);
        String path = PrefsHelper.getString("recoding_path", "");
        // The fallback folder only fills the field. It is stored only if the user saves.
        pathEdit.setText(TextUtils.isEmpty(path) || path.equals("默认路径") ? AppConstants.recordDir : path);
        findViewById(R.id.path_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed. Blank input keeps the stored folder and just closes. The path
                // is stored without checking that it exists.
                String newPath = pathEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(newPath)) {
                    PrefsHelper.putString("recoding_path", newPath);
                }
                finish();
            }
        });
    }
}
