/*
 * Shows one call recording picked from a list handed over by the launching screen and plays it
 * with a MediaPlayer. It also lets the user step to neighbouring records, mark a favourite, edit
 * notes, share, call back, delete, or upload the audio to Google Drive. A record is addressed by
 * its sessionId, which names both its audio file under recordDirectory and its row in
 * RecordDatabaseManager. applyRecord copies a RecordBean into fields, refreshViews draws them, and
 * playRecord prepares the file. Upload and delete work runs on TaskRunner and reports back by
 * sending numbered messages to handler, which updates the cloud icon or closes the screen on the
 * main thread. For users who are not pro, ad panels are shown and .amr files are hidden as .cr
 * between visits.
 */
package com.drabeto.callrecorder.modules.mainscreen.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;

import com.call.recorder.pro.R;
import com.drabeto.callrecorder.MyApp;
import com.drabeto.callrecorder.base.BaseActivity;
import com.drabeto.callrecorder.bean.CloudBean;
import com.drabeto.callrecorder.bean.RecordBean;
import com.drabeto.callrecorder.modules.pro.activity.ProActivity;
import com.drabeto.callrecorder.modules.settings.activity.CloudAccoutActivity;
import com.drabeto.callrecorder.modules.settings.activity.FeedBookActivity;
import com.drabeto.callrecorder.modules.settings.activity.NotesActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import core.AdData;
import app.core.AdListener;
import app.core.AdManager;
import core.AdViewConfig;
import app.core.AppContext;
import app.core.AppLog;
import app.core.CacheManager;
import app.core.ConfirmDialog;
import app.core.CheckBoxDialog;
import app.core.DataChangedEvent;
import app.core.DensityUtil;
import app.core.DualButtonDialog;
import app.core.EventBus;
import app.core.HttpClient;
import app.core.MediaUtils;
import core.NativeAd;
import core.NativeAdData;
import app.core.PrefsHelper;
import app.core.ProChecker;
import app.core.RecordDatabaseManager;
import app.core.TaskRunner;

/**
 * Registers itself as the player's completion and prepared listener, as the seek bar's listener
 * and as the Drive client's callbacks. The three client callbacks have empty bodies, so connection
 * state is not tracked in this class.
 */
