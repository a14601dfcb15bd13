/*
 * Records phone calls from a long-lived started service: one receiver follows outgoing-call and
 * phone-state broadcasts, starts the recorder when the call goes off-hook and stops it when the
 * state returns to idle. Starting creates an in-memory record shared through mRecordBean. Stopping
 * fills in that record's duration, contact and notes, then either saves it directly or saves it
 * and opens a call-finish screen. A ring that ends without being answered shows a missed-call
 * reminder, and unlocking the device loads missed calls in the background to display them. Call
 * direction is passed as an int, 1 for incoming and 0 for outgoing, and per-call state lives in
 * fields, so the order of broadcasts matters.
 */
package com.drabeto.callrecorder.recorder;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.drabeto.callrecorder.MyApp;
import com.drabeto.callrecorder.bean.BlackNumberBean;
import com.drabeto.callrecorder.bean.CallLogBean;
import com.drabeto.callrecorder.bean.ContactBean;
import com.drabeto.callrecorder.bean.RecordBean;
import com.drabeto.callrecorder.modules.mainscreen.activity.CallFinishActivity;
import com.drabeto.callrecorder.modules.mainscreen.activity.MainActivity;
import com.drabeto.callrecorder.modules.settings.activity.MissedCallActivity;
import com.drabeto.callrecorder.modules.settings.activity.NotesActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.core.CacheManager;
import app.core.FloatingNotes;
import app.core.AdManager;
import app.core.PermissionUtils;
import app.core.WhiteNumberDao;
import app.core.BlackNumberDao;
import app.core.RecordDatabaseManager;
import app.core.CallRecorder;
import app.core.AppConstants;
import app.core.AppContext;
import app.core.AppLog;
import app.core.PrefsHelper;
import app.core.MediaUtils;
import app.core.ProChecker;

public class RecordService extends Service {

    /**
     * Directory where recordings are looked up by session id; built once, from the external
     * storage root, when the class loads.
     */
    private static final String recordDirPath = Environment.getExternalStorageDirectory() + "/recorder/";
    /**
     * Record of the call in progress: created by generateRecordData when recording starts and
     * completed in saveRecordData. It is set back to null once saved directly, handed to the
     * finish screen, or dropped as too short.
     */
    private RecordBean mRecordBean;
    /**
     * Number of the current call, taken from whichever broadcast carries a non-empty one; cleared
     * when the state returns to idle.
     */
    private String mPhoneNumber;
    /**
     * True only while showSaveDialog's delayed task is pending; the cache check uses it to decide
     * whether to cancel that task and act at once.
     */
    private boolean showingDialog;
    /**
     * Notes overlay shown during recording; hidden at every stop.
     */
    private FloatingNotes notesFloat;

    /**
     * Set false by the outgoing-call broadcast and true on ringing; selects the 1 or 0 direction
     * passed to onCallStarted and onCallStopped.
     */
    private boolean isIncoming;
    /**
     * True from ringing until the call is answered (off-hook) or the idle branch consumes it, so
     * ringing followed directly by idle marks a missed call.
     */
    private boolean pendingFinish;


    /**
     * Bound to the looper of the thread that creates the service; removeCallbacksAndMessages(null)
     * on it clears every pending task, not only the finish-screen one.
     */
    private Handler handler = new Handler(Looper.myLooper());

    @Override
    public IBinder onBind(Intent intent) {
        // Started service only; binding is not supported.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        MobclickAgent.onResume(this);
        MobclickAgent.onPause(this);
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then registers the receivers again.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // All three receivers are registered at runtime, so they live only as long as this service
        // instance.
        registerReceivers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each unregister pairs with a registration in registerReceivers; the same receiver
        // objects must be used for both.
        unregisterReceiver(callReceiver);
        unregisterReceiver(screenReceiver);
        unregisterReceiver(mainSettingsReceiver);

    }

