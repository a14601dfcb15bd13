/*
 * Runs the lock set-up flow. When launched as the switch while a lock is on, it only turns the
 * lock off and finishes, without showing any layout. Otherwise the two tabs swap between a fresh
 * PIN keyboard and the pattern view, and the saved password_set_type picks which one shows first.
 * Each mode's listener drives the title through its first entry, mismatch and confirmation steps.
 * Confirmation stores the secret under that mode's own key, and savePassword then records the type
 * and enables the lock.
 */
package com.drabeto.callrecorder.modules.settings.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.call.recorder.pro.R;
import com.drabeto.callrecorder.base.BaseActivity;
import com.drabeto.callrecorder.modules.settings.view.LockViewCircle;
import com.drabeto.callrecorder.modules.settings.view.LockView_New;
import com.drabeto.callrecorder.modules.settings.view.PwdView_New;

import app.core.AppLog;
import app.core.NumberKeyboard;
import app.core.PrefsHelper;

/**
 * Sets the app lock: the user picks PIN or pattern and enters it twice. Opened from the settings
 * switch (issetpassbutton true), which turns the lock off instead when a password is set, or
 * from the password row (false) to change the password or its type.
 */
public class SetPasswordActivity extends BaseActivity {

    private TextView titleView;
    private TextView pinTab;
    private TextView patternTab;
    private RelativeLayout numberLayout;
    private LockView_New patternView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.logDebug("SetPasswordActivity");
        // A missing extra defaults to true, so a bare launch counts as the switch. Turning the
        // lock off leaves the stored PIN or pattern in place.
        if (getIntent().getBooleanExtra("issetpassbutton", true) && PrefsHelper.getBoolean("password_type", false)) {
            PrefsHelper.putBoolean("password_type", false);
            finish();
            return;
        }
        setContentView(R.layout.activity_set_password);
        titleView = (TextView) findViewById(R.id.set_password_title);
        pinTab = (TextView) findViewById(R.id.set_password_pin);
        patternTab = (TextView) findViewById(R.id.set_password_pattern);
        numberLayout = (RelativeLayout) findViewById(R.id.set_password_number);
        patternView = (LockView_New) findViewById(R.id.set_password_pattern_view);

        pinTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNumberPassword();
            }
        });
        patternTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPatternPassword();
            }
        });
        // Any stored value but 2, including the default 1 before anything is saved, opens the PIN
        // tab.
        if (PrefsHelper.getInt("password_set_type", 1) == 2) {
            showPatternPassword();
        } else {
            showNumberPassword();
        }
    }

    private void showNumberPassword() {
        pinTab.setTextColor(getResources().getColor(R.color.a6));
        patternTab.setTextColor(getResources().getColor(R.color.cm));
        titleView.setText(R.string.lock_pin_new);
        patternView.setVisibility(View.GONE);
        numberLayout.setVisibility(View.VISIBLE);
        // Each call adds a brand-new keyboard, so the old one is removed first. Without that,
        // switching tabs repeatedly would stack keyboards.
        numberLayout.removeAllViews();

        NumberKeyboard keyboard = NumberKeyboard.create();
        numberLayout.addView(keyboard.createView());
        keyboard.setConfirmMode(false);
        // The listener belongs to this keyboard only. A tab switch discards both, along with any
        // half-entered PIN.
        keyboard.setListener(new PwdView_New.PinListener() {
            @Override
            public void onReset() {
                // Leaving here saves nothing, so the lock settings stay as they were.
                finish();
            }

            @Override
            public void onFirstPin(String pin) {
                titleView.setText(R.string.lock_pin_again);
            }

            @Override
            public void onPinMismatch(String first, String second) {
                titleView.setText(R.string.lock_pin_mismatch);
            }

            // Left empty: this screen acts only on the first entry, mismatch and confirmation
            // callbacks.
            @Override
            public void onPinChecked(boolean match, long currentTimeStamp) {
            }

            @Override
            public void onPinConfirmed(String pin) {
                // The PIN is stored before savePassword turns the lock on, so the enabled lock
                // always has a PIN behind it.
                PrefsHelper.putString("password_number", pin);
                savePassword(1);
            }
        });
    }

    private void showPatternPassword() {
        pinTab.setTextColor(getResources().getColor(R.color.cm));
        patternTab.setTextColor(getResources().getColor(R.color.a6));
        titleView.setText(R.string.lock_pattern_new);
        numberLayout.setVisibility(View.GONE);
        patternView.setVisibility(View.VISIBLE);
        // Set-up mode also drops any first drawing, so returning to this tab always starts the
        // pattern over.
        patternView.setIsExistPwd(false);
        patternView.setListener(new LockViewCircle.LockViewListener() {
            @Override
            public void onPatternChecked(boolean isCorrect, String pin) {
            }

            @Override
            public void onPatternDrawn(String pattern) {
                titleView.setText(R.string.lock_pattern_again);
            }

            @Override
            public void onPatternBack() {
                finish();
            }

            // Nothing to restore here. After a mismatch the title keeps the mismatch text until
            // the next drawing confirms or fails again.
            @Override
            public void onPatternCleared() {
            }

            @Override
            public void onPatternError(String pin, long time) {
                titleView.setText(R.string.lock_pattern_mismatch);
            }

            @Override
            public void onPatternConfirmed(String pattern) {
                // The pattern is the joined dot numbers; drawing the top row left to right stores
                // "123".
                PrefsHelper.putString("password_patter", pattern);
                savePassword(2);
            }
        });
    }

    /**
     * Turns the lock on with the type just set (1 PIN, 2 pattern) and goes back to the settings.
     */
    private void savePassword(int type) {
        // The type and the lock flag are written together, so later checks know which stored
        // secret to compare.
        PrefsHelper.putInt("password_set_type", type);
        PrefsHelper.putBoolean("password_type", true);
        finish();
    }
}
