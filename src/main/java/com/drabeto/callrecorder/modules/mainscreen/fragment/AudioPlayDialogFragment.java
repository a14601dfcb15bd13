/*
 * Plays one saved call recording in a bottom-anchored dialog and offers call-back, delete,
 * favorite and save-to-Google-Drive actions for it. The recording sits on disk as recordDir plus
 * sessionId with a ".cr" extension; playRecord renames it to ".amr" while the dialog is resumed,
 * and onPause renames it back. Playback runs on a MediaPlayer prepared in playRecord and started
 * in onPrepared, while progressUpdater polls it every 100 ms through the shared handler. Drive
 * work runs on TaskRunner worker threads, and its outcomes come back to the UI as handler messages
 * 0 to 3, each of which also posts a RecordEvent so other screens refresh.
 */
package com.drabeto.callrecorder.modules.mainscreen.fragment;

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
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.call.recorder.pro.R;
import com.drabeto.callrecorder.bean.CloudBean;
import com.drabeto.callrecorder.bean.RecordBean;
import com.drabeto.callrecorder.modules.settings.activity.CloudAccoutActivity;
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

import app.core.EventBus;
import app.core.HttpClient;
import app.core.AppContext;
import app.core.AppLog;
import app.core.CheckBoxDialog;
import app.core.ConfirmDialog;
import app.core.PrefsHelper;
import app.core.RecordDatabaseManager;
import app.core.RecordEvent;
import app.core.TaskRunner;
import app.core.MediaUtils;

/**
 * Listens to its own MediaPlayer, SeekBar and GoogleApiClient, so every callback in this class
 * acts on the one player and Drive client built in onCreate.
 */