    private void registerReceivers() {
        //注册通话广播
        IntentFilter intentFilter = new IntentFilter();
        // Both call actions go to one receiver: the outgoing action only records direction and
        // number, while the phone-state action drives recording.
        intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(callReceiver, intentFilter);

        //屏幕广播
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_SCREEN_ON);
        iFilter.addAction(Intent.ACTION_SCREEN_OFF);
        iFilter.addAction(Intent.ACTION_USER_PRESENT);
        // The highest priority asks to receive the screen actions ahead of other ordered
        // receivers.
        iFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(screenReceiver, iFilter);

        //设置广播
        IntentFilter settingsFilter = new IntentFilter();
        // Custom action from AppConstants; its receiver opens the main screen on its settings
        // page.
        settingsFilter.addAction(AppConstants.goSettingsName);
        registerReceiver(mainSettingsReceiver, settingsFilter);
    }

    /**
     * 通话状态广播
     */
    private BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // No recording starts here; it waits for the phone-state broadcast that reports
            // off-hook, which then uses the number stored here.
            if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                AppLog.logDebug("ACTION_NEW_OUTGOING_CALL");
                isIncoming = false;
                if (!TextUtils.isEmpty(intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER))) {
                    mPhoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                }
            } else {
                if (!TextUtils.isEmpty(intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER))) mPhoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                // In mode 0, a whitelisted number stops all handling of this broadcast. In any
                // other mode, handling stops whenever isNotBlackListed returns true, which happens
                // when the number is not on the black list.
                int recordType = PrefsHelper.getInt("default_mode_type", 0);
                boolean ignore;
                AppLog.logDebug("RecordFlow","anInt:"+recordType);
                if (recordType == 0) {
                    ignore = isWhiteListed();
                    AppLog.logDebug("RecordFlow","recordAllIgnore:"+ignore);
                    if (ignore) return;
                } else {
                    // isNotBlackListed returns false only on a black-list match, so in this mode only
                    // black-listed numbers go on to the state switch.
                    ignore = isNotBlackListed();
                    AppLog.logDebug("RecordFlow","ignore:"+ignore);
                    if (ignore) return;
                }
                // The call state is read from TelephonyManager when the broadcast arrives, not
                // from the intent's state extra.
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                switch (tm.getCallState()) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        AppLog.logDebug("CALL_STATE_IDLE");
                        // For example, ringing set isIncoming to true, so this idle passes 1 and
                        // matches a record created with type 1 when the call was answered.
                        if (isIncoming) {
                            onCallStopped(1, mPhoneNumber);
                        }else {
                            onCallStopped(0, mPhoneNumber);
                        }
                        // Still true here only when the state went from ringing to idle without
                        // off-hook, for example when an incoming caller hangs up before answer.
                        if (pendingFinish) {
                            // A zero delay runs the reminder after this onReceive returns, with
                            // the number of the call that ended.
                            final String missedNumber = mPhoneNumber;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showMissedCallReminder(missedNumber);
                                }
                            }, 0);
                            pendingFinish = false;
                        }
                        // The call is over: a next call with no number is not taken for this one.
                        mPhoneNumber = null;
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        AppLog.logDebug("CALL_STATE_RINGING");
                        // isIncoming stays true until the next outgoing-call broadcast resets it.
                        isIncoming = true;
                        if (!TextUtils.isEmpty(intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER))) {
                            mPhoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                            AppLog.logDebug("mPhoneNumber"+mPhoneNumber);
                        }
                        pendingFinish = true;
                        break;

                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        AppLog.logDebug("CALL_STATE_OFFHOOK");
                        // For outgoing calls the number comes from the earlier outgoing-call
                        // broadcast, because phone-state broadcasts for them may carry none.
                        if (isIncoming) {
                            //来电
                            onCallStarted(1, mPhoneNumber);
                        } else {
                            onCallStarted(0, mPhoneNumber);
                        }
                        // Answering clears the flag, so the idle that ends this call shows no
                        // missed-call reminder.
                        pendingFinish = false;
                        break;
                }
            }
        }
    };

    /**
     * 手机屏幕亮灭广播
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Screen-on is only logged; screen-off stores a flag; unlocking (user present) may
            // show missed calls.
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                AppLog.logError("ScreenState", "收到开屏广播了 start ");
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                AppLog.logError("ScreenState", "收到关屏广播了 start");
                AppLog.logError("ScreenState", "收到关屏广播了 end");
                // Only set to true here; nothing in this service resets it.
                PrefsHelper.putBoolean("is_screen", true);
            } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
                onUserPresent();
            }
        }
    };

    /**
     * 收到广播后跳转Settings
     */
    private BroadcastReceiver mainSettingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AppConstants.goSettingsName)) {
                Intent i = new Intent(context, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // NEW_TASK is required because the activity is started from a service context,
                // which has no task of its own.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("to_main_settings", 2);
                startActivity(i);
            }
        }
    };

    /**
     * 通话开始录音
     */
    private void onCallStarted(int recordType, String phoneNumber) {

        // With no number, no recording and no record are created, so the matching stop finds no
        // record and saveRecordData returns early.
        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }
        if (!isAutoRecordAllowed(recordType)) {
            AppLog.logDebug("can not record");
        } else {
            AppLog.logDebug("can not record");
            AppLog.logDebug("startRecord----");
            // A non-empty session id means the recorder started; with an empty id no record and no
            // overlay are created.
            String sessionId = CallRecorder.getInstance().startRecord();
            if (!TextUtils.isEmpty(sessionId)) {
                AppLog.logDebug("startRecord----111111");
                // The record is created only after recording has started, so its recordTime marks
                // the start of recording.
                generateRecordData(recordType, phoneNumber);
                //是否打开浮窗
                if (PrefsHelper.getBoolean("is_notes_type", true)) {
                    showNotesFloat(sessionId);
                }
            }
        }
    }

    /**
     * 判断自动录音是否开启，已经根据录音方向判断是否需要录音
     * @param recordType    录音方向（来电，去电）
     * @return 是否进行录音
     */
    private boolean isAutoRecordAllowed(int recordType) {
        // Returns false whenever auto record is off. Otherwise RECORDING_OPTION_TYPE 2 excludes
        // incoming calls, 1 excludes outgoing calls, and any other value (default 0) allows both:
        // option 1 with recordType 0 gives false, with recordType 1 gives true.
        boolean ret = false;
        if (PrefsHelper.getBoolean("is_auto_record_enabled", true)) {
            //录音的方式
            if (recordType == 1
                    && PrefsHelper.getInt("RECORDING_OPTION_TYPE", 0) != 2) {
                ret = true;
            } else if (recordType == 0
                    && PrefsHelper.getInt("RECORDING_OPTION_TYPE", 0) != 1) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Tries the extensions in the fixed order mp3, amr, wav, m4a and returns the first file that
     * exists, or null when none does.
     */
    private File findAudioFile(String baseName) {
        File amrFile = new File(baseName + ".amr");
        File mp3File = new File(baseName + ".mp3");
        File wavFile = new File(baseName + ".wav");
        File m4aFile = new File(baseName + ".m4a");
        File audioFile = null;
        if (mp3File.exists()) {
            audioFile = mp3File;
        } else if (amrFile.exists()) {
            audioFile = amrFile;
        } else if (wavFile.exists()) {
            audioFile = wavFile;
        } else if (m4aFile.exists()) {
            audioFile = m4aFile;
        }
        return audioFile;
    }

    /**
     * Enhancement counts as on only when the user has pro (by ProChecker or the stored flag) and
     * has also enabled it.
     */
    private boolean isEnhanceOn() {
        boolean isPro = ProChecker.isPro();
        boolean isProType = PrefsHelper.getBoolean("is_pro_type", false);
        boolean isOpenEnhance = PrefsHelper.getBoolean("is_open_enhance", false);
        return ((isProType || isPro) && isOpenEnhance);
    }

    private void onCallStopped(int recordType, String phonenumber) {
        AppLog.logDebug("stopRecord-----");
        if (notesFloat != null) {
            notesFloat.hide();
        }
        // stopRecord returns the id of the session just ended; an empty id means nothing was
        // recording, so nothing is saved or renamed.
        String sessionId = CallRecorder.getInstance().stopRecord();
        AppLog.logDebug("RecordData","ssionId:"+sessionId);
        if (!TextUtils.isEmpty(sessionId)) {
            // The record is saved before the file is renamed, and it stores the session id rather
            // than a file name.
            saveRecordData(recordType, phonenumber, sessionId);
            try {
                //后置录音优化
                if (isEnhanceOn()) {
                    //do nothing
                } else {
                    //后置录音优化关闭
                    File audioFile = findAudioFile(recordDirPath + sessionId);
                    if (audioFile.exists()) {
                        boolean result = audioFile.renameTo(new File(recordDirPath + sessionId + ".cr"));
                        AppLog.logDebug("rename success" + result);
                    }
                }
            } catch (Exception ex) {
                AppLog.logDebug(ex);
            }
            // The recorder's file name is reset after every finished session, and the stored flag
            // tells other screens that recordings changed.
            CallRecorder.getInstance().resetFileName();
            PrefsHelper.putBoolean("is_recording_data_updated", true);
        }
    }

    /**
     * 录音结束，保存录音文件以及通话记录
     */
    private void saveRecordData(int recordType, String phonenumber, String sessionId) {

        AppLog.logDebug("saveRecordData");
        // Saves only when a record exists and matches the direction and number of the call just
        // ended. For example, a type-1 record stopped with type 0 saves nothing and keeps the
        // record.
        if (null == mRecordBean || mRecordBean.recordType != recordType
                || null == mPhoneNumber || !mRecordBean.phoneNumber.equals(mPhoneNumber)) {
            AppLog.logDebug("saveRecordData return");
            return;
        }
        //保存通话记录
        mRecordBean.sessionId = sessionId;
        // Duration in milliseconds from record creation to now: recordTime 1,000,000 and now
        // 1,025,000 give 25,000.
        mRecordBean.recordInterval = System.currentTimeMillis() - mRecordBean.recordTime;
        AppLog.logDebug("RecordTimes","mRecordBean.recordTime:"+ mRecordBean.recordTime);
        AppLog.logDebug("RecordTimes","System:"+ System.currentTimeMillis());
        AppLog.logDebug("RecordTimes","recordInterval:"+ mRecordBean.recordInterval);
        mRecordBean.isFeatured = 0;
        ContactBean contact = MediaUtils.getContactByPhone(mRecordBean.phoneNumber);
        mRecordBean.contactName = contact.contactName;
        mRecordBean.contactDrawableUri = contact.contactDrawableUri;
        mRecordBean.contactId = contact.contactId;
        mRecordBean.cloudType = 0;

        // Notes typed through the overlay are stored under this key; they are taken once and
        // cleared, so the next call does not inherit them.
        String notes = PrefsHelper.getString("notes_ssionid","");

        AppLog.logDebug("RecordData","notes:"+notes);
        if (!TextUtils.isEmpty(notes)) {
            mRecordBean.notes = notes;
            PrefsHelper.putString("notes_ssionid","");
        }
        // The preference defaults to true, which means saving and then possibly opening the finish
        // screen. Otherwise the record is saved here and dropped.
        if (PrefsHelper.getBoolean("is_record_settings", true)) {
            showSaveDialog(phonenumber);
        } else {
            // Earlier records with the same number but a different contact name are renamed to the
            // current contact name, keeping a number's history consistent.
            for (RecordBean record :
                    RecordDatabaseManager.getInstance(AppContext.getContext()).
                            getRecordsByType(100, 0)) {
                if (record.phoneNumber.equals(phonenumber)
                        && !record.contactName.equals(mRecordBean.contactName)) {
                    RecordDatabaseManager.getInstance(AppContext.getContext())
                            .setContactName(record.sessionId, mRecordBean.contactName);
                }
            }
            RecordDatabaseManager.getInstance(AppContext.getContext())
                    .saveRecord(mRecordBean);
            // Clearing the record means a later stop without a new start saves nothing.
            mRecordBean = null;
        }
    }

    private void showSaveDialog(String phonenumber) {
        AppLog.logDebug("RecordData","showSaveDialog");
        if (null == mRecordBean) {
            return;
        }
        for (RecordBean record :
                RecordDatabaseManager.getInstance(AppContext.getContext()).
                        getRecordsByType(100, 0)) {
            if (record.phoneNumber.equals(phonenumber)
                    && !record.contactName.equals(mRecordBean.contactName)) {
                RecordDatabaseManager.getInstance(AppContext.getContext()).
                        setContactName(record.sessionId, mRecordBean.contactName);
            }
        }
        mRecordBean.cloudType = 0;

        RecordDatabaseManager.getInstance(AppContext.getContext()).
                saveRecord(mRecordBean);
        AppLog.logDebug("RecordFlow","showSaveDialog");
        // The flag is set before the task is posted, so the checks below can cancel the task and
        // act at once.
        showingDialog = true;
        // Fallback after 3 seconds: calls longer than 10 seconds open the finish screen and
        // shorter ones drop the record. For example, 12,000 ms opens it and 8,000 ms drops it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppLog.logDebug("RecordFlow","postDelayed");
                AppLog.logDebug("RecordFlow","recordInterval:"+ mRecordBean.recordInterval);
                showingDialog = false;
                if (mRecordBean.recordInterval > 10000L) {
                    AppLog.logDebug("RecordFlow","startononpostDelayed");
                    openCallFinish();
                } else {
                    mRecordBean = null;
                }
            }
        }, 3000);

        // The flag was just set, so either branch cancels the delayed task right away. With the
        // "call_end" cache the finish screen opens whatever the length; without it, the same
        // 10-second rule applies.
        if (CacheManager.getInstance(AppContext.getContext()).hasCache("call_end")) {
            AppLog.logDebug("call end have chache");
            if (showingDialog) {
                try {
                    handler.removeCallbacksAndMessages(null);
                } catch (Exception ex1) {
                    ex1.printStackTrace();
                }
                openCallFinish();
                showingDialog = false;
            }
        } else {
            AppLog.logDebug("call end not have chache");
            if (showingDialog) {
                try {
                    handler.removeCallbacksAndMessages(null);
                } catch (Exception ex1) {
                    ex1.printStackTrace();
                }
                AppLog.logDebug("RecordFlow","recordInterval:"+ mRecordBean.recordInterval);
                if(mRecordBean.recordInterval > 10000L) {
                    AppLog.logDebug("RecordFlow","startonCacheFailed");
                    openCallFinish();
                } else {
                    mRecordBean = null;
                }
                showingDialog = false;
            }
        }

    }

    /**
     * Hands the finished record to CallFinishActivity in a new task. NO_HISTORY keeps it off the
     * back stack, and the record and flag are cleared afterwards.
     */
    private void openCallFinish() {
        AppLog.logDebug("RecordFlow", "startRecordAc");
        Intent intent = new Intent(this, CallFinishActivity.class);
        intent.putExtra("put_end_call_recordbean", mRecordBean);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        showingDialog = false;
        mRecordBean = null;
    }

    /**
     * 通话开始，初始化RecordBean
     */
    private void generateRecordData(int recordType, String phonenumber) {
        // Only time, direction and number are set here; contact, duration, session id and notes
        // are filled in at save time.
        AppLog.logDebug("generateRecordData");
        mRecordBean = new RecordBean();
        mRecordBean.recordTime = System.currentTimeMillis();
        AppLog.logDebug("RecordTimes","recordTime:"+ mRecordBean.recordTime);
        mRecordBean.recordType = recordType;
        mRecordBean.phoneNumber = phonenumber;
    }

    /**
     * Stored entries have their spaces removed before comparison, but mPhoneNumber is compared as
     * received: a stored "138 0000 1111" matches "13800001111". Empty entries are skipped, and an
     * empty list returns true.
     */
    private boolean isNotBlackListed() {
        List<BlackNumberBean> blackList = BlackNumberDao.getInstance(AppContext.getContext()).getAll();
        String number = null;
        AppLog.logDebug("RecordFlow","number:"+mPhoneNumber);
        for (BlackNumberBean black : blackList) {
            number = MediaUtils.removeSpaces(black.number);
            if (!TextUtils.isEmpty(number) && number.equals(mPhoneNumber))
                return false;
        }
        return true;
    }

    /**
     * Matching works as for the black list; entries use the same bean type, and an empty list
     * returns false.
     */
    private boolean isWhiteListed() {
        List<BlackNumberBean> whiteList = WhiteNumberDao.getInstance(AppContext.getContext()).getAll();
        String number = null;
        for (BlackNumberBean white : whiteList) {
            number = MediaUtils.removeSpaces(white.number);
            if (!TextUtils.isEmpty(number) && number.equals(mPhoneNumber))
                return true;
        }
        return false;
    }

    /**
     * The overlay is a shared instance; the callback captures this session id, so the notes screen
     * edits notes for the recording in progress.
     */
    private void showNotesFloat(final String sessionId) {
        MyApp.trackEvent("call_note_icon_show", null, null);
        AppLog.logDebug("RecordData","ssionId:"+sessionId);
        notesFloat = FloatingNotes.getInstance();
        notesFloat.setCallback(new FloatingNotes.Callback() {
            @Override
            public void onAction() {
                // Clicks do nothing once the record has been saved or dropped.
                if (mRecordBean != null) {
                    MyApp.trackEvent("call_note_icon_click", null, null);
                    Intent intent = new Intent(getBaseContext(), NotesActivity.class);
                    // The current stored note text is passed along so the notes screen can prefill
                    // it.
                    String notestring = PrefsHelper.getString("notes_ssionid","");
                    intent.putExtra("to_notes_ssionid", sessionId);
                    intent.putExtra("to_notes_notestext", notestring);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    notesFloat.hide();
                }
            }
        });
        notesFloat.show();
    }

    private void showMissedCallReminder(String phonenumber) {
        //是否开启了未接来电提醒
        AppLog.logDebug("is locker"+ MediaUtils.isKeyguardLocked());
        // Shown only when the reminder preference is on (default true), the screen is on and the
        // keyguard is not locked.
        if (PrefsHelper.getBoolean("missed_calls_reminder", true)
                && !MediaUtils.isKeyguardLocked() && MediaUtils.isScreenOn()) {
            CallLogBean bean = new CallLogBean();
            bean.number = phonenumber;
            bean.contactName = MediaUtils.getContactNameByPhone(phonenumber);
            bean.calltime = System.currentTimeMillis();
            // Builds a single entry for the call just missed; show type "0" marks this live
            // reminder, while the unlock path uses "1".
            bean.count = 1;
            List<CallLogBean> missedCalls = new ArrayList<>();
            missedCalls.add(bean);
            Intent intent = new Intent(getBaseContext(), MissedCallActivity.class);
            intent.putExtra("missed_call_data", (Serializable) missedCalls);
            intent.putExtra("missed_call_show_type", "0");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
        }
    }

    private void onUserPresent() {
        // On unlock, missed calls are loaded only when the reminder is on, the ad manager is ready
        // and the permission check passes.
        if (PrefsHelper.getBoolean("missed_calls_reminder", true)
                && AdManager.getInstance().isReady() && PermissionUtils.hasPermission(this)) {
            // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of
            // on the default serial executor.
            new MissedCallLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    /**
     * Loads missed calls on a background thread and shows them on the main thread through the two
     * helper methods.
     */
    private class MissedCallLoadTask extends AsyncTask<Void, Void, List<CallLogBean>> {

        @Override
        protected List<CallLogBean> doInBackground(Void... params) {
            return loadMissedCalls(params);
        }

        @Override
        protected void onPostExecute(List<CallLogBean> callLogBeen) {
            showMissedCalls(callLogBeen);
        }

        protected List<CallLogBean> loadMissedCalls(Void... params) {
            return MediaUtils.getMissedCalls();
        }

        protected void showMissedCalls(List<CallLogBean> callLogBeen) {
            super.onPostExecute(callLogBeen);
            // A null or empty result shows nothing; otherwise the whole list opens the missed-call
            // screen with show type "1".
            if (callLogBeen != null && callLogBeen.size() > 0) {
                Intent intent = new Intent(getBaseContext(), MissedCallActivity.class);
                intent.putExtra("missed_call_data", (Serializable) callLogBeen);
                intent.putExtra("missed_call_show_type", "1");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            }
        }
    }
}
