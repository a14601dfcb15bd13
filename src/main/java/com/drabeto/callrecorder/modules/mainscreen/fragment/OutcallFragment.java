/*
 * Shows the outgoing-call recordings (database type 2) in a swipe-to-refresh list, or an
 * empty-state scroll view when there are none, and lets the user play a record or save it to
 * Google Drive. The shared `records` list is reloaded from RecordDatabaseManager on resume, on
 * swipe refresh, on data events, and on start when a preference flag is set. Each reload builds a
 * new RecordAdapter and wires its click listeners again. A save runs from a confirmation dialog to
 * a background task that queries Drive by file name, writes the file into new Drive contents when
 * needed, creates it in the root folder, and then reports the record to an HTTP endpoint.
 * Background steps change cloudType on the shared record objects and post ALERT_RECORD_INFO to
 * uiHandler, which redraws the adapter on the handler's thread.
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
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import app.core.EventBus;
import app.core.LoadedEvent;
import app.core.DataEvent;
import app.core.RecordDatabaseManager;
import app.core.RecordAdapter;
import app.core.CheckBoxDialog;
import app.core.AppContext;
import app.core.AppLog;
import app.core.HttpClient;
import app.core.PrefsHelper;
import app.core.TaskRunner;
import app.core.MediaUtils;

/**
 * Implements the GoogleApiClient callbacks because onCreate registers this fragment with the Drive
 * client builder. All three callbacks are empty, so connection results are never acted on.
 */
