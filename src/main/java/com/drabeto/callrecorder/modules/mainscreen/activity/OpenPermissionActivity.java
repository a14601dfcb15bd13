/*
 * A first-run consent screen. Each onResume skips straight to InitActivity once the user has
 * answered before or is_pro_type is set; otherwise it tracks that the guide was shown. Tapping the
 * button records the answer, turns analytics, crash reporting and ads on or off together according
 * to the checkbox, and opens MainActivity directly. The privacy text opens the terms screen.
 */
package com.drabeto.callrecorder.modules.mainscreen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.call.recorder.pro.R;
import com.drabeto.callrecorder.MyApp;
import com.drabeto.callrecorder.base.BaseActivity;
import com.drabeto.callrecorder.modules.settings.activity.TermsActivity;

import app.core.AdManager;
import app.core.AppLog;
import app.core.DensityUtil;
import app.core.PrefsHelper;

public class OpenPermissionActivity extends BaseActivity{

    private TextView permissionButton;

    private CheckBox agreeCheckBox;
    private TextView privacyText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.logDebug("OpenPermissionActivity");
        this.setContentView(R.layout.aj);

        this.permissionButton = (TextView) findViewById(R.id.je);
        this.agreeCheckBox = (CheckBox) findViewById(R.id.jh);
        this.privacyText = (TextView) findViewById(R.id.jj);
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                agreeCheckBox.setChecked(isChecked);
            }
        });

        permissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefsHelper.putBoolean("permission_button_clicked",true);
                logPermissionChoice();
                // Written before leaving, so the next onResume of this screen redirects to
                // InitActivity.
                PrefsHelper.putBoolean("start_open_permission_first",true);
                // Unchecked disables all three rather than leaving them as they were.
                if(agreeCheckBox.isChecked()){
                    AdManager.getInstance().setAnalyticsEnabled(true);
                    AdManager.getInstance().setCrashReportEnabled(true);
                    AdManager.getInstance().setAdsEnabled(true);
                }else{
                    AdManager.getInstance().setAnalyticsEnabled(false);
                    AdManager.getInstance().setCrashReportEnabled(false);
                    AdManager.getInstance().setAdsEnabled(false);
                }
                goToMain();
            }
        });



        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLog.logDebug("tvPrivacy on click");
                Intent i = new Intent(OpenPermissionActivity.this,TermsActivity.class);
                startActivity(i);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, not only the first, so returning here after the flag is set
        // also redirects.
        if(PrefsHelper.getBoolean("start_open_permission_first",false)==true || PrefsHelper.getBoolean("is_pro_type",false)) {
            AppLog.logDebug("start inc activity");
            this.goToInit();
            return;
        }else {
            AppLog.logDebug("call guide show");
            MyApp.trackEvent("Call_guide_show",null,null);
        }
    }

    /**
     * Repeats InitActivity's launch counter update, because this path opens MainActivity without
     * going through InitActivity. Values up to 3 are stored incremented, and a count past 3 resets
     * to 1 only when show_rate_dialog_time is set and is not today.
     */
    public void goToMain(){
        int launchCount = PrefsHelper.getInt("start_app_show_rate_dialog_count",0);
        launchCount = launchCount + 1;
        AppLog.logDebug("ywc","anint:" + launchCount);
        if(launchCount>3){
            String updateTime = PrefsHelper.getString("show_rate_dialog_time","");
            if(!TextUtils.isEmpty(updateTime) && !updateTime.equals(DensityUtil.getToday())){
                PrefsHelper.putInt("start_app_show_rate_dialog_count",1);
            }
        }else{
            PrefsHelper.putInt("start_app_show_rate_dialog_count",launchCount);
        }

        Intent i = new Intent(OpenPermissionActivity.this,MainActivity.class);
        startActivity(i);
        finish();
    }

    public void goToInit(){
        Intent i = new Intent(OpenPermissionActivity.this,InitActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Tracks Call_guide_all or Call_guide_None from the checkbox state at the moment of the tap.
     */
    private void logPermissionChoice() {
        if (agreeCheckBox.isChecked()) {
            MyApp.trackEvent("Call_guide_all",null,null);
        } else{
            MyApp.trackEvent("Call_guide_None",null,null);
        }

    }
}
