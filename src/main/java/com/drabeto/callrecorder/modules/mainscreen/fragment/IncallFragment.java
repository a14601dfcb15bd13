/*
 * Shows one category of call recordings from the local database in a pull-to-refresh list, and
 * lets the user play a recording, add one, or save one to Google Drive. A Drive save runs as a
 * chain: the upload button checks the network and the saved state, a confirm dialog checks the
 * login flag, then a background task finds the local file. uploadToDrive then searches Drive by
 * file name, DriveUploadCallback copies the bytes into new Drive contents and creates the file,
 * and reportUploadedRecord posts the record list to a remote endpoint. The records list and each
 * record's cloudType field are shared between the UI callbacks and these background steps. Every
 * step asks for a redraw by sending message 0 to uiHandler, which refreshes the adapter on the
 * handler's thread.
 */
package com.drabeto.callrecorder.modules.mainscreen.fragment;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.call.recorder.pro.R;
import com.drabeto.callrecorder.bean.CloudBean;
import com.drabeto.callrecorder.bean.RecordBean;
import com.drabeto.callrecorder.modules.mainscreen.activity.AudioPlayActivity;
import com.drabeto.callrecorder.modules.mainscreen.activity.MainActivity;
import com.drabeto.callrecorder.modules.mainscreen.activity.SelectRecordActivity;
import com.drabeto.callrecorder.modules.settings.activity.CloudAccoutActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFolder;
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
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.core.AppContext;
import app.core.MediaUtils;
import app.core.AppLog;
import app.core.EventBus;
import app.core.HttpClient;
import app.core.LoadedEvent;
import app.core.CheckBoxDialog;
import app.core.PrefsHelper;
import app.core.RecordAdapter;
import app.core.RecordDatabaseManager;
import app.core.TaskRunner;
import app.core.DataEvent;

/**
 * Fragment hosting the list and acting as the Drive client's connection callbacks; it must live
 * inside MainActivity, because createContentView casts the host activity to it.
 */
