/*
 * Shows the just-finished call, passed in as a RecordBean extra, with its caller, its duration and
 * up to three recordings of the same number, and offers actions on it. onCreate must run
 * initViews, then populateViews, then bindClickListeners: populateViews inflates the two pager
 * pages, which set the fields that the later steps use. Each action tracks an event, then keeps,
 * deletes or plays the recording, or opens the dialer, messaging, add-contact, settings or game
 * screen. Every action except the game then finishes this screen, and onStop finishes it too.
 * Non-pro users also get a native ad in the root layout.
 */
package com.drabeto.callrecorder.modules.mainscreen.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Intents;
import android.provider.ContactsContract.RawContacts;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.call.recorder.pro.R;
import com.drabeto.callrecorder.MyApp;
import com.drabeto.callrecorder.base.BaseActivity;
import com.drabeto.callrecorder.bean.RecordBean;
import com.drabeto.callrecorder.modules.mainscreen.widget.CallEndTabLayout;
import com.solid.gamesdk.activity.GameActivity;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.core.AdInstance;
import app.core.AdListener;
import app.core.AppContext;
import app.core.CacheManager;
import app.core.AppLog;
import app.core.DensityUtil;
import app.core.NativeViewBinder;
import app.core.PrefsHelper;
import app.core.RecordDatabaseManager;
import app.core.RecordPagerAdapter;

import pl.droidsonroids.gif.GifImageButton;

public class CallFinishActivity extends BaseActivity implements View.OnClickListener {

    private TextView contactNameText, phoneNumberText;
    private TextView durationText;
    private ImageView playImage;
    private ImageView saveImage, discardImage;
    private CallEndTabLayout tabLayout;
    private ViewPager viewPager;
    private RelativeLayout rootLayout;
    private ImageView settingsImage;
    private GifImageButton gifPlayButton;

    private ImageView avatarImage;
    private TextView actionText;
    private LinearLayout callbackLayout, replyLayout, blacklistLayout;

    private RelativeLayout backLayout;
    /**
     * The call just finished, read once in onCreate; when it is null the screen closes without
     * binding listeners or loading an ad.
     */
    private RecordBean recordBean;
    private SimpleDateFormat timeFormat;
    private SimpleDateFormat dateTimeFormat;
    /**
     * Three fixed history rows; populateViews fills them from the newest records and hides the
     * unused ones.
     */
    private RelativeLayout item1Layout, item2Layout, item3Layout;
    private TextView time1Text, time2Text, time3Text;
    private TextView duration1Text, duration2Text, duration3Text;


    /**
     * Built once when the class loads; a recording is looked up here as its sessionId plus the
     * extension that findAudioFile finds.
     */
    private static final String recordDirPath = Environment.getExternalStorageDirectory()+"/recorder/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.cd);
        AppLog.logDebug("wcy","onCreate");
        // Null when the launching intent lacks this extra; populateViews then calls finish.
        recordBean = (RecordBean) getIntent().getSerializableExtra("put_end_call_recordbean");
        // Format "mm:ss" in UTC applied to a duration in milliseconds shows the minutes and
        // seconds within the hour; formatInterval puts any hours in front.
        timeFormat = new SimpleDateFormat("mm:ss",Locale.ENGLISH);
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // No time zone is set, so history start times show in the device's local zone, while
        // durations go through the UTC timeFormat.
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