public class AudioPlayDialogFragment extends DialogFragment implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,SeekBar.OnSeekBarChangeListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private Drawable disabledIcon;
    private ImageView typeIcon;
    private Drawable savedIcon;
    private Drawable unsavedIcon;
    /**
     * Call direction from the arguments; only 1 selects the incoming icon, and any other value
     * shows the outgoing one.
     */
    private int recordType;
    private SimpleDateFormat dateFormat;
    private Drawable incomingIcon;
    private Drawable outgoingIcon;
    private long recordTime;

    /**
     * Cloud state of the recording: 0 means not uploaded, 1 means uploaded, and 3 is set while an
     * upload is in flight so the save button is neither of the other two.
     */
    private int saveType;

    private View rootView;
    private TextView currentTimeView;
    private TextView durationView;

    private String sessionId;
    private String phoneNumber;
    /**
     * Kept in sync with the database flag by the favorite button; it flips between 0 and 1 on each
     * click.
     */
    private int favorite;
    private Drawable favoriteOnIcon;
    private Drawable favoriteOffIcon;
    private Drawable playIcon;
    private Drawable pauseIcon;
    /**
     * Built in onCreate but only connected lazily, inside searchDriveFile and deleteFromDrive,
     * right before a Drive query.
     */
    private GoogleApiClient driveClient;
    private ImageButton playButton;
    /**
     * Recording length from the arguments, shown as the duration until progressUpdater replaces it
     * with the player's own value.
     */
    private long interval;
    /**
     * Set by searchDriveFile on a worker thread and read later inside the Drive query callback, so
     * both see the file that was chosen for upload.
     */
    private File recordFile;
    /**
     * Every path in this class is this directory plus sessionId plus ".cr" or ".amr"; the static
     * initializer reads external storage once, when the class loads.
     */
    private static final String recordDir = Environment.getExternalStorageDirectory() + "/recorder/";
    private MediaPlayer mediaPlayer;
    private ImageView saveButton;
    private String contactName;
    private SeekBar progressBar;
    private ImageView favoriteButton;
    private Gson gson;
    private Drawable uploadingIcon;

    /**
     * Reads every argument and builds all the state that later callbacks share, so getArguments()
     * must be non-null and carry these keys before the fragment is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.jn);
        gson =new Gson();
        sessionId = getArguments().getString("sessionid");
        interval = getArguments().getLong("interval");
        recordTime = getArguments().getLong("recordTime");
        phoneNumber = getArguments().getString("phonenumber");
        contactName = getArguments().getString("contactname");
        favorite = getArguments().getInt("isFavorite");
        recordType = getArguments().getInt("type");
        saveType = getArguments().getInt("saveType");
        AppLog.logDebug("drivesTimes","mRecordInterval:"+interval);
        dateFormat =new SimpleDateFormat( "yyyy/MM/dd HH:mm",Locale.ENGLISH);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        playIcon = ContextCompat.getDrawable(AppContext.getContext(), R.drawable.mz);
        pauseIcon = ContextCompat.getDrawable(AppContext.getContext(), R.drawable.pd);
        favoriteOnIcon = ContextCompat.getDrawable(AppContext.getContext(), R.drawable.io);
        favoriteOffIcon = ContextCompat.getDrawable(AppContext.getContext(), R.drawable.ip);
        incomingIcon = ContextCompat.getDrawable(AppContext.getContext(), R.drawable.ki);
        outgoingIcon = ContextCompat.getDrawable(AppContext.getContext(), R.drawable.ml);
        savedIcon = ContextCompat.getDrawable(AppContext.getContext(), R.drawable.hv);
        unsavedIcon = ContextCompat.getDrawable(AppContext.getContext(), R.drawable.qf);
        disabledIcon = ContextCompat.getDrawable(AppContext.getContext(), R.drawable.mb);
        uploadingIcon = ContextCompat.getDrawable(AppContext.getContext(), R.drawable.qg);
        // The client asks only for the Drive file scope and registers this fragment for connection
        // callbacks.
        driveClient = new GoogleApiClient.Builder(getContext())
                .addApi(Drive.API).addScope(Drive.SCOPE_FILE).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
    }

    /**
     * Builds the dialog UI from the arguments and wires each button; the window is pinned to the
     * bottom center of the screen.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.by, container);
        WindowManager.LayoutParams wlp = getDialog().getWindow().getAttributes();
        wlp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setAttributes(wlp);

        TextView firstLine = (TextView) rootView.findViewById(R.id.dd);
        TextView secondLine = (TextView) rootView.findViewById(R.id.dc);

        // With a known contact the number goes on the first line and the name below it; without
        // one, a fixed string resource sits above the bare number.
        if(!TextUtils.isEmpty(contactName)){
            firstLine.setText(phoneNumber);
            secondLine.setText(contactName);
        }else{
            firstLine.setText(AppContext.getContext().getText(R.string.l3));
            secondLine.setText(phoneNumber);
        }

       TextView date = (TextView) rootView.findViewById(R.id.df);
        AppLog.logDebug("csc","drivesTimes:"+recordTime);
        date.setText(dateFormat.format(new Date(recordTime)));

        progressBar = (SeekBar) rootView.findViewById(R.id.dk);
        progressBar.getProgressDrawable().setColorFilter(Color.parseColor("#50339dff"), PorterDuff.Mode.SRC_IN);
        progressBar.getThumb().setColorFilter(Color.parseColor("#349dff"), PorterDuff.Mode.SRC_IN);
        progressBar.setOnSeekBarChangeListener(this);

        typeIcon = (ImageView) rootView.findViewById(R.id.db);
        if (recordType == 1) {
            typeIcon.setImageDrawable(incomingIcon);
        } else {
            typeIcon.setImageDrawable(outgoingIcon);
        }

        currentTimeView = (TextView) rootView.findViewById(R.id.di);
        durationView = (TextView) rootView.findViewById(R.id.dj);

        AppLog.logDebug("drivesTimes","Utils.milliSecondsToTimer(mRecordInterval):"+MediaUtils.formatDuration(interval));
        // Until playback starts, the duration label comes from the stored interval rather than
        // from the player.
        durationView.setText(MediaUtils.formatDuration(interval));

        playButton = (ImageButton) rootView.findViewById(com.facebook.ads.R.id.play);
        // Toggles between pausing and resuming the already prepared player; any exception thrown
        // here is caught and printed so a click never crashes the dialog.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Pausing leaves the progress updater scheduled, while the resume path posts
                    // it again.
                    if (mediaPlayer.isPlaying()) {
                        if (mediaPlayer != null) {
                            AppLog.logDebug("fuck1");
                            mediaPlayer.pause();
                            playButton.setImageDrawable(playIcon);
                        }
                    } else {
                        if (mediaPlayer != null) {
                            File file = new File(recordDir + getArguments().getString("sessionid") + ".amr");
                            // Resuming needs the ".amr" name, which exists only between
                            // playRecord's rename and the rename back in onPause, so outside that
                            // window the user gets the play-error toast.
                            if (!file.exists()) {
                                showPlayError();
                            }else{
                                // After onCompletion has sought to 0, this start replays the
                                // recording from the beginning.
                                mediaPlayer.start();
                                startProgressUpdate();
                                playButton.setImageDrawable(pauseIcon);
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

        RelativeLayout callButton = (RelativeLayout) rootView.findViewById(R.id.dr);
        RelativeLayout deleteButton = (RelativeLayout) rootView.findViewById(R.id.dz);
        Button closeButton = (Button) rootView.findViewById(R.id.q4);

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCallDialog();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        favoriteButton = (ImageView) rootView.findViewById(R.id.du);
        // Any nonzero favorite value shows the on icon, and the first click then stores 0.
        if(favorite == 0){
            favoriteButton.setImageDrawable(favoriteOffIcon);
        }else{
            favoriteButton.setImageDrawable(favoriteOnIcon);
        }

        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon, the database row and the in-memory flag are changed together so the
                // next click reads the new state.
                if(favorite == 0){
                    favoriteButton.setImageDrawable(favoriteOnIcon);
                    RecordDatabaseManager.getInstance(AppContext.getContext()).setFeatured(sessionId,1);
                    favorite = 1;
                }else{
                    favoriteButton.setImageDrawable(favoriteOffIcon);
                    RecordDatabaseManager.getInstance(AppContext.getContext()).setFeatured(sessionId,0);
                    favorite = 0;
                }
                // Posted after either branch so lists that show favorites reload.
                EventBus.getDefault().post(new RecordEvent());
            }
        });

        saveButton = (ImageView) rootView.findViewById(R.id.de);
        // Values other than 0 and 1, such as the uploading state 3, leave the save icon as the
        // layout set it.
        if (saveType == 1) {
            saveButton.setImageDrawable(savedIcon);
        } else if (saveType == 0) {
            saveButton.setImageDrawable(unsavedIcon);
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                // The save action needs an active connected network; offline clicks only show a
                // toast and never change saveType.
                if(activeNetworkInfo!=null&& activeNetworkInfo.isConnected()){
                    // A recording already marked as saved only shows a toast, and state 3 does
                    // nothing because the button is disabled during upload.
                    if (saveType == 1) {
                        showToast("Saved");
                    } else if (saveType == 0) {
                        showSaveToDriveDialog();
                    }
                }else{
                    showToast("No network save failure");
                }
            }
        });
        return rootView;
    }

    /**
     * Shows a long toast with a custom layout; the second setGravity overrides the first, so the
     * toast appears at bottom center, 100 px up.
     */
    private void showToast(String text) {
        View view = View.inflate(getContext(),R.layout.bf,null);
        TextView textView = (TextView)  view.findViewById(R.id.p8);
        textView.setText(text);
        Toast toast=new Toast(AppContext.getContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setView(view);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
        toast.show();
    }

    /**
     * Asks for confirmation before uploading, with the checkbox area hidden because this dialog
     * has no second option.
     */
    private void showSaveToDriveDialog() {
        final CheckBoxDialog dialog = new CheckBoxDialog(getContext());
        dialog.setContainerVisible(false);
        dialog.setMessage("Save to Google Drive now?");
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the stored login flag the user is sent to the cloud account screen and
                // no upload starts.
                boolean login = PrefsHelper.getBoolean("is_login", false);
                if(!login){
                    openCloudAccount();
                }else{
                    if (driveClient != null) {
                        // The button is disabled and marked as uploading before the worker starts,
                        // so a second upload can't be started until handler message 0 or 1
                        // re-enables it.
                        saveType = 3;
                        saveButton.setEnabled(false);
                        saveButton.setImageDrawable(uploadingIcon);
                        TaskRunner.execute(new Runnable() {
                            @Override
                            public void run() {
                                searchDriveFile();
                            }
                        });
                    }
                }

                // Dismissed on both branches, whether the upload started or the account screen
                // opened.
                dialog.dismiss();
            }
        });
        // Width wraps the content and the height is fixed at 230 dp converted to pixels.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,MediaUtils.dpToPx(getContext(),230.0F));
        dialog.show();
    }

    /**
     * Merges this recording's database row into the record list held by a remote sync endpoint, on
     * a worker thread.
     */
    private void syncCloudData() {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                try{

                    // The stored Drive file id doubles as the cloud name, both for the query
                    // string and for the uploaded bean below.
                    String cloudName = PrefsHelper.getString("existing_file_id","");
                    String response = HttpClient.getInstance().get("https://records.example/sync/data_get?CloudName="+cloudName);
                    if(gson!=null){
                        List<RecordBean> recordBeans = new ArrayList<>();
                        CloudBean cloudBean = gson.fromJson( response, CloudBean.class);
                        AppLog.logDebug("signcloud2","cloudBean:"+cloudBean.toString());
                        List<RecordBean> recordBeanList = cloudBean.recordBeanList;
                        // If the session has no database row, nothing is posted and no handler
                        // message is sent.
                        RecordBean recordBean = RecordDatabaseManager.getInstance(getContext()).getRecordBySession(sessionId);
                        if(recordBean!=null){
                            // A null list from the server makes addAll throw, which lands in the
                            // catch below, so nothing is posted.
                            recordBeans.addAll(recordBeanList);
                            recordBeans.add(recordBean);
                            if(recordBeans!=null){
                                CloudBean uploadBean= new CloudBean();
                                String fileId = PrefsHelper.getString("existing_file_id", "");
                                uploadBean.CloudName = fileId;
                                uploadBean.recordBeanList = recordBeans;
                                String uploadJson = gson.toJson(uploadBean);
                                if(!TextUtils.isEmpty(uploadJson)){
                                    HttpClient.getInstance().post("https://records.example/sync/data_report",uploadJson);
                                }
                            }
                            // Marks the recording as saved after the report attempt, even though
                            // the POST's response is not checked.
                            handler.sendEmptyMessage(1);
                            AppLog.logDebug("signcloud2","post:"+response);
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * Runs on a TaskRunner worker; it picks the local file, then asks Drive whether a file with
     * the same title exists and either uploads or reports it as saved.
     */
    private void searchDriveFile() {
        try {
            if (sessionId == null) {
                handler.sendEmptyMessage(0);
            } else {
                AppLog.logDebug("ywc","mGoogleApiClient");
                    // The stored ".cr" name is tried first, and the ".amr" name is used when the
                    // dialog is playing it; with neither present, message 0 resets the save
                    // button.
                    recordFile = new File(recordDir + sessionId + ".cr");
                    if (!recordFile.exists()) {
                        recordFile = new File(recordDir + sessionId + ".amr");
                        if (!recordFile.exists()) {
                            handler.sendEmptyMessage(0);
                            return;
                        }
                    }
                    AppLog.logDebug("ywc","Googlefile");
                    if (recordFile == null) {
                        handler.sendEmptyMessage(0);
                    } else {
                        AppLog.logDebug("ywc","RecordDatabaseManager");
                        // The database is marked with cloud type 1 before the Drive query runs,
                        // not after it succeeds.
                        RecordDatabaseManager.getInstance(AppContext.getContext()).setCloudType(sessionId, 1);
                        driveClient.connect();
                        // The query matches titles exactly equal to the local file name, including
                        // its extension.
                        Query query = new Query.Builder()
                                .addFilter(Filters.and(
                                        Filters.eq(SearchableField.TITLE, recordFile.getName())
                                )).build();
                        Drive.DriveApi.query(driveClient, query).setResultCallback(new ResultCallback() {
                            @Override
                            public void onResult(@NonNull Result result) {
                                handleMetadataResult((DriveApi.MetadataBufferResult) result);
                            }

                            public void handleMetadataResult(DriveApi.MetadataBufferResult result) {
                                if (!result.getStatus().isSuccess()) {
                                    handler.sendEmptyMessage(0);
                                } else {
                                    if(recordFile == null || driveClient == null){
                                        handler.sendEmptyMessage(0);
                                    }else{
                                        // An empty result triggers one upload. With results, each
                                        // entry is compared by its title with the local name.
                                        if (result.getMetadataBuffer().getCount() == 0) {
                                            Drive.DriveApi.newDriveContents(driveClient)
                                                    .setResultCallback(new UploadCallback(recordFile));
                                        }
                                            // Each returned entry is handled on its own, so an
                                            // entry whose title differs starts one more upload and
                                            // an equal title sends message 1.
                                            for (int i = 0; i < result.getMetadataBuffer().getCount(); i++) {
                                                String title = result.getMetadataBuffer().get(i).getTitle();
                                                AppLog.logDebug("ywc","isTrashed"+result.getMetadataBuffer().get(i).isTrashed());
                                                AppLog.logDebug("ywc","isTrashable"+result.getMetadataBuffer().get(i).isTrashable());
                                                if (!recordFile.getName().equals(title)) {
                                                    AppLog.logDebug("ywc","name:"+recordFile.getName());
                                                    Drive.DriveApi.newDriveContents(driveClient)
                                                            .setResultCallback(new UploadCallback(recordFile));
                                                } else {
                                                    handler.sendEmptyMessage(1);
                                                }
                                                AppLog.logDebug("ywc", "name:" + title);
                                            }
                                        AppLog.logDebug("ywc", "isSuccess:" + result.getStatus().isSuccess());
                                        AppLog.logDebug("ywc", "metadataBufferResult:" + result.getMetadataBuffer().getCount());
                                    }
                                }
                            }
                        });
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Connection events are not used; the Drive calls are made right after connect() without
     * waiting for this callback.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Opens the cloud account screen so the user can sign in before saving.
     */
    private void openCloudAccount() {
        Intent intent = new Intent(getContext(), CloudAccoutActivity.class);
        startActivity(intent);
    }

    /**
     * Each resume re-prepares the recording from disk, so returning to the dialog restarts
     * playback from the start.
     */
    @Override
    public void onResume() {
        super.onResume();
        getDialog().setCanceledOnTouchOutside(true);
        playRecord();
    }

    /**
     * Stops playback and polling, then restores the ".cr" name that playRecord changed to ".amr".
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (mediaPlayer != null)
                mediaPlayer.stop();
            handler.removeCallbacks(progressUpdater);
            // Without this rename back, the file would stay as ".amr" on disk after the dialog
            // leaves the screen.
            File file = new File(recordDir + getArguments().getString("sessionid") + ".amr");
            if (file.exists()) {
                file.renameTo(new File(recordDir + getArguments().getString("sessionid") + ".cr"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Prepares the player from the ".amr" file, first renaming a ".cr" file to ".amr" when needed;
     * playback itself starts in onPrepared.
     */
    public void playRecord() {
        AppLog.logDebug("playRecord");
        AppLog.logDebug("path" + recordDir + getArguments().getString("sessionid") + ".amr");
        File tempFile = null;
        FileInputStream tempFileInputStream = null;
        try {
            // Both names are built from the arguments bundle rather than the sessionId field, but
            // they carry the same key.
            tempFile = new File(recordDir + getArguments().getString("sessionid") + ".amr");
            File tempFile2 = new File(recordDir + getArguments().getString("sessionid") + ".cr");
            if (tempFile.exists()) {
                AppLog.logDebug("play amr file");
                // reset is required because onPause stopped the player, and a stopped player can't
                // take a new data source.
                mediaPlayer.reset();
                tempFileInputStream = new FileInputStream(tempFile);
                mediaPlayer.setDataSource(tempFileInputStream.getFD());
                // prepare runs synchronously here on the UI thread.
                mediaPlayer.prepare();
                tempFileInputStream.close();
                return;
            } else if (tempFile2.exists() && tempFile2.renameTo(tempFile)) {
                if (tempFile.exists()) {
                    AppLog.logDebug("play renamed file");
                    mediaPlayer.reset();
                    tempFileInputStream = new FileInputStream(tempFile);
                    mediaPlayer.setDataSource(tempFileInputStream.getFD());
                    mediaPlayer.prepare();
                    tempFileInputStream.close();
                    return;
                }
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
        // Reached on every caught exception and when neither file exists or the rename fails, so
        // the user always sees the play-error toast in those cases.
        AppLog.logDebug("do not play");
        showPlayError();
    }

    /**
     * Built with the no-arg constructor, so messages sent from worker threads are handled on the
     * looper of the thread that created the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 is every failure path of an upload: the button is re-enabled and saveType
            // returns to 0, so the user can retry.
            if (msg.what == 0) {
                if (saveButton != null && unsavedIcon != null) {
                    saveButton.setEnabled(true);
                    saveType = 0;
                    saveButton.setImageDrawable(unsavedIcon);
                }
                EventBus.getDefault().post(new RecordEvent());
            } else if (msg.what == 1) {
                // Message 1 is a finished or confirmed upload, which locks saveType at 1 so later
                // clicks only show "Saved".
                if (saveButton != null && savedIcon != null) {
                    saveButton.setEnabled(true);
                    saveType = 1;
                    saveButton.setImageDrawable(savedIcon);
                }
                EventBus.getDefault().post(new RecordEvent());
            } else if (msg.what == 2) {
                // Message 2 follows a successful delete and closes the dialog.
                dismiss();
                EventBus.getDefault().post(new RecordEvent());
            }else if (msg.what == 3) {
                // Message 3 follows a local-only delete made because the network or login was
                // missing.
                showToast("Delete failure from Google Drive");
                dismiss();
                EventBus.getDefault().post(new RecordEvent());
            }
        }
    };



    /**
     * Copies one local file into new Drive contents and creates it in the Drive root; the result
     * of that create is reported through driveCallback.
     */
    class UploadCallback implements ResultCallback {

        private File file;

        @Override
        public void onResult(@NonNull Result result) {
            handleContentsResult((DriveApi.DriveContentsResult) result);
        }

        private UploadCallback(File file) {
            this.file = file;
        }

        public void handleContentsResult(DriveApi.DriveContentsResult result) {
            AppLog.logDebug("ywc","isSuccess:"+ result.getStatus().isSuccess());
            if (!result.getStatus().isSuccess()) {
                handler.sendEmptyMessage(0);
            } else {
                // The contents object comes from newDriveContents and is written once, then handed
                // to createFile.
                DriveContents driveContents = result.getDriveContents();
                    if (driveClient == null) {
                        handler.sendEmptyMessage(0);
                    } else {
                        OutputStream outputStream = driveContents.getOutputStream();
                        AppLog.logDebug("ywc","outputStream");
                        BufferedOutputStream writer = new BufferedOutputStream(outputStream);
                        AppLog.logDebug("ywc","writer");
                        try {
                            BufferedInputStream fin = new BufferedInputStream(new FileInputStream(file));
                            AppLog.logDebug("ywc","fin");
                            if (fin != null) {
                                // The file is copied in 8 KB chunks. The final read returns only
                                // the bytes left, which is why bytesRead is used as the length.
                                byte[] buffer = new byte[8192];
                                AppLog.logDebug("ywc","buffer");
                                int bytesRead;
                                while ((bytesRead = fin.read(buffer)) != -1) {
                                    writer.write(buffer, 0, bytesRead);
                                    AppLog.logDebug("ywc","offset:"+bytesRead);
                                }
                                fin.close();
                            }
                            writer.close();
                        } catch (IOException e) {
                            // After an IOException, message 0 is sent and execution still
                            // continues to the createFile call below.
                            handler.sendEmptyMessage(0);
                            AppLog.logInfo(e);
                        }
                            AppLog.logDebug("ywc","name:"+file.getName());
                            // The Drive title is the local file name with its extension, the same
                            // string that searchDriveFile queries for; the file is also starred.
                            MetadataChangeSet metadata = new MetadataChangeSet.Builder()
                                    .setTitle(file.getName())
                                    .setStarred(true)
                                    .build();
                            // createFile's outcome arrives in driveCallback, which turns it into
                            // message 1 or 0.
                            Drive.DriveApi.getRootFolder(driveClient).createFile(driveClient, metadata, driveContents)
                                    .setResultCallback(driveCallback);

                        //同步
                        syncCloudData();
                    }
            }
        }
    }

    /**
     * Shared by every upload; a failed create resets the save button through message 0 and a
     * successful one marks it saved through message 1.
     */
    private ResultCallback<DriveFolder.DriveFileResult> driveCallback =
            new ResultCallback() {
                @Override
                public void onResult(@NonNull Result result) {
                    final DriveFolder.DriveFileResult fileResult = (DriveFolder.DriveFileResult) result;
                    if (!fileResult.getStatus().isSuccess()) {
                        AppLog.logDebug("ywc","上传失败");
                        handler.sendEmptyMessage(0);
                    } else {
                        handler.sendEmptyMessage(1);
                        AppLog.logDebug("ywc","getDriveId:"+fileResult.getDriveFile().getDriveId());
                    }
                }
            };


    /**
     * Schedules the first poll 100 ms out; each call adds one more scheduled runnable to the
     * handler.
     */
    public void startProgressUpdate ()
        {
            handler.postDelayed(progressUpdater, 100);
        }

    /**
     * Polls the player, refreshes both time labels and the bar, then reposts itself every 100 ms
     * until onPause, onCompletion or a seek touch removes it.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            long totalDuration = mediaPlayer.getDuration();
            long currentDuration = mediaPlayer.getCurrentPosition();
            AppLog.logDebug("mUpdateTimeTask" + totalDuration);
            AppLog.logDebug("mUpdateTimeTask" + currentDuration);
            durationView.setText(MediaUtils.formatDuration(totalDuration));
            currentTimeView.setText(MediaUtils.formatDuration(currentDuration));
            // Updating progress bar
            int progress = MediaUtils.calcPercent(currentDuration, totalDuration);
            // The bar's range is fixed at 0 to 100 in onPrepared, and calcPercent maps the
            // position into it.
            progressBar.setProgress(progress);
            handler.postDelayed(this, 100);
        }
    };

    /**
     * Stops polling and rewinds the player and UI to zero so the play button restarts from the
     * beginning.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progressUpdater);
        currentTimeView.setText((MediaUtils.formatDuration(0L)));
        playButton.setImageDrawable(playIcon);
        mediaPlayer.seekTo(0);
        progressBar.setProgress(0);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    /**
     * Polling is stopped while the thumb is dragged so the updater doesn't pull the thumb back to
     * the playing position.
     */
    @Override public void onStartTrackingTouch(SeekBar seekBar) {
        // remove message Handler from updating progress bar
            handler.removeCallbacks(progressUpdater);
    }

   /**
    * Seeks to the released position and restarts polling, but only while the ".amr" name exists,
    * meaning the player has been prepared.
    */
   @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        handler.removeCallbacks(progressUpdater);
        File file = new File(recordDir+ getArguments().getString("sessionid") + ".amr");
        if (file.exists()) {
            int duration = mediaPlayer.getDuration();
            // The bar value from 0 to 100 is mapped back to milliseconds of the player's duration.
            int currentPosition = MediaUtils.progressToPosition(seekBar.getProgress(), duration);
            // forward or backward to certain seconds
            mediaPlayer.seekTo(currentPosition);
        // update timer progress again
        startProgressUpdate();
        }
}

    /**
     * Starts playback as soon as playRecord's prepare finishes, resets the bar to a 0 to 100 range
     * and begins polling.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
            AppLog.logDebug("onPrepared");
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setVolume(1.5f, 1.5f);
        mediaPlayer.start();
        progressBar.setProgress(0);
        // setMax(100) is what makes the percentages from calcPercent and progressToPosition line
        // up with the bar.
        progressBar.setMax(100);

        // Updating progress bar
        startProgressUpdate();
        playButton.setImageDrawable(pauseIcon);
    }


    /**
     * Confirms before calling back the recorded number.
     */
    private void showCallDialog() {
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.getWindow().setLayout(MediaUtils.dpToPx(AppContext.getContext(), 300.0F), MediaUtils.dpToPx(AppContext.getContext(), 180.0F));
        dialog.show();
        dialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                callPhone();
            }
        });
    }

    /**
     * The checkbox chooses the scope: checked deletes only on the device, unchecked also deletes
     * from Drive.
     */
    private void showDeleteDialog() {
        final CheckBoxDialog dialog = new CheckBoxDialog(getActivity());
        dialog.setContainerVisible(true);
        dialog.setMessage("Delete selected recordings from Google Drive and from the device");
        dialog.setDetailText("Only from the device");
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // The checked box maps to fromAll false, which means a local-only delete.
            if(dialog.isChecked()){
                deleteRecording(false);
            }else{
                deleteRecording(true);
            }
                dialog.dismiss();
            }
        });
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * ACTION_CALL dials at once without the dialer step, then the dialog closes.
     */
    private void callPhone() {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
        startActivity(intent);
        dismiss();
    }

    /**
     * Runs either delete path on a worker; only the local path sends message 2 directly here.
     */
    private void deleteRecording(final boolean fromAll) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                // fromAll true hands the whole job, including the local delete, to
                // deleteFromDrive.
                if(fromAll){
                    deleteFromDrive();
                }else{
                    deleteLocalFile(sessionId);
                    RecordDatabaseManager.getInstance(AppContext.getContext()).deleteRecordBySession(sessionId);
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    /**
     * Shown whenever the recording can't be found or prepared on the device.
     */
    private void showPlayError() {
        Toast.makeText(AppContext.getContext(), "Play record failed, cannot find the record on your phone", Toast.LENGTH_SHORT).show();
    }

    /**
     * Deletes one stored file for the session; an empty or null session id does nothing.
     */
    private void deleteLocalFile(String sessionId) {

        if (!TextUtils.isEmpty(sessionId)) {
            try {
                AppLog.logDebug("ywc",recordDir + sessionId + ".amr");
                // The ".cr" name is checked first, so when both names exist only the ".cr" file is
                // removed.
                File file = new File(recordDir + sessionId + ".cr");
                AppLog.logDebug("ywc","file exists:"+file.exists());
                if (!file.exists()) {
                    file = new File(recordDir + sessionId + ".amr");
                    if (!file.exists()) {
                        return;
                    }
                }

                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                AppLog.logDebug(e);
            }
        }
    }

    /**
     * Deletes the session's Drive copies and its local data when online and signed in; otherwise
     * it deletes only locally and reports that through message 3.
     */
    private void deleteFromDrive() {
        boolean login = PrefsHelper.getBoolean("is_login", false);
        // The database row and local file are removed before the Drive query starts, so they are
        // gone even if the query later fails.
        if(isNetworkAvailable() && login){
            RecordDatabaseManager.getInstance(AppContext.getContext()).deleteRecordBySession(sessionId);
            deleteLocalFile(sessionId);
            if (driveClient != null) {
                driveClient.connect();
                // An empty query lists all Drive files this app can see, and matching is done
                // below by title.
                Query query = new Query.Builder().build();
                Drive.DriveApi.query(driveClient, query).setResultCallback(new ResultCallback() {
                    @Override
                    public void onResult(@NonNull Result result) {
                        handleMetadataResult((DriveApi.MetadataBufferResult) result);
                    }

                    public void handleMetadataResult(DriveApi.MetadataBufferResult result) {
                        if (result.getStatus().isSuccess()) {
                            MetadataBuffer metadataBuffer = result.getMetadataBuffer();
                            AppLog.logDebug("signcloud","metadataBuffer:"+metadataBuffer.getCount());
                           if(metadataBuffer.getCount()!= 0){
                               for (int i = 0; i < result.getMetadataBuffer().getCount(); i++) {
                                   // Only the title before the first dot is compared; for example
                                   // "abc.cr" and "abc.amr" both give "abc" and match a sessionId
                                   // of "abc", while a title without a dot is compared whole.
                                   String baseName = result.getMetadataBuffer().get(i).getTitle().split("\\.")[0];
                                   if (baseName.equals(sessionId)) {
                                       String driveId_String = result.getMetadataBuffer().get(i).getDriveId().encodeToString();
                                       DriveFile file = Drive.DriveApi.getFile(driveClient,
                                               DriveId.decodeFromString(driveId_String));
                                       // Each matching entry is deleted, so both ".cr" and ".amr"
                                       // uploads of the session go.
                                       file.delete(driveClient);
                                   }
                               }
                           }
                           // Message 2 dismisses the dialog once the query succeeded, whatever
                           // it returned.
                           handler.sendEmptyMessage(2);
                        }
                    }
                });
            }
        }else{
            // Message 3 shows the Drive-failure toast and closes the dialog, though the local copy
            // has already been deleted.
            deleteLocalFile(sessionId);
            RecordDatabaseManager.getInstance(AppContext.getContext()).deleteRecordBySession(sessionId);
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * This shows a toast as a side effect when offline, posted to the main thread.
     */
    private boolean isNetworkAvailable() {
        // Called from deleteFromDrive on a TaskRunner worker, so the offline toast must be posted
        // through handler to reach the UI thread.
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if(activeNetworkInfo!=null&& activeNetworkInfo.isConnected()){
            return true;
        }else {
            handler.post(() -> showToast("No network save failure"));
            return false;
        }
    }
}
