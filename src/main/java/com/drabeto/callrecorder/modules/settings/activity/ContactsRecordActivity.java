/*
 * Reuses IgnoreActivity's whole list screen and swaps three things: the store becomes
 * BlackNumberDao, the title changes, and the typing dialog becomes PromptInputDialog.
 */
package com.drabeto.callrecorder.modules.settings.activity;

import android.view.View;

import com.call.recorder.pro.R;

import app.core.BlackNumberDao;
import app.core.PromptInputDialog;

/**
 * The record-only list (BlackNumberDao): while default_mode_type is 1, only these numbers are
 * recorded. Edited like the ignore list.
 */
public class ContactsRecordActivity extends IgnoreActivity {

    @Override
    protected BlackNumberDao getDao() {
        return BlackNumberDao.getInstance(this);
    }

    @Override
    protected int getTitleRes() {
        return R.string.settings_contacts_record;
    }

    /**
     * Follows the same flow as the base dialog. The typed text goes to addNumber with a null name,
     * so the contact's name is looked up. The dialog closes after the number is added.
     */
    @Override
    protected void showInputDialog() {
        final PromptInputDialog dialog = new PromptInputDialog(this);
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNumber(dialog.getInputText(), null);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
