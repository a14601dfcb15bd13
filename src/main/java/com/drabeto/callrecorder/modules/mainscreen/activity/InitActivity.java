/*
 * A splash screen that decides how long to wait before opening MainActivity. It first updates a
 * launch counter, then takes one of three paths. Pro users, and users who saw an ad here in the
 * last three minutes, go on after 500 ms through HomeHandler. Everyone else gets a 5-second
 * fallback timer while a start-page native ad loads. Once the ad loads, the fallback is cancelled,
 * the show time is saved and a visible countdown starts; the countdown's end or a click on the ad
 * or countdown opens MainActivity. The resumed and countDownEnded flags tie that hand-off to the
 * activity's lifecycle.
 */
package com.drabeto.callrecorder.modules.mainscreen.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.call.recorder.pro.R;
import com.drabeto.callrecorder.MyApp;
import com.drabeto.callrecorder.base.BaseActivity;
import com.drabeto.callrecorder.modules.mainscreen.widget.CountDownView;

import java.lang.ref.WeakReference;

import app.core.AdInstance;
import app.core.AdListener;
import app.core.CacheManager;
import app.core.AppLog;
import app.core.DensityUtil;
import app.core.MediaUtils;
import app.core.NativeAd;
import app.core.NativeViewBinder;
import app.core.PrefsHelper;

public class InitActivity extends BaseActivity {

    final String tag = InitActivity.class.getSimpleName();


    private RelativeLayout adContainer;
    private CountDownView countDownView;
    private Handler handler;



    /**
     * True between onResume and onPause; the countdown's end goes home directly only while this is
     * set.
     */
    private boolean resumed;

    /**
     * Stays true once set, so any later onResume goes home.
     */
    private boolean countDownEnded;

    /**
     * The fallback, posted for 5000 ms when an ad is requested; cancelGoHome removes it once the
     * ad loads.
     */
    private Runnable goHomeRunnable = new Runnable(){

        @Override
        public void run() {
            goHome();
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ad);

        initViews();

        // Stores launches up to 3: a stored 2 becomes 3 and is saved. A stored 3 becomes 4, which
        // is written back as 1 only when show_rate_dialog_time is set and is not today; otherwise
        // the stored value stays 3.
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
        AppLog.logDebug("ywc","anint:" + launchCount);
        //启动之后pro渠道不会出现广告。
        if(PrefsHelper.getBoolean("is_pro_type",false)==true){
            handler = new HomeHandler(InitActivity.this);
            MyApp.trackEvent("start_page_show","status",0L);
            // HomeHandler ignores the message's contents, so this simply means go home in 500 ms.
            handler.sendEmptyMessageDelayed(0, 500L);
            return;
        }else {
            //上次展示广告后3分钟内 不展示广告
            long lastShowTime = PrefsHelper.getLong("is_show_adview_times",0);
            // For example, an ad shown 2 minutes ago gives 120,000 < 180,000, so no new ad is
            // shown; the default of 0 always passes the check.
            if (System.currentTimeMillis()-lastShowTime < 3*60*1000) {
                handler = new HomeHandler(InitActivity.this);
                handler.sendEmptyMessageDelayed(0, 500L);
                MyApp.trackEvent("start_page_show","status",3L);
                return;
            }

            AppLog.logDebug("ywc","isFirstOpen2");
            handler = new HomeHandler(InitActivity.this);
            // The handler must exist before loadStartPage, because cancelGoHome removes this
            // runnable from it when the ad loads.
            handler.postDelayed(goHomeRunnable, 5000);
            loadStartPage();
        }
    }

    /**
     * Removes only the pending fallback runnable; any exception is logged and ignored.
     */
    private void cancelGoHome(){
        try{
            handler.removeCallbacks(goHomeRunnable);
        }catch (Exception e){
            AppLog.logInfo("ywc",e);
        }

    }