public class OutcallFragment extends BaseFragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private NestedScrollView scrollView;
    private RecyclerView recyclerView;
    private RelativeLayout loadingLayout;
    private RelativeLayout animLayout;
    private List<RecordBean> records;
    /**
     * Base directory for recordings. A record's file is found by appending its sessionId and then
     * trying each known audio extension in findRecordFile.
     */
    private static final String recordDir = Environment.getExternalStorageDirectory() + "/recorder/";
    private float rotation = 0;
    private ValueAnimator pulseAnimator;
    private ImageView loadingImage;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Built in onCreate but not connected there; connect() is called only at the start of each
     * uploadToDrive.
     */
    private GoogleApiClient driveClient;
    /**
     * Used by reportCloudRecord to parse the stored list and serialize the updated list; that code
     * checks it for null before use.
     */
    private Gson gson;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered with each view and unregistered in onDestroyView. Failures in both are only
        // logged.
        registerLoadReceiver();
        return createView();
    }

    private int[] gradientColors = {Color.parseColor("#66B748"), Color.parseColor("#8066B748")};
    private View createView() {
        // Inflates the fragment layout with no parent; onCreateView returns it to the framework to
        // attach.
        View view = View.inflate(getContext(), R.layout.bx, null);

        recyclerView = (RecyclerView) view.findViewById(R.id.la);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        loadingLayout = (RelativeLayout) view.findViewById(R.id.q1);
        loadingImage = (ImageView) view.findViewById(R.id.q2);
        animLayout = (RelativeLayout) view.findViewById(R.id.q0);
        // Both overlay layouts start hidden; stopAnimations hides them again when the load
        // broadcast arrives or the view is destroyed.
        animLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        records = new ArrayList<>();
        scrollView = (NestedScrollView) view.findViewById(R.id.lb);

        // type 2: outgoing call records
        records = RecordDatabaseManager.getInstance(AppContext.getContext()).getRecordsByType(100, 2);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.pz);
        refreshLayout.setColorSchemeResources(R.color.a6);
        // A swipe reloads the list and then chooses the list or the empty view; loadRecords ends
        // the refresh spinner itself.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRecords();
                updateEmptyState();
            }
        });

        View demoLayout = view.findViewById(R.id.q3);
        demoLayout.setVisibility(View.GONE);

        ((MainActivity)getActivity()).setOnUploadingChangedListener(new MainActivity.OnUploadingChangedListener() {
            @Override
            public void onUploadingChanged(boolean isUploading) {
                AppLog.logDebug("refresh", "isUoloading:" + isUploading);
                // cloudType: 0 local only, 1 saved to cloud, 3 uploading
                if (isUploading) {
                    for (RecordBean recordBean : records) {
                        if (recordBean.cloudType != 1) recordBean.cloudType = 3;
                    }
                } else {
                    AppLog.logDebug("refresh", "mAdapter");
                    for (RecordBean recordBean : records) {
                        if (recordBean.cloudType != 1) recordBean.cloudType = 1;
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on each resume picks up records written by other screens while this one was
        // hidden.
        loadRecords();

        updateEmptyState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requests only the Drive file scope, so the client can reach the files this app creates
        // or opens.
        driveClient = new GoogleApiClient.Builder(getContext()).addApi(Drive.API).addScope(Drive.SCOPE_FILE).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();

        gson = new Gson();
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregistering a receiver that is not registered throws IllegalArgumentException, so the
        // failure is caught and only logged.
        try {
            getActivity().unregisterReceiver(loadSuccessReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        stopAnimations();
        // Drops any ALERT_RECORD_INFO messages still queued, so no queued redraw runs after the
        // view is gone.
        uiHandler.removeCallbacksAndMessages(null);
    }

    private ValueAnimator fadeAnimator;

    /**
     * Shows the list only for a non-null, non-empty `records`. Otherwise it shows the empty-state
     * view and posts a LoadedEvent, once for every call made while the list is empty.
     */
    private void updateEmptyState() {
        if (records != null && records.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            EventBus.getDefault().post(new LoadedEvent());
        }
    }

    @Override
    public void onDataEvent(DataEvent dataEvent) {
        AppLog.logDebug("onDataEvent1");
        loadRecords();
        updateEmptyState();
    }

    private RecordAdapter mAdapter;

    private void loadRecords() {
        // Replaces the field with a new list. The listeners below read the field rather than a
        // local copy, so a click indexes whichever list is current at click time.
        records = RecordDatabaseManager.getInstance(AppContext.getContext()).getRecordsByType(100, 2);

        AppLog.logDebug("ywc", "outCallmRecordData:" + records.size());

        // A fresh adapter is built on every reload. mAdapter, which uiHandler and the uploading
        // listener redraw, therefore always points at the latest list.
        mAdapter = new RecordAdapter(AppContext.getContext(), records);
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        mAdapter.setOnItemClickListener(new RecordAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // For example, a record with sessionId "abc" is looked up as recordDir + "abc"
                // with .mp3, .amr, .cr, .3gp and .m4a tried in that order.
                String sessionId = records.get(position).sessionId;
                File file = findRecordFile(recordDir + sessionId);
                if (file != null && file.exists()) {
                    Intent intent = new Intent(getContext(), AudioPlayActivity.class);
                    // Passes the whole list plus the clicked index, so the player receives every
                    // record. The cast succeeds only if the list returned by the database manager
                    // is Serializable.
                    intent.putExtra("to_play_activity_recordbean", (Serializable) records);
                    intent.putExtra("to_play_activity_position", position);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.u, R.anim.t);
                } else {
                    showPlayError();
                }
            }
        });

        mAdapter.setOnAddClickListener(new RecordAdapter.OnAddClickListener() {
            @Override
            public void onAddClick(View v, int position) {

                Intent intent = new Intent(getActivity(), SelectRecordActivity.class);
                intent.putExtra("code", 2);
                startActivity(intent);
            }
        });

        mAdapter.setOnUploadClickListener(new RecordAdapter.OnUploadClickListener() {
            @Override
            public void onUploadClick(final int position) {
                // The network check happens before any dialog, so an offline tap only shows the
                // failure toast.
                ConnectivityManager cm =
                        (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if (activeNetwork != null && activeNetwork.isConnected()) {
                    int cloudType = records.get(position).cloudType;
                    // Only cloudType 1 counts as already saved. Records in state 0 or 3 open the
                    // save dialog again.
                    if (cloudType == 1) {
                        showToast("Saved");
                        return;
                    }else {
                        showSaveDialog(position);
                    }
                } else {
                    showToast("No network save failure");
                }
            }
        });

        // Ends a swipe-refresh spinner if one is showing; this has no effect when the reload came
        // from onResume or an event.
        if (refreshLayout != null) {
            boolean refreshing = refreshLayout.isRefreshing();
            if (refreshing) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    private void showPlayError() {
        Toast.makeText(AppContext.getContext(), "Play record failed, cannot find the record on your phone", Toast.LENGTH_SHORT).show();
    }

    /**
     * Each animator is cancelled and cleared only while it is running; an idle animator keeps its
     * reference. The overlays are hidden only when both layouts exist, that is, after createView
     * has run.
     */
    private void stopAnimations() {
        if (fadeAnimator != null && fadeAnimator.isRunning()) {
            fadeAnimator.cancel();
            fadeAnimator = null;
        }

        if (animLayout != null && loadingLayout != null) {
            animLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
        }

        if (pulseAnimator != null && pulseAnimator.isRunning()) {
            pulseAnimator.cancel();
            pulseAnimator = null;
        }

        if (spinnerAnimation != null && spinnerAnimation.isRunning()) {
            spinnerAnimation.stop();
            spinnerAnimation = null;
        }
    }

    /**
     * Stops the loading animations when the broadcast named by the app package plus the
     * load-success suffix arrives; the action name is built the same way as in
     * registerLoadReceiver.
     */
    private BroadcastReceiver loadSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(AppContext.getContext().getPackageName() + ".intersitial.load.success")) {
                AppLog.logDebug("finish animation");
                stopAnimations();
            }
        }
    };

    private void registerLoadReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(AppContext.getContext().getPackageName() + ".intersitial.load.success");
            // Priority affects only ordered broadcasts; for a normal broadcast, every matching
            // receiver gets it regardless.
            intentFilter.setPriority(999);
            getActivity().registerReceiver(loadSuccessReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is dismissed on confirm in every case. A user who is not logged in is sent to the
     * cloud account screen and no upload starts.
     */
    private void showSaveDialog(final int position) {
        final CheckBoxDialog dialog = new CheckBoxDialog(getContext());
        dialog.setContainerVisible(false);
        dialog.setMessage("Save to Google Drive now?");

        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!PrefsHelper.getBoolean("is_login", false)) {
                    openCloudAccount();
                } else {
                    if (driveClient != null) {
                        // The record is marked uploading and a redraw is posted before the
                        // background task starts, so the list shows the new state at once.
                        records.get(position).cloudType = 3;

                        uiHandler.sendEmptyMessage(ALERT_RECORD_INFO);

                        TaskRunner.execute(new Runnable() {
                            @Override
                            public void run() {
                                // The file lookup runs on the TaskRunner thread. uploadToDrive is
                                // called only when one of the known extensions exists on disk.
                                String filePath = recordDir + records.get(position).sessionId;
                                File file = findRecordFile(filePath);
                                if (file != null && file.exists()) {
                                    uploadToDrive(file, position);
                                }
                            }
                        });
                    }
                }

                dialog.dismiss();
            }
        });

        // Fixes the dialog height at 230dp, converted to pixels for this context, with width
        // wrapping its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, MediaUtils.dpToPx(getContext(), 230));
        dialog.show();
    }

    /**
     * What codes for uiHandler. ALERT_RECORD_INFO redraws the list; REFRESH_RECORD is accepted but
     * does nothing.
     */
    private static final int ALERT_RECORD_INFO = 0;
    private static final int REFRESH_RECORD = 1;
    /**
     * A Handler built without an explicit Looper binds to the Looper of the thread that creates
     * the fragment. Background tasks post here instead of touching the adapter directly.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case ALERT_RECORD_INFO:
                    // Skips the redraw when no adapter has been built yet.
                    if (mAdapter != null && records != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case REFRESH_RECORD:
                    break;
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        // Another screen can set this preference flag to force one reload; clearing it right after
        // means later starts do not reload again.
        if (PrefsHelper.getBoolean("refresh_data_type", false)) {
            loadRecords();
            PrefsHelper.putBoolean("refresh_data_type", false);
        }
    }

    private void uploadToDrive(final File file, final int position) {
        // A null file only triggers a redraw; the Drive client is not connected in that case.
        if (file == null) {
            uiHandler.sendEmptyMessage(ALERT_RECORD_INFO);
            return;
        }

        // connect() starts an asynchronous connection, and the query below is issued right away on
        // the same client.
        driveClient.connect();
        // Matches Drive files whose title equals the local file name, for example "abc.mp3".
        // Filters.and wraps a single clause here.
        Query q = new Query.Builder().addFilter(Filters.and(
                Filters.eq(SearchableField.TITLE, file.getName()))).build();
        Drive.DriveApi.query(driveClient, q).setResultCallback(new ResultCallback() {
            @Override
            public void onResult(Result result) {
                handleMetadataResult((DriveApi.MetadataBufferResult) result);
            }

            // Empty result means no file with this title exists yet, so one upload starts. Each
            // match is compared by its title; a match with the same name marks the record
            // cloudType 1 and persists it.
            public void handleMetadataResult(DriveApi.MetadataBufferResult metadataBufferResult) {
                // A failed query resets the record to local-only (0) and redraws the list.
                if (!metadataBufferResult.getStatus().isSuccess()) {
                    records.get(position).cloudType = 0;
                    uiHandler.sendEmptyMessage(ALERT_RECORD_INFO);
                    return;
                }else {
                    if (file == null || driveClient == null) {
                        records.get(position).cloudType = 0;
                        uiHandler.sendEmptyMessage(ALERT_RECORD_INFO);
                        return;
                    }
                    if (metadataBufferResult.getMetadataBuffer().getCount() == 0) {
                        Drive.DriveApi.newDriveContents(driveClient).setResultCallback(new DriveUploadCallback(file, position));
                    }
                    // For example, with file "abc.mp3", a result titled "abc.mp3" marks the record
                    // saved in memory and in the database. Each result with any other title starts
                    // its own new upload.
                    for (int i = 0; i < metadataBufferResult.getMetadataBuffer().getCount(); i++) {
                        String name = metadataBufferResult.getMetadataBuffer().get(i).getTitle();
                        AppLog.logDebug("setAlarm", "isTrashed" + metadataBufferResult.getMetadataBuffer().get(i).isTrashed());
                        AppLog.logDebug("setAlarm", "isTrashable" + metadataBufferResult.getMetadataBuffer().get(i).isTrashable());
                        if (!file.getName().equals(name)) {
                            AppLog.logDebug("setAlarm", "name:" + file.getName());
                            Drive.DriveApi.newDriveContents(driveClient).setResultCallback(new DriveUploadCallback(file, position));
                        }else {
                            records.get(position).cloudType = 1;
                            RecordDatabaseManager.getInstance(AppContext.getContext()).setCloudType(records.get(position).sessionId, 1);
                            uiHandler.sendEmptyMessage(ALERT_RECORD_INFO);
                        }
                        AppLog.logDebug("setAlarm", "name:" + name);
                    }

                    AppLog.logDebug("setAlarm", "isSuccess:" + metadataBufferResult.getStatus().isSuccess());
                    AppLog.logDebug("setAlarm", "metadataBufferResult:" + metadataBufferResult.getMetadataBuffer().getCount());
                }
            }
        });
    }

    /**
     * Carries the local file and its list position from the query step into the step that fills
     * new Drive contents.
     */
    class DriveUploadCallback implements ResultCallback{

        private File file;
        private int position;

        private DriveUploadCallback(File file, int position) {
            this.file = file;
            this.position = position;
        }

        @Override
        public void onResult(Result result) {
            // The callback is registered raw, so the result is cast to the contents type that
            // newDriveContents delivers.
            DriveApi.DriveContentsResult contentsResult = (DriveApi.DriveContentsResult) result;
            onContentsReady(contentsResult);
        }

        public void onContentsReady(DriveApi.DriveContentsResult result) {
            AppLog.logDebug("setAlarm", "isSuccess:" + result.getStatus().isSuccess());
            // On failure only a redraw is posted; the record keeps whatever cloudType it already
            // had.
            if (!result.getStatus().isSuccess()) {
                uiHandler.sendEmptyMessage(ALERT_RECORD_INFO);
                return;
            }

            DriveContents driveContents = result.getDriveContents();

            // The client is checked again because this callback runs later than the query that
            // started it.
            if (driveClient == null) {
                uiHandler.sendEmptyMessage(ALERT_RECORD_INFO);
                return;
            }

            OutputStream outputStream = driveContents.getOutputStream();
            AppLog.logDebug("setAlarm", "outputStream");
            BufferedOutputStream writer = new BufferedOutputStream(outputStream);
            AppLog.logDebug("setAlarm", "writer");

            try {
                BufferedInputStream input = new BufferedInputStream(new FileInputStream(file));
                AppLog.logDebug("signcloud", "fin");


                if (input != null) {
                    // Copies the file in 8192-byte chunks. A read may return fewer bytes than the
                    // buffer holds, so only bytesRead bytes are written each time, and -1 ends the
                    // loop.
                    byte[] buffer = new byte[8192];
                    AppLog.logDebug("setAlarm", "buffer");

                    int bytesRead = 0;
                    while ((bytesRead = input.read(buffer)) != -1) {
                        writer.write(buffer, 0, bytesRead);
                        AppLog.logDebug("setAlarm", "offset:" + bytesRead);
                    }
                    input.close();
                }
                // Closing the buffered writer flushes its last partial chunk into the Drive
                // contents stream and closes that stream.
                writer.close();
            } catch (IOException e) {
                uiHandler.sendEmptyMessage(ALERT_RECORD_INFO);
                AppLog.logInfo(e);
                return;
            }

            AppLog.logDebug("setAlarm", "name:" + file.getName());

            // The title is the local file name, so a later query for this file matches the created
            // Drive file. The file is also starred.
            MetadataChangeSet changeSet = new MetadataChangeSet.Builder().setTitle(file.getName()).setStarred(true).build();

            // Creates the file in the Drive root folder; uploadCallback receives the outcome.
            Drive.DriveApi.getRootFolder(driveClient).createFile(driveClient, changeSet, driveContents).setResultCallback(uploadCallback);

            // The report is sent right after createFile is requested, without waiting for
            // uploadCallback.
            reportCloudRecord(position);
        }
    }

    /**
     * Handles the createFile outcome by logging the Drive id on success or posting a redraw on
     * failure; it does not change any cloudType.
     */
    private ResultCallback<DriveFolder.DriveFileResult> uploadCallback = new ResultCallback() {
        @Override
        public void onResult(Result result) {
            DriveFolder.DriveFileResult fileResult = (DriveFolder.DriveFileResult) result;
            handleFileResult(fileResult);
        }

        public void handleFileResult(DriveFolder.DriveFileResult fileResult) {
            if (!fileResult.getStatus().isSuccess()) {
                AppLog.logDebug("setAlarm", "上传失败");
                uiHandler.sendEmptyMessage(ALERT_RECORD_INFO);
                return;
            }

            AppLog.logDebug("setAlarm", "getDriveId:" + fileResult.getDriveFile().getDriveId());
        }
    };

    /**
     * Runs on a TaskRunner thread: fetches the stored record list for existing_file_id, appends
     * this record, and posts the combined list back. Any exception is swallowed. The record, taken
     * here on the main thread, is marked cloudType 1 in memory and in the database only when the
     * report succeeded.
     */
    private void reportCloudRecord(final int position) {
        // The record object is read here, before the thread starts, so a later reload that
        // replaces `records` does not change which record is reported.
        final RecordBean local = records.get(position);
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                boolean reported = false;
                try {
                    // The stored file id defaults to "" and is URL-encoded as the CloudName query
                    // parameter.
                    String fileId = PrefsHelper.getString("existing_file_id", "");
                    String response = HttpClient.getInstance().get("https://api.example/records/data_get?CloudName=" + URLEncoder.encode(fileId, "UTF-8"));
                    if (gson != null) {
                        List<RecordBean> allRecords = new ArrayList<>();
                        // The fetched JSON is parsed as a CloudBean. Its record list plus this
                        // record becomes the new list, which is posted back under the same
                        // CloudName.
                        CloudBean cloudBean = gson.fromJson(response, CloudBean.class);
                        AppLog.logDebug("signcloud2", "cloudBean:" + cloudBean.toString());
                        List<RecordBean> cloud = cloudBean.recordBeanList;
                        if (local == null) return;
                        allRecords.addAll(cloud);
                        allRecords.add(local);
                        if (allRecords != null) {
                            CloudBean uploadBean = new CloudBean();
                            uploadBean.CloudName = PrefsHelper.getString("existing_file_id", "");
                            uploadBean.recordBeanList = allRecords;
                            String post = gson.toJson(uploadBean);
                            if (!TextUtils.isEmpty(post)) {
                                // The report counts as successful only when the POST returns a
                                // non-null response.
                                reported = HttpClient.getInstance().post("https://api.example/records/data_report", post) != null;
                            }
                        }

                        AppLog.logDebug("signcloud2", "post:" + response);
                    }

                }catch (Exception e) {
                    e.printStackTrace();
                }

                // Reached even after an exception, which leaves reported false and resets the
                // record to local-only.
                local.cloudType = reported ? 1 : 0;
                if (reported) {
                    RecordDatabaseManager.getInstance(AppContext.getContext()).setCloudType(local.sessionId, 1);
                }

                uiHandler.sendEmptyMessage(ALERT_RECORD_INFO);
            }
        });
    }

    private void openCloudAccount() {
        startActivity(new Intent(getContext(), CloudAccoutActivity.class));
    }

    private void showToast(String text){
        // Builds a toast with a custom layout whose text view shows the message.
        View view = View.inflate(getContext(), R.layout.bf, null);
        TextView textView = (TextView) view.findViewById(R.id.p8);
        textView.setText(text);
        Toast toast = new Toast(AppContext.getContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

        toast.setView(view);
        // This second setGravity replaces the centered one above, so the toast shows at the bottom
        // center, offset 100 pixels up.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
        toast.show();
    }

    /**
     * Returns the first existing file in the order .mp3, .amr, .cr, .3gp, .m4a, or null when none
     * exist. Callers still check both null and exists().
     */
    private File findRecordFile(String recordFilePath) {
        File amr = new File(recordFilePath + ".amr");
        File cr = new File(recordFilePath + ".cr");
        File mp3 = new File(recordFilePath + ".mp3");
        File _3gp = new File(recordFilePath + ".3gp");
        File m4a = new File(recordFilePath + ".m4a");
        File result = null;
        if (mp3.exists()) {
            result = mp3;
        } else if (amr.exists()) {
            result = amr;
        } else if (cr.exists()) {
            result = cr;
        } else if (_3gp.exists()) {
            result = _3gp;
        } else if (m4a.exists()) {
            result = m4a;
        }

        return result;
    }

    private AnimationDrawable spinnerAnimation;
}
