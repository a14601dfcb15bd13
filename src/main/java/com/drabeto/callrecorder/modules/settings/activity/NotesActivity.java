package com.drabeto.callrecorder.modules.settings.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.call.recorder.pro.R;
import com.drabeto.callrecorder.base.BaseActivity;

import app.core.AppContext;
import app.core.AppLog;
import app.core.PrefsHelper;
import app.core.RecordDatabaseManager;

/**
 * Edits the note of one recording, opened from the floating icon during a call or from the
 * player's notes row.
 */
public class NotesActivity extends BaseActivity implements View.OnClickListener {

    private EditText notesEdit;
    private String sessionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_notes);
        // The extra key must be spelled exactly as the sender spells it.
        sessionId = getIntent().getStringExtra("to_notes_ssionid");
        // The player passes the note as a CharSequence, the service as a String.
        CharSequence notesText = getIntent().getCharSequenceExtra("to_notes_notestext");
        AppLog.logDebug("NotesActivity", "ssionId:" + sessionId);

        notesEdit = (EditText) findViewById(R.id.notes_edit);
        if (notesText != null) {
            notesEdit.setText(notesText);
            // This puts the cursor after the existing note so typing appends to it.
            notesEdit.setSelection(notesEdit.length());
        }
        findViewById(R.id.notes_back).setOnClickListener(this);
        findViewById(R.id.notes_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notes_back:
                finish();
                break;
            case R.id.notes_save:
                // Only save writes the note; back discards the edits.
                saveNotes();
                finish();
                break;
        }
    }

    /**
     * A saved recording takes the note at once. During the call there is no record yet, so the
     * note waits in notes_ssionid, which RecordService copies into the record when the call ends.
     */
    private void saveNotes() {
        String notes = notesEdit.getText().toString();
        RecordDatabaseManager manager = RecordDatabaseManager.getInstance(AppContext.getContext());
        // The session lookup decides where the note goes: into the record, or into the pending
        // slot.
        if (manager.getRecordBySession(sessionId) != null) {
            manager.setNotes(sessionId, notes);
        } else {
            // There is a single pending slot, so a second save before the call ends overwrites the
            // first.
            PrefsHelper.putString("notes_ssionid", notes);
        }
    }
}
