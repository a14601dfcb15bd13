/*
 * Lets the user select call recordings loaded from the record database, then delete them from the
 * device (optionally also from Google Drive) or upload them to Google Drive and report the merged
 * list to a sync service. onCreate loads the records for the intent's "code" extra, builds the
 * Drive client, and wires the list, the select-all box and the two action buttons. Each selection
 * change recounts the shared records list to refresh the title, the select-all box and the button
 * states. Uploads and deletions run on TaskRunner and report back through the handler: message 0
 * closes the screen, 1 redraws the list and posts a RecordUpdateEvent, and 2 shows a failure toast
 * and closes.
 */
package com.drabeto.callrecorder.modules.mainscreen.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.call.recorder.pro.R;
import com.drabeto.callrecorder.base.BaseActivity;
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
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filter;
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
import java.util.ArrayList;
import java.util.List;

import app.core.AppContext;
import app.core.CheckBoxDialog;
import app.core.AppLog;
import app.core.EventBus;
import app.core.HttpClient;
import app.core.PrefsHelper;
import app.core.RecordDatabaseManager;
import app.core.RecordSelectAdapter;
import app.core.RecordUpdateEvent;
import app.core.TaskRunner;

public class SelectRecordActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private RecordSelectAdapter adapter;
    /**
     * Shared by the adapter, the selection listeners and the background upload and delete tasks;
     * the isSelected and cloudType fields on each item hold this screen's whole selection and
     * upload state.
     */
    private List<RecordBean> records;
    private CheckBox selectAllBox;
    private ImageButton deleteButton;
    private ImageButton cloudButton;
    /**
     * Read from the launching intent's "code" extra, defaulting to 0, and passed with 100 to
     * getRecordsByType.
     */
    private int code;
    /**
     * Built once in onCreate; connect() is called on it before each Drive query, and the
     * connection callbacks at the end of the class are empty.
     */
    private GoogleApiClient driveClient;
    private Gson gson;
    /**
     * Local recordings are looked up here as sessionId plus one of the extensions that
     * findRecordFile tries.
     */
    private static final String recordDir = Environment.getExternalStorageDirectory()
            + "/recorder" + "/";

    /**
     * Built without a Looper argument, so it runs on the looper of the thread that creates the
     * activity, the main thread; background tasks send message codes here so the UI work happens
     * on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                closeActivity();
            } else if (msg.what == 1) {
                if (adapter != null) {
                    if (records != null) {
                        // Message 1 follows an upload: it redraws the cloudType changes made on
                        // the background thread and posts a RecordUpdateEvent for other listeners.
                        adapter.notifyDataSetChanged();
                        EventBus.getDefault().post(new RecordUpdateEvent());
                        showToast("Save Success");
                    }
                }
            } else if (msg.what == 2) {
                // Message 2 is sent when a Drive deletion was asked for but there was no network
                // or no login; the records have already been removed from the device and the
                // database.
                showToast("Delete failure from Google Drive");
                closeActivity();
            }
        }
    };

    /**
     * Last step of an upload: it only logs the new file's DriveId on success or a debug line on
     * failure, and updates no record or view.
     */
    private ResultCallback<DriveFolder.DriveFileResult> driveSaveCallback = new
            ResultCallback() {
                @Override
                public void onResult(Result result) {
                    handleFileResult((DriveFolder.DriveFileResult) result);
                }

                public void handleFileResult(DriveFolder.DriveFileResult result) {
                    if (!result.getStatus().isSuccess()) {
                        AppLog.logDebug("setAlarm", "上传失败");
                        return;
                    }
                    AppLog.logDebug("setAlarm", "getDriveId:" + result.getDriveFile().getDriveId());
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aq);
        // Read before the records query below, which filters by this value.
        code = getIntent().getIntExtra("code", 0);
        toolbar = (Toolbar) findViewById(R.id.cw);
        toolbar.setNavigationIcon(R.drawable.g5);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        driveClient = new GoogleApiClient.Builder(this)
                .addApi(Drive.API)
                .addScope(Drive.SCOPE_FILE)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        deleteButton = (ImageButton) findViewById(R.id.e0);
        deleteButton.setBackgroundResource(R.drawable.j7);
        // Both action buttons start disabled with their inactive drawable; updateDeleteButton and
        // updateCloudButton enable them once any record is selected.
        deleteButton.setEnabled(false);

        gson = new Gson();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // records must be set before updateTitle runs, because updateTitle counts the selected
        // items in this list.
        records = RecordDatabaseManager.getInstance(AppContext.getContext()).getRecordsByType(100, code);
        updateTitle();

        recyclerView = (RecyclerView) findViewById(R.id.la);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        // With no records the activity finishes, but onCreate still wires the remaining views, and
        // adapter stays null.
        if (records != null && records.size() > 0) {
            adapter = new RecordSelectAdapter(AppContext.getContext(), records);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            adapter.setOnItemCheckListener(new RecordSelectAdapter.OnItemCheckListener() {
                @Override
                public void onItemCheck(View view, int position) {
                    AppLog.logDebug("onCheck" + view + position);
                    // Toggles the flag on the shared list item, then recomputes every derived view
                    // from the list.
                    records.get(position).isSelected = !records.get(position).isSelected;
                    adapter.notifyDataSetChanged();
                    refreshSelectAll();
                    updateTitle();
                    updateDeleteButton();
                    updateCloudButton();
                }
            });
        } else {
            finish();
        }

        selectAllBox = (CheckBox) findViewById(R.id.le);
        selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // selectAll changes the flags first so that the title, the box and both buttons
                // are recomputed from the new selection.
                selectAll(isChecked);
                updateTitle();
                // refreshSelectAll may call setChecked and re-enter this listener; selectAll's
                // guard on unchecking keeps that re-entry from clearing a partial selection.
                refreshSelectAll();
                updateDeleteButton();
                updateCloudButton();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });

        cloudButton = (ImageButton) findViewById(R.id.de);
        cloudButton.setBackgroundResource(R.drawable.o6);
        cloudButton.setEnabled(false);
        cloudButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before the upload starts; without a connected network
                // nothing is marked or uploaded.
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
                if (isConnected) {
                    uploadSelected();
                } else {
                    showToast("No network save failure");
                }
            }
        });
    }

    /**
     * Inflates a custom toast layout. The second setGravity replaces the first, so the toast
     * appears at the bottom centre, offset 100 pixels up. This touches views, so callers on
     * background threads go through runOnUiThread, as isNetworkAvailable does.
     */
    private void showToast(String content) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View toastView = inflater.inflate(R.layout.bf, null);
        TextView textView = (TextView) toastView.findViewById(R.id.p8);
        textView.setText(content);
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setView(toastView);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 100);
        toast.show();
    }

    /**
     * Without the is_login flag it only opens the cloud account screen. Otherwise the selected
     * records whose cloudType is not 1 are marked 3 and redrawn on the main thread. A background
     * task then finds each record's local file, starts its Drive upload, and stores cloudType 1 on
     * the item and in the database right after uploadToDrive returns.
     */
    private void uploadSelected() {
        boolean isLogin = PrefsHelper.getBoolean("is_login", false);
        if (!isLogin) {
            openCloudAccount();
        } else {
            for (RecordBean record : records) {
                // The task below applies the same filter; since marking sets 3 and not 1, it sees
                // the same records.
                if (record.isSelected && record.cloudType != 1) {
                    record.cloudType = 3;
                }
            }
            adapter.notifyDataSetChanged();
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        for (RecordBean record : records) {
                            if (record.isSelected && record.cloudType != 1) {
                                String localPath = recordDir + record.sessionId;
                                File file = findRecordFile(localPath);
                                // A selected record with no local file under any known extension
                                // keeps cloudType 3 in memory, and the database is not changed for
                                // it.
                                if (file != null && file.exists()) {
                                    uploadToDrive(file);
                                    record.cloudType = 1;
                                    RecordDatabaseManager.getInstance(AppContext.getContext()).setCloudType(record.sessionId, 1);
                                }
                            }
                        }
                        // Any exception in the loop skips both the report and the refresh.
                        reportCloudData();
                        // reportCloudData catches its own exceptions, so this refresh runs even
                        // when the report fails.
                        handler.sendEmptyMessage(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Runs on the upload thread with blocking HTTP calls. It fetches the cloud list stored under
     * the existing_file_id preference, puts in front of it the selected local records whose
     * sessionId is not already there, and posts the merged CloudBean back. For example, server
     * entries A and B with a local selection of A and C give a posted list of C, A, B.
     */
    private void reportCloudData() {
        try {
            String cloudName = PrefsHelper.getString("existing_file_id", "");
            String dataGetUrl = "https://records-api.example/sync/data_get?CloudName=" + cloudName;
            String json = HttpClient.getInstance().get(dataGetUrl);
            if (gson != null) {
                List<RecordBean> cloudRecordList = new ArrayList();
                CloudBean cloudBean = gson.fromJson(json, CloudBean.class);
                AppLog.logDebug("signcloud2", "cloudBean:" + cloudBean.toString());
                List<RecordBean> recordBeanList = cloudBean.recordBeanList;
                // With no local list, nothing is merged or posted.
                if (records == null) {
                    return;
                }
                for (RecordBean record : records) {
                    if (record.isSelected && notInList(record, recordBeanList) && !cloudRecordList.contains(record)) {
                        cloudRecordList.add(record);
                    }
                }
                // Server entries are appended after the new local ones, so existing entries are
                // kept in the posted list.
                cloudRecordList.addAll(recordBeanList);
                if (cloudRecordList != null) {
                    CloudBean bean = new CloudBean();
                    bean.CloudName = PrefsHelper.getString("existing_file_id", "");
                    bean.recordBeanList = cloudRecordList;
                    String info = gson.toJson(bean);
                    // The report is posted only when Gson produced a non-empty string.
                    if (!TextUtils.isEmpty(info)) {
                        String reportUrl = "https://records-api.example/sync/data_report";
                        HttpClient.getInstance().post(reportUrl, info);
                    }
                }
                AppLog.logDebug("signcloud2", "post:" + json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // True when no record in the list has the same session id; false also for null arguments.
    private boolean notInList(RecordBean currentRecord, List<RecordBean> recordBeanList) {
        // Matching uses currentRecord.sessionId.equals, so the current record needs a non-null
        // sessionId.
        if (currentRecord != null && recordBeanList != null) {
            for (RecordBean recordBean : recordBeanList) {
                if (currentRecord.sessionId.equals(recordBean.sessionId)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * The dialog's checkbox, labelled "Only from the device", picks the mode: ticked calls
     * deleteRecords(false) and leaves Drive copies alone; unticked also deletes the Drive copies.
     */
    private void showDeleteDialog() {
        final CheckBoxDialog dialog = new CheckBoxDialog(this);
        dialog.setContainerVisible(true);
        dialog.setMessage("Delete selected recordings from Google Drive and from the device");
        dialog.setDetailText("Only from the device");
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isChecked()) {
                    deleteRecords(false);
                } else {
                    deleteRecords(true);
                }
                dialog.dismiss();
            }
        });
        // The window is sized to its content before show.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Runs an unfiltered query over the files the client can see, then in the callback deletes
     * each file whose title before the first dot equals the record's sessionId. It returns at
     * once, and the record object stays captured for the callback even after deleteRecords has
     * removed its database row.
     */
    private void deleteFromDrive(final RecordBean record) {
        if (driveClient != null) {
            if (record != null) {
                driveClient.connect();
                Query query = new Query.Builder().build();
                Drive.DriveApi.query(driveClient, query).setResultCallback(new ResultCallback() {
                    @Override
                    public void onResult(Result result) {
                        handleMetadataResult((DriveApi.MetadataBufferResult) result);
                    }

                    public void handleMetadataResult(DriveApi.MetadataBufferResult metadataBufferResult) {
                        if (metadataBufferResult.getStatus().isSuccess()) {
                            MetadataBuffer metadataBuffer = metadataBufferResult.getMetadataBuffer();
                            AppLog.logDebug("signcloud", "metadataBuffer:" + metadataBuffer.getCount());
                            // An empty result ends the callback without deleting anything.
                            if (metadataBuffer.getCount() == 0) return;
                            if (driveClient != null) {
                                for (int index = 0; index < metadataBufferResult.getMetadataBuffer().getCount(); index++) {
                                    String originalTitle = metadataBufferResult.getMetadataBuffer().get(index).getTitle();
                                    // Only the text before the first dot is compared: "abc.mp3"
                                    // matches session "abc", but a title "a.b.mp3" reduces to "a".
                                    String title = originalTitle.split("\\.")[0];
                                    String fileId = "";
                                    if (title.equals(record.sessionId)) {
                                        fileId = metadataBufferResult.getMetadataBuffer().get(index).getDriveId().encodeToString();
                                        Drive.DriveApi.getFile(driveClient, DriveId.decodeFromString(fileId))
                                                .delete(driveClient);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Queries Drive for files titled exactly like the local file. When none is found, it requests
     * new contents and DriveUploadCallback writes and creates the file. The method returns at
     * once, and the work continues in the callbacks.
     */
    private void uploadToDrive(File file) {
        AppLog.logDebug("ywc", "mGoogleApiClient");
        if (file != null) {
            if (driveClient != null) {
                driveClient.connect();
                Filter titleFilter = Filters.and(Filters.eq(SearchableField.TITLE, file.getName()));
                Query query = new Query.Builder().addFilter(titleFilter).build();
                Drive.DriveApi.query(driveClient, query).setResultCallback(new ResultCallback() {
                    @Override
                    public void onResult(Result result) {
                        handleMetadataResult((DriveApi.MetadataBufferResult) result);
                    }

                    public void handleMetadataResult(DriveApi.MetadataBufferResult metadataBufferResult) {
                        if (metadataBufferResult.getStatus().isSuccess()) {
                            if (driveClient != null) {
                                // No file with this title exists on Drive, so a new one is
                                // created.
                                if (metadataBufferResult.getMetadataBuffer().getCount() == 0) {
                                    Drive.DriveApi.newDriveContents(driveClient).setResultCallback(new DriveUploadCallback(file));
                                }
                                for (int index = 0; index < metadataBufferResult.getMetadataBuffer().getCount(); index++) {
                                    String originalName = metadataBufferResult.getMetadataBuffer().get(index).getTitle();
                                    boolean isTrashed = metadataBufferResult.getMetadataBuffer().get(index).isTrashed();
                                    boolean isTrashable = metadataBufferResult.getMetadataBuffer().get(index).isTrashable();
                                    AppLog.logDebug("setAlarm", "isTrashed" + isTrashed);
                                    AppLog.logDebug("setAlarm", "isTrashable" + isTrashable);
                                    // Each match is compared by its title with the local name, so
                                    // a file already on Drive is not uploaded again.
                                    if (!file.getName().equals(originalName)) {
                                        AppLog.logDebug("setAlarm", "name:" + file.getName());
                                        Drive.DriveApi.newDriveContents(driveClient).setResultCallback(new DriveUploadCallback(file));
                                    }
                                    AppLog.logDebug("setAlarm", "name:" + originalName);
                                }
                                AppLog.logDebug("setAlarm", "isSuccess:" + metadataBufferResult.getStatus().isSuccess());
                                AppLog.logDebug("setAlarm", "metadataBufferResult:" + metadataBufferResult.getMetadataBuffer().getCount());
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Opened when an upload is attempted without the is_login flag; the upload is not resumed from
     * here.
     */
    private void openCloudAccount() {
        Intent intent = new Intent(this, CloudAccoutActivity.class);
        startActivity(intent);
    }


    // Copies the local file into new Drive contents and creates it in the Drive root folder.
    class DriveUploadCallback implements ResultCallback {
        /**
         * The local recording whose bytes are copied into the new Drive contents.
         */
        private File file;

        private DriveUploadCallback(File file) {
            this.file = file;
        }

        @Override
        public void onResult(Result result) {
            writeToDrive((DriveApi.DriveContentsResult) result);
        }

        /**
         * A failed contents result or a missing local file ends it without any message. Otherwise
         * it copies the file into the contents' output stream, closes both streams, and creates a
         * starred file in the root folder; driveSaveCallback receives the result.
         */
        public void writeToDrive(DriveApi.DriveContentsResult result) {
            AppLog.logDebug("setAlarm", "isSuccess:" + result.getStatus().isSuccess());
            if (result.getStatus().isSuccess()) {
                if (file != null && file.exists()) {
                    final DriveContents driveContents = result.getDriveContents();
                    OutputStream outputStream = driveContents.getOutputStream();
                    AppLog.logDebug("setAlarm", "outputStream");
                    final BufferedOutputStream writer = new BufferedOutputStream(outputStream);
                    AppLog.logDebug("setAlarm", "writer");
                    BufferedInputStream fin = null;
                    try {
                        fin = new BufferedInputStream(new FileInputStream(file));
                        AppLog.logDebug("signcloud", "fin");
                        if (fin != null) {
                            byte[] buffer = new byte[8192];
                            AppLog.logDebug("setAlarm", "buffer");
                            int bytesRead;
                            // read returns -1 at end of file, and only bytesRead bytes of the
                            // buffer are written each time. For example, a 20000-byte file goes
                            // out as 8192, 8192 and 3616 bytes.
                            while ((bytesRead = fin.read(buffer)) != -1) {
                                writer.write(buffer, 0, bytesRead);
                                AppLog.logDebug("setAlarm", "offset:" + bytesRead);
                            }
                            fin.close();
                        }
                        // On an IOException the streams are not closed, and no Drive file is
                        // created from what was written.
                        writer.close();
                    } catch (IOException e) {
                        AppLog.logError(e);
                        return;
                    }

                    // Writing finished and writer.close flushed the buffered bytes before the file
                    // is created from these contents.
                    if (driveClient != null) {
                        AppLog.logDebug("setAlarm", "name:" + file.getName());
                        // The Drive title is the local file name, extension included, which is the
                        // exact title that uploadToDrive queries for on later uploads.
                        MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder()
                                .setTitle(file.getName())
                                .setStarred(true).build();
                        Drive.DriveApi.getRootFolder(driveClient).createFile(driveClient,
                                metadataChangeSet,
                                driveContents).setResultCallback(driveSaveCallback);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Checks the box only when every record is selected, and an empty list counts as all selected.
     * setChecked notifies the box's listener only when the checked state actually changes.
     */
    private void refreshSelectAll() {
        boolean isAllChecked = true;
        for (RecordBean record : records) {
            if (!record.isSelected) {
                isAllChecked = false;
                break;
            }
        }
        if (isAllChecked) {
            selectAllBox.setChecked(true);
        } else {
            selectAllBox.setChecked(false);
        }

    }

    /**
     * Enables the delete button with its active drawable when at least one record is selected, and
     * disables it with the inactive drawable otherwise.
     */
    private void updateDeleteButton() {
        AppLog.logDebug("DeleteButton", "setDeleteButton");
        boolean hasRecordSelected = false;
        for (RecordBean record : records) {
            AppLog.logDebug("DeleteButton", "isSelected:" + record.isSelected);
            if (record.isSelected) {
                hasRecordSelected = true;
                break;
            }
        }
        if (hasRecordSelected) {
            deleteButton.setBackgroundResource(R.drawable.j2);
            deleteButton.setEnabled(true);
        } else {
            AppLog.logDebug("DeleteButton", "setEnabled");
            deleteButton.setBackgroundResource(R.drawable.j7);
            deleteButton.setEnabled(false);
        }
    }

    /**
     * Enables the cloud button by the same rule as the delete button, using its own drawables.
     */
    private void updateCloudButton() {
        AppLog.logDebug("DeleteButton", "setDeleteButton");
        boolean hasSelected = false;
        for (RecordBean record : records) {
            AppLog.logDebug("DeleteButton", "isSelected:" + record.isSelected);
            if (record.isSelected) {
                hasSelected = true;
                break;
            }
        }
        if (hasSelected) {
            cloudButton.setBackgroundResource(R.drawable.o9);
            cloudButton.setEnabled(true);
        } else {
            AppLog.logDebug("DeleteButton", "setEnabled");
            cloudButton.setBackgroundResource(R.drawable.o6);
            cloudButton.setEnabled(false);
        }
    }

    /**
     * Checking selects every record. Unchecking clears them only when all are selected, because
     * refreshSelectAll also unchecks the box after a single item is cleared. For example, with
     * three records all selected, clearing one unchecks the box, and this call then leaves the
     * other two selected.
     */
    private void selectAll(boolean isChecked) {
        if (isChecked) {
            for (RecordBean record : records) {
                record.isSelected = true;
            }
            adapter.notifyDataSetChanged();
        } else {
            // Unchecking clears the selection only when every record is selected
            boolean isAllSelected = true;
            for (RecordBean record : records) {
                if (!record.isSelected) {
                    isAllSelected = false;
                    break;
                }
            }
            if (isAllSelected) {
                for (RecordBean record : records) {
                    record.isSelected = false;
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows selected over total in the toolbar; for example, 2 selected of 5 records gives "2/5".
     */
    private void updateTitle() {
        int selectedCount = 0;
        for (RecordBean record : records) {
            if (record.isSelected) {
                selectedCount++;
            }
        }
        AppLog.logDebug("updateTitle" + selectedCount + "/" + records.size());
        toolbar.setTitle(selectedCount + "/" + records.size());
    }

    /**
     * This shows a toast on the main thread, also when called from a background thread, as
     * deleteRecords does.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if (!isConnected) {
            // runOnUiThread sends the toast to the main thread, and the result is returned without
            // waiting for it.
            runOnUiThread(() -> showToast("No network save failure"));
        }
        return isConnected;
    }

    // alsoDeleteFromDrive: remove the selected recordings from Google Drive as well as from the device
    private void deleteRecords(final boolean alsoDeleteFromDrive) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                if (records != null) {
                    if (alsoDeleteFromDrive) {
                        boolean isLogin = PrefsHelper.getBoolean("is_login", false);
                        // isNetworkAvailable is evaluated first, so its no-network toast appears
                        // whatever the login state.
                        if (isNetworkAvailable() && isLogin) {
                            for (RecordBean record : records) {
                                if (record.isSelected) {
                                    // This only starts the Drive query; matching and deleting
                                    // happen later in its callback, after the database row and
                                    // local file below are already gone.
                                    deleteFromDrive(record);
                                    RecordDatabaseManager.getInstance(AppContext.getContext()).deleteRecord(record);
                                    deleteLocalFile(record);
                                }
                            }
                            handler.sendEmptyMessage(0);
                        } else {
                            for (RecordBean record : records) {
                                if (record.isSelected) {
                                    RecordDatabaseManager.getInstance(AppContext.getContext()).deleteRecord(record);
                                    deleteLocalFile(record);
                                }
                            }
                            handler.sendEmptyMessage(2);
                        }
                    } else {
                        for (RecordBean record : records) {
                            if (record.isSelected) {
                                RecordDatabaseManager.getInstance(AppContext.getContext()).deleteRecord(record);
                                deleteLocalFile(record);
                            }
                        }
                        handler.sendEmptyMessage(0);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Pending handler messages are dropped, so a task finishing after destroy does not
            // call finish or show a toast through this activity.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Deletes only the one file that findRecordFile picks; a file for the same session under
     * another extension stays. Any exception is logged and the caller's loop carries on.
     */
    private void deleteLocalFile(RecordBean record) {
        if (record != null) {
            try {
                String localPath = recordDir + record.sessionId;
                File file = findRecordFile(localPath);
                if (file != null && file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                AppLog.logError(e);
            }
        }
    }

    /**
     * None of the three connection callbacks reacts to the connection state; Drive calls are
     * issued right after connect().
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
     * Tries the extensions in the order mp3, amr, cr, 3gp, m4a and returns the first file that
     * exists, or null if none does. For example, if both abc.amr and abc.m4a exist, abc.amr is
     * returned.
     */
    private File findRecordFile(String path) {
        File file_amr = new File(path + ".amr");
        File file_cr = new File(path + ".cr");
        File file_mp3 = new File(path + ".mp3");
        File file_3gp = new File(path + ".3gp");
        File file_m4a = new File(path + ".m4a");
        File file = null;
        if (file_mp3.exists()) {
            file = file_mp3;
        } else if (file_amr.exists()) {
            file = file_amr;
        } else if (file_cr.exists()) {
            file = file_cr;
        } else if (file_3gp.exists()) {
            file = file_3gp;
        } else if (file_m4a.exists()) {
            file = file_m4a;
        }
        return file;
    }
}
