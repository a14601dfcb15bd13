/*
 * Shows the call recordings stored on the phone in a list, and lets the user play one or save it
 * to Google Drive. Each resume or data event reloads the records from RecordDatabaseManager into a
 * new RecordAdapter, then decides whether to show the list, an empty view or a demo player. A save
 * goes from the row's upload button through a confirm dialog, a Drive title query, a contents
 * upload and a report of the merged record list to a web service. Each step changes the record's
 * cloudType and asks uiHandler to redraw the list. recordList, driveClient and uiHandler are
 * shared by all these callbacks; TaskRunner work changes records directly and reaches the screen
 * only through uiHandler.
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
import android.net.Uri;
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
import com.drabeto.callrecorder.MyApp;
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

import app.core.DataEvent;
import app.core.AppContext;
import app.core.AppLog;
import app.core.CheckBoxDialog;
import app.core.DemoPlayer;
import app.core.EventBus;
import app.core.LoadedEvent;
import app.core.MediaUtils;
import app.core.PrefsHelper;
import app.core.RecordAdapter;
import app.core.RecordDatabaseManager;
import app.core.TaskRunner;
import app.core.HttpClient;

/**
 * Implements the Drive client's connection callbacks so that driveClient can be built in onCreate
 * with this fragment as its listener.
 */
