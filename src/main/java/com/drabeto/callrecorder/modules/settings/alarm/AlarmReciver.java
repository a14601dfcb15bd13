/*
 * Handles two scheduled broadcasts for the call recorder. For the upload action, it checks three
 * things: the user is logged in, auto save is on, and the network fits the Wi-Fi-only preference.
 * If all hold, it builds a Google Drive client and uploads each file in the recording directory
 * whose title is not already found on Drive. It also merges the locally cached record list with
 * the list fetched from the records server, then posts the merged list back. For the delete
 * action, it sends a once-a-day batch of settings analytics events and then removes records older
 * than the chosen number of days. Network and database work runs on TaskRunner or a new thread,
 * and results come back through Drive result callbacks that read the client and record list kept
 * in fields of this receiver.
 */
package com.drabeto.callrecorder.modules.settings.alarm;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.drabeto.callrecorder.MyApp;
import com.drabeto.callrecorder.bean.CloudBean;
import com.drabeto.callrecorder.bean.RecordBean;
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
import java.util.ArrayList;
import java.util.List;

import app.core.DensityUtil;
import app.core.EventBus;
import app.core.RecordDatabaseManager;
import app.core.AppConstants;
import app.core.AppContext;
import app.core.AppLog;
import app.core.HttpClient;
import app.core.PrefsHelper;
import app.core.TaskRunner;
import app.core.CallUtils;
import app.core.FeatureConfig;
import app.core.NewsConfig;
import app.core.RecordsChangedEvent;