public class AudioPlayActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, SeekBar.OnSeekBarChangeListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private MediaPlayer mediaPlayer;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private SeekBar seekBar;
    private RelativeLayout callLayout;
    private RelativeLayout deleteLayout;
    private TextView nameText;
    private TextView intervalText;
    private TextView dateText;
    private ImageButton playButton;
    private ImageView typeIcon;
    private ImageView favoriteButton;
    private ImageView cloudButton;
    private ImageView headerImage;
    private ImageView prevButton;
    private ImageView nextButton;
    private RelativeLayout adContainer;
    private Toolbar mToolbar;
    private TextView notesText;
    /**
     * True once refreshViews finds the open counter at 7 or more and starts a native ad load. The
     * toolbar arrow and the back key then show nativeAd before finishing, but only if nativeAd has
     * also arrived.
     */
    private boolean adReady;
    private boolean adVisible;
    /**
     * 0 means not a favourite and any other value means favourite. It mirrors
     * RecordBean.isFeatured and the database flag, and the favourite click writes 0 or 1 to all
     * three.
     */
    private int featured;
    /**
     * A value of 1 shows recordTypeDrawable in typeIcon; any other value shows otherTypeDrawable.
     */
    private int recordType;
    /**
     * 1 means saved to Drive and 0 means not saved; 3 is set while an upload is running. The cloud
     * button and refreshViews treat only 1 as saved.
     */
    private int cloudType;
    private LinearLayout chargeLayout;
    private LinearLayout cleanLayout;
    private TextView chargeText;
    private TextView cleanText;
    private RelativeLayout shareLayout;
    private RelativeLayout notesLayout;
    private RelativeLayout bottomAdLayout;
    private NativeAd nativeAd;

    private ScrollView scrollView;

    private Drawable playDrawable;
    private Drawable pauseDrawable;
    private Drawable favoriteOnDrawable;
    private Drawable favoriteOffDrawable;
    private Drawable recordTypeDrawable;
    private Drawable otherTypeDrawable;
    private Drawable cloudOnDrawable;
    private Drawable cloudOffDrawable;
    private Drawable uploadingDrawable;

    private SimpleDateFormat dateFormat;

    /**
     * Length in milliseconds, since it goes through the same formatDuration as
     * MediaPlayer.getDuration. It fills the total-time label until the progress updater replaces
     * it with the player's own duration.
     */
    private long recordInterval;
    /**
     * Start time in epoch milliseconds, passed straight to new Date for dateText.
     */
    private long recordTime;

    private String phoneNumber;
    private String contactName;

    /**
     * Replaced in onCreate by the list from the intent. Favourite clicks also write isFeatured
     * into the entry at position, so stepping back to it shows the new state.
     */
    private List<RecordBean> recordBeans = new ArrayList<>();
    /**
     * Index into recordBeans. refreshViews disables prev at index 0 and next at the last index,
     * which keeps the move listener's plus or minus one within the list.
     */
    private int position;
    /**
     * Built in onCreate with the Drive file scope. connect() is only called just before each Drive
     * query.
     */
    private GoogleApiClient googleApiClient;
    private Gson gson;


    /**
     * Set by uploadToDrive and read again inside its Drive query callback, which runs later, so it
     * has to be a field rather than a local.
     */
    private File recordFile;
    /**
     * Key shared by the file lookups, the database calls, the notes screen and the Drive title
     * matching; applyRecord changes it when the user moves to another record.
     */
    private String sessionId;
    /**
     * Each record's audio lives at this path plus sessionId plus one of the extensions tried in
     * findAudioFile.
     */
    private static final String recordDirectory = Environment.getExternalStorageDirectory() + "/recorder/";

    /**
     * Order matters here. applyRecord only fills fields, but refreshViews needs both the drawables
     * and the views from findViews, and playRecord needs the player and its listeners. The intent
     * must carry a non-null list and a position inside it, or get(position) throws.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a2);
        mToolbar = (Toolbar) findViewById(R.id.cw);
        mToolbar.setTitle(getString(R.string.f2));
        mToolbar.setNavigationIcon(R.drawable.g5);
        setSupportActionBar(mToolbar);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the full-screen ad resets the open counter to 0, so refreshViews counts
                // seven more opens before it loads another one.
                if (adReady && nativeAd != null) {
                    PrefsHelper.putInt("open_audio_play_size", 0);
                    CacheManager.showAd(AppContext.getContext(),
                            nativeAd,
                            new CacheManager.AdRequest.Builder(AppContext.getContext(), "record_detail_full")
                                    .setContainer(bottomAdLayout)
                                    .setClickable(true)
                                    .setViewConfig(new AdViewConfig(AppContext.getContext())
                                            .setLayout(R.layout.c3)
                                            .setTitleId(R.id.tj)
                                            .setBodyId(R.id.qb)
                                            .setCallToActionId(R.id.tk)
                                            .setIconId(R.id.tl)
                                            .setMediaId(R.id.ti)
                                            .setAdChoicesId(R.id.q_)
                                            .setSocialContextId(R.id.tq)).build());
                    finish();
                } else {
                    finish();
                }
            }
        });

        // Cleared before refreshViews runs; refreshViews then sets it from the stored open
        // counter.
        adReady = false;

        gson = new Gson();
        AppLog.logDebug("drivesTimes","mRecordInterval:"+recordInterval);
        dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);

        // Registering both listeners before playRecord means the prepared callback starts playback
        // and the completion callback resets the controls.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);

        Intent intent = getIntent();
        // The list is a serialized copy, so edits to it here, such as the favourite flag, reach
        // other screens only through the database and the DataChangedEvent.
        recordBeans = (List<RecordBean>) intent.getSerializableExtra("to_play_activity_recordbean");
        AppLog.logDebug("ywc","beans:"+recordBeans.toString());
        position = intent.getIntExtra("to_play_activity_position",0);
        AppLog.logDebug("ywc","postion:"+position);
        applyRecord(recordBeans.get(position));

        playDrawable = ContextCompat.getDrawable(AppContext.getContext(), R.drawable.mv);
        pauseDrawable = ContextCompat.getDrawable(AppContext.getContext(), R.drawable.pb);
        favoriteOnDrawable = ContextCompat.getDrawable(AppContext.getContext(), R.drawable.io);
        favoriteOffDrawable = ContextCompat.getDrawable(AppContext.getContext(), R.drawable.ip);
        recordTypeDrawable = ContextCompat.getDrawable(AppContext.getContext(), R.drawable.ki);
        otherTypeDrawable = ContextCompat.getDrawable(AppContext.getContext(), R.drawable.ml);
        cloudOnDrawable = ContextCompat.getDrawable(AppContext.getContext(), R.drawable.hv);
        cloudOffDrawable = ContextCompat.getDrawable(AppContext.getContext(), R.drawable.qf);
        uploadingDrawable = ContextCompat.getDrawable(AppContext.getContext(), R.drawable.qg);


        // The same client serves both uploadToDrive and deleteFromCloud.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Drive.API)
                .addScope(Drive.SCOPE_FILE)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();


        MyApp.trackEvent("Recording_Detail_Show", null, null);

        // findViews must come before refreshViews and setListeners, because both dereference the
        // view fields it fills.
        findViews();
        refreshViews();
        setListeners();
        loadBannerAd();
        playRecord();
    }

    private void setListeners() {
        // Passes the sessionId and the current note text to NotesActivity. onResume then reloads
        // the note from the database when this screen returns.
        notesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppContext.getContext(), NotesActivity.class);
                intent.putExtra("to_notes_ssionid",sessionId);
                intent.putExtra("to_notes_notestext",notesText.getText());
                startActivity(intent);
            }
        });

        notesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppContext.getContext(), NotesActivity.class);
                intent.putExtra("to_notes_ssionid",sessionId);
                intent.putExtra("to_notes_notestext",notesText.getText());
                startActivity(intent);
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausing keeps the prepared source, so the next tap resumes from the same
                // position with start(). playRecord is only reached from this listener if
                // mediaPlayer is null.
                try {
                    if (mediaPlayer.isPlaying()) {
                        if (mediaPlayer != null) {
                            AppLog.logDebug("fuck1");
                            mediaPlayer.pause();
                            playButton.setImageDrawable(playDrawable);
                        }
                    } else {
                        if (mediaPlayer != null) {
                            // The file is checked again before resuming because it may have been
                            // removed from storage since it was prepared. findAudioFile may also
                            // rename a .cr file back to .amr here.
                            File file = findAudioFile();
                            if (file != null && file.exists()) {
                                mediaPlayer.start();
                                // Resuming restarts the 100 ms progress loop; pausing does not
                                // stop it, so it keeps re-reading an unchanging position.
                                startProgressUpdates();
                                playButton.setImageDrawable(pauseDrawable);
                            }
                            else{
                                showPlayFailed();
                            }
                        } else {
                            AppLog.logDebug("fuck3");
                            playRecord();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        callLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showCallDialog();
            }
        });

        deleteLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDeleteDialog();
            }
        });

        favoriteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MyApp.trackEvent("Recording_Detail_Favorite_Click", null, null);
                // Toggles between 0 and 1 and writes the new value to the database, the local bean
                // and the field, so they all agree.
                if (featured == 0) {
                    favoriteButton.setImageDrawable(favoriteOnDrawable);
                    // 更新数据库和列表
                    RecordDatabaseManager.getInstance(AppContext.getContext()).setFeatured(sessionId, 1);
                    featured = 1;
                    recordBeans.get(position).isFeatured = 1;
                } else {
                    favoriteButton.setImageDrawable(favoriteOffDrawable);
                    RecordDatabaseManager.getInstance(AppContext.getContext()).setFeatured(sessionId, 0);
                    featured = 0;
                    recordBeans.get(position).isFeatured = 0;
                }
                // Other screens listening on the EventBus reload their lists after this event.
                EventBus.getDefault().post(new DataChangedEvent());
            }
        });

        cloudButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The connectivity check happens before anything else: offline shows a toast, an
                // already saved record just says so, and otherwise the upload dialog asks for
                // confirmation.
                ConnectivityManager cManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo info = cManager.getActiveNetworkInfo();
                if ((info != null) && (info.isConnected())) {
                    if (cloudType == 1) {
                        showCustomToast("Saved");
                    }
                    else{
                        showUploadDialog();
                    }
                } else {
                    showCustomToast("No network save failure");
                }
            }
        });

        cleanText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApp.trackEvent("Recording_Detail_Clean_Click", null, null);
                // Marks the clean offer as used in AdManager and hides its panel. The same pattern
                // is used for charge below.
                AdManager.getInstance().setCleanClicked(true);
                cleanLayout.setVisibility(View.GONE);
                showToast(getResources().getString(R.string.fj));
            }
        });

        chargeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApp.trackEvent("Recording_Detail_Charge_Click", null, null);
                AdManager.getInstance().setChargeClicked(true);
                chargeLayout.setVisibility(View.GONE);
                showToast(getResources().getString(R.string.fi));
            }
        });

        // One listener serves both arrows; comparing v with prevButton decides the direction.
        View.OnClickListener moveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previous and next stop the current record and show and play its neighbour.
                position += v == prevButton ? -1 : 1;
                // The updater is removed and the player reset before the next record, so the old
                // record's progress loop does not keep writing to the labels.
                handler.removeCallbacks(progressUpdater);
                mediaPlayer.reset();
                playButton.setImageDrawable(playDrawable);
                // Must run before applyRecord, because hideRecordFile builds the path from
                // sessionId and would otherwise hide the new record instead of the one being left.
                hideRecordFile();
                applyRecord(recordBeans.get(position));
                refreshViews();
                // Notes are read from the database by sessionId, so they follow the new record.
                refreshNotes();
                playRecord();
            }
        };
        prevButton.setOnClickListener(moveListener);
        nextButton.setOnClickListener(moveListener);

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either the stored pro preference or ProChecker unlocks sharing; otherwise
                // ProActivity is opened instead.
                boolean proType = PrefsHelper.getBoolean("is_pro_type", false);
                boolean pro = ProChecker.isPro();
                if (proType || pro) {
                    shareRecord();
                }
                else{
                    Intent intent = new Intent(getBaseContext(), ProActivity.class);
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Copies only the per-record values into fields; views are not touched until refreshViews
     * runs.
     */
    private void applyRecord(RecordBean bean) {
        AppLog.logDebug("ywc","position:"+position);
        sessionId = bean.sessionId;
        AppLog.logDebug("ywc","mSessionId:"+sessionId);
        recordInterval = bean.recordInterval;
        recordTime = bean.recordTime;
        phoneNumber = bean.phoneNumber;
        contactName = bean.contactName;
        featured = bean.isFeatured;
        recordType = bean.recordType;
        cloudType = bean.cloudType;
    }

    /**
     * Looks up every view once; the rest of the class uses these fields without null checks.
     */
    private void findViews() {
        nameText = (TextView) findViewById(R.id.dc);
        intervalText = (TextView) findViewById(R.id.df);
        dateText = (TextView) findViewById(R.id.dd);

        seekBar = (SeekBar) findViewById(R.id.dk);
        typeIcon = (ImageView) findViewById(R.id.db);
        currentTimeText = (TextView) findViewById(R.id.di);
        totalTimeText = (TextView) findViewById(R.id.dj);
        playButton = (ImageButton) findViewById(com.facebook.ads.R.id.play);

        callLayout = (RelativeLayout) findViewById(R.id.dr);
        deleteLayout = (RelativeLayout) findViewById(R.id.dz);

        favoriteButton = (ImageView) findViewById(R.id.du);
        cloudButton = (ImageView) findViewById(R.id.de);
        notesText = (TextView) findViewById(R.id.dp);
        headerImage = (ImageView) findViewById(R.id.header_image);

        prevButton = (ImageView) findViewById(R.id.dl);
        nextButton = (ImageView) findViewById(R.id.dn);

        adContainer = (RelativeLayout) findViewById(R.id.e1);

        chargeLayout = (LinearLayout) findViewById(R.id.e2);
        cleanLayout = (LinearLayout) findViewById(R.id.e5);
        chargeText = (TextView) findViewById(R.id.e4);
        cleanText = (TextView) findViewById(R.id.e7);
        scrollView = (ScrollView) findViewById(R.id.a1);
        // adContainer starts hidden; loadBannerAd hands it to CacheManager as the banner
        // container.
        scrollView.setFocusable(false);
        adContainer.setVisibility(View.GONE);

        shareLayout = (RelativeLayout) findViewById(R.id.dv);
        notesLayout = (RelativeLayout) findViewById(R.id.dx);
        bottomAdLayout = (RelativeLayout) findViewById(R.id.e8);
    }

    /**
     * Resets the player, opens the located file and prepares it synchronously; playback itself is
     * started in onPrepared. If the file is missing or any of the caught exceptions occurs,
     * control falls through to the failure toast.
     */
    public void playRecord() {
        File file;
        AppLog.logDebug("playRecord");
        try {
            file = findAudioFile();
            if (file != null && file.exists()) {
                // reset() is needed because setDataSource is only allowed on a player in the idle
                // state, and the player may still hold the previous record.
                mediaPlayer.reset();
                FileInputStream fileInputStream = new FileInputStream(file);
                mediaPlayer.setDataSource(fileInputStream.getFD());
                mediaPlayer.prepare();
                // MediaPlayer's documentation allows the caller to close the descriptor as soon as
                // setDataSource returns.
                fileInputStream.close();
                return;
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            AppLog.logInfo(e);
        } catch (SecurityException e) {
            e.printStackTrace();
            AppLog.logInfo(e);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            AppLog.logInfo(e);
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.logInfo(e);
        }
        // Reached only when no file was found or an exception was caught, since the success path
        // returns early.
        AppLog.logDebug("do not play");
        showPlayFailed();
    }

    /**
     * Created as an activity field on the main thread, so messages sent from TaskRunner threads
     * and Drive callbacks are handled on the UI thread. The codes are: 0 upload failed, 1 upload
     * succeeded, 2 delete finished, 3 delete from Drive failed.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Code 0 restores the cloud button to enabled and unsaved, undoing the uploading state
            // that showUploadDialog set.
            if (msg.what == 0) {
                // 上传失败
                if (cloudButton != null
                        && cloudOffDrawable != null) {
                    cloudButton.setEnabled(true);
                    cloudType = 0;
                    cloudButton.setImageDrawable(cloudOffDrawable);
                }
                // 更新数据库和列表
                EventBus.getDefault().post(new DataChangedEvent());
            }
            else if(msg.what == 1){
                // 上传成功
                if (cloudButton != null
                        && cloudOnDrawable != null) {
                    cloudButton.setEnabled(true);
                    cloudType = 1;
                    cloudButton.setImageDrawable(cloudOnDrawable);
                }
                // 更新数据库和列表
                EventBus.getDefault().post(new DataChangedEvent());
            }
            else if(msg.what == 2){
                EventBus.getDefault().post(new DataChangedEvent());
                // Code 2 closes the screen after a delete, because the shown record no longer
                // exists.
                finish();
            }
            else if(msg.what == 3){
                // Code 3 is also sent when the device was offline or not logged in. In that case
                // the local file and database row have already been removed, so the screen still
                // closes.
                showCustomToast("Delete failure from Google Drive");
                EventBus.getDefault().post(new DataChangedEvent());
                finish();
            }

        }
    };

    /**
     * Reads duration and position from the player, writes both labels and sets the seek bar from
     * their ratio via MediaUtils.calcPercent. It then posts itself again, so it repeats every 100
     * ms until removeCallbacks is called.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            final long totalDuration = mediaPlayer.getDuration();
            final long currentDuration = mediaPlayer.getCurrentPosition();
            // Display total mediaPlayer length
            totalTimeText.setText(MediaUtils.formatDuration(totalDuration));
            // Display time elapsed
            currentTimeText.setText(MediaUtils.formatDuration(currentDuration));
            AppLog.logDebug("wyc", "mTotalRecordDuration:" + totalTimeText);
            AppLog.logDebug("wyc", "mCurrentRecordDuration:" + currentTimeText);
            // Calculate progress and set it to the seek bar
            final int progress = MediaUtils.calcPercent(currentDuration, totalDuration);

            AppLog.logDebug("wyc", "progress:"+ progress);
            seekBar.setProgress(progress);
            // This self-repost is what keeps the loop alive; each removeCallbacks site stops it.
            handler.postDelayed(this, 100);
        }

    };

    /**
     * Callers remove any pending updater first where a second chain could form, as in
     * onStopTrackingTouch.
     */
    public void startProgressUpdates() {
        handler.postDelayed(progressUpdater, 100);
    }

    /**
     * The dialog is sized to 300 by 180 dp, converted to pixels. The call is placed only after the
     * user confirms.
     */
    private void showCallDialog() {
        if (!isFinishing()) {
            ConfirmDialog callDialog = new ConfirmDialog(this);
            callDialog.getWindow().setLayout(
                    MediaUtils.dpToPx(AppContext.getContext(), 300), MediaUtils.dpToPx(AppContext.getContext(), 180));
            callDialog.show();
            callDialog
                    .setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {

                        @Override
                        public void onConfirm() {
                            MyApp.trackEvent("Recording_Detail_Call_Back_Click", null, null);
                            callNumber();
                        }
                    });

        }
    }

    /**
     * 打电话
     */
    private void callNumber() {
        // ACTION_CALL dials the stored number directly rather than opening the dialer, and needs
        // the CALL_PHONE permission. The screen then finishes.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri
                .parse("tel:" + phoneNumber));
        startActivity(intent);
        finish();
    }

    /**
     * The checkbox is labelled "Only from the device". Checked means local delete only; unchecked
     * means Drive as well as the device.
     */
    private void showDeleteDialog() {
        if (!isFinishing()) {
            final CheckBoxDialog confirmDialog = new CheckBoxDialog(this);
            confirmDialog.setContainerVisible(true);
            confirmDialog.setMessage("Delete selected recordings from Google Drive and from the device");
            confirmDialog.setDetailText("Only from the device");
            confirmDialog.setConfirmListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The checked state inverts into the alsoFromDrive flag: checked gives false
                    // and unchecked gives true.
                    if(confirmDialog.isChecked()){
                        deleteRecord(false);
                    }
                    else{
                        deleteRecord(true);
                    }
                    MyApp.trackEvent("Recording_Detail_Delete_Click", null, null);
                    confirmDialog.dismiss();
                }
            });

            confirmDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            confirmDialog.show();
        }
    }

    /**
     * 删除录音
     * 删除Goodle Drive 上的录音需要登录网络
     */
    private void deleteRecord(final boolean alsoFromDrive) {
        // Runs on a TaskRunner thread, so every outcome is reported through handler instead of
        // touching views here. The local-only path always ends with message 2.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                if(alsoFromDrive){
                    deleteFromCloud();
                }
                else{
                    deleteLocalFile(sessionId);
                    RecordDatabaseManager.getInstance(AppContext.getContext()).deleteRecordBySession(sessionId);
                    handler.sendEmptyMessage(2);
                }

            }
        });
    }

    /**
     * Fetches the stored cloud record list as JSON, appends this record read fresh from the
     * database and posts the whole list back. Any exception, including a null CloudBean from an
     * empty response, is caught and printed, so no message is sent on failure.
     */
    private void syncToCloud() {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The CloudName key comes from the existing_file_id preference; it is empty if
                    // that was never set.
                    String cloudName = PrefsHelper.getString("existing_file_id", "");
                    String json = HttpClient.getInstance().get("https://cloud.example/api/data_get?CloudName="+cloudName);
                    if(gson!=null){

                        List<RecordBean> list = new ArrayList<>();
                        // Parses the response into a CloudBean; its recordBeanList is copied into
                        // a new list before the local record is appended.
                        CloudBean cloudBean = gson.fromJson(json,CloudBean.class);
                        AppLog.logDebug("signcloud2","cloudBean:"+cloudBean.toString());
                        List<RecordBean> cloudRecords = cloudBean.recordBeanList;

                        RecordBean recordBean = RecordDatabaseManager.getInstance(AppContext.getContext()).getRecordBySession(sessionId);
                        if(recordBean != null){
                            // If cloudRecords is null, addAll throws and the exception is caught
                            // below, so nothing is posted.
                            list.addAll(cloudRecords);

                            list.add(recordBean);
                            if(list!=null){
                                CloudBean reportBean = new CloudBean();
                                reportBean.CloudName = PrefsHelper.getString("existing_file_id","");
                                reportBean.recordBeanList = list;
                                String reportJson = gson.toJson(reportBean);
                                if (!TextUtils.isEmpty(reportJson)) {
                                    HttpClient.getInstance().post("https://cloud.example/api/data_report", reportJson);
                                }
                            }
                            // Message 1 is sent after the post call returns, whatever the server
                            // answered.
                            handler.sendEmptyMessage(1);
                            AppLog.logDebug("signcloud2","post:"+json);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Draws all per-record state and decides the promotional panels and the ad counter. It runs on
     * create and on each prev/next step, so both the panels and the counter change with
     * navigation.
     */
    private void refreshViews() {
        adVisible = false;
        // 隐藏cleanLayout和chargeLayout
        chargeLayout.setVisibility(View.GONE);
        cleanLayout.setVisibility(View.GONE);
        bottomAdLayout.setVisibility(View.GONE);
        // Only the stored pro preference is checked here, unlike sharing, which also asks
        // ProChecker.
        boolean isPro = PrefsHelper.getBoolean("is_pro_type", false);
        if (!isPro) {
            // The stored flag alternates charge and clean. With the flag true: if charge is
            // available and clean is not, charge is shown; if both are available, neither is
            // shown; if charge is unavailable, clean is shown and the flag turns false. The else
            // branch mirrors this with the roles swapped.
            if (PrefsHelper.getBoolean("is_show_charge", false)) {
                if (AdManager.getInstance().isChargeAvailable()) {
                    if (!AdManager.getInstance().isCleanAvailable()) {
                        MyApp.trackEvent("Recording_Detail_Charge_show", null, null);
                        chargeLayout.setVisibility(View.VISIBLE);
                        cleanLayout.setVisibility(View.GONE);
                        PrefsHelper.putBoolean("is_show_charge", true);
                    }
                } else {
                    MyApp.trackEvent("Recording_Detail_Clean_show", null, null);
                    chargeLayout.setVisibility(View.GONE);
                    cleanLayout.setVisibility(View.VISIBLE);
                    PrefsHelper.putBoolean("is_show_charge", false);
                }
            } else {
                if (AdManager.getInstance().isCleanAvailable()) {
                    if (!AdManager.getInstance().isChargeAvailable()) {
                        MyApp.trackEvent("Recording_Detail_Clean_show", null, null);
                        chargeLayout.setVisibility(View.GONE);
                        cleanLayout.setVisibility(View.VISIBLE);
                        PrefsHelper.putBoolean("is_show_charge", false);
                    }
                } else {
                    MyApp.trackEvent("Recording_Detail_Charge_show", null, null);
                    chargeLayout.setVisibility(View.VISIBLE);
                    cleanLayout.setVisibility(View.GONE);
                    PrefsHelper.putBoolean("is_show_charge", true);
                }
            }
        }
        // Any cloudType other than 1, including the uploading value 3, shows the unsaved icon.
        if(cloudType == 1){
            cloudButton.setImageDrawable(cloudOnDrawable);
        }
        else{
            cloudButton.setImageDrawable(cloudOffDrawable);
        }
        if (featured == 0) {
            favoriteButton.setImageDrawable(favoriteOffDrawable);
        } else {
            favoriteButton.setImageDrawable(favoriteOnDrawable);
        }
        // Falls back to the raw phone number when there is no contact name.
        if (!TextUtils.isEmpty(contactName)) {
            nameText.setText(contactName);
        } else {
            nameText.setText(phoneNumber);
        }
        AppLog.logDebug("csc","drivesTimes:"+recordTime);
        // Formatted as year/month/day hours:minutes with an English locale, in the device time
        // zone.
        dateText.setText(dateFormat.format(new Date(recordTime)));

        seekBar.getProgressDrawable().setColorFilter(
                Color.parseColor("#50339dff"), PorterDuff.Mode.SRC_IN);
        seekBar.getThumb().setColorFilter(
                Color.parseColor("#349dff"), PorterDuff.Mode.SRC_IN);

        // Setting the listener again on each refresh is harmless, since it replaces the previous
        // one.
        seekBar.setOnSeekBarChangeListener(this);

        if (recordType == 1) {
            typeIcon.setImageDrawable(recordTypeDrawable);
        } else {
            typeIcon.setImageDrawable(otherTypeDrawable);
        }

        AppLog.logDebug("drivesTimes","Utils.milliSecondsToTimer(mRecordInterval):"+MediaUtils.formatDuration(recordInterval));
        totalTimeText.setText(MediaUtils
                .formatDuration(recordInterval));
        intervalText.setText(MediaUtils
                .formatDuration(recordInterval));
        // Example: with three records, position 0 disables prev and position 2 disables next,
        // while position 1 enables both.
        if (position <= 0) {
            prevButton.setEnabled(false);
            prevButton.setBackground(getResources().getDrawable(R.drawable.kp));
        } else {
            prevButton.setEnabled(true);
            prevButton.setBackground(getResources().getDrawable(R.drawable.ko));
        }

        // A one-record list disables both arrows, because 0 is both the first and the last index.
        if (position >= (recordBeans.size() - 1)) {
            nextButton.setEnabled(false);
            nextButton.setBackground(getResources().getDrawable(R.drawable.m7));
        } else {
            nextButton.setEnabled(true);
            nextButton.setBackground(getResources().getDrawable(R.drawable.m6));
        }
        // Example: a stored count of 6 becomes 7 with no ad; the next refresh reads 7, loads the
        // native ad and stops incrementing. The count only drops back to 0 when the ad is shown on
        // leaving.
        if (!isPro) {
            int openCount = PrefsHelper.getInt("open_audio_play_size", 0);
            AppLog.logDebug("ywcAds", "anInt:"+openCount);
            // The threshold is compared with >=, so a count at or above 7 keeps loading ads on
            // every refresh.
            if(openCount >= 7){
                loadNativeAd();
                adReady = true;
            }
            else{
                openCount++;
                PrefsHelper.putInt("open_audio_play_size",openCount);
                adReady = false;
            }

        }
    }

    /**
     * Loads the full-screen native ad without auto-showing it. The result is kept in nativeAd for
     * the back actions to show.
     */
    void loadNativeAd() {

        AppLog.logDebug("load ad");
        CacheManager.getInstance(this).loadAd(this,
                buildAdRequest(), new AdListener() {
                    @Override
                    public void onLoaded(Object adObject) {
                        AdData adData = (AdData) adObject;
                        handleLoaded(adData);
                    }

                    @Override
                    public void onClicked(Object adObject) {
                        AdData adData = (AdData) adObject;
                        handleClicked(adData);
                    }

                    @Override
                    public void onFailed(Object adObject, int errorCode, String msg, Object liveAd) {
                        AdData adData = (AdData) adObject;
                        handleFailed(adData, errorCode, msg, liveAd);
                    }

                    public void handleLoaded(AdData adData) {
                        AppLog.logDebug("init onLoaded");
                        // Stored for every loaded result; only NativeAdData results also get the
                        // close handler below.
                        nativeAd = CacheManager.toNativeAd(adData);
                        if (adData instanceof NativeAdData) {
                            if (bottomAdLayout != null) {
                                try {
                                    // Any exception from finding or casting the close image is
                                    // swallowed, so an ad layout without that view simply has no
                                    // close action.
                                    ImageView closeImage = (ImageView) bottomAdLayout.findViewById(R.id.ns);
                                    closeImage.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    });
                                }
                                catch (Exception e){

                                }
                            }
                        }
                    }

                    public void handleClicked(AdData adData) {
                        AppLog.logDebug("init onClicked");
                    }

                    public void handleFailed(AdData adData, int errorCode, String msg, Object liveAd) {
                        super.onFailed(adData, errorCode, msg, liveAd);
                    }
                });
    }

    /**
     * Describes the same ad slot as the later showAd calls, but with auto-load, close button and
     * icon turned off.
     */
    CacheManager.AdRequest buildAdRequest(){
        return new CacheManager.AdRequest.Builder(this, "record_detail_full")
                .setAutoLoad(false)
                .setShowCloseButton(false)
                .setShowIcon(false)
                .setViewConfig(new AdViewConfig(this)
                        .setLayout(R.layout.cw)
                        .setTitleId(R.id.tj)
                        .setBodyId(R.id.qb)
                        .setCallToActionId(R.id.tk)
                        .setIconId(R.id.tl)
                        .setMediaId(R.id.ti)
                        .setSocialContextId(R.id.tq)).build();
    }

    /**
     * Users who are not pro get a banner sized to the screen width minus 16 and a height of 250,
     * placed into adContainer. The callbacks only log or forward failures.
     */
    private void loadBannerAd(){
        boolean isPro = PrefsHelper.getBoolean("is_pro_type", false);
        if (!isPro) {
            AppLog.logDebug("ywc", "initAds");
            CacheManager.getInstance(this)
                    .loadAd(
                            this,
                            new CacheManager.AdRequest.Builder(this, "record_detail")
                                    .setContainer(adContainer)
                                    .setClickable(true)
                                    .setSize(DensityUtil.getScreenWidth() - 16, 250)
                                    .setViewConfig(
                                            new AdViewConfig(this)
                                                    .setLayout(R.layout.cw)
                                                    .setTitleId(R.id.tj)
                                                    .setBodyId(R.id.qb)
                                                    .setCallToActionId(R.id.tk)
                                                    .setIconId(R.id.tl)
                                                    .setMediaId(R.id.ti)
                                                    .setAdChoicesId(R.id.th)
                                                    .setPriceId(R.id.o5)
                                                    .setSocialContextId(R.id.o6)
                                                    .setExtraId(R.id.o7))
                                    .build(), new AdListener() {
                        @Override
                        public void onLoaded(Object adObject) {
                            AdData adData = (AdData) adObject;
                            handleLoaded(adData);
                        }

                        @Override
                        public void onClicked(Object adObject) {
                            AdData adData = (AdData) adObject;
                            handleClicked(adData);
                        }

                        @Override
                        public void onFailed(Object adObject, int errorCode, String msg, Object liveAd) {
                            AdData adData = (AdData) adObject;
                            handleFailed(adData, errorCode, msg, liveAd);
                        }
                        public void handleLoaded(AdData adData) {
                            AppLog.logDebug("init onLoaded");
                        }

                        public void handleClicked(AdData adData) {

                            AppLog.logDebug("init onClicked");
                        }

                        public void handleFailed(AdData adData, int errorCode, String msg, Object liveAd) {
                            super.onFailed(adData, errorCode, msg, liveAd);
                        }
                    });
        }
    }

    /**
     * Asks before uploading. Without a stored login it opens the account screen instead of
     * uploading.
     */
    private void showUploadDialog() {
        final CheckBoxDialog confirmDialog = new CheckBoxDialog(this);
        confirmDialog.setContainerVisible(false);
        confirmDialog.setMessage("Save to Google Drive now?");
        confirmDialog.setConfirmListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The login state is read from preferences; the GoogleApiClient is not asked.
                if (!PrefsHelper.getBoolean("is_login", false)) {
                    openCloudAccount();
                } else {
                    // 上传到GoogleDrive
                    if (googleApiClient != null) {
                        // Marks the upload as running and disables the button, so it cannot be
                        // tapped again until message 0 or 1 re-enables it.
                        cloudType = 3;
                        cloudButton.setEnabled(false);
                        cloudButton.setImageDrawable(uploadingDrawable);
                        TaskRunner.execute(new Runnable() {
                            @Override
                            public void run() {
                                uploadToDrive();
                            }
                        });
                    }
                }
                confirmDialog.dismiss();
            }
        });
        confirmDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,MediaUtils.dpToPx(this, 230));
        confirmDialog.show();
    }

    private void openCloudAccount() {
        Intent intent = new Intent(this, CloudAccoutActivity.class);
        startActivity(intent);
    }

    /**
     * Runs on a TaskRunner thread. A missing sessionId or audio file sends message 0. Otherwise it
     * connects the client and queries Drive for files with the same title, then uploads or reports
     * success from the query callback.
     */
    private void uploadToDrive() {
        try {
            if (sessionId == null) {
                handler.sendEmptyMessage(0);
            }
            else{
                // findAudioFile may rename a hidden .cr back to .amr, so the upload title is the
                // .amr name in that case.
                recordFile = findAudioFile();
                // 如果文件不存在
                if (recordFile == null || !recordFile.exists()) {
                    handler.sendEmptyMessage(0);
                }
                else{
                    AppLog.logDebug("ywc", "Googlefile");
                    // Check file exist or not
                    if (recordFile == null) {
                        // When file not exist
                        handler.sendEmptyMessage(0);
                    } else {
                        AppLog.logDebug("ywc", "RecordDatabaseManager");
                        // initialize Drive API
                        googleApiClient.connect();
                        // Example: for a sessionId of abc with an mp3 present, the query matches
                        // Drive files titled abc.mp3.
                        Query query = new Query.Builder()
                                .addFilter(Filters.and(Filters.eq(SearchableField.TITLE,recordFile.getName()))).build();
                        Drive.DriveApi.query(googleApiClient, query).
                                setResultCallback(new ResultCallback() {
                                    @Override
                                    public void onResult(Result result) {
                                        onMetadataResult((DriveApi.MetadataBufferResult) result);
                                    }

                                    public void onMetadataResult(DriveApi.MetadataBufferResult result) {
                                        // A failed query sends message 0, which restores the
                                        // unsaved icon.
                                        if (!result.getStatus().isSuccess()) {
                                            // 拿不到Metadata
                                            handler.sendEmptyMessage(0);
                                        }
                                        else{
                                            if (recordFile != null&&googleApiClient!=null) {
                                                // No match on Drive means nothing was uploaded yet,
                                                // so a new contents resource is requested and
                                                // DriveUploadCallback fills it.
                                                if(result.getMetadataBuffer().getCount() == 0){
                                                    // Create new contents resource
                                                    Drive.DriveApi.newDriveContents(googleApiClient)
                                                            .setResultCallback(new DriveUploadCallback(recordFile));
                                                }
                                                // Runs once per match. Each match is compared by
                                                // its title with the local name, and each equal
                                                // name reports success.
                                                // Several matches can therefore send several
                                                // messages.
                                                for(int i = 0;i<result.getMetadataBuffer().getCount();i++){
                                                    String name = result.getMetadataBuffer().get(i).getTitle();
                                                    AppLog.logDebug("ywc","isTrashed"+result.getMetadataBuffer().get(i).isTrashed());
                                                    AppLog.logDebug("ywc","isTrashable"+result.getMetadataBuffer().get(i).isTrashable());
                                                    if(!recordFile.getName().equals(name)){
                                                        AppLog.logDebug("ywc","name:"+recordFile.getName());
                                                        // Create new contents resource
                                                        Drive.DriveApi.newDriveContents(googleApiClient)
                                                                .setResultCallback(new DriveUploadCallback(recordFile));
                                                    }
                                                    else{
                                                        handler.sendEmptyMessage(1);
                                                    }
                                                    AppLog.logDebug("ywc","name:"+name);
                                                }
                                                AppLog.logDebug("ywc","isSuccess:"+result.getStatus().isSuccess());
                                                AppLog.logDebug("ywc","metadataBufferResult:"+result.getMetadataBuffer().getCount());
                                            } else {
                                                // When file not exit
                                                handler.sendEmptyMessage(0);
                                            }
                                        }
                                    }
                                });
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives an empty Drive contents resource and copies localFile into it. It then creates the
     * Drive file in the root folder, marks the record as saved in the database and runs
     * syncToCloud.
     */
    class DriveUploadCallback implements ResultCallback {
        private File localFile;

        @Override
        public void onResult(Result result) {
            onContentsResult((DriveApi.DriveContentsResult) result);
        }

        private DriveUploadCallback(File localFile){
            this.localFile = localFile;
        }

        public void onContentsResult(DriveApi.DriveContentsResult result) {
            // If the operation was not successful, we cannot do anything
            // and must
            // fail.
            AppLog.logDebug("ywc","isSuccess:"+result.getStatus().isSuccess());
            // A failed contents request reports message 0 and stops before any file is read.
            if (!result.getStatus().isSuccess()) {
                handler.sendEmptyMessage(0);

                return;
            }
            // Otherwise, we can write our data to the cloud.
            DriveContents driveContents = result.getDriveContents();

            if (googleApiClient == null) {
                // When api client is null

                handler.sendEmptyMessage(0);
            } else {
                // Write data to drive contents output stream
                OutputStream outputStream = driveContents.getOutputStream();
                AppLog.logDebug("ywc", "outputStream");

                BufferedOutputStream writer = new BufferedOutputStream(outputStream);
                AppLog.logDebug("ywc", "writer");
                try {

                    // read the file contents
                    BufferedInputStream fin = new BufferedInputStream(new FileInputStream(localFile));
                    AppLog.logDebug("ywc", "fin");
                    // the write to the drive
                    if(fin != null ){
                        // create buffer
                        byte[] buffer = new byte[8192];
                        // The local file is copied in chunks of up to 8192 bytes until read
                        // returns -1.
                        AppLog.logDebug("ywc", "buffer");
                        int bytesRead = 0;
                        // do reading , writing and until end of file
                        while ((bytesRead = fin.read(buffer)) != -1) {
                            // write buffer data to file
                            writer.write(buffer, 0, bytesRead);
                            AppLog.logDebug("ywc", "offset:" + bytesRead);
                        }
                        // close file input stream
                        fin.close();
                    }
                    // Closing the buffered writer flushes the last chunk into the Drive contents
                    // before createFile commits them.
                    writer.close();
                } catch (IOException e1) {
                    // A read or write error sends message 0, but the createFile call below still
                    // runs.
                    handler.sendEmptyMessage(0);
                    AppLog.logInfo(e1);
                }

                // The Drive title is the local file name, which is what the title query in
                // uploadToDrive and the prefix match in deleteFromCloud look for.
                AppLog.logDebug("ywc", "name:"+this.localFile.getName());
                // create the meta data for the drive
                MetadataChangeSet metadata = new MetadataChangeSet.Builder()
                        .setTitle(this.localFile.getName())
                        .setStarred(true).build();
                // Creation finishes asynchronously; uploadCallback sends message 1 or 0 when it
                // does.
                Drive.DriveApi.getRootFolder(googleApiClient).createFile(googleApiClient, metadata, driveContents)
                        .setResultCallback(uploadCallback);

                // The database is marked as saved and syncToCloud is started right away, without
                // waiting for the createFile result.
                RecordDatabaseManager.getInstance(AppContext.getContext()).setCloudType(sessionId, 1);
                syncToCloud();
            }
        }
    }

    /**
     * Final step of an upload: turns the Drive file creation result into message 1 or 0, which the
     * handler uses to set the cloud icon.
     */
    private ResultCallback<DriveFolder.DriveFileResult> uploadCallback = new
            ResultCallback() {
                @Override
                public void onResult(Result result) {
                    onFileResult((DriveFolder.DriveFileResult) result);
                }

                public void onFileResult(DriveFolder.DriveFileResult result) {
                    // Check file upload successful or not
                    if (!result.getStatus().isSuccess()) {
                        // When file upload not successful
                        AppLog.logDebug("ywc", "上传失败");
                        handler.sendEmptyMessage(0);
                    } else {
                        // When upload successful
                        handler.sendEmptyMessage(1);
                        AppLog.logDebug("ywc", "getDriveId:" + result.getDriveFile().getDriveId());
                    }
                }
            };

    /**
     * Inflates a custom layout for a long toast.
     */
    private void showCustomToast(String str) {
        //定义Toast布局
        View view = View.inflate(this, R.layout.bf, null);
        TextView txtMessage = (TextView) view.findViewById(R.id.p8);
        txtMessage.setText(str);

        Toast myToast = new Toast(getApplicationContext());
        myToast.setDuration(Toast.LENGTH_LONG);
        myToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        myToast.setView(view);

        // This second setGravity replaces the earlier one, so the toast sits bottom centred, 100
        // pixels up.
        myToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
        myToast.show();
    }

    /**
     * Stops the progress loop, returns the labels, seek bar and player to the start, and then may
     * offer the rating dialog.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progressUpdater);
        currentTimeText.setText(MediaUtils.formatDuration(0));
        playButton.setImageDrawable(playDrawable);
        // Seeking to 0 lets the next tap on play start again from the beginning with start(),
        // without preparing again.
        mediaPlayer.seekTo(0);
        seekBar.setProgress(0);
        showRateDialog();
    }

    /**
     * Left empty: a failed connection here only means the following Drive query reports a failure
     * status.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * Starts playback as soon as the player is prepared. This is how both the first record and
     * each prev/next step start playing on their own.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setVolume(1.5f, 1.5f);
        mediaPlayer.start();
        seekBar.setProgress(0);
        // The seek bar runs from 0 to 100, and the updater and onStopTrackingTouch convert between
        // that scale and milliseconds.
        seekBar.setMax(100);
        startProgressUpdates();
        playButton.setImageDrawable(pauseDrawable);

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // remove message Handler from updating progress bar
        handler.removeCallbacks(progressUpdater);
    }

    /**
     * Converts the released seek bar value into a position in milliseconds through
     * MediaUtils.progressToPosition and seeks there.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Removed again before restarting, so that startProgressUpdates never leaves two
        // self-reposting chains running at once.
        handler.removeCallbacks(progressUpdater);
        File file;
        file = findAudioFile();
        // Without the file on storage the seek is skipped and the progress loop stays stopped.
        if(file != null && file.exists()) {
            int totalDuration = mediaPlayer.getDuration();
            int currentPosition = MediaUtils.progressToPosition(seekBar.getProgress(), totalDuration);

            // forward or backward to certain seconds
            mediaPlayer.seekTo(currentPosition);

            // update timer progress again
            startProgressUpdates();
        }

    }

    /**
     * Shown whenever the audio file for sessionId cannot be found or prepared.
     */
    private void showPlayFailed() {
        Toast.makeText(AppContext.getContext(), "Play record failed, cannot find the record on your phone", Toast
                .LENGTH_SHORT).show();
    }

    /**
     * The file is located through findAudioFile, which uses the sessionId field; the argument is
     * only checked for being empty and is logged.
     */
    private void deleteLocalFile(String session){
        if(!TextUtils.isEmpty(session)){
            try {
                AppLog.logDebug("ywc",recordDirectory  + session + ".amr");
                // Because findAudioFile renames a hidden .cr back to .amr first, a hidden
                // recording is deleted as well.
                File recordFile = findAudioFile();

                if (recordFile != null && recordFile.exists()) {
                    recordFile.delete();
                }
            } catch (Exception e) {
                AppLog.logDebug(e);
            }
        }
    }

    /**
     * Runs on the TaskRunner thread from deleteRecord. Offline or logged out, it deletes locally
     * and sends message 3. Otherwise it deletes the database row and the local file, then deletes
     * every Drive file whose name before the first dot equals sessionId.
     */
    private void deleteFromCloud(){
        final boolean isLogin = PrefsHelper.getBoolean("is_login", false);
        // isNetworkConnected shows its own toast when offline, so the user sees that toast as well
        // as the one for message 3.
        if (!isNetworkConnected() || !isLogin) {
            // 删除本地文件
            deleteLocalFile(sessionId);
            // Delete from the database
            RecordDatabaseManager.getInstance(AppContext.getContext()).deleteRecordBySession(
                    sessionId);
            handler.sendEmptyMessage(3);
        }
        else{
            // Delete from the database
            RecordDatabaseManager.getInstance(AppContext.getContext()).deleteRecordBySession(
                    sessionId);
            //删除本地文件
            deleteLocalFile(sessionId);
            if(googleApiClient!=null){
                //initialize Drive API
                googleApiClient.connect();
                // An unfiltered query returns the files this client can see under the file scope;
                // matching is done on the client side below.
                Query query = new Query.Builder()
                        .build();
                Drive.DriveApi.query(googleApiClient, query).
                        setResultCallback(new ResultCallback() {
                            @Override
                            public void onResult(Result result) {
                                onMetadataResult((DriveApi.MetadataBufferResult) result);
                            }

                            public void onMetadataResult(DriveApi.MetadataBufferResult result) {
                                if (result.getStatus().isSuccess()) {
                                    MetadataBuffer mdb = result.getMetadataBuffer();
                                    AppLog.logDebug("signcloud","metadataBuffer:"+mdb.getCount());
                                    if(result.getMetadataBuffer().getCount() != 0) {
                                        for (int i = 0; i < result.getMetadataBuffer().getCount(); i++) {
                                            // Example: a title of abc.amr splits into abc and amr,
                                            // and abc is compared with sessionId. A title with no
                                            // dot is compared whole.
                                            String[] titleParts = result.getMetadataBuffer().get(i).getTitle().split("\\.");
                                            if(titleParts[0].equals(sessionId)){
                                                DriveId driveId = result.getMetadataBuffer().get(i).getDriveId();
                                                String driveIdS = driveId.encodeToString();
                                                DriveFile driveFile = Drive.DriveApi.getFile(googleApiClient,DriveId.decodeFromString(driveIdS));
                                                driveFile.delete(googleApiClient);
                                            }
                                        }
                                    }
                                    // The screen is closed once the query succeeded, whatever
                                    // it returned; a failed query closes it with a toast.
                                    handler.sendEmptyMessage(2);
                                } else {
                                    handler.sendEmptyMessage(3);
                                }
                            }
                        });

            }


        }
    }

    /**
     * Returns whether an active network is connected. When there is none, it posts the "No network
     * save failure" toast to the UI thread, because callers may run on a worker thread.
     */
    private boolean isNetworkConnected(){
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if(networkInfo != null && networkInfo.isConnected()){
            return true;
        }
        else{
            runOnUiThread(() -> showCustomToast("No network save failure"));
            return false;
        }
    }

    /**
     * Reloading notes on every resume shows edits made in NotesActivity once the user returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshNotes();
    }

    /**
     * Reads the record fresh from the database by sessionId; the row must exist, since its notes
     * field is read without a null check. An empty note hides the notes view.
     */
    private void refreshNotes(){
        RecordBean recordBean = RecordDatabaseManager.getInstance(this).getRecordBySession(sessionId);
        String notes = recordBean.notes;
        if (TextUtils.isEmpty(notes)) {
            notesText.setText("");
            notesText.setVisibility(View.GONE);
        }
        else{
            notesText.setText(notes);
            notesText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pauses playback when the screen loses focus and shows the play icon, so a tap resumes from
     * the same place.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playButton.setImageDrawable(playDrawable);
        }
    }



    /**
     * Stops the progress loop before releasing the player, so the updater cannot call into a
     * released player. It then hides the current record's file.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            handler.removeCallbacks(progressUpdater);
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
            hideRecordFile();
            AppLog.logDebug("ywcAds", "isThreeOpen:"+adReady);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the user is not pro or enhance is off, the .amr file is renamed to .cr on leaving the
     * record. findAudioFile renames it back the next time it is needed.
     */
    private void hideRecordFile() {
        boolean isPro = PrefsHelper.getBoolean("is_pro_type", false);
        boolean isOpenEnhance = PrefsHelper.getBoolean("is_open_enhance", false);
        // Example: for a user who is not pro, or who has enhance off, recorder/abc.amr becomes
        // recorder/abc.cr. A pro user with enhance on keeps the .amr.
        if ((!isPro) || (!isOpenEnhance)) {
            File file = new File(recordDirectory  + sessionId + ".amr");
            if (file.exists()){
                file.renameTo(new File(recordDirectory + sessionId + ".cr"));
            }
        }
    }


    /**
     * Offers rating or feedback at most once per day, until the user chooses to rate. Choosing
     * rate sets show_rate_dialog_first to false, so the dialog is not shown again.
     */
    private void showRateDialog() {
        if ((!isFinishing())
                && PrefsHelper.getBoolean("show_rate_dialog_first", true)) {
            String today = DensityUtil.getToday();
            String lastShownDay = PrefsHelper.getString("show_play_dialog_time","");
            // Example: a stored day that is empty or differs from today's string shows the dialog;
            // an equal string skips it.
            if (TextUtils.isEmpty(lastShownDay) || !lastShownDay.equals(today)) {
                final DualButtonDialog dialog = new DualButtonDialog(this);
                dialog.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PrefsHelper.putBoolean("show_rate_dialog_first", false);
                        openMarket();
                        dialog.dismiss();
                    }
                });

                dialog.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFeedback();
                        dialog.dismiss();
                    }
                });
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Today is saved before the dialog is shown, so dismissing it without choosing
                // still counts for the day.
                PrefsHelper.putString("show_play_dialog_time", today);
                dialog.show();
            }

        }

    }

    /**
     * NEW_TASK is added to the feedback intent.
     */
    private void openFeedback() {
        Intent intent = new Intent(this, FeedBookActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Opens the app's store page through a market URI. Any exception, such as no activity handling
     * that scheme, is swallowed.
     */
    private void openMarket(){
        try{
            String packageName = getPackageName();
            Intent in = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id="+packageName));
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(in);
        }catch(Exception e){
        }
    }

    private void showToast(final String msg){
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * Shares the file as audio through the system chooser. findPlayableFile is used, so a hidden
     * .cr file is shared under its .cr name without being renamed. Nothing happens if no file
     * exists.
     */
    private void shareRecord() {
        File file;
        file = findPlayableFile();
        AppLog.logDebug("ywc","files:"+file);
        if (file != null && file.exists()) {
            Intent share = new Intent(Intent.ACTION_SEND);

            Uri uri = Uri.fromFile(file);
            share.putExtra(Intent.EXTRA_STREAM, uri);

            share.setType("audio/*");
            startActivity(Intent.createChooser(share, "Share"));
        }
    }

    /**
     * Tries extensions in the order mp3, amr, cr, 3gp, m4a and returns the first that exists, or
     * null. A .cr match is renamed to .amr and the .amr File is returned, which is what undoes
     * hideRecordFile.
     */
    private File findAudioFile(){
        File fileAmr = new File(recordDirectory + sessionId + ".amr");
        File fileCr = new File(recordDirectory + sessionId + ".cr");
        File fileMp3 = new File(recordDirectory + sessionId + ".mp3");
        File fileGp = new File(recordDirectory + sessionId + ".3gp");
        File fileM4a = new File(recordDirectory + sessionId + ".m4a");
        if(fileMp3.exists()){
            return fileMp3;
        }
        else if (fileAmr.exists()){
            return fileAmr;
        }
        else if(fileCr.exists()){
            // Example: with only abc.cr present, it becomes abc.amr and that path is returned. The
            // rename result is not checked.
            fileCr.renameTo(fileAmr);
            return fileAmr;
        }
        else if (fileGp.exists()){
            return fileGp;
        }
        else if (fileM4a.exists()){
            return fileM4a;
        }

        return null;
    }

    /**
     * Uses the same search order as findAudioFile but returns a .cr file as it is, without
     * renaming anything on storage.
     */
    private File findPlayableFile(){
        File fileAmr = new File(recordDirectory + sessionId + ".amr");
        File fileCr = new File(recordDirectory + sessionId + ".cr");
        File fileMp3 = new File(recordDirectory + sessionId + ".mp3");
        File fileGp = new File(recordDirectory + sessionId + ".3gp");
        File fileM4a = new File(recordDirectory + sessionId + ".m4a");
        if(fileMp3.exists()){
            return fileMp3;
        }
        else if(fileAmr.exists()){
            return fileAmr;
        }
        else if(fileCr.exists()){
            return fileCr;
        }
        else if(fileGp.exists()){
            return fileGp;
        }
        else if (fileM4a.exists()){
            return fileM4a;
        }

        return null;
    }
    /**
     * Handles the back key like the toolbar arrow: with a loaded ad it shows it, resets the open
     * counter and finishes, consuming the key. Otherwise normal back handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !adVisible) {
            if (adReady && nativeAd != null) {
                PrefsHelper.putInt("open_audio_play_size", 0);
                CacheManager.showAd(AppContext.getContext(),
                        nativeAd,
                        new CacheManager.AdRequest.Builder(this, "record_detail_full")
                                .setContainer(bottomAdLayout)
                                .setClickable(true)
                                .setViewConfig(new AdViewConfig(this)
                                        .setLayout(R.layout.c3)
                                        .setTitleId(R.id.tj)
                                        .setBodyId(R.id.qb)
                                        .setAdChoicesId(R.id.q_)
                                        .setCallToActionId(R.id.tk)
                                        .setIconId(R.id.tl)
                                        .setMediaId(R.id.ti)
                                        .setSocialContextId(R.id.tq)).build());
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