public class IncallFragment extends BaseFragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient
        .OnConnectionFailedListener {
    private RecyclerView recyclerView;
    private RecordAdapter adapter;
    private NestedScrollView emptyStateView;
    private RelativeLayout progressLayout;
    private RelativeLayout progressContainer;
    private ValueAnimator spinAnimator;
    private ImageView progressIcon;
    private ValueAnimator fadeAnimator;
    private float progress = 0.0f;
    private SwipeRefreshLayout swipeRefreshLayout;

    private AnimationDrawable loadingDrawable;
    /**
     * Resolved once at class load; a record's file is looked up as this directory plus its
     * sessionId plus an extension, for example sessionId "abc" gives "<external
     * storage>/recorder/abc.mp3".
     */
    private static final String recordDirectory = Environment.getExternalStorageDirectory() + "/recorder/";
    /**
     * Replaced on every reload; the click listeners and background tasks read this field when they
     * run, so positions always index the current list.
     */
    private List<RecordBean> records;
    private GoogleApiClient driveClient;
    private Gson gson;

    /**
     * Stops and hides the progress animations when the broadcast whose action is the package name
     * plus ".intersitial.load.success" arrives; it is registered in onCreate and unregistered in
     * onDestroyView.
     */
    private BroadcastReceiver finishAnimationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AppContext.getContext().getPackageName() + ".intersitial.load.success")) {
                AppLog.logDebug("finish animation");
                stopAnimations();
            }
        }
    };

    private int[] gradientColors = new int[]{
            Color.parseColor("#66B748"),   // 起始色
            Color.parseColor("#8066B748")  // 结束色（80*透明度）
    };
    /**
     * Built with the no-argument constructor, so it delivers to the looper of the thread that
     * constructs the fragment; background callbacks use it to get adapter refreshes back onto that
     * thread.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 0 is handled, and only once both an adapter and a list exist; other
            // message codes are ignored.
            if (msg.what == 0) {
                if (adapter != null && records != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Receives fresh Drive contents, streams the local file into them and creates a Drive file
     * with the same name. recordPosition is the index into records at the moment the upload was
     * requested.
     */
    class DriveUploadCallback implements ResultCallback<DriveApi.DriveContentsResult> {
        private File file;
        private int recordPosition;

        private DriveUploadCallback(File file, int recordPosition) {
            this.file = file;
            this.recordPosition = recordPosition;
        }

        @Override
        public void onResult(DriveApi.DriveContentsResult result) {
            AppLog.logDebug("setAlarm", "isSuccess:" + result.getStatus().isSuccess());
            // On failure only the list is redrawn; the record keeps whatever cloudType it already
            // had.
            if (!result.getStatus().isSuccess()) {
                uiHandler.sendEmptyMessage(0);
                return;
            }

            DriveContents driveContents = result.getDriveContents();
            if (driveClient == null) {
                uiHandler.sendEmptyMessage(0);
                return;
            }

            final OutputStream outputStream = driveContents.getOutputStream();
            AppLog.logDebug("setAlarm", "outputStream");
            // Closing this buffered writer also flushes and closes the Drive contents stream
            // beneath it.
            final BufferedOutputStream writer = new BufferedOutputStream(outputStream);
            AppLog.logDebug("setAlarm", "writer");
            try {
                BufferedInputStream fin = new BufferedInputStream(new FileInputStream(file));
                AppLog.logDebug("signcloud", "fin");
                if (fin != null) {
                    // The file is copied in 8192-byte chunks; a 20,000-byte file is read as 8192,
                    // 8192 and 3616 bytes, then read returns -1 and the loop ends.
                    byte buffer[] = new byte[8192];
                    AppLog.logDebug("setAlarm", "buffer");
                    while (true) {
                        int bytesRead = fin.read(buffer);
                        if (bytesRead == -1) {
                            break;
                        }
                        writer.write(buffer, 0, bytesRead);
                        AppLog.logDebug("setAlarm", "offset:" + bytesRead);
                    }
                    fin.close();
                }
                // The contents must be fully written and closed before they are handed to
                // createFile below.
                writer.close();
            } catch (IOException e) {
                // A read or write error aborts before any Drive file is created; the list is only
                // redrawn.
                uiHandler.sendEmptyMessage(0);
                AppLog.logInfo(e);
                return;
            }

            AppLog.logDebug("setAlarm", "name:" + file.getName());
            // The Drive title is the local file name, which is what uploadToDrive later searches
            // for to detect an earlier upload.
            MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder()
                    .setTitle(file.getName())
                    .setStarred(true)
                    .build();
            // Creation is asynchronous and its outcome goes to driveFileCallback; the report below
            // starts at once, without waiting for that outcome.
            Drive.DriveApi.getRootFolder(driveClient).createFile(driveClient, metadataChangeSet, driveContents)
                    .setResultCallback(driveFileCallback);
            reportUploadedRecord(recordPosition);
        }
    }


    /**
     * Handles the outcome of creating the Drive file: on success it logs the new Drive id, on
     * failure it redraws the list. It never changes a record's cloudType.
     */
    private ResultCallback<DriveFolder.DriveFileResult> driveFileCallback = new
            ResultCallback<DriveFolder.DriveFileResult>() {
                @Override
                public void onResult(DriveFolder.DriveFileResult result) {
                    if (!result.getStatus().isSuccess()) {
                        AppLog.logDebug("setAlarm", "上传失败");
                        uiHandler.sendEmptyMessage(0);
                        return;
                    } else {
                        AppLog.logDebug("setAlarm", "getDriveId:" + result.getDriveFile().getDriveId());
                    }
                }
            };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView();
    }

    private View createContentView() {
        // Builds the whole view by hand; the inflater and container passed to onCreateView are not
        // used.
        View contentView = View.inflate(getContext(), R.layout.bx, null);

        recyclerView = contentView.findViewById(R.id.la);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        progressContainer = contentView.findViewById(R.id.q1);

        progressIcon = contentView.findViewById(R.id.q2);
        progressLayout = contentView.findViewById(R.id.q0);
        // The progress views start hidden and only the finish receiver or stopAnimations touches
        // them afterwards.
        progressLayout.setVisibility(View.GONE);
        progressContainer.setVisibility(View.GONE);
        // Starts as an empty list so the upload-state listener can iterate it before the first
        // database load.
        records = new ArrayList<>();

        emptyStateView = contentView.findViewById(R.id.lb);

        View demoLayout = contentView.findViewById(R.id.q3);
        demoLayout.setVisibility(View.GONE);
        swipeRefreshLayout = contentView.findViewById(R.id.pz);
        swipeRefreshLayout.setColorSchemeResources(R.color.a6);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads from the database, then switches between the list and the empty
                // view.
                refreshRecords();
                updateEmptyState();
            }
        });
        ((MainActivity) getActivity()).setOnUploadingChangedListener(new MainActivity.OnUploadingChangedListener() {
            @Override
            public void onUploadingChanged(boolean isUploading) {
                AppLog.logDebug("refresh", "isUoloading:" + isUploading);
                // While an upload runs, every record not already 1 is set to 3; when it ends they
                // are all set to 1. For example cloudTypes [0, 1, 3] become [3, 1, 3] on start and
                // [1, 1, 1] on end.
                if (isUploading) {
                    for (RecordBean recordBean : records) {
                        if (recordBean.cloudType != 1) {
                            recordBean.cloudType = 3;
                        }
                    }
                } else {
                    for (RecordBean recordBean : records) {
                        if (recordBean.cloudType != 1) {
                            recordBean.cloudType = 1;
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        return contentView;
    }

    /**
     * Loads the records with getRecordsByType(100, 1), makes a new adapter around them each time
     * and attaches the three click listeners to it. It also ends the pull-to-refresh spinner,
     * whichever path called it.
     */
    private void refreshRecords() {
        records = RecordDatabaseManager.getInstance(AppContext.getContext()).getRecordsByType(100, 1);
        adapter = new RecordAdapter(AppContext.getContext(), records);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        adapter.setOnItemClickListener(new RecordAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                AppLog.logDebug("onItemClick" + position);
                String sessionId = records.get(position).sessionId;
                // Playback is allowed only when one of the known audio extensions exists on disk
                // for this sessionId; otherwise a failure toast is shown.
                File file = findRecordFile(recordDirectory + sessionId);
                if (file != null && file.exists()) {
                    Intent toPlay = new Intent(getContext(), AudioPlayActivity.class);
                    // The player gets the whole list as one Serializable extra together with the
                    // tapped index.
                    toPlay.putExtra("to_play_activity_recordbean", (Serializable) records);
                    toPlay.putExtra("to_play_activity_position", position);
                    startActivity(toPlay);
                    getActivity().overridePendingTransition(R.anim.u, R.anim.t);
                } else {
                    showPlayFailure();
                }
            }
        });
        adapter.setOnAddClickListener(new RecordAdapter.OnAddClickListener() {
            @Override
            public void onAddClick(View view, int position) {
                AppLog.logDebug("onItemClick" + position);
                // Opens the record picker with code 1; the tapped position is not passed on.
                Intent intent = new Intent(getActivity(), SelectRecordActivity.class);
                intent.putExtra("code", 1);
                startActivity(intent);
            }
        });
        adapter.setOnUploadClickListener(new RecordAdapter.OnUploadClickListener() {
            @Override
            public void onUploadClick(int position) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService
                        (Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                // Checks run in order: no connected network gives a failure toast, a record
                // already at cloudType 1 gives "Saved", and only otherwise is the save dialog
                // shown.
                if (activeNetInfo == null || !activeNetInfo.isConnected()) {
                    showToast("No network save failure");
                } else if (records.get(position).cloudType == 1) {
                    showToast("Saved");
                } else {
                    showSaveDialog(position);
                }
            }
        });
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void showPlayFailure() {
        Toast.makeText(AppContext.getContext(), "Play record failed, cannot find the record on your phone", Toast
                .LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerFinishReceiver();
        // The Drive client is built here with file scope but not connected; uploadToDrive calls
        // connect before each query.
        driveClient = new GoogleApiClient.Builder(getContext())
                .addApi(Drive.API)
                .addScope(Drive.SCOPE_FILE)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        gson = new Gson();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            // unregisterReceiver throws when the receiver is not registered, for example when
            // registerFinishReceiver failed, so the exception is caught and printed.
            getActivity().unregisterReceiver(finishAnimationReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        stopAnimations();
        // Drops queued redraw messages so no adapter refresh runs after the view is gone.
        uiHandler.removeCallbacksAndMessages(null);
    }

    // 空状态检测方法
    private void updateEmptyState() {
        // A null or empty list hides the list, shows the empty-state view and posts a LoadedEvent
        // on the event bus.
        if (records != null && records.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyStateView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyStateView.setVisibility(View.VISIBLE);
            EventBus.getDefault().post(new LoadedEvent());
        }
    }

    // 在数据变化时触发检查
    @Override
    public void onDataEvent(DataEvent messageEvent) {
        AppLog.logDebug("onDataEvent1");
        // refreshRecords queries the database and builds an adapter again, so the list and adapter
        // assigned on these two lines are replaced right away.
        records = RecordDatabaseManager.getInstance(AppContext.getContext()).getRecordsByType(100, 1);
        adapter = new RecordAdapter(AppContext.getContext(), records);
        refreshRecords();
        updateEmptyState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume makes the list reflect the database again after returning from
        // the player or the record picker.
        refreshRecords();
        updateEmptyState();
    }


    /////////////////动画////////////////////////

    // 资源清理
    private void stopAnimations() {
        // 停止旋转动画
        if (spinAnimator != null && spinAnimator.isRunning()) {
            // Each block checks for null first, so calls from the receiver and then from
            // onDestroyView do nothing further once everything is stopped; a reference is cleared
            // only when its animation was running.
            spinAnimator.cancel();
            spinAnimator = null;
        }

        // 隐藏进度布局
        if (progressLayout != null && progressContainer != null) {
            progressLayout.setVisibility(View.GONE);
            progressContainer.setVisibility(View.GONE);
        }

        // 取消渐变动画
        if (fadeAnimator != null && fadeAnimator.isRunning()) {
            fadeAnimator.cancel();
            fadeAnimator = null;
        }

        // 清理自定义视图资源
        if (loadingDrawable != null && loadingDrawable.isRunning()) {
            loadingDrawable.stop();
            loadingDrawable = null;
        }
    }

    private void registerFinishReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(AppContext.getContext().getPackageName() + ".intersitial.load.success");
            // The priority only affects the order among receivers of ordered broadcasts; any
            // registration error is printed and leaves the receiver unregistered.
            intentFilter.setPriority(999);
            getActivity().registerReceiver(finishAnimationReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the confirm dialog for saving one record. Confirming without the "is_login" flag
     * opens the cloud account screen instead. When logged in with a Drive client, it marks the
     * record 3, redraws and uploads in the background. The dialog is dismissed on every path.
     */
    private void showSaveDialog(final int position) {
        final CheckBoxDialog dialog = new CheckBoxDialog(getContext());
        dialog.setContainerVisible(false);
        dialog.setMessage("Save to Google Drive now?");
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PrefsHelper.getBoolean("is_login", false)) {
                    openCloudAccount();
                } else {
                    if (driveClient != null) {
                        // The record is marked before the background work starts, so the
                        // in-progress state shows at once through the handler.
                        records.get(position).cloudType = 3;

                        uiHandler.sendEmptyMessage(0);
                        TaskRunner.execute(new Runnable() {
                            @Override
                            public void run() {
                                // records is read when the task runs, so a reload in between makes
                                // position index the reloaded list.
                                File file = findRecordFile(recordDirectory + records.get(position).sessionId);
                                if (file != null && file.exists())
                                    uploadToDrive(file, position);
                            }
                        });
                    }
                }
                dialog.dismiss();
            }
        });

        // Width wraps the content and the height is 230 dp converted to pixels for this screen's
        // density; it is set before show.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, MediaUtils.dpToPx(getContext(), 230));


        dialog.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A true "refresh_data_type" flag triggers one reload and is then reset to false, so the
        // next start skips it.
        if (PrefsHelper.getBoolean("refresh_data_type", false)) {
            refreshRecords();
            PrefsHelper.putBoolean("refresh_data_type", false);
        }
    }

    /**
     * Runs on a TaskRunner thread. It searches Drive for files titled exactly like the local file,
     * for example "abc.mp3", and the result callback decides whether to upload. A failed query, or
     * a null file or client, resets the record to cloudType 0.
     */
    private void uploadToDrive(final File file, final int position) {
        if (file == null) {
            uiHandler.sendEmptyMessage(0);
            return;
        }
        // connect is asynchronous; the query below is issued right after it.
        driveClient.connect();
        Query query = new Query.Builder().addFilter(Filters.and(Filters.eq(SearchableField.TITLE, file.getName())))
                .build();
        Drive.DriveApi.query(driveClient, query).setResultCallback(
                new ResultCallback<DriveApi.MetadataBufferResult>() {
                    @Override
                    public void onResult(DriveApi.MetadataBufferResult metadataBufferResult) {
                        if (!metadataBufferResult.getStatus().isSuccess()) {
                            records.get(position).cloudType = 0;
                            uiHandler.sendEmptyMessage(0);
                            return;
                        }
                        if (file == null || driveClient == null) {
                            records.get(position).cloudType = 0;
                            uiHandler.sendEmptyMessage(0);
                            return;
                        }
                        //查询出recorder目录下的所有名字为SESSIONID.extension的文件,判断是否上传,若未上传则上传
                        if (metadataBufferResult.getMetadataBuffer().getCount() == 0) {
                            // No file with this title exists on Drive, so new contents are
                            // requested and DriveUploadCallback does the upload.
                            Drive.DriveApi.newDriveContents(driveClient).setResultCallback(new
                                    DriveUploadCallback(file, position));
                        }
                        // Each result is compared by its title with the local name. A match marks
                        // the record saved (cloudType 1) both in memory and in the database.
                        for (int i = 0; i < metadataBufferResult.getMetadataBuffer().getCount(); i++) {
                            String name = metadataBufferResult.getMetadataBuffer().get(i).getTitle();
                            AppLog.logDebug("setAlarm", "isTrashed" + metadataBufferResult.getMetadataBuffer().get
                                    (i).isTrashed());
                            AppLog.logDebug("setAlarm", "isTrashable" + metadataBufferResult.getMetadataBuffer().get
                                    (i).isTrashable());
                            if (!file.getName().equals(name)) {
                                AppLog.logDebug("setAlarm", "name:" + file.getName());
                                Drive.DriveApi.newDriveContents(driveClient).setResultCallback(new
                                        DriveUploadCallback(file, position));
                            } else {
                                records.get(position).cloudType = 1;
                                RecordDatabaseManager.getInstance(AppContext.getContext()).setCloudType
                                        (records.get(position).sessionId, 1);
                                uiHandler.sendEmptyMessage(0);
                            }
                            AppLog.logDebug("setAlarm", "name:" + name);
                        }
                        AppLog.logDebug("setAlarm", "isSuccess:" + metadataBufferResult.getStatus().isSuccess());
                        AppLog.logDebug("setAlarm", "metadataBufferResult:" + metadataBufferResult
                                .getMetadataBuffer().getCount());
                    }
                });
    }

    /**
     * The three connection callbacks are empty, so connecting, suspension and failure change
     * nothing in this fragment.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * This reads the remote record list for the stored cloud id, appends the current record and
     * posts the whole list back. Any exception in that exchange is only printed, and the record,
     * taken here on the main thread, is marked saved below only when the report succeeded.
     */
    private void reportUploadedRecord(final int position) {
        // The record object is taken before the task starts, so a later reload of records does not
        // change which object is reported or updated.
        final RecordBean currentRecord = records.get(position);
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                boolean reported = false;
                try {
                    // The same stored id is sent as the query parameter and, below, as CloudName
                    // in the posted body.
                    String cloudId = PrefsHelper.getString("existing_file_id", "");
                    String response = HttpClient.getInstance().get("https://cloud.example" +
                            "/api/data_get?CloudName=" + cloudId);

                    if (gson != null) {
                        List<RecordBean> allRecords = new ArrayList<RecordBean>();
                        // The response is parsed into a CloudBean, its record list is copied and
                        // the current record appended; a remote list of two records is posted back
                        // as three.
                        CloudBean cloudBean = gson.fromJson(response, CloudBean.class);
                        AppLog.logDebug("signcloud2", "cloudBean:" + cloudBean.toString());
                        List<RecordBean> cloudRecords = cloudBean.recordBeanList;
                        if (currentRecord == null) {
                            return;
                        }
                        allRecords.addAll(cloudRecords);
                        allRecords.add(currentRecord);
                        if (allRecords != null) {
                            CloudBean uploadObject = new CloudBean();
                            uploadObject.CloudName = PrefsHelper.getString("existing_file_id", "");
                            uploadObject.recordBeanList = allRecords;
                            String uploadJson = gson.toJson(uploadObject);
                            if (!TextUtils.isEmpty(uploadJson)) {
                                // The report counts as successful whenever the post returns a
                                // non-null response.
                                reported = HttpClient.getInstance().post("https://cloud.example/api/data_report", uploadJson) != null;
                            }
                        }
                        AppLog.logDebug("signcloud2", "post:" + response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // It does not run when currentRecord is null, because that path returns early.
                currentRecord.cloudType = reported ? 1 : 0;
                if (reported) {
                    RecordDatabaseManager.getInstance(AppContext.getContext()).setCloudType(currentRecord
                            .sessionId, 1);
                }
                uiHandler.sendEmptyMessage(0);

            }
        });

    }

    private void openCloudAccount() {
        Intent intent = new Intent(getContext(), CloudAccoutActivity.class);
        startActivity(intent);
    }

    /**
     * Shows a long toast with a custom view; the second setGravity call replaces the first, so the
     * toast sits at the bottom center, 100 pixels up.
     */
    private void showToast(String message) {
        View toastContainer = View.inflate(getContext(), R.layout.bf, null);
        ((TextView) toastContainer.findViewById(R.id.p8)).setText(message);
        Toast toast = new Toast(AppContext.getContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setView(toastContainer);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 100);
        toast.show();
    }

    /**
     * Tries extensions in a fixed order, .mp3, then .amr, .cr, .3gp and .m4a, and returns the
     * first that exists, or null if none do. If both abc.amr and abc.m4a exist, abc.amr is
     * returned.
     */
    private File findRecordFile(String recordFilePath) {
        File amrFile = new File(recordFilePath + ".amr");
        File crFile = new File(recordFilePath + ".cr");
        File mp3File = new File(recordFilePath + ".mp3");
        File threeGpFile = new File(recordFilePath + ".3gp");
        File m4aFile = new File(recordFilePath + ".m4a");
        File selected = null;
        if (mp3File.exists()) {
            selected = mp3File;
        } else {
            if (amrFile.exists()) {
                selected = amrFile;
            } else if (crFile.exists()) {
                selected = crFile;
            } else if (threeGpFile.exists()) {
                selected = threeGpFile;
            } else if (m4aFile.exists()) {
                selected = m4aFile;
            }
        }
        return selected;
    }
}