    private void loadStartPage() {
        AppLog.logDebug("ywc", "load start page");
        countDownView.setCallBack(new CountDownView.CountDownEndListener() {
            @Override
            public void onFinished() {
                AppLog.logDebug("ywc", "endCallBack");

                // When the countdown ends in the background, onResume moves on from this screen.
                countDownEnded = true;
                if (resumed) {
                    goHome();
                }
            }
        });

        countDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.logDebug("ywc", "onClick:");
                // A click on the countdown goes on only while hasSecondsLeft returns true.
                if (countDownView.hasSecondsLeft()) {
                    goHome();
                }
            }
        });

        AppLog.logDebug("ywc","loadNativeAdView");
        loadAd();
    }

    /**
     * Requests the "start_page" ad. A failure is only tracked with status 4, so the 5-second
     * fallback still moves the user on; a click on the ad goes home at once.
     */
    void loadAd(){
        AppLog.logDebug("load ad");
        CacheManager.getInstance(this).load(this, buildAdRequest(), new AdListener(){

            @Override
            public void onClicked(Object created) {
                handleClicked((AdInstance) created);
            }

            @Override
            public void onFailed(Object created, int code, String errorMessage, Object extra) {
                handleFailed((AdInstance) created, code, errorMessage, extra);
            }

            @Override
            public void onLoaded(Object created) {
                handleLoaded((AdInstance) created);
            }

            public void handleFailed(AdInstance adInstance, int code, String errorMessage, Object extra) {
                super.onFailed(adInstance, code, errorMessage, extra);
                MyApp.trackEvent("start_page_show","status",4L);
            }

            public void handleLoaded(AdInstance adInstance) {
                AppLog.logDebug("init onLoaded");
                MyApp.trackEvent("start_page_show","status",2L);
                // For a native ad, button u9 inside the container also goes home; if the button is
                // missing, the exception is swallowed and the ad still shows.
                if(CacheManager.getAdObject(adInstance) instanceof NativeAd && adContainer!=null) {
                    try {
                        final Button ctaButton = (Button) adContainer.findViewById(R.id.u9);
                        ctaButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                goHome();
                            }
                        });
                    } catch (Exception e) {

                    }
                }
                // Cancelling the fallback hands control to the countdown, and saving the time
                // starts the three-minute no-ad window that onCreate checks.
                cancelGoHome();
                PrefsHelper.putLong("is_show_adview_times", System.currentTimeMillis());
                countDownView.start();
                countDownView.setVisibility(View.VISIBLE);
            }

            public void handleClicked(AdInstance adInstance) {
                AppLog.logDebug("init onClicked");
                goHome();
            }
        });
    }

    /**
     * A native ad, 30 narrower than the screen width and 250 high, placed in adContainer and bound
     * to ids in layout d8.
     */
    CacheManager.AdRequest buildAdRequest(){

        return new CacheManager.AdRequest.Builder(this, "start_page")
                .setContainer(adContainer)
                .setSize(DensityUtil.getScreenWidth() - 30, 250)
                .setBinder(new NativeViewBinder(InitActivity.this)
                        .setLayoutId(R.layout.d8)
                        .setTitleId(R.id.tj)
                        .setIconId(R.id.qb)
                        .setBodyId(R.id.tk)
                        .setCallToActionId(R.id.tl)
                        .setMediaId(R.id.ti)
                        .setAdChoicesId(R.id.u7)
                        .setAdvertiserId(R.id.tq)
                        .setRatingId(R.id.o5)
                        .setPriceId(R.id.o6)
                        .setStoreId(R.id.o7))
                .build();

    }

    private void initViews(){
        this.adContainer = (RelativeLayout) findViewById(R.id.f7);
        this.countDownView = (CountDownView) findViewById(R.id.i8);
        // Hidden until an ad loads, so the no-ad paths never show it.
        this.countDownView.applyStyle(Color.BLACK, Color.parseColor("#FFCE13"), MediaUtils.dpToPx(this, 10), 7 * 1000);
        this.countDownView.setVisibility(View.GONE);
    }

    public void onResume(){
        super.onResume();
        resumed = true;
        if (countDownEnded) {
            goHome();
        }
    }

    public void onPause(){
        super.onPause();
        resumed = false;
    }



    @Override
    protected void onDestroy() {
        try {
            // A null token removes every pending callback and message, so neither the fallback nor
            // the 500 ms message can open MainActivity after this screen is gone.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    /**
     * Reached from the timers, the countdown, clicks and onResume; each call starts MainActivity
     * and finishes this screen.
     */
    private void goHome() {
        AppLog.logDebug("csc", "goHomeActivity");
        Intent i = new Intent(this,MainActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Holds the activity weakly so a pending delayed message does not keep a destroyed
     * InitActivity alive; when the reference is cleared, the message does nothing.
     */
    static class HomeHandler extends Handler{

        WeakReference<InitActivity> activityRefs;

        HomeHandler(InitActivity activity){
            activityRefs = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final InitActivity activity = activityRefs.get();
            if(activity != null){
                activity.goHome();
            }
        }

    }
}