        initViews();
        populateViews();
        populateViews();
        // Clicks and the ad both read recordBean, so neither is set up without it.
        if(recordBean == null){
            return;
        }
        // Must follow populateViews, because callbackLayout, replyLayout and blacklistLayout only
        // exist after buildContactView has inflated the contact page.
        bindClickListeners();
        showAd();
        AppLog.logDebug("ywc","showSaveDialog");
    }


    /**
     * Finds only views in the activity layout; the views of the two pager pages are found later by
     * buildContactView and buildHistoryView.
     */
    private void initViews(){
        contactNameText = (TextView) findViewById(R.id.eh);
        phoneNumberText = (TextView) findViewById(R.id.ei);
        durationText = (TextView) findViewById(R.id.rt);
        playImage = (ImageView) findViewById(R.id.em);
        saveImage = (ImageView) findViewById(R.id.ed);
        discardImage = (ImageView) findViewById(R.id.eq);
        tabLayout = (CallEndTabLayout) findViewById(R.id.rw);
        viewPager = (ViewPager) findViewById(R.id.rx);
        rootLayout = (RelativeLayout) findViewById(R.id.f7);
        settingsImage = (ImageView) findViewById(R.id.eb);
        gifPlayButton = (GifImageButton) findViewById(R.id.ie);
        backLayout = (RelativeLayout) findViewById(R.id.rr);
    }

    /**
     * Fills the screen from recordBean, or only calls finish when it is null. The pages are built
     * first because the avatar, the action text and the history rows set below belong to them.
     */
    private void populateViews() {
        if(recordBean == null){
            finish();
        }else{
            String[] titles = { "Function","History"};
            RecordPagerAdapter adapter = new RecordPagerAdapter();
            View contactView = buildContactView();
            View historyView = buildHistoryView();
            List<View> views = new ArrayList<View>();
            views.add(contactView);
            views.add(historyView);

            adapter.setViews(views);
            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);

            // Unknown caller: the number is shown in the name slot, the separate number line is
            // hidden, and the iv avatar and e4 text are used. A known contact gets name and number
            // with gv and f8.
            if(TextUtils.isEmpty(recordBean.contactName)){
                contactNameText.setText(recordBean.phoneNumber);
                phoneNumberText.setVisibility(View.GONE);

                avatarImage.setImageDrawable(this.getResources().getDrawable(R.drawable.iv));
                actionText.setText(this.getResources().getString(R.string.e4));


            }else{
                contactNameText.setText(recordBean.contactName);
                phoneNumberText.setVisibility(View.VISIBLE);
                phoneNumberText.setText(recordBean.phoneNumber);

                avatarImage.setImageDrawable(this.getResources().getDrawable(R.drawable.gv));
                actionText.setText(this.getResources().getString(R.string.f8));
            }

            AppLog.logDebug("ywcTimes","mInvervalFormatter:" + (recordBean.recordInterval));
            durationText.setText(formatInterval(recordBean.recordInterval));

            // All three rows are hidden first so a short list leaves the rest hidden; for example,
            // two records show rows 1 and 2 and keep row 3 gone.
            List<RecordBean> historyList = RecordDatabaseManager.getInstance(this).getRecordsByPhone(recordBean.phoneNumber);
            item1Layout.setVisibility(View.GONE);
            item2Layout.setVisibility(View.GONE);
            item3Layout.setVisibility(View.GONE);
            // Newest first, so rows 1 to 3 show the three latest; entries past index 2 are looped
            // over but not shown.
            if(historyList.size()>0) {
                sortRecords(historyList);
            }
            for(int i=0;i<historyList.size();i++){
                if(i==0){
                    item1Layout.setVisibility(View.VISIBLE);
                    time1Text.setText(dateTimeFormat.format(new Date(historyList.get(0).recordTime)));
                    duration1Text.setText(formatInterval(historyList.get(0).recordInterval));
                }
                if(i==1){
                    item2Layout.setVisibility(View.VISIBLE);
                    time2Text.setText(dateTimeFormat.format(new Date(historyList.get(1).recordTime)));
                    duration2Text.setText(formatInterval(historyList.get(1).recordInterval));
                }
                if(i==2){
                    item3Layout.setVisibility(View.VISIBLE);
                    time3Text.setText(dateTimeFormat.format(new Date(historyList.get(2).recordTime)));
                    duration3Text.setText(formatInterval(historyList.get(2).recordInterval));
                }
            }
        }
    }

    /**
     * All nine views share this activity as listener; onClick tells them apart by view id.
     */
    private void bindClickListeners() {
        backLayout.setOnClickListener(this);
        settingsImage.setOnClickListener(this);
        playImage.setOnClickListener(this);
        saveImage.setOnClickListener(this);
        discardImage.setOnClickListener(this);
        callbackLayout.setOnClickListener(this);
        replyLayout.setOnClickListener(this);
        blacklistLayout.setOnClickListener(this);
        gifPlayButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.rr:
                MyApp.trackEvent("Call_End_Back_Click", null, null);
                finish();
                break;
            case R.id.eb:
                MyApp.trackEvent("Call_End_Settings_Click", null, null);
                openMainSettings();
                break;
            case R.id.em:
                MyApp.trackEvent("Call_End_Play_Click", null, null);
                playRecording();
                break;
            case R.id.ed:
                MyApp.trackEvent("Call_End_Save_Click", null, null);
                // Save keeps the file and only sets the record's cloud type to 0 by sessionId
                // before closing.
                RecordDatabaseManager.getInstance(AppContext.getContext()).setCloudType(recordBean.sessionId,0);
                finish();
                break;
            case R.id.eq:
                MyApp.trackEvent("Call_End_Discard_Click", null, null);
                discardRecording();
                break;
            // With no contact name this opens the add-contact screen; otherwise it opens the
            // dialer on the number.
            case R.id.ry:
                if(TextUtils.isEmpty(recordBean.contactName)){
                    MyApp.trackEvent("Call_End_Callback_Click", null, null);
                    addContact();
                }else{
                    MyApp.trackEvent("Call_End_Createnew_Click", null, null);
                    callContact();
                }
                break;
            case R.id.f3:
                MyApp.trackEvent("Call_End_Replymsg_Click", null, null);
                sendSms();
                break;
            // Opens the same add-contact screen for the number.
            case R.id.s2:
                MyApp.trackEvent("Call_End_Blacklist_Click", null, null);
                addContact();
                break;
            // The only action that does not call finish itself; onStop closes this screen once the
            // game activity covers it.
            case R.id.ie:
                openGame();
                break;

        }
    }

    private void openGame(){
        Intent it = new Intent(this, GameActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("index", 1);
        bundle.putInt("type", 3);
        it.putExtra("data", bundle);
        startActivity(it);
    }
    /**
     * Finishing on every stop makes this a one-shot screen: going to another activity or app, or
     * pressing Home, closes it instead of leaving it in the back stack.
     */
    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }

    /**
     * NEW_TASK with CLEAR_TASK starts MainActivity in a fresh task and clears the activities
     * already in it, asking it for the settings page; this screen finishes even if the launch
     * throws.
     */
    private void openMainSettings() {
        try{
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("to_main_settings", MainActivity.PAGE_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
        finish();
    }

    /**
     * Deletes the database row first, then the audio file under recordDirPath. Any exception skips
     * the remaining steps and is only logged, and the screen closes either way.
     */
    private void discardRecording(){
        try{
            RecordDatabaseManager.getInstance(AppContext.getContext()).deleteRecord(recordBean);
            // The logged path always ends in .amr; the file actually deleted is whichever
            // extension findAudioFile finds.
            AppLog.logDebug("ywc",recordDirPath + recordBean.sessionId + ".amr");
            File f = findAudioFile(recordDirPath + recordBean.sessionId);
            if(f!=null && f.exists()){
                f.delete();
            }
        }catch(Exception e){
            AppLog.logDebug(e);
        }

        finish();
    }

    /**
     * Returns the first file that exists, in the order mp3, amr, cr, 3gp, m4a, or null when none
     * does; with both .amr and .m4a present, .amr is returned.
     */
    private File findAudioFile(String path) {
        // Looks for the recording by extension, mp3 first
        final File fileMp3 = new File(path + ".mp3");
        final File fileAmr = new File(path + ".amr");
        final File fileCrypted = new File(path + ".cr");
        final File file3gp = new File(path + ".3gp");
        final File fileAac = new File(path + ".m4a");

        File file = null;
        if (fileMp3.exists()) {
            file = fileMp3;
        } else if (fileAmr.exists()) {
            file = fileAmr;
        } else if (fileCrypted.exists()) {
            file = fileCrypted;
        } else if (file3gp.exists()) {
            file = file3gp;
        } else if (fileAac.exists()) {
            file = fileAac;
        }

        return file;
    }


    /**
     * Opens the dialer with the number filled in rather than placing the call; a launch failure is
     * printed and the screen closes anyway.
     */
    private void callContact(){
        try {
            Intent i = new Intent(Intent.ACTION_DIAL,  Uri.parse("tel:" + recordBean.phoneNumber));
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * insertContact throws when no activity accepts its intent; the exception is caught here so
     * the screen still closes.
     */
    private void addContact(){
        try {
            insertContact();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * Builds a contact insert intent that pre-fills the call's number as a work mobile phone, both
     * as phone extras and as one Phone data row under the "data" extra.
     */
    private void insertContact() {
        Intent intent = new Intent(Intents.Insert.ACTION);
        intent.setType(Contacts.People.CONTENT_TYPE);
        intent.setType("vnd.android.cursor.dir/contact");
        // Each setType replaces the type set before it, so only RawContacts.CONTENT_TYPE is sent.
        intent.setType(RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
                ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE);
        intent.putExtra(Contacts.Intents.Insert.PHONE, recordBean.phoneNumber);
        ArrayList<ContentValues> contactData = new ArrayList<ContentValues>();
        ContentValues rawContactRow = new ContentValues();
        rawContactRow.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        rawContactRow.put(ContactsContract.CommonDataKinds.Phone.NUMBER, recordBean.phoneNumber);
        rawContactRow.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE);
        contactData.add(rawContactRow);
        intent.putParcelableArrayListExtra("data", contactData);
        startActivity(intent);
    }

    /**
     * Opens a messaging app addressed to the number through an smsto: URI; a failure is printed
     * and the screen closes anyway.
     */
    private void sendSms(){
        try {
            Intent i = new Intent(Intent.ACTION_SENDTO,  Uri.parse("smsto:" + recordBean.phoneNumber));
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * Hands the recording to AudioPlayActivity as a one-element list with position 0, so index 0
     * is this recording. The cast to Serializable works because ArrayList is Serializable.
     */
    private void playRecording(){
        try {
            Intent i = new Intent(CallFinishActivity.this, AudioPlayActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            List<RecordBean> recordBeans = new ArrayList<RecordBean>();
            recordBeans.add(recordBean);
            i.putExtra("to_play_activity_recordbean", (Serializable)recordBeans);
            i.putExtra("to_play_activity_position",0);
            startActivity(i);
            // Uses the u and t animations for this switch; the screen finishes afterwards even if
            // the launch failed.
            this.overridePendingTransition(R.anim.u, R.anim.t);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }


    /**
     * Pro users get no ad, and the show event is tracked with status 0. Others request a native
     * "call_end" ad in rootLayout, 20 narrower than the screen width and 250 high, with its fields
     * bound to ids in layout cw. The listener tracks status 1 on load and 0 on failure, so status
     * 0 covers both pro users and failed loads.
     */
    private void showAd(){
        if(PrefsHelper.getBoolean("is_pro_type",false)==true){
            MyApp.trackEvent("Call_End_Show","status",0L);
        }else {

            CacheManager.getInstance(this).load(this,
                    new CacheManager.AdRequest.Builder(this,
                            "call_end")
                            .setContainer(rootLayout)
                            .setSize(DensityUtil.getScreenWidth() - 20,  250)
                            .setBinder(new NativeViewBinder(CallFinishActivity.this)
                                    .setLayoutId(R.layout.cw)
                                    .setTitleId(R.id.tj)
                                    .setIconId(R.id.qb)
                                    .setBodyId(R.id.tk)
                                    .setCallToActionId(R.id.tl)
                                    .setMediaId(R.id.ti)
                                    .setAdChoicesId(R.id.th)
                                    .setRatingId(R.id.o5)
                                    .setPriceId(R.id.o6)
                                    .setStoreId(R.id.o7))
                            .build(), new AdListener() {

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
                            // Runs AdListener's own onFailed handling before tracking.
                            super.onFailed(adInstance, code, errorMessage, extra);
                            MyApp.trackEvent("Call_End_Show","status",0L);
                        }

                        public void handleLoaded(AdInstance adInstance) {
                            AppLog.logDebug("init onLoaded");
                            MyApp.trackEvent("Call_End_Show","status",1L);

                        }

                        public void handleClicked(AdInstance adInstance) {
                            AppLog.logDebug("init onClicked");
                        }
                    });
       }
    }

    /**
     * A 3,725,000 ms call (1 h 2 min 5 s) shows as "1:02:05", a 12,000 ms one as "00:12".
     */
    private String formatInterval(long interval) {
        // The hour prefix is plain integer division with no padding and no day wrap, so 90,000,000
        // ms gives "25:00:00"; below 3,600,000 ms only mm:ss is shown.
        return (interval >= 3600000 ? interval / 3600000 + ":" : "") + timeFormat.format(new Date(interval));
    }

    /**
     * Sorts the list in place; populateViews relies on this to show the newest three.
     */
    private void sortRecords(List<RecordBean> records) {
        Collections.sort(records, new Comparator<RecordBean>() {
            @Override
            public int compare(RecordBean lhs, RecordBean rhs) {
                // Sorts by recordTime, newest first.
                return Long.compare(rhs.recordTime, lhs.recordTime);
            }
        });
    }


    /**
     * Inflates the contact page without a parent and keeps its avatar, action text and three
     * action layouts in fields. populateViews and bindClickListeners use those fields, so this
     * must run before both.
     */
    private View buildContactView() {
        View view = LayoutInflater.from(this).inflate(R.layout.ce, null);
        avatarImage = (ImageView) view.findViewById(R.id.rz);
        actionText = (TextView) view.findViewById(R.id.f2);
        callbackLayout = (LinearLayout) view.findViewById(R.id.ry);
        replyLayout = (LinearLayout) view.findViewById(R.id.f3);
        blacklistLayout = (LinearLayout) view.findViewById(R.id.s2);
        return view;
    }

    /**
     * Inflates the history page and keeps its three rows and their time and duration texts in
     * fields for populateViews to fill.
     */
    private View buildHistoryView() {
        View view = LayoutInflater.from(this).inflate(R.layout.cj, null);
        item1Layout = (RelativeLayout) view.findViewById(R.id.er);
        item2Layout = (RelativeLayout) view.findViewById(R.id.eu);
        item3Layout = (RelativeLayout) view.findViewById(R.id.ex);
        time1Text = (TextView) view.findViewById(R.id.es);
        time2Text = (TextView) view.findViewById(R.id.ev);
        time3Text = (TextView) view.findViewById(R.id.ey);
        duration1Text = (TextView) view.findViewById(R.id.et);
        duration2Text = (TextView) view.findViewById(R.id.ew);
        duration3Text = (TextView) view.findViewById(R.id.ez);
        return view;
    }

}
