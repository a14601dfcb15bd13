/*
 * Lists the records the database returns for the favorites query, lets the user play one whose
 * audio file is on the device, and uploads a record to Google Drive before reporting it to a
 * remote record list over HTTP. refreshList rebuilds the shared records list and a new
 * RecordAdapter, and it wires the play, add and upload listeners to that adapter. Each record's
 * cloudType drives its sync state: 3 while waiting, 1 once synced, 0 after a failure. The upload
 * path runs showSaveDialog, then a TaskRunner thread with uploadToDrive, then a Drive title query,
 * then DriveUploadCallback, which copies the file into new Drive contents, creates the Drive file
 * and calls markCloudSynced. Worker threads never touch views; they send message 0 to uiHandler to
 * redraw the list.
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
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.google.android.gms.common.api.Result;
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
import app.core.AppLog;
import app.core.CheckBoxDialog;
import app.core.DataEvent;
import app.core.EventBus;
import app.core.HttpClient;
import app.core.LoadedEvent;
import app.core.MediaUtils;
import app.core.PrefsHelper;
import app.core.RecordAdapter;
import app.core.RecordDatabaseManager;
import app.core.TaskRunner;

/**
 * 收藏模块
 */
public class FavoriteFragment extends BaseFragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private RecyclerView recyclerView;
    /**
     * Null until the first refreshList call, which replaces it with a new adapter each time.
     */
    private RecordAdapter adapter;
    /**
     * Reassigned by every refreshList call. The listeners and background runnables below read this
     * field when they run, so a position is looked up in whichever list the field holds at that
     * moment.
     */
    private List<RecordBean> records;
    private NestedScrollView emptyScrollView;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout bubbleLayout;

    private float offset = 0;

    private ValueAnimator bubbleAnimator;
    private AnimationDrawable animationDrawable;

    //点击同步
    private GoogleApiClient driveClient;
    /**
     * A record's file path is this directory plus its sessionId plus an extension. For sessionId
     * "abc" the first path tried is <external storage>/recorder/abc.mp3.
     */
    private static final String recordDir = Environment.getExternalStorageDirectory() + "/recorder/";

    private Gson gson;
    /**
     * Messages with what 0 redraw the list; any other code is ignored.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {//更新UI
                // Guards the time before onResume has run refreshList, when no adapter exists yet.
                if (adapter != null && records != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    private ImageView waveImage;
    private ValueAnimator spinAnimator;
    private RelativeLayout waveLayout;
    //渐变色
    private int[] gradientColors = {
            Color.parseColor("#66B748"),
            Color.parseColor("#8066B748")
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createView();
    }

    private View createView() {
        // Builds the whole view on each call, with a vertical, non-reversed LinearLayoutManager
        // for the list.
        View view = View.inflate(getContext(), R.layout.bx, null);
        recyclerView = view.findViewById(R.id.la);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        waveLayout = view.findViewById(R.id.q1);
        waveImage = view.findViewById(R.id.q2);
        bubbleLayout = view.findViewById(R.id.q0);
        // Both layouts start hidden, and in this code only stopAnimations changes their visibility
        // afterwards.
        bubbleLayout.setVisibility(View.GONE);
        waveLayout.setVisibility(View.GONE);

        // Starts as an empty list, so the uploading listener can loop over it before the first
        // database load.
        records = new ArrayList<>();

        emptyScrollView = view.findViewById(R.id.lb);

        refreshLayout = view.findViewById(R.id.pz);
        refreshLayout.setColorSchemeResources(R.color.a6);
        // A swipe reloads from the database, and refreshList then turns off the refresh spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
                updateEmptyState();
            }
        });
        view.findViewById(R.id.q3).setVisibility(View.GONE);
        ((MainActivity) getActivity()).setOnUploadingChangedListener(new MainActivity.OnUploadingChangedListener() {
            @Override
            public void onUploadingChanged(boolean isUploading) {
                AppLog.logDebug("refresh", "isUoloading:" + isUploading);
                if (isUploading) {
                    for (RecordBean record : records) {
                        if (record.cloudType != 1) {
                            //等待同步
                            record.cloudType = 3;
                        }
                    }
                } else {
                    for (RecordBean record : records) {
                        if (record.cloudType != 1) {
                            //同步成功
                            record.cloudType = 1;
                        }
                    }

                }
                // Redraws through the adapter that the latest refreshList created.
                adapter.notifyDataSetChanged();
            }
        });
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered once per fragment creation and unregistered in onDestroyView.
        registerSaveReceiver();
        //cloud
        driveClient = new GoogleApiClient.Builder(getContext())
                .addApi(Drive.API)
                .addScope(Drive.SCOPE_FILE)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // The Drive client built above uses this fragment as its connection listeners and is not
        // connected here; uploadToDrive calls connect() before each query.
        gson = new Gson();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered,
        // and this catch absorbs that.
        try {
            getActivity().unregisterReceiver(intersitialReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopAnimations();
        // A null token removes every pending message, so no queued redraw runs after the view is
        // destroyed.
        uiHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Must run after refreshList, because it checks the list that refreshList just loaded.
     */
    private void updateEmptyState() {
        if (records != null && records.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyScrollView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyScrollView.setVisibility(View.VISIBLE);
            // LoadedEvent is posted only when the list is empty or null, not when records are
            // shown.
            EventBus.getDefault().post(new LoadedEvent());
        }
    }

    @Override
    public void onDataEvent(DataEvent event) {
        AppLog.logDebug("dataEventYwc", "onDataEvent");
        // Reloads first, so the empty-state check sees the new data before the base class handles
        // the event.
        refreshList();
        updateEmptyState();
        super.onDataEvent(event);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made in screens opened from here, such as
        // SelectRecordActivity, appear on return.
        refreshList();
        updateEmptyState();
    }

    //刷新列表
    private void refreshList() {
        // The arguments 100 and 3 go to the database manager as they stand.
        records = RecordDatabaseManager.getInstance(AppContext.getContext()).getRecordsByType(100, 3);
        // A fresh adapter starts with no listeners, so all three listeners below must be set again
        // on every refresh.
        adapter = new RecordAdapter(AppContext.getContext(), records);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        //条目点击事件监听
        adapter.setOnItemClickListener(new RecordAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // The position indexes the records field, which is the same list this adapter was
                // built from, unless a later refresh has replaced it.
                RecordBean record = records.get(position);
                String sessionId = record.sessionId;
                // Probes the known extensions in a fixed order; null means none of them exist.
                File recordFile = findRecordFile(recordDir + sessionId);
                if (recordFile != null && recordFile.exists()) {//文件存在
                    Intent intent = new Intent(getContext(), AudioPlayActivity.class);
                    // Passes the whole list with the tapped index, so the player can move between
                    // records.
                    intent.putExtra("to_play_activity_recordbean", (Serializable) records);
                    intent.putExtra("to_play_activity_position", position);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.u, R.anim.t);
                } else {//文件不存在
                    // Reached when no file with any of the probed extensions exists.
                    showPlayError();
                }

            }
        });
        //条目添加事件
        adapter.setOnAddClickListener(new RecordAdapter.OnAddClickListener() {
            @Override
            public void onAddClick(View itemView, int position) {
                Intent intent = new Intent(getActivity(), SelectRecordActivity.class);
                // Opens the record picker with code 3 under the extra key "code".
                intent.putExtra("code", 3);
                startActivity(intent);

            }
        });

        adapter.setOnUploadClickListener(new RecordAdapter.OnUploadClickListener() {
            @Override
            public void onUploadClick(int position) {
                //判断网络
                ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetInfo != null && activeNetInfo.isConnected()) {
                    // A cloudType of 1 means already synced, so the user only sees a toast and no
                    // upload starts.
                    if (records.get(position).cloudType == 1) {//已经同步过
                        showToast("Saved");
                    } else {//同步
                        showSaveDialog(position);
                    }
                } else {//无网络
                    showToast("No network save failure");
                }
            }
        });

        // Stops the spinner that a swipe started; a refresh from onResume or a data event leaves
        // it unchanged.
        if (refreshLayout != null) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    private void showPlayError() {
        Toast.makeText(AppContext.getContext(), "Play record failed, cannot find the record on your phone", Toast.LENGTH_SHORT).show();
    }

    //弹窗，询问是否同步到云端
    private void showSaveDialog(final int position) {
        // The checkbox container is hidden, so the dialog works as a plain confirmation.
        final CheckBoxDialog dialog = new CheckBoxDialog(getContext());
        dialog.setContainerVisible(false);
        dialog.setMessage("Save to Google Drive now?");
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "is_login" flag defaults to false, so a user who never signed in is sent to
                // the cloud account screen instead.
                if (!PrefsHelper.getBoolean("is_login", false)) {
                    openCloudAccount();
                } else {
                    //上传同步
                    if (driveClient != null) {
                        //收藏界面点击同步上传，将状态改为等待同步
                        records.get(position).cloudType = 3;
                        //更新UI
                        uiHandler.sendEmptyMessage(0);
                        // The file search and the Drive work run off the UI thread. If no file
                        // with a known extension is found, the runnable ends and the record keeps
                        // cloudType 3 in memory.
                        TaskRunner.execute(new Runnable() {
                            @Override
                            public void run() {
                                File recordFile = findRecordFile(recordDir + records.get(position).sessionId);
                                if (recordFile != null && recordFile.exists()) {
                                    uploadToDrive(recordFile, position);
                                }
                            }
                        });
                    }
                }
                // Dismissed in every branch, including login redirect, upload started and null
                // client.
                dialog.dismiss();
            }
        });
        // Keeps the window at wrap-content width and sets its height to 230 dp converted to
        // pixels.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, MediaUtils.dpToPx(getContext(), 230));
        dialog.show();
    }

    private void uploadToDrive(File file, final int position) {
        // A null file asks for a redraw and returns before any Drive call.
        if (file == null) {
            uiHandler.sendEmptyMessage(0);
            return;
        } else {
            driveClient.connect();
        }
        //title
        Query query = new Query.Builder()
                .addFilter(Filters.and(Filters.eq(SearchableField.TITLE, file.getName())))
                .build();
        final File finalFile = file;
        // Searches Drive for items whose title equals the local file name, such as "abc.mp3"; the
        // single filter is wrapped in Filters.and.
        Drive.DriveApi.query(driveClient, query).setResultCallback(new ResultCallback() {
            @Override
            public void onResult(@NonNull Result result) {
                handleMetadataResult((DriveApi.MetadataBufferResult) result);
            }

            public void handleMetadataResult(DriveApi.MetadataBufferResult metadataBufferResult) {
                // A failed query sets the record back to 0, so the upload button can offer another
                // try.
                if (!metadataBufferResult.getStatus().isSuccess()) {
                    //查询失败
                    records.get(position).cloudType = 0;
                    //调用更新UI
                    uiHandler.sendEmptyMessage(0);
                } else {
                    if (finalFile != null && driveClient != null) {
                        // No match at all starts a new upload.
                        if (metadataBufferResult.getMetadataBuffer().getCount() == 0) {//不存在，新建云端
                            Drive.DriveApi.newDriveContents(driveClient)
                                    .setResultCallback(new DriveUploadCallback(finalFile, position));
                        }
                        //云端检索文件名
                        for (int i = 0; i < metadataBufferResult.getMetadataBuffer().getCount(); i++) {
                            String name = metadataBufferResult.getMetadataBuffer().get(i).getTitle();
                            AppLog.logDebug("setAlarm", "isTrashed" + metadataBufferResult.getMetadataBuffer().get(i).isTrashed());
                            AppLog.logDebug("setAlarm", "isTrashable" + metadataBufferResult.getMetadataBuffer().get(i).isTrashable());
                            // Each returned item is compared by title. Example: one returned item
                            // titled "abc.mp3" for local "abc.mp3" marks the record 1 in memory
                            // and in the database with no upload; trashed state is only logged and
                            // does not change this outcome.
                            if (!finalFile.getName().equals(name)) {//不存在，新建云端
                                AppLog.logDebug("setAlarm", "name:" + finalFile.getName());
                                Drive.DriveApi.newDriveContents(driveClient)
                                        .setResultCallback(new DriveUploadCallback(finalFile, position));
                            } else {//存在
                                //已同步
                                records.get(position).cloudType = 1;
                                //刷新数据库
                                RecordDatabaseManager.getInstance(AppContext.getContext()).setCloudType(records.get(position).sessionId, 1);
                                // This runs inside the Drive result callback, so the redraw goes
                                // through the handler.
                                uiHandler.sendEmptyMessage(0);
                            }
                            AppLog.logDebug("setAlarm", "name:" + name);
                        }
                        AppLog.logDebug("setAlarm", "isSuccess:" + metadataBufferResult.getStatus().isSuccess());
                        AppLog.logDebug("setAlarm", "metadataBufferResult:" + metadataBufferResult.getMetadataBuffer().getCount());
                    } else {
                        //失败
                        records.get(position).cloudType = 0;
                        //调用更新UI
                        uiHandler.sendEmptyMessage(0);
                    }
                }
            }
        });
    }

    /**
     * Receives the result of createFile. Neither branch changes cloudType; a failure only triggers
     * a redraw, and a success only logs the new DriveId.
     */
    private final ResultCallback<DriveFolder.DriveFileResult> driveFileCallback = new
            ResultCallback() {
                @Override
                public void onResult(@NonNull Result result) {
                    handleFileResult((DriveFolder.DriveFileResult) result);
                }

                public void handleFileResult(DriveFolder.DriveFileResult fileResult) {
                    if (!fileResult.getStatus().isSuccess()) {//上传失败
                        AppLog.logDebug("setAlarm", "上传失败");
                        uiHandler.sendEmptyMessage(0);
                        return;
                    } else {
                        AppLog.logDebug("setAlarm", "getDriveId:" + fileResult.getDriveFile().getDriveId());
                    }

                }
            };

    /**
     * Holds the local file and list position for one upload, from the moment new Drive contents
     * are granted until createFile is issued.
     */
    class DriveUploadCallback implements ResultCallback {
        private File file;
        private int position;

        @Override
        public void onResult(@NonNull Result result) {
            onContentsResult((DriveApi.DriveContentsResult) result);
        }

        /**
         * Private constructor; in the shown code, only uploadToDrive creates instances.
         */
        private DriveUploadCallback(File file, int position) {
            this.file = file;
            this.position = position;
        }

        public void onContentsResult(DriveApi.DriveContentsResult result) {
            AppLog.logDebug("setAlarm", "isSuccess:" + result.getStatus().isSuccess());
            // If Drive cannot provide contents, the handler redraws the list and cloudType is not
            // changed here.
            if (!result.getStatus().isSuccess()) {//上传失败
                uiHandler.sendEmptyMessage(0);
                return;
            }
            // Otherwise, we can write our data to the cloud.
            DriveContents driveContents = result.getDriveContents();
            if (driveClient == null) {
                uiHandler.sendEmptyMessage(0);
                return;
            }
            OutputStream outputStream = driveContents.getOutputStream();
            AppLog.logDebug("setAlarm", "outputStream");
            // Buffers writes into the contents stream that Drive returned.
            BufferedOutputStream writer = new BufferedOutputStream(outputStream);
            AppLog.logDebug("setAlarm", "writer");
            try {
                BufferedInputStream fin = new BufferedInputStream(new FileInputStream(file));
                AppLog.logDebug("signcloud", "fin");
                if (fin != null) {
                    // Copies the file in chunks of up to 8192 bytes. Example: a 20000-byte file is
                    // read as 8192, 8192 and 3616 bytes, then read returns -1 and the loop ends.
                    byte[] buffer = new byte[8192];
                    int bytesRead = 0;
                    AppLog.logDebug("setAlarm", "buffer");
                    while ((bytesRead = fin.read(buffer)) != -1) {
                        writer.write(buffer, 0, bytesRead);
                        AppLog.logDebug("setAlarm", "offset:" + bytesRead);
                    }
                    fin.close();
                }
                // Closing the buffered writer flushes the last partial chunk into the Drive
                // contents before createFile uses them.
                writer.close();
            } catch (IOException e) {
                uiHandler.sendEmptyMessage(0);
                AppLog.logInfo(e);
                return;
            }
            AppLog.logDebug("setAlarm", "name:" + file.getName());
            //title
            MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder()
                    .setTitle(file.getName())
                    .setStarred(true).build();
            // The new file goes into the Drive root folder with the local file name as its title
            // and the starred flag set.
            Drive.DriveApi.getRootFolder(driveClient)
                    .createFile(driveClient, metadataChangeSet, driveContents)
                    .setResultCallback(driveFileCallback);
            // Called as soon as the createFile request is issued, so the remote report runs
            // whether or not driveFileCallback later reports success.
            markCloudSynced(position);
        }
    }

    /**
     * Connection events are not acted on; the upload path calls connect() itself and issues its
     * requests right away.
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
     * Fetches the remote record list for the stored file id, appends this record and posts the
     * combined list back. The record, taken here on the main thread, is marked synced only when
     * those requests succeed.
     */
    private void markCloudSynced(final int position) {
        // Read before the worker starts, so the runnable keeps this record even if refreshList
        // later replaces the records list.
        final RecordBean recordBean = records.get(position);
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                // Stays false unless the POST completes, which makes every failure path below end
                // with cloudType 0.
                boolean reported = false;
                try {
                    String jsonUrl = "https://records.example/cloud/data_get?CloudName=";
                    // The stored file id defaults to an empty string and is appended to the query
                    // URL as it stands.
                    String cloudName = PrefsHelper.getString("existing_file_id", "");
                    jsonUrl += cloudName;
                    String jsonString = HttpClient.getInstance().get(jsonUrl);
                    if (gson != null) {
                        List<RecordBean> listBeans = new ArrayList<>();
                        // If the JSON cannot be parsed, or parses to a null bean or a null record
                        // list, the exception is caught below and the record ends with cloudType
                        // 0.
                        CloudBean cloudBean = gson.fromJson(jsonString, CloudBean.class);
                        AppLog.logDebug("signcloud2", "cloudBean:" + cloudBean.toString());
                        List<RecordBean> beanList = cloudBean.recordBeanList;

                        // Returning here skips the final state update and redraw.
                        if (recordBean == null) {
                            return;
                        }
                        // Remote entries come first and this record goes last. Example: a remote
                        // list of 2 records is posted back as 3, with this record third.
                        listBeans.addAll(beanList);
                        listBeans.add(recordBean);

                        if (listBeans != null) {
                            CloudBean uploadBean = new CloudBean();
                            uploadBean.CloudName = PrefsHelper.getString("existing_file_id", "");
                            uploadBean.recordBeanList = listBeans;
                            String post = gson.toJson(uploadBean);
                            if (!TextUtils.isEmpty(post)) {
                                // Counts as reported only when the POST returns a non-null
                                // response.
                                reported = HttpClient.getInstance().post("https://records.example/cloud/data_report", post) != null;
                            }
                        }

                        AppLog.logDebug("signcloud2", "post:" + jsonString);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The database is updated only on success, so a failed report changes cloudType in
                // memory only.
                recordBean.cloudType = reported ? 1 : 0;
                if (reported) {
                    RecordDatabaseManager.getInstance(AppContext.getContext()).setCloudType(recordBean.sessionId, 1);
                }
                // Redraws on the handler's thread, because this code runs on a TaskRunner thread.
                uiHandler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Opened when the user confirms an upload while the "is_login" flag is false.
     */
    private void openCloudAccount() {
        Intent intent = new Intent(getContext(), CloudAccoutActivity.class);
        startActivity(intent);
    }

    private void showToast(String msg) {
        // Inflates a custom toast layout and puts the message into its text view.
        View layout = View.inflate(getContext(), R.layout.bf, null);
        TextView text = layout.findViewById(R.id.p8);
        text.setText(msg);
        Toast toast = new Toast(AppContext.getContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setView(layout);
        // This second setGravity call replaces the first, so the toast appears at the bottom
        // center, raised by 100 pixels.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
        toast.show();
    }

    /**
     * Each animation is stopped and its reference cleared only if it is running; the two layouts
     * are hidden only when both exist.
     */
    private void stopAnimations() {
        if (bubbleAnimator != null && bubbleAnimator.isRunning()) {
            bubbleAnimator.cancel();
            bubbleAnimator = null;
        }
        if (bubbleLayout != null && waveLayout != null) {
            bubbleLayout.setVisibility(View.GONE);
            waveLayout.setVisibility(View.GONE);
        }
        if (spinAnimator != null && spinAnimator.isRunning()) {
            spinAnimator.cancel();
            spinAnimator = null;
        }
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
            animationDrawable = null;
        }
    }

    /**
     * Registers on the host activity, for an action name built from this app's package name.
     */
    private void registerSaveReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(AppContext.getContext().getPackageName() + ".intersitial.load.success");
            // Priority only orders receivers for ordered broadcasts.
            intentFilter.setPriority(999);
            getActivity().registerReceiver(intersitialReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver intersitialReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Compares the action against the same package-based name that registerSaveReceiver
            // used.
            if (intent.getAction().equals(AppContext.getContext().getPackageName() + ".intersitial.load.success")) {
                AppLog.logDebug("finish animation");
                stopAnimations();
            }
        }
    };

    /**
     * Takes a path without an extension and returns the first existing file.
     */
    private File findRecordFile(String recordFilePath) {
        File recordFile = null;
        File recordFileMp3 = new File(recordFilePath + ".mp3");
        File recordFileAmr = new File(recordFilePath + ".amr");
        File recordFileCr = new File(recordFilePath + ".cr");
        File recordFile3gp = new File(recordFilePath + ".3gp");
        File recordFileM4a = new File(recordFilePath + ".m4a");
        // The probe order is mp3, amr, cr, 3gp, m4a. Example: if both abc.amr and abc.m4a exist,
        // abc.amr is returned.
        if (recordFileMp3.exists()) {//用mp3格式查找
            recordFile = recordFileMp3;
        } else if (recordFileAmr.exists()) {//用amr格式查找
            recordFile = recordFileAmr;
        } else if (recordFileCr.exists()) {//用cr格式查找
            recordFile = recordFileCr;
        } else if (recordFile3gp.exists()) {
            recordFile = recordFile3gp;
        } else if (recordFileM4a.exists()) {
            recordFile = recordFileM4a;
        }
        // Returns null when none of the five files exist; callers check for null before using the
        // result.
        return recordFile;
    }
}