public class AllcallFragment extends BaseFragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private RecyclerView recyclerView;
    private NestedScrollView nestedScrollView;
    /**
     * loadRecords replaces this list rather than clearing it, and listeners and background tasks
     * read it by position. A position therefore only means something against the list that is
     * current when it is used.
     */
    private List<RecordBean> recordList;
    private RecordAdapter adapter;
    private RelativeLayout animLayout;
    private ValueAnimator fadeAnimator;
    private RelativeLayout bannerLayout;
    private ImageView imageView;
    /**
     * Built in onCreate and not connected there; uploadToDrive calls connect() just before each
     * query.
     */
    private GoogleApiClient driveClient;
    private SwipeRefreshLayout refreshLayout;
    //record file storage directory
    private static final String recordDir = Environment.getExternalStorageDirectory() + "/recorder/";
    private float progress = 0f;

    private RelativeLayout demoLayout;
    private View demoView;
    private DemoPlayer demoPlayer;
    private AnimationDrawable loadingDrawable;
    private ValueAnimator pulseAnimator;
    /**
     * Created with the no-argument Handler constructor while the fragment is built on the main
     * thread, so it is bound to that thread's Looper. Background tasks send message 0 here to have
     * the adapter redrawn on the UI thread.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The null checks make a message that arrives before the first loadRecords do nothing.
            if (msg.what == 0 && adapter != null && recordList != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView();
    }

    private View createView() {
        AppLog.logDebug("initView ---");
        // Inflated without a parent; the fragment container attaches the returned view.
        View view = View.inflate(getContext(), R.layout.bx, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.la);
        bannerLayout = (RelativeLayout) view.findViewById(R.id.q1);
        imageView = (ImageView) view.findViewById(R.id.q2);
        animLayout = (RelativeLayout) view.findViewById(R.id.q0);
        demoLayout = (RelativeLayout) view.findViewById(R.id.q3);

        // All three panels start hidden; updateViewVisibility later shows the right one.
        animLayout.setVisibility(View.GONE);
        bannerLayout.setVisibility(View.GONE);
        demoLayout.setVisibility(View.GONE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Stays an empty list until loadRecords replaces it with the records read from the
        // database.
        recordList = new ArrayList<RecordBean>();
        nestedScrollView = (NestedScrollView) view.findViewById(R.id.lb);

        demoPlayer = DemoPlayer.getInstance();
        // The demo view is only attached when the player supplies one, so demoLayout may stay
        // empty.
        demoView = demoPlayer.createView(getContext());
        if (demoView != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            demoLayout.addView(demoView, params);
        }
        AppLog.logDebug("mRecordData ---" + recordList.size());

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.pz);
        refreshLayout.setColorSchemeResources(R.color.a6);
        // Pull-to-refresh reloads the records; loadRecords also stops the spinner at its end.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRecords();
                updateViewVisibility();
            }
        });
        ((MainActivity) getActivity()).setOnUploadingChangedListener(new MainActivity.OnUploadingChangedListener() {
            @Override
            public void onUploadingChanged(boolean isUploading) {
                AppLog.logDebug("refresh", "isUoloading:" + isUploading);
                if (isUploading) {
                    for (RecordBean record : recordList) {
                        //skip records already saved to the cloud
                        if (record.cloudType != 1)
                            record.cloudType = 3;
                    }
                } else {
                    // When uploading stops, every record not at 1 is set to 1, so all rows end at
                    // 1. Only the list in memory changes here, not the database.
                    for (RecordBean record : recordList) {
                        if (record.cloudType != 1)
                            record.cloudType = 1;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        if (demoPlayer != null) {
            // Closing the demo stores is_show_demo_play as true, which makes updateViewVisibility
            // keep the demo hidden. It also switches straight to the empty view.
            demoPlayer.setActionListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (demoLayout != null) {
                        MyApp.trackEvent("Recording_Demo_Close", null, null);
                        demoPlayer.release();
                        demoLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        nestedScrollView.setVisibility(View.VISIBLE);
                        PrefsHelper.putBoolean("is_show_demo_play", true);
                    }
                }
            });
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerIntersitialReceiver();
        // driveClient requests only the Drive file scope.
        driveClient = new GoogleApiClient.Builder(getContext())
                .addApi(Drive.API)
                .addScope(Drive.SCOPE_FILE)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopAnimations();
        // The unregister call is wrapped because the receiver may not be registered, for example
        // when registration failed in registerIntersitialReceiver. Any exception is only printed.
        try {
            getActivity().unregisterReceiver(intersitialReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (demoPlayer != null) {
            demoPlayer.release();
        }
        // Dropping pending messages stops queued redraws from touching the adapter after the view
        // is gone.
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The refresh_data_type flag works as a one-shot request: it causes one reload and is
        // cleared straight after.
        boolean isLoadFirst = PrefsHelper.getBoolean("refresh_data_type", false);
        if (isLoadFirst) {
            loadRecords();
            PrefsHelper.putBoolean("refresh_data_type", false);
        }
    }

    /**
     * Chooses among the list, the empty view in nestedScrollView and the demo panel from two
     * inputs: whether the demo was closed and whether recordList has rows. Example: demo not yet
     * closed and 0 records shows the demo and logs Recording_Demo_Show. Demo closed and 0 records
     * shows the empty view and posts a LoadedEvent.
     */
    private void updateViewVisibility() {
        // not first boot
        boolean demoClosed = PrefsHelper.getBoolean("is_show_demo_play", false);
        AppLog.logDebug("dev", "aBoolean:" + demoClosed);
        if (demoClosed) {
            demoLayout.setVisibility(View.GONE);
            if (recordList != null && recordList.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                nestedScrollView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                nestedScrollView.setVisibility(View.VISIBLE);
                EventBus.getDefault().post(new LoadedEvent());
            }
        } else {
            // first
            if (recordList != null && recordList.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                nestedScrollView.setVisibility(View.GONE);
                demoLayout.setVisibility(View.GONE);
            } else {
                MyApp.trackEvent("Recording_Demo_Show", null, null);
                recyclerView.setVisibility(View.GONE);
                nestedScrollView.setVisibility(View.GONE);
                demoLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds a fresh adapter over the newly read list on each call, so the listeners below are
     * attached again on every reload. They read the recordList field when they fire, not the list
     * as it was at attach time.
     */
    private void loadRecords() {
        //get up to 100 records
        recordList = RecordDatabaseManager.getInstance(AppContext.getContext()).getRecordsByType(100, 0);
        adapter = new RecordAdapter(AppContext.getContext(), recordList);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setOnItemClickListener(new RecordAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Opens AudioPlayActivity with the whole list and the tapped position, but only
                // after the tapped record's file is found on disk. A missing file shows a toast
                // instead.
                String sessionId = recordList.get(position).sessionId;
                File file = findRecordFile(recordDir + sessionId);
                AppLog.logDebug("dev", "file:" + file);
                if (file != null && file.exists()) {
                    AppLog.logDebug("drivesTimes", "recordIntervalTimes:" + recordList.get(position).recordInterval);
                    Intent intent = new Intent(getContext(), AudioPlayActivity.class);
                    // The cast requires the list returned by RecordDatabaseManager to be
                    // Serializable.
                    intent.putExtra("to_play_activity_recordbean", (Serializable) recordList);
                    intent.putExtra("to_play_activity_position", position);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.u, R.anim.t);
                } else {
                    showPlayFailure();
                }
            }
        });
        adapter.setOnAddClickListener(new RecordAdapter.OnAddClickListener() {
            @Override
            public void onAddClick(View view, int position) {
                // The add button opens SelectRecordActivity with code 0, whatever the row
                // position.
                Intent intent = new Intent(getActivity(), SelectRecordActivity.class);
                intent.putExtra("code", 0);
                startActivity(intent);
            }
        });

        adapter.setOnUploadClickListener(new RecordAdapter.OnUploadClickListener() {
            @Override
            public void onUploadClick(int position) {
                // Network state is checked first. No active connection shows a failure toast, a
                // record already at cloudType 1 shows Saved, and any other value opens the save
                // dialog.
                ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    if (recordList.get(position).cloudType == 1) {
                        showToast("Saved");
                    } else {
                        showSaveDialog(position);
                    }
                } else {
                    showToast("No network save failure");
                }
            }
        });

        // Stops the swipe spinner here, so a reload from any caller leaves it stopped.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    private void showPlayFailure() {
        Toast.makeText(AppContext.getContext(), "Play record failed, cannot find the record on your phone", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the screen rereads the database and resets the visible panel, so rows
        // changed elsewhere appear.
        loadRecords();
        updateViewVisibility();
    }

    @Override
    public void onDataEvent(DataEvent event) {
        // Any DataEvent delivered to this override causes the same reload and panel choice as
        // onResume.
        loadRecords();
        updateViewVisibility();
    }

    /**
     * position is captured when the dialog opens and used again when confirm is pressed and when
     * the background task runs.
     */
    private void showSaveDialog(final int position) {
        final CheckBoxDialog dialog = new CheckBoxDialog(getContext());
        dialog.setContainerVisible(false);
        dialog.setMessage("Save to Google Drive now?");
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without is_login the user is sent to the account screen and nothing is uploaded.
                // A null driveClient skips the upload with no message. Either way the dialog
                // closes.
                boolean isLogin = PrefsHelper.getBoolean("is_login", false);
                if (!isLogin) {
                    openCloudAccount();
                } else if (driveClient != null) {
                    // The row shows as uploading (3) before the file lookup, which runs on
                    // TaskRunner. If no file is found, the row keeps 3.
                    recordList.get(position).cloudType = 3;
                    uiHandler.sendEmptyMessage(0);
                    TaskRunner.execute(new Runnable() {
                        @Override
                        public void run() {
                            File file = findRecordFile(recordDir + recordList.get(position).sessionId);
                            AppLog.logDebug("dev", "file:" + file);
                            if (file != null && file.exists()) {
                                uploadToDrive(file, position);
                            }
                        }
                    });
                }
                dialog.dismiss();
            }
        });
        // Sets the dialog height to 230 dp converted to pixels, with the width fitting its
        // content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, MediaUtils.dpToPx(getContext(), 230.0F));
        dialog.show();
    }

    private void uploadToDrive(final File file, final int position) {
        if (file == null) {
            // A null file only redraws the list; cloudType is left unchanged.
            uiHandler.sendEmptyMessage(0);
            return;
        }
        // connect() is asynchronous, so the query is issued while the client may still be
        // connecting. Its outcome arrives in the result callback below.
        driveClient.connect();
        Query query = new Query.Builder()
                .addFilter(Filters.and(Filters.eq(SearchableField.TITLE, file.getName())))
                .build();
        Drive.DriveApi.query(driveClient, query).setResultCallback(new ResultCallback() {
            @Override
            public void onResult(Result result) {
                handleMetadataResult((DriveApi.MetadataBufferResult) result);
            }
            public void handleMetadataResult(DriveApi.MetadataBufferResult result) {
                // A failed query resets the row to 0, which ends its uploading state.
                if (!result.getStatus().isSuccess()) {
                    recordList.get(position).cloudType = 0;
                    uiHandler.sendEmptyMessage(0);
                } else {
                    if (file != null && driveClient != null) {
                        // Zero matches is the one case that starts an upload without entering the
                        // loop below. Example: 0 results start one DriveContentsCallback. 2 files
                        // titled abc.mp3 start no upload, and the row is set to 1 and saved twice.
                        if (result.getMetadataBuffer().getCount() == 0) {
                            Drive.DriveApi.newDriveContents(driveClient)
                                    .setResultCallback(new DriveContentsCallback(file, position));
                        }
                        // Each match is checked by its title against the local file name, so a
                        // file already on Drive is not uploaded again.
                        for (int i = 0; i < result.getMetadataBuffer().getCount(); i++) {
                            String name = result.getMetadataBuffer().get(i).getTitle();
                            AppLog.logDebug("drivesDev", "isTrashed" + result.getMetadataBuffer().get(i).isTrashed());
                            AppLog.logDebug("drivesDev", "isTrashable" + result.getMetadataBuffer().get(i).isTrashable());
                            if (!file.getName().equals(name)) {
                                AppLog.logDebug("drivesDev", "name:" + file.getName());
                                Drive.DriveApi.newDriveContents(driveClient)
                                        .setResultCallback(new DriveContentsCallback(file, position));
                            } else {
                                recordList.get(position).cloudType = 1;
                                // Persisting cloudType 1 keeps the row shown as saved after the
                                // next reload, which reads from the database.
                                RecordDatabaseManager.getInstance(AppContext.getContext()).setCloudType(recordList.get(position).sessionId, 1);
                                uiHandler.sendEmptyMessage(0);
                            }
                            AppLog.logDebug("drivesDev", "name:" + name);
                        }
                        AppLog.logDebug("drivesDev", "isSuccess:" + result.getStatus().isSuccess());
                        AppLog.logDebug("drivesDev", "metadataBufferResult:" + result.getMetadataBuffer().getCount());
                    } else {
                        // With no driveClient at this point, the row is reset to 0.
                        recordList.get(position).cloudType = 0;
                        uiHandler.sendEmptyMessage(0);
                    }
                }
            }
        });
    }

    /**
     * Receives the outcome of createFile. A failure is logged and the list redrawn, with cloudType
     * left unchanged. syncCloudData is started right after createFile is issued and does not wait
     * for this result.
     */
    private ResultCallback<DriveFolder.DriveFileResult> driveResultCallback = new ResultCallback() {
        @Override
        public void onResult(Result result) {
            handleDriveFileResult((DriveFolder.DriveFileResult) result);
        }

        public void handleDriveFileResult(DriveFolder.DriveFileResult result) {
            if (!result.getStatus().isSuccess()) {
                AppLog.logDebug("drivesDev", "上传失败");
                uiHandler.sendEmptyMessage(0);
            } else {
                AppLog.logDebug("drivesDev", "getDriveId:" + result.getDriveFile().getDriveId());
            }
        }
    };

    /**
     * Fetches the cloud record list stored under existing_file_id, adds this record and posts the
     * merged list back. The record is taken here, on the main thread, so a reload of the list
     * meanwhile does not change which record is reported.
     */
    private void syncCloudData(final int position) {
        final RecordBean recordBean = recordList.get(position);
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                boolean reported = false;
                try {
                    AppLog.logDebug("drivesDev", "upDataCloud");
                    Gson mGson = new Gson();
                    // The stored existing_file_id is URI-encoded into the query, so characters
                    // such as spaces or & cannot break the parameter.
                    String name = PrefsHelper.getString("existing_file_id", "");
                    AppLog.logDebug("drivesDev", "name:" + name);
                    String response = HttpClient.getInstance().get("https://api.example/data_get?CloudName=" + Uri.encode(name));
                    AppLog.logDebug("drivesDev", "upDataCloud：" + response);
                    List<RecordBean> recordBeanList = new ArrayList<RecordBean>();
                    // A null or malformed response makes fromJson or the later field access throw.
                    // The catch then leaves reported false, so the record ends at 0.
                    CloudBean cloudBean = mGson.fromJson(response, CloudBean.class);
                    AppLog.logDebug("drivesDev", "cloudBean:" + cloudBean.toString());
                    List<RecordBean> recordBeans = cloudBean.recordBeanList;
                    if (recordBean != null) {
                        // Cloud records are copied without repeats, judged by RecordBean equality,
                        // and then this record is appended. Example: cloud list [A, B, A] with
                        // record C gives [A, B, C].
                        for (RecordBean record : recordBeans) {
                            if (!recordBeanList.contains(record)) {
                                recordBeanList.add(record);
                            }
                        }
                        recordBeanList.add(recordBean);
                    } else {
                        // A null record returns before the status update, so no cloudType change
                        // or redraw happens.
                        return;
                    }
                    CloudBean uploadBean = new CloudBean();
                    uploadBean.CloudName = PrefsHelper.getString("existing_file_id", "");
                    uploadBean.recordBeanList = recordBeanList;
                    String uploadJson = mGson.toJson(uploadBean);
                    if (!TextUtils.isEmpty(uploadJson)) {
                        // Any non-null reply from the report counts as success; the reply body is
                        // not examined.
                        reported = HttpClient.getInstance().post("https://api.example/data_report", uploadJson) != null;
                    }
                    AppLog.logDebug("drivesDev", "post:" + response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The record is marked saved and persisted only once the report succeeded.
                recordBean.cloudType = reported ? 1 : 0;
                if (reported) {
                    RecordDatabaseManager.getInstance(AppContext.getContext()).setCloudType(recordBean.sessionId, 1);
                }
                // The redraw is sent in every case that reaches here, failures included.
                uiHandler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Carries the local file and row position from the query callback to the step that fills new
     * Drive contents.
     */
    class DriveContentsCallback implements ResultCallback {
        private File file;
        private int position;

        private DriveContentsCallback(File file, int position) {
            this.file = file;
            this.position = position;
        }

        @Override
        public void onResult(Result result) {
            onDriveContentsResult((DriveApi.DriveContentsResult) result);
        }
        /**
         * Writes the local file into the new contents, creates a starred file with the same title
         * in the Drive root, then reports the record through syncCloudData.
         */
        public void onDriveContentsResult(DriveApi.DriveContentsResult result) {
            AppLog.logDebug("drivesDev", "isSuccess:" + result.getStatus().isSuccess());
            if (!result.getStatus().isSuccess()) {
                uiHandler.sendEmptyMessage(0);
            } else {
                DriveContents contents = result.getDriveContents();
                if (driveClient == null) {
                    uiHandler.sendEmptyMessage(0);
                } else {
                    OutputStream outputStream = contents.getOutputStream();
                    AppLog.logDebug("drivesDev", "outputStream");
                    BufferedOutputStream writer = new BufferedOutputStream(outputStream);
                    AppLog.logDebug("drivesDev", "writer");
                    BufferedInputStream fin;
                    try {
                        fin = new BufferedInputStream(new FileInputStream(file));
                        AppLog.logDebug("drivesDev", "fin");
                        if (fin != null) {
                            // Copies in 8192-byte chunks. Writing only bytesRead bytes keeps a short
                            // final read from adding stale buffer data.
                            byte[] buffer = new byte[8192];
                            AppLog.logDebug("drivesDev", "buffer");
                            int bytesRead;
                            while ((bytesRead = fin.read(buffer)) != -1) {
                                writer.write(buffer, 0, bytesRead);
                                AppLog.logDebug("drivesDev", "offset:" + bytesRead);
                            }
                            fin.close();
                        }
                        // The writer is closed only when no IOException occurs. After a failure,
                        // no Drive file is created.
                        writer.close();
                    } catch (IOException e) {
                        // On a read or write error the list is redrawn and the method returns
                        // before createFile and syncCloudData, so cloudType stays at 3.
                        uiHandler.sendEmptyMessage(0);
                        AppLog.logInfo(e);
                        return;
                    }
                    AppLog.logDebug("drivesDev", "name:" + file.getName());
                    // The title is the local file name, which is what the title query in
                    // uploadToDrive looks for on the next save.
                    MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder()
                            .setTitle(file.getName())
                            .setStarred(true)
                            .build();
                    Drive.DriveApi.getRootFolder(driveClient)
                            .createFile(driveClient, metadataChangeSet, contents)
                            .setResultCallback(driveResultCallback);
                    syncCloudData(position);
                }
            }
        }
    }

    private void openCloudAccount() {
        Intent intent = new Intent(getContext(), CloudAccoutActivity.class);
        startActivity(intent);
    }

    /**
     * Builds a toast with a custom view. The second setGravity call replaces the first, so the
     * toast sits at the bottom centre, 100 px up.
     */
    private void showToast(String message) {
        View view = View.inflate(getContext(), R.layout.bf, null);
        TextView tv = (TextView) view.findViewById(R.id.p8);
        tv.setText(message);
        Toast toast = new Toast(AppContext.getContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setView(view);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
        toast.show();
    }

    /**
     * Each animation is cancelled only if it is running and is then dropped, so a later call finds
     * null and does nothing. The two banner layouts are hidden whenever both views exist.
     */
    private void stopAnimations() {
        if (fadeAnimator != null && fadeAnimator.isRunning()) {
            fadeAnimator.cancel();
            fadeAnimator = null;
        }
        if (animLayout != null && bannerLayout != null) {
            animLayout.setVisibility(View.GONE);
            bannerLayout.setVisibility(View.GONE);
        }
        if (pulseAnimator != null && pulseAnimator.isRunning()) {
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
        if (loadingDrawable != null && loadingDrawable.isRunning()) {
            loadingDrawable.stop();
            loadingDrawable = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only pauses the demo; release happens in onDestroyView or when the demo is closed.
        if (demoPlayer != null) {
            demoPlayer.pause();
        }
    }

    /**
     * Listens for the package-scoped .intersitial.load.success action. Priority 999 only matters
     * for ordered broadcasts. Any failure is printed, and the receiver then stays unregistered.
     */
    private void registerIntersitialReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(AppContext.getContext().getPackageName() + ".intersitial.load.success");
            intentFilter.setPriority(999);
            getActivity().registerReceiver(intersitialReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private int[] gradientColors = {Color.parseColor("#66B748"), Color.parseColor("#8066B748")};

    private BroadcastReceiver intersitialReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again, although the filter already limits it, and then the
            // animations stop.
            if (intent.getAction().equals(AppContext.getContext().getPackageName() + ".intersitial.load.success")) {
                AppLog.logDebug("finish animation");
                stopAnimations();
            }
        }
    };

    /**
     * The connection callbacks do nothing. uploadToDrive issues its query right after connect()
     * instead of waiting for onConnected, and connection failures are not handled here.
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
     * Tries the extensions in a fixed order (mp3, amr, cr, 3gp, m4a) and returns the first file
     * that exists, or null if none does. Example: with base recorder/abc and both abc.amr and
     * abc.mp3 present, abc.mp3 is returned. Callers treat null and a missing file the same way.
     */
    private File findRecordFile(String recordFilePath) {
        File selected = null;
        File amrFile= new File(recordFilePath + ".amr");
        File crFile = new File(recordFilePath + ".cr");
        File mp3File = new File(recordFilePath + ".mp3");
        File threeGpFile = new File(recordFilePath + ".3gp");
        File m4aFile = new File(recordFilePath + ".m4a");
        if (mp3File.exists()) {
            selected = mp3File;
        } else if (amrFile.exists()) {
            selected = amrFile;
        } else if (crFile.exists()) {
            selected = crFile;
        } else if (threeGpFile.exists()) {
            selected = threeGpFile;
        } else if (m4aFile.exists()) {
            selected = m4aFile;
        }
        return selected;
    }
}