public class AlarmReciver extends BroadcastReceiver implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Created fresh on each upload broadcast; the query, contents and createFile calls in the
     * callbacks all read this field, so it must be built before uploadLocalFiles runs.
     */
    private GoogleApiClient apiClient;
    /**
     * Accumulates the merged cached and cloud records for the upload request; each add is guarded
     * by a contains check so an equal record is not listed twice.
     */
    private List<RecordBean> recordList = new ArrayList<>();

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceive(Context context, Intent intent) {

        AppLog.logDebug("ywc", "onReceive");
        // Only two action strings are handled; any other action passes both tests and the method
        // returns with no work.
        String action = intent.getAction();
        if (action.equals("alarm_action")) {
            // Cloud sync needs both the login flag (default false) and the auto save flag (default
            // true); the Wi-Fi-only flag also defaults to true, so with unset preferences only a
            // Wi-Fi connection starts an upload.
            if (PrefsHelper.getBoolean("is_login", false) && PrefsHelper.getBoolean("is_cloud", true)) {
                boolean is_wifi_only = PrefsHelper.getBoolean("is_wifionly", true);
                ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
                // Nothing happens without an active, connected network. With Wi-Fi-only off, any
                // connected type passes; with it on, only TYPE_WIFI does, so a mobile connection
                // is skipped.
                if (mNetworkInfo != null && mNetworkInfo.isConnected())
                    if (!is_wifi_only || mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                        try {
                            // The client is built before uploadLocalFiles because that method
                            // connects it and passes it to every Drive query and callback.
                            apiClient = new GoogleApiClient.Builder(context)
                                    .addApi(Drive.API)
                                    .addScope(Drive.SCOPE_FILE).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
                            uploadLocalFiles();
                            // Called after the upload loop has only queued its Drive queries, so
                            // the server sync on TaskRunner and the Drive uploads proceed
                            // independently of each other.
                            syncCloudRecords();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
            }
        } else if (action.equals("com.solidunion.callrecorder.delete.files.alarm")) {
            // Analytics run at most once per day as given by DensityUtil.getToday: if the stored
            // date is empty (first run) or differs from today, events are sent and today is
            // stored; a second broadcast on the same day goes straight to deletion.
            String today = DensityUtil.getToday();
            String lastReportDate = PrefsHelper.getString("send_unmeng_key", "");
            AppLog.logDebug("ywc", "times");
            if (TextUtils.isEmpty(lastReportDate) || !today.equals(lastReportDate)) {
                AppLog.logDebug("ywc", "sendUnMeng");
                reportUserStatus();
                PrefsHelper.putString("send_unmeng_key", today);
            }
            // Deletion runs on every broadcast of this action, whether or not the report was sent.
            deleteExpiredRecords();
        }
    }

    /**
     * Reads settings one by one and sends one event per setting with the label status, mostly 1
     * for on and 0 for off. Each preference uses the same default as elsewhere in this class, so
     * an unset auto save or Wi-Fi-only flag reports 1 and an unset login reports 0.
     */
    private void reportUserStatus() {
        AppLog.logDebug("tracking", "sendUnMeng");
        boolean cleanFunctionOpen = FeatureConfig.getInstance().isCleanFunctionOpen();
        AppLog.logDebug("tracking", "cleanFunctionOpen:" + cleanFunctionOpen);
        if (cleanFunctionOpen)
            MyApp.trackEvent("My_Clean_Boost", "status", 1L);
        else
            MyApp.trackEvent("My_Clean_Boost", "status", 0L);
        boolean batteryFunctionOpen = FeatureConfig.getInstance().isBatteryFunctionOpen();
        AppLog.logDebug("tracking", "batteryFunctionOpen:" + batteryFunctionOpen);
        if (batteryFunctionOpen)
            MyApp.trackEvent("My_Charge_Boost", "status", 1L);
        else
            MyApp.trackEvent("My_Charge_Boost", "status", 0L);
        if (PrefsHelper.getBoolean("is_record_settings", true))
            MyApp.trackEvent("My_Record_Reminde", "status", 1L);
        else
            MyApp.trackEvent("My_Record_Reminde", "status", 0L);
        if (PrefsHelper.getBoolean("is_auto_record_enabled", true))
            MyApp.trackEvent("My_Auto_Recording", "status", 1L);
        else
            MyApp.trackEvent("My_Auto_Recording", "status", 0L);

        if (PrefsHelper.getBoolean("is_login", false))
            MyApp.trackEvent("Me_Account", "status", 1L);
        else
            MyApp.trackEvent("Me_Account", "status", 0L);
        if (PrefsHelper.getBoolean("is_wifionly", true))
            MyApp.trackEvent("Me_WiFionly", "status", 1L);
        else
            MyApp.trackEvent("Me_WiFionly", "status", 0L);
        if (PrefsHelper.getBoolean("is_cloud", true))
            MyApp.trackEvent("Me_Auto_Save", "status", 1L);
        else
            MyApp.trackEvent("Me_Auto_Save", "status", 0L);


        // Only 0, 1 and 2 are reported, passed through as the value; any other stored number sends
        // no event for this setting. The recording option below follows the same rule.
        int audio_source_type = PrefsHelper.getInt("audio_source_type", 0);
        if (audio_source_type == 0) {
            MyApp.trackEvent("Me_AUD_SRC", "status", 0L);
        } else if (audio_source_type == 1) {
            MyApp.trackEvent("Me_AUD_SRC", "status", 1L);
        } else if (audio_source_type == 2) {
            MyApp.trackEvent("Me_AUD_SRC", "status", 2L);
        }

        int recordingOption = PrefsHelper.getInt("RECORDING_OPTION_TYPE", 0);
        if (recordingOption == 0) {
            MyApp.trackEvent("Me_REC_option", "status", 0L);

        } else if (recordingOption == 1) {
            MyApp.trackEvent("Me_REC_option", "status", 1L);

        } else if (recordingOption == 2) {
            MyApp.trackEvent("Me_REC_option", "status", 2L);

        }

        if (PrefsHelper.getBoolean("password_type", false)) {
            MyApp.trackEvent("Me_Set_PWD", "status", 1L);
        } else {
            MyApp.trackEvent("Me_Set_PWD", "status", 0L);
        }


        // Same test as deleteExpiredRecords: a positive value other than 8 is sent as is, so 7
        // sends 7, while zero, negatives and 8 all send 0.
        int record_settings_type_value = PrefsHelper.getInt("record_settings_type", 0);
        if (record_settings_type_value > 0 && record_settings_type_value !=8) {
            MyApp.trackEvent("Me_Auto_delete_days", "status", (long) record_settings_type_value);
        } else {
            MyApp.trackEvent("Me_Auto_delete_days", "status", 0L);
        }


        // Unlike the on/off flags, this reports 1 for the stored value 0 and 2 for anything else.
        int modeType = PrefsHelper.getInt("default_mode_type", 0);
        if (modeType == 0) {
            MyApp.trackEvent("Me_Filters_mode", "status", 1L);
        } else {
            MyApp.trackEvent("Me_Filters_mode", "status", 2L);
        }

        // The file format, enhance, quick view and missed-call events are sent only when the pro
        // flag is set; without it, these up to four events are absent from the day's report.
        if (PrefsHelper.getBoolean("is_pro_type", false)) {
            int select_quality_high = PrefsHelper.getInt("select_quality_high", 0);
            // Stored values 0 to 3 are shifted up by one to 1 to 4; any other value sends no
            // format event.
            if (select_quality_high == 0) {
                MyApp.trackEvent("Me_File_Format", "status", 1L);
            } else if (select_quality_high == 1) {
                MyApp.trackEvent("Me_File_Format", "status", 2L);
            } else if (select_quality_high == 2) {
                MyApp.trackEvent("Me_File_Format", "status", 3L);
            } else if (select_quality_high == 3) {
                MyApp.trackEvent("Me_File_Format", "status", 4L);
            }

            if (PrefsHelper.getBoolean("is_open_enhance", false))
                MyApp.trackEvent("Me_Enhance_Quality", "status", 1L);
            else
                MyApp.trackEvent("Me_Enhance_Quality", "status", 0L);

            if (NewsConfig.getInstance().isQuickViewEnabled())
                MyApp.trackEvent("news_quick_view", "status", 1L);
            else
                MyApp.trackEvent("news_quick_view", "status", 0L);


            boolean missed_calls_reminder = PrefsHelper.getBoolean("missed_calls_reminder", true);
            if (missed_calls_reminder)
                MyApp.trackEvent("call_missed_open", "status", 1L);
            else
                MyApp.trackEvent("call_missed_open", "status", 0L);
        }

        // Uses the app-wide context because this method has no Context parameter. Wi-Fi reports 1,
        // mobile 2 and no connected network 0; a connected network of any other type sends no
        // event.
        ConnectivityManager connectivityManager = (ConnectivityManager)
                AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            int type = networkInfo.getType();
            AppLog.logDebug("tracking", "type:" + type);
            if (type == ConnectivityManager.TYPE_WIFI) {
                AppLog.logDebug("tracking", "TYPE_WIFI");
                MyApp.trackEvent("user_network_status",
                        "status", 1L);
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                AppLog.logDebug("tracking", "TYPE_MOBILE");
                MyApp.trackEvent("user_network_status",
                        "status", 2L);
            }
        } else {
            AppLog.logDebug("tracking", "networkInfo");
            MyApp.trackEvent("user_network_status",
                    "status", 0L);
        }


        // Checks whether two package names are installed: both present reports 1, only the first
        // 2, only the second 3, neither 0.
        boolean haveGp = CallUtils.isPackageInstalled("com.android.vending");
        boolean haveFaceBook = CallUtils.isPackageInstalled("com.facebook.katana");

        AppLog.logDebug("tracking", "haveGp:" + haveGp);
        AppLog.logDebug("tracking", "haveFaceBook:" + haveFaceBook);

        if (haveGp && haveFaceBook)
            MyApp.trackEvent("user_phone_status", "status", 1L);
        else if (haveGp && !haveFaceBook)
            MyApp.trackEvent("user_phone_status", "status", 2L);
        else if (!haveGp && haveFaceBook)
            MyApp.trackEvent("user_phone_status", "status", 3L);
        else
            MyApp.trackEvent("user_phone_status", "status", 0L);


        boolean isNotesType = PrefsHelper.getBoolean("is_notes_type", true);
        if (isNotesType) {
            MyApp.trackEvent("call_note_icon_open", "status", 1L);
        } else {
            MyApp.trackEvent("call_note_icon_open", "status", 0L);
        }

    }

    /**
     * The retention setting is read as a day count; zero (the default), negatives and 8 disable
     * deletion entirely, so no task is queued.
     */
    private void deleteExpiredRecords() {
        AppLog.logDebug("ywc", "deleteFiles");
        final int record_settings_type_value = PrefsHelper.getInt("record_settings_type", 0);
        if (record_settings_type_value > 0 && record_settings_type_value !=8) {
            // The 24L makes the product long before it can overflow. For example, 30 days gives
            // 2,592,000,000 ms, above the int limit of 2,147,483,647; 7 days gives 604,800,000 ms.
            final long deleteTime = record_settings_type_value * 24L * 60 * 60 * 1000;
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        AppLog.logDebug("ywc", "runnable");
                        // Uses the cached list returned for arguments 100 and 0, the same call
                        // syncCloudRecords makes; a null or empty list ends the task without
                        // posting an event.
                        List<RecordBean> cachedRecordData = RecordDatabaseManager.getInstance(AppContext.getContext()).getRecordsByType(100, 0);
                        if (cachedRecordData != null && cachedRecordData.size() > 0) {
                            AppLog.logDebug("ywc", "cachedRecordData");
                            for (RecordBean recordBean : cachedRecordData) {
                                AppLog.logDebug("ywc", "currentTimeMillis");
                                AppLog.logDebug("ywc", "System:" + (System.currentTimeMillis() - recordBean.recordTime));
                                AppLog.logDebug("ywc", "deletTime:" + deleteTime);
                                // A record is expired when its age in milliseconds (now minus
                                // recordTime) is strictly greater than the limit; with 7 days, a
                                // record exactly 604,800,000 ms old is kept.
                                if (System.currentTimeMillis() - recordBean.recordTime > deleteTime) {
                                    AppLog.logDebug("ywc", "file");
                                    // The database row is removed before the file; if no file with
                                    // a known extension exists for the session, only the row is
                                    // removed.
                                    RecordDatabaseManager.getInstance(AppContext.getContext()).deleteRecord(recordBean);
                                    File file = findRecordFile(AppConstants.recordDir + "/" + recordBean.sessionId);
                                    if (file != null && file.exists()) {
                                        file.delete();
                                    }
                                }
                            }
                            // The change event and refresh flag are set once after the loop
                            // whenever the list was non-empty, even if no record was old enough to
                            // delete.
                            EventBus.getDefault().post(new RecordsChangedEvent());
                            AppLog.logDebug("ywc", "runnable");
                            PrefsHelper.putBoolean("refresh_data_type", true);
                        }
                    } catch (Exception e) {
                        // An exception stops the loop partway through; rows and files already
                        // removed stay removed, and no event is posted.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * On a background task, fetches the server's list keyed by the stored file id, adds cached
     * records and then cloud-only records to recordList, and posts the merged list back. It then
     * marks every cached session with cloud type 1 and posts a change event.
     */
    private void syncCloudRecords() {
        final Gson gson = new Gson();
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String json = HttpClient.getInstance().get("https://records.example/api/data_get?CloudName=" + PrefsHelper.getString("existing_file_id", ""));
                    // Gson maps the response into CloudBean; its recordBeanList may be null, and
                    // the check below then skips the merge of cloud records.
                    CloudBean cloudBean = gson.fromJson(json, CloudBean.class);
                    List<RecordBean> cloudRecords = cloudBean.recordBeanList;

                    List<RecordBean> cachedRecordData = RecordDatabaseManager.getInstance(AppContext.getContext()).getRecordsByType(100, 0);
                    // Cached records go in first, so when a cloud record shares a sessionId with a
                    // cached one, the local entry is the one sent.
                    if (cachedRecordData != null && cachedRecordData.size() > 0) {
                        for (RecordBean recordBean : cachedRecordData) {
                            if (!recordList.contains(recordBean))
                                recordList.add(recordBean);
                        }
                    }
                    if (cloudRecords != null && cloudRecords.size() > 0) {
                        for (RecordBean cloudRecord : cloudRecords) {
                            addMissingRecord(cloudRecord, cachedRecordData);
                        }
                    }

                    // The body carries the same id that keyed the fetch above, so the merged list
                    // is posted back under that id.
                    CloudBean uploadBean = new CloudBean();
                    uploadBean.CloudName = PrefsHelper.getString("existing_file_id", "");
                    uploadBean.recordBeanList = recordList;
                    String cloudBeanJson = gson.toJson(uploadBean);
                    HttpClient.getInstance().post("https://records.example/api/data_report", cloudBeanJson);

                    // Records are marked only after the post call returns; if any step above
                    // throws, the catch skips both the marking and the event.
                    for (RecordBean recordBean : cachedRecordData) {
                        RecordDatabaseManager.getInstance(AppContext.getContext()).setCloudType(recordBean.sessionId, 1);
                    }
                    EventBus.getDefault().post(new RecordsChangedEvent());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Adds a cloud record to recordList unless the cache already holds its sessionId. Matching
     * against the cache is by sessionId, but against recordList it is by RecordBean equality.
     * Example: if the cache holds sessions A and B, cloud A returns early, cloud C is added, and a
     * second equal C is blocked by the contains check.
     */
    private void addMissingRecord(RecordBean cloudRecord, List<RecordBean> cachedRecordData) {
        // An empty cache has nothing to match, so the record goes straight into the list.
        if (cachedRecordData.size() != 0) {
            for (int i = 0; i < cachedRecordData.size(); i++) {
                if (cloudRecord.sessionId.equals(cachedRecordData.get(i).sessionId))
                    return;
            }
        } else {
            if (!recordList.contains(cloudRecord))
                recordList.add(cloudRecord);
            return;
        }
        if (!recordList.contains(cloudRecord))
            recordList.add(cloudRecord);
    }


    /**
     * Starts the client connection, lists the recording directory, and issues one Drive title
     * query per file; each query's callback decides whether to upload. Nothing here waits, so the
     * method returns before any query finishes.
     */
    private void uploadLocalFiles() {
        AppLog.logDebug("setAlarm", "mGoogleApiClient");
        apiClient.connect();
        File locFile = new File(AppConstants.recordDir);
        AppLog.logDebug("setAlarm", "isDirectory:" + locFile.isDirectory());
        // A missing path or a plain file gives isDirectory false, so nothing is queried; listFiles
        // can still return null, which the check below handles.
        if (locFile.isDirectory()) {
            File[] files = locFile.listFiles();
            AppLog.logDebug("setAlarm", "files:" + (files == null ? 0 : files.length));
            if (files != null && files.length != 0) {
                int length = files.length;
                AppLog.logDebug("setAlarm", "length:" + length);
                // The loop variable is final so each anonymous callback keeps the file it was
                // queried for.
                for (final File file : files) {
                    /**
                     * 查询拥有这个文件名的文件
                     */
                    Query query = new Query.Builder().addFilter(Filters.and(Filters.eq(SearchableField.TITLE,
                            file.getName()))).build();
                    Drive.DriveApi.query(apiClient, query).setResultCallback(new ResultCallback() {
                        @Override
                        public void onResult(Result result) {
                            handleMetadataResult((DriveApi.MetadataBufferResult) result);
                        }

                        public void handleMetadataResult(DriveApi.MetadataBufferResult metadataBufferResult) {
                            // A failed query status uploads nothing for that file; the file gets a
                            // new query on the next upload broadcast.
                            if (metadataBufferResult.getStatus().isSuccess()) {
                                // No match by title means the file is not on Drive, so new
                                // contents are requested and FileUploadCallback fills them.
                                if (metadataBufferResult.getMetadataBuffer().getCount() == 0) {
                                    Drive.DriveApi.newDriveContents(apiClient).setResultCallback(new FileUploadCallback(file));
                                }
                                for (int i = 0; i < metadataBufferResult.getMetadataBuffer().getCount(); i++) {
                                    String name = metadataBufferResult.getMetadataBuffer().get(i).getTitle();

                                    AppLog.logDebug("setAlarm", "isTrashed" + metadataBufferResult.getMetadataBuffer().get(i).isTrashed());
                                    AppLog.logDebug("setAlarm", "isTrashable" + metadataBufferResult.getMetadataBuffer().get(i).isTrashable());


                                    // Each result is compared by its title with the local name,
                                    // so a file already on Drive is not uploaded again.
                                    if (!file.getName().equals(name)) {
                                        AppLog.logDebug("setAlarm", "name:" + file.getName());
                                        Drive.DriveApi.newDriveContents(apiClient).setResultCallback(new FileUploadCallback(file));
                                    }
                                    AppLog.logDebug("setAlarm", "name:" + name);
                                }
                                AppLog.logDebug("setAlarm", "isSuccess:" + metadataBufferResult.getStatus().isSuccess());
                                AppLog.logDebug("setAlarm", "metadataBufferResult:" + metadataBufferResult.getMetadataBuffer().getCount());
                            }
                        }
                    });

                }
            }
        } else {
            AppLog.logDebug("setAlarm", "没有文件 ");
        }
    }


    /**
     * These three callbacks are registered on the client but have empty bodies; the upload flow
     * instead reads the status of each Drive result.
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
     * Receives new empty Drive contents for one local file, copies the file's bytes into them on a
     * separate thread, and then creates a starred file with the local name in the Drive root
     * folder.
     */
    class FileUploadCallback implements ResultCallback {
        private File file;

        @Override
        public void onResult(Result result) {
            handleContentsResult((DriveApi.DriveContentsResult) result);
        }

        private FileUploadCallback(File file) {
            this.file = file;
        }

        public void handleContentsResult(DriveApi.DriveContentsResult driveContentsResult) {
            AppLog.logDebug("setAlarm", "isSuccess:" + driveContentsResult.getStatus().isSuccess());
            // An unsuccessful contents request ends here with only a log line, and no thread is
            // started.
            if (driveContentsResult.getStatus().isSuccess()) {
                final DriveContents driveContents = driveContentsResult.getDriveContents();
                // Copying runs on its own thread so the file read and the stream writes stay off
                // the thread that delivers the callback.
                new Thread() {
                    @Override
                    public void run() {
                        OutputStream outputStream = driveContents.getOutputStream();
                        AppLog.logDebug("setAlarm", "outputStream");
                        BufferedOutputStream writer = new BufferedOutputStream(outputStream);
                        AppLog.logDebug("setAlarm", "writer");
                        try {
                            BufferedInputStream fin = new BufferedInputStream(new FileInputStream(file));
                            AppLog.logDebug("signcloud", "fin");
                            if (fin != null) {
                                // Copies in 8 KB chunks, writing only bytesRead bytes each time so
                                // the shorter last chunk adds no stale bytes; a 20,000 byte file
                                // is read as 8192, 8192 and 3616.
                                byte[] b = new byte[1024 * 8];
                                AppLog.logDebug("setAlarm", "buffer");
                                int bytesRead;
                                while ((bytesRead = fin.read(b)) != -1) {
                                    writer.write(b, 0, bytesRead);
                                    AppLog.logDebug("setAlarm", "offset:" + bytesRead);
                                }
                                fin.close();
                            }
                            // Closing the buffered writer flushes its remaining bytes into the
                            // Drive output stream before createFile commits the contents.
                            writer.close();
                        } catch (IOException e) {
                            AppLog.logInfo(e);
                            return;
                        }
                        // The title set below is the same local name the query in uploadLocalFiles
                        // matches on, which is how a later run finds this file.
                        AppLog.logDebug("setAlarm", "name:" + file.getName());
                        /**
                         * 在这里，可以修改文件的metadata
                         */
                        MetadataChangeSet changeSet = new MetadataChangeSet.Builder().setTitle(file.getName())
                                .setStarred(true).build();

                        // createFile is not called after an IOException, so no partly written
                        // file is created.
                        Drive.DriveApi.getRootFolder(apiClient).createFile(apiClient, changeSet, driveContents)
                                .setResultCallback(driveCallback);
                    }
                }.start();
            }
        }
    }

    /**
     * One callback instance serves every upload from this receiver; it only logs whether
     * createFile succeeded and the new DriveId.
     */
    private ResultCallback<DriveFolder.DriveFileResult> driveCallback = new ResultCallback() {
        @Override
        public void onResult(Result result) {
            handleFileResult((DriveFolder.DriveFileResult) result);
        }

        public void handleFileResult(DriveFolder.DriveFileResult result) {
            if (!result.getStatus().isSuccess()) {
                AppLog.logDebug("setAlarm", "上传失败");
            } else {
                AppLog.logDebug("setAlarm", "getDriveId:" + result.getDriveFile().getDriveId());
            }
        }
    };

    /**
     * Checks the path plus each known extension in a fixed order (mp3, amr, cr, 3gp, then m4a) and
     * returns the first that exists, or null if none does. For a session with both .mp3 and .amr
     * files, only the .mp3 is returned and deleted.
     */
    private File findRecordFile(String fileName) {
        File amrFile = new File(fileName + ".amr");
        File crFile = new File(fileName + ".cr");
        File mp3File = new File(fileName + ".mp3");
        File gppFile = new File(fileName + ".3gp");
        File m4aFile = new File(fileName + ".m4a");
        File file = null;
        if (mp3File.exists())
            file = mp3File;
        else if (amrFile.exists()) {
            file = amrFile;
        } else if (crFile.exists()) {
            file = crFile;
        } else if (gppFile.exists()) {
            file = gppFile;
        } else if (m4aFile.exists()) {
            file = m4aFile;
        }
        return file;
    }
}
