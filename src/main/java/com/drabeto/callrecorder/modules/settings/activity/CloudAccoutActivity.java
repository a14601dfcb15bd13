/*
 * Lets the user sign in with a Google account, set the Wi-Fi-only and auto-sync preferences, and
 * run a manual sync of call recordings. Sign-in stores the account email as the cloud name, sets
 * each local record's cloud flag against the record list the sync server returns, and schedules a
 * repeating alarm. A manual sync fetches that server list and then starts two halves: uploading
 * local recording files that are not yet in Drive, and downloading Drive files whose titles match
 * server records. Two AtomicBoolean flags and shared counters track the halves, and
 * finishSyncIfDone starts the merge-and-report step when both flags are set. Worker threads and
 * Drive callbacks report back to the UI through handler message codes 0, 1 and 2.
 */
package com.drabeto.callrecorder.modules.settings.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import com.google.android.material.snackbar.Snackbar;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.call.recorder.pro.R;
import com.drabeto.callrecorder.MyApp;
import com.drabeto.callrecorder.base.BaseActivity;
import com.drabeto.callrecorder.bean.CloudBean;
import com.drabeto.callrecorder.bean.RecordBean;
import com.drabeto.callrecorder.modules.mainscreen.activity.MainActivity;
import com.drabeto.callrecorder.modules.settings.alarm.AlarmReciver;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Query;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.core.EventBus;
import app.core.RecordsChangedEvent;
import app.core.RecordDatabaseManager;
import app.core.MessageDialog;
import app.core.PlainDialog;
import app.core.AppConstants;
import app.core.AppContext;
import app.core.AppLog;
import app.core.HttpClient;
import app.core.PrefsHelper;
import app.core.TaskRunner;

/**
 * Both API clients register this activity as their connection-failure listener, and this activity
 * is also the click listener for the sign-in row, the sync row and both toggles.
 */
public class CloudAccoutActivity extends BaseActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	private ImageView loadingIcon;
	private ImageView avatarView;
	private TextView statusTitle;
	private TextView accountText;
	private ImageView wifiOnlyToggle;
	private ImageView cloudToggle;
	private RelativeLayout signInLayout;
	private RelativeLayout syncLayout;
	private Toolbar toolbar;
	private TextView wifiLabel;
	private TextView cloudLabel;
	private TextView syncLabel;
	private TextView quotaText;
	private TextView storageText;
	private TextView lastSyncText;
	private GoogleSignInOptions signInOptions;
	/**
	 * Used only for the sign-in intent, sign-out and access revocation; enableAutoManage in
	 * onCreate ties its connection to the activity lifecycle.
	 */
	private GoogleApiClient signInClient;
	/**
	 * Mirrors the "is_login" preference and decides whether a tap on the sign-in row opens the
	 * sign-out dialog or starts sign-in.
	 */
	private boolean loggedIn = false;
	private LinearLayout rootLayout;
	private PlainDialog progressDialog;
	/**
	 * Drive client, which is not auto-managed: it is connected on sign-in and at the start of each
	 * sync half, and disconnected on sign-out.
	 */
	private GoogleApiClient mGoogleApiClient;
	private Gson gson;

	/**
	 * Server record list from the latest manual sync, replaced on a worker thread and later read
	 * by isInCloud and mergeCloudRecords; it can become null if the server response has no list.
	 */
	private List<RecordBean> cloudRecords = new ArrayList<>();

	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread that
	 * creates the activity, which is the main thread; background work posts 0 for a finished sync,
	 * 1 for a failed step and 2 for finished sign-in reconciliation.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message code first closes the sync progress dialog, so a failure does not
			// leave the screen blocked.
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			// Sent at the end of uploadRecordsToServer; it reloads record lists through the event
			// bus and tells MainActivity that uploading has stopped.
			if(msg.what==0){
				Snackbar snackbar = Snackbar.make(rootLayout, R.string.fo, Snackbar.LENGTH_SHORT);
				TextView snackbarText = (TextView) snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
				snackbarText.setTextColor(getResources().getColor(R.color.cq));
				snackbarText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				snackbar.show();
				EventBus.getDefault().post(new RecordsChangedEvent());
				MainActivity.notifyUploadingChanged(false);
			}else if(msg.what==1){
				AppLog.logDebug("signcloud","上传出错");
				Snackbar snackbar = Snackbar.make(rootLayout, R.string.gu, Snackbar.LENGTH_SHORT);
				TextView snackbarText = (TextView) snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
				snackbarText.setTextColor(getResources().getColor(R.color.cq));
				snackbarText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				snackbar.show();
				PrefsHelper.putBoolean("refresh_data_type", true);
				EventBus.getDefault().post(new RecordsChangedEvent());
			}else if(msg.what==2){
				PrefsHelper.putBoolean("refresh_data_type", true);
				EventBus.getDefault().post(new RecordsChangedEvent());
			}

		}
	};

	/**
	 * Snapshot of the recording directory taken by uploadLocalFiles; its length is the total that
	 * uploadsDone must reach before the upload half counts as done.
	 */
	private File[] files;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a6);
		rootLayout = (LinearLayout) findViewById(R.id.fh);
		toolbar = (Toolbar) findViewById(R.id.cw);
		toolbar.setTitle(getString(R.string.fm));
		toolbar.setNavigationIcon(R.drawable.g5);
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppLog.logDebug("on click");
				finish();
			}
		});
		// Both sync halves start out as not done, so finishSyncIfDone cannot merge until this
		// activity's own sync has set them.
		driveFilesDone.set(false);
		localFilesDone.set(false);
		// Email, id and profile are requested because the email later becomes the cloud name sent
		// to the server and the profile supplies the photo URL.
		signInOptions = new GoogleSignInOptions
				.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestScopes(new Scope("https://www.googleapis.com/auth/datastoremobile")).requestEmail()
				.requestId().requestProfile().build();

		signInClient = new GoogleApiClient.Builder(this)
				.enableAutoManage(this, this).addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
				.addOnConnectionFailedListener(this).addConnectionCallbacks(this)
				.build();

		// Separate client for Drive file access; it shares this activity's callbacks, so its
		// connection failures also reach onConnectionFailed.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addApi(Drive.API)
				.addScope(Drive.SCOPE_FILE)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();

		loggedIn = false;

		// initViews must run first because setClickListeners uses the view fields it assigns.
		initViews();
		setClickListeners();
	}

	/**
	 * Called from onResume, which runs after onActivityResult, so the screen picks up the
	 * "is_login" value that a finished sign-in has just written.
	 */
	private void refreshLoginState() {
		if (PrefsHelper.getBoolean("is_login", false)) {
			showLoggedInState();
			loggedIn = true;
		} else {
			showLoggedOutState();
			loggedIn = false;
		}
	}

	private void setClickListeners() {
		signInLayout.setOnClickListener(this);
		syncLayout.setOnClickListener(this);
		wifiOnlyToggle.setOnClickListener(this);
		cloudToggle.setOnClickListener(this);
	}

	@Override protected void onStart() {
		super.onStart();
	}

	/**
	 * Toggle icons start from the saved preferences, and both default to on when the preference
	 * has never been written.
	 */
	private void initViews() {
		signInLayout = (RelativeLayout) findViewById(R.id.fi);
		syncLayout = (RelativeLayout) findViewById(R.id.fn);
		loadingIcon = (ImageView) findViewById(R.id.fl);
		avatarView = (ImageView) findViewById(R.id.fm);
		wifiOnlyToggle = (ImageView) findViewById(R.id.fs);
		cloudToggle = (ImageView) findViewById(R.id.fv);
		statusTitle = (TextView) findViewById(R.id.fj);
		accountText = (TextView) findViewById(R.id.fk);
		wifiLabel = (TextView) findViewById(R.id.fo);
		cloudLabel = (TextView) findViewById(R.id.fq);
		syncLabel = (TextView) findViewById(R.id.ft);
		quotaText = (TextView) findViewById(R.id.fp);
		storageText = (TextView) findViewById(R.id.fr);
		lastSyncText = (TextView) findViewById(R.id.fu);

		setWifiOnlyIcon(PrefsHelper.getBoolean("is_wifionly", true));
		setCloudIcon(PrefsHelper.getBoolean("is_cloud", true));

		gson = new Gson();
	}

	/**
	 * Request code RC_SIGN_IN comes from startSignIn and code 1 from startResolutionForResult in
	 * onConnectionFailed. A cancelled sign-in changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AppLog.logDebug("signcloud","requestCode"+requestCode);
		if (requestCode == RC_SIGN_IN) {
			if (resultCode == RESULT_OK) {
				AppLog.logDebug("signcloud","RC_SIGN_IN"+requestCode);
				GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
				AppLog.logDebug("signcloud","result"+result);
				handleSignInResult(result);
			}
		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			// onConnectionFailed's resolution succeeded, so the Drive client connects again.
			mGoogleApiClient.connect();
		}
	}

	private static final int RC_SIGN_IN = 0;

	/**
	 * A null result or account is ignored. On success the method marks the user logged in,
	 * schedules the alarm if auto-sync is on, stores the email and photo URL, connects Drive, and
	 * then sets the cloud flags on a worker thread.
	 */
	private void handleSignInResult(GoogleSignInResult result) {
		if (result != null) {
			GoogleSignInAccount googleSignInAccount = result.getSignInAccount();
			if (googleSignInAccount != null) {
				PrefsHelper.putBoolean("is_login", true);
				setAutoSyncAlarm(PrefsHelper.getBoolean("is_cloud", true));
				String email = googleSignInAccount.getEmail();
				// The email is stored under "existing_file_id" and is used as the CloudName for
				// every later server request and as the account text on screen.
				PrefsHelper.putString("existing_file_id", email);
				mGoogleApiClient.connect();
				AppLog.logDebug("signcloud","email:"+email);

				if (googleSignInAccount.getPhotoUrl() != null) {
					PrefsHelper.putString("existing_url_photo", googleSignInAccount.getPhotoUrl().toString());
				}
				TaskRunner.execute(new Runnable() {
					@Override
					public void run() {
						try{
							String cloudName = PrefsHelper.getString("existing_file_id", "");
							// The cloud name is URL-encoded as UTF-8 before it goes into the query
							// string; the JSON reply is parsed with Gson into a CloudBean.
							String cloudJson = HttpClient.getInstance().get("https://sync-service.example/api/data_get?CloudName=" + URLEncoder.encode(cloudName, "UTF-8"));
							AppLog.logDebug("signcloud2","post:"+cloudJson);

							CloudBean cloudBean =gson.fromJson(cloudJson, CloudBean.class);
							AppLog.logDebug("signcloud2","cloudBean:"+cloudBean.toString());

							List<RecordBean> serverRecords = cloudBean.recordBeanList;
							// Uses the same local query as mergeCloudRecords and
							// uploadRecordsToServer, so all three work on the same set of records.
							List<RecordBean> deviceRecords = RecordDatabaseManager.getInstance(AppContext.getContext()).getRecordsByType(100,0);
							if(deviceRecords==null && deviceRecords.size()<=0){
								return;
							}
							// Each local record is flagged 1 if its sessionId is in the server
							// list and 0 otherwise; for example, server {a,b} and local {a,c}
							// gives a=1 and c=0.
							if(serverRecords!=null && serverRecords.size()>0){
								for (RecordBean recordBean: deviceRecords) {
									if(hasCloudRecord(recordBean, serverRecords)){
										RecordDatabaseManager.getInstance(AppContext.getContext()).setCloudType(recordBean.sessionId, 1);
									} else {
										RecordDatabaseManager.getInstance(AppContext.getContext()).setCloudType(recordBean.sessionId, 0);
									}
								}
							} else { //服务器中没有记录则本地记录的cloudType设为0
								for (RecordBean recordBean: deviceRecords) {
									RecordDatabaseManager.getInstance(AppContext.getContext()).setCloudType(recordBean.sessionId, 0);
								}
							}
						}catch (Exception e){
							e.printStackTrace();
						}
						// Sits outside the try block, so an exception in the fetch or parse still
						// triggers a list refresh.
						handler.sendEmptyMessage(2);
					}
				});
			}
		}
	}

	/**
	 * Linear scan that matches on sessionId equality and returns false for a null server list; the
	 * caller's loop therefore costs local count times server count comparisons.
	 */
	private boolean hasCloudRecord(RecordBean record, List<RecordBean> serverRecords){
		if(serverRecords != null) {
			for (RecordBean recordBean: serverRecords) {
				if(record.sessionId.equals(recordBean.sessionId)){
					return true;
				}
			}
		}
		return false;
	}

	private void startSignIn() {
		AppLog.logDebug("signcloud","signIn");
		startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(signInClient), RC_SIGN_IN);
	}

	@Override
	public void onClick(View view) {
		// Both toggles and the sync row are disabled in the logged-out state, so in that state
		// only the sign-in row responds.
		switch (view.getId()) {
			case R.id.fi:
				if (loggedIn) {
					showSignOutDialog();
				} else {
					startSignIn();
				}
				break;
			case R.id.fn:
				MyApp.trackEvent("Me_Synchronize_Click", null, null);
				// The progress dialog and MainActivity's uploading indicator are set up before the
				// worker starts; one of the handler messages later closes the dialog.
				showProgressDialog();
				MainActivity.notifyUploadingChanged(true);
				TaskRunner.execute(new Runnable() {
					@Override
					public void run() {
						try{
							AppLog.logDebug("signcloud","run");
							String cloudName = PrefsHelper.getString("existing_file_id", "");
							String cloudJson = HttpClient.getInstance().get("https://sync-service.example/api/data_get?CloudName=" + URLEncoder.encode(cloudName, "UTF-8"));
							AppLog.logDebug("signcloud2","post:"+cloudJson);

							CloudBean cloudBean =gson.fromJson(cloudJson, CloudBean.class);
							AppLog.logDebug("signcloud2","cloudBean:"+cloudBean.toString());
							// This replaces the shared list that the download half and the final
							// merge read.
							cloudRecords = cloudBean.recordBeanList;
							AppLog.logDebug("signcloud2","cloudlist:"+cloudRecords.size());

							// With no server records there is nothing to download, so the download
							// half is marked done before the upload half starts.
							if(cloudRecords == null || cloudRecords.size()==0){
								driveFilesDone.set(true);
								finishSyncIfDone();
							}

							uploadLocalFiles();
							// With no cloud records there is nothing to download.
							if(cloudRecords != null && cloudRecords.size() > 0){
								queryDriveFiles();
							}
						}catch (Exception e){
							// Any exception in the fetch, parse or start of the Drive work ends
							// the manual sync with failure code 1.
							handler.sendEmptyMessage(1);
							e.printStackTrace();
						}

					}
				});
				break;
			case R.id.fs:
				// Only the preference and icon change here.
				boolean isWifionly = PrefsHelper.getBoolean("is_wifionly", true);
				PrefsHelper.putBoolean("is_wifionly", !isWifionly);
				setWifiOnlyIcon(!isWifionly);
				break;
			case R.id.fv:
				boolean isCloud = PrefsHelper.getBoolean("is_cloud", true);
				PrefsHelper.putBoolean("is_cloud", !isCloud);
				setCloudIcon(!isCloud);
				// Schedules or cancels the repeating alarm using the new preference value, not the
				// old one.
				setAutoSyncAlarm(!isCloud);
				break;
		}
	}

	/**
	 * Confirming updates loggedIn and the screen at once, before the asynchronous sign-out
	 * finishes; the dialog window size comes from two dimension resources.
	 */
	private void showSignOutDialog() {
		final MessageDialog dialog = new MessageDialog(this);
		String signout = getResources().getString(R.string.hu);
		dialog.setMessage(signout);
		dialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loggedIn = false;
				showLoggedOutState();
				signOut();
				dialog.dismiss();
			}
		});
		dialog.getWindow().setLayout(((int) getResources().getDimension(R.dimen.i)),
				((int) getResources().getDimension(R.dimen.h)));
		dialog.show();
	}

	/**
	 * Clears "is_login" and cancels the alarm before Drive disconnects; the revoke callback shows
	 * the logged-out state again after the asynchronous revoke completes.
	 */
	private void signOut() {
		Auth.GoogleSignInApi.signOut(signInClient);
		PrefsHelper.putBoolean("is_login", false);
		setAutoSyncAlarm(false);
		mGoogleApiClient.disconnect();
		Auth.GoogleSignInApi.revokeAccess(signInClient).setResultCallback(new ResultCallback<Status>() {
			@Override
			public void onResult(Status status) {
				showLoggedOutState();
			}
		});
	}

	/**
	 * Last step of one upload. A failed create reports code 1 instead of counting the file, while
	 * a success counts it; for example, with 3 local files where 2 were already in Drive, this
	 * callback brings uploadsDone to 3 and marks the upload half done.
	 */
	final class CreateFileCallback implements ResultCallback<DriveFolder.DriveFileResult> {
		private int index;

		private CreateFileCallback(int index) {
			this.index = index;
		}

		@Override
		public void onResult(DriveFolder.DriveFileResult result) {
			AppLog.logDebug("drivesYwc","numbers:"+index);
			AppLog.logDebug("drivesYwc","files.length:"+files.length);
			if (!result.getStatus().isSuccess()) {
				handler.sendEmptyMessage(1);
				return;
			}
			// Done once every file has finished, in whatever order they finish.
			if (++uploadsDone == files.length) {
				localFilesDone.set(true);
				finishSyncIfDone();
			}
			AppLog.logDebug("drivesYwc", "getDriveId:" + result.getDriveFile().getDriveId());
			}
	}

	@Override
	public void onConnected(Bundle bundle) {
		AppLog.logDebug("signcloud","onConnected");
	}

	@Override
	public void onConnectionSuspended(int i) {
		AppLog.logDebug("signcloud","onConnectionSuspended:"+i);
	}

	/**
	 * Writes one Drive file into the recording directory under its Drive title. Every outcome
	 * (written, IOException or failed open) counts one download, and the count that reaches
	 * pendingCount marks the download half done.
	 */
	class DownloadContentsCallback implements ResultCallback<DriveApi.DriveContentsResult> {
		private int index;
		private Metadata metadata;
		
		private DownloadContentsCallback(Metadata metadata, int index) {
			this.metadata = metadata;
			this.index = index;
		}
		
		@Override
		public void onResult(DriveApi.DriveContentsResult result) {
			AppLog.logDebug("driveApisize", "isSuccess:" + result.getStatus().isSuccess());
			if (result.getStatus().isSuccess()) {
				AppLog.logDebug("driveApisize", "driveContents:");
				final DriveContents driveContents = result.getDriveContents();
				AppLog.logDebug("driveApisize", "run:");
				try {
					InputStream in = driveContents.getInputStream();
					// downloadDriveFile only opens files whose local copy is absent, so this path
					// normally names a new file.
					File file = new File(AppConstants.recordDir + "/" + metadata.getTitle());
					if (!file.exists()) {
						file.createNewFile();
					}
					AppLog.logDebug("driveApisize", "filepath:"+AppConstants.recordDir);
					BufferedInputStream buffin = new BufferedInputStream(in);
					AppLog.logDebug("driveApisize", "stream:");
					FileOutputStream out = new FileOutputStream(file, true);
					AppLog.logDebug("driveApisize", "fin");
					if (buffin != null) {
						// Copies in 8192-byte chunks until read returns -1.
						byte[] buffer = new byte[8192];
						AppLog.logDebug("driveApisize", "buffer");
						int bytesRead;
						while ((bytesRead = buffin.read(buffer)) != -1) {
							out.write(buffer, 0, bytesRead);
							AppLog.logDebug("driveApisize", "offset:"+bytesRead);
						}
						buffin.close();
					}
					out.close();
					AppLog.logDebug("driveApisize", "number:"+index);
					AppLog.logDebug("driveApisize", "etadataBuffer.getCount():"+cloudRecords.size());
					// The pendingCount check keeps the counter from moving when no download batch
					// has been set up.
					if(pendingCount != 0 && ++downloadsDone == pendingCount){
						driveFilesDone.set(true);
						finishSyncIfDone();
					}
				} catch (IOException e) {
					if(pendingCount != 0 && ++downloadsDone == pendingCount){
						driveFilesDone.set(true);
						finishSyncIfDone();
					}
					e.printStackTrace();
				}
			} else if(pendingCount != 0 && ++downloadsDone == pendingCount){
				driveFilesDone.set(true);
				finishSyncIfDone();
			}
		}
	}
	
	/**
	 * Copies one local file into new Drive contents, then creates a starred file in the Drive root
	 * whose title is the local file name, so later title comparisons in checkDriveFile find it.
	 */
	final class UploadContentsCallback implements ResultCallback<DriveApi.DriveContentsResult> {
		private File file;
		private int index;

		private UploadContentsCallback(File file, int index) {
			this.file = file;
			this.index = index;
		}

		@Override
		public void onResult(DriveApi.DriveContentsResult result) {
			AppLog.logDebug("drivesYwc","isSuccess:"+result.getStatus().isSuccess());
			// A failed contents request reports code 1 and does not count the file.
			if (!result.getStatus().isSuccess()) {
				handler.sendEmptyMessage(1);
				return;
			}
			final DriveContents driveContents = result.getDriveContents();
			OutputStream outputStream = driveContents.getOutputStream();
			AppLog.logDebug("drivesYwc","outputStream");
			BufferedOutputStream writer = new BufferedOutputStream(outputStream);
			AppLog.logDebug("drivesYwc","writer");
			try {
				BufferedInputStream fin = new BufferedInputStream(new FileInputStream(file));
				AppLog.logDebug("drivesYwc", "fin");
				if(fin != null){
					byte[] buffer = new byte[8192];
					int bytesRead;
					AppLog.logDebug("drivesYwc", "buffer");
					while((bytesRead = fin.read(buffer)) != -1){
						writer.write(buffer, 0, bytesRead);
						AppLog.logDebug("drivesYwc","offset:" + bytesRead);
					}
					fin.close();
				}
				// Closing the buffered writer flushes the last bytes into the Drive contents
				// before createFile commits them.
				writer.close();
				AppLog.logDebug("drivesYwc","name:"+file.getName());
				MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
						.setTitle(file.getName())
						.setStarred(true)
						.build();

				Drive.DriveApi.getRootFolder(mGoogleApiClient)
						.createFile(mGoogleApiClient, changeSet, driveContents)
						.setResultCallback(new CreateFileCallback(index));
			} catch (IOException e) {
				AppLog.logInfo(e);
				// A read error still counts the file; if it was the last one, the sync reports
				// failure instead of marking the upload half done.
				if(++uploadsDone == files.length){
					handler.sendEmptyMessage(1);
				}
			}
		}
	}

	/**
	 * A resolvable failure starts the resolution with request code 1, and onActivityResult
	 * reconnects the Drive client when it succeeds; otherwise Play services shows its error
	 * dialog.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		AppLog.logDebug("drivesYwc","onConnectionFailed:"+connectionResult.hasResolution());
		if (connectionResult.hasResolution()) {
			try {
				connectionResult.startResolutionForResult(this, 1);
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		} else {
			GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), this, 0).show();
		}
	}
	
	/**
	 * Disables the sync row and toggles and greys out their labels, so no sync can start while
	 * logged out.
	 */
	private void showLoggedOutState() {
		syncLayout.setEnabled(false);
		wifiOnlyToggle.setEnabled(false);
		cloudToggle.setEnabled(false);
		loadingIcon.setVisibility(View.VISIBLE);
		avatarView.setVisibility(View.GONE);
		statusTitle.setText(getResources().getString(R.string.hs));
		accountText.setText(getResources().getString(R.string.ht));
		wifiLabel.setTextColor(getResources().getColor(R.color.be));
		cloudLabel.setTextColor(getResources().getColor(R.color.be));
		syncLabel.setTextColor(getResources().getColor(R.color.be));
		lastSyncText.setTextColor(getResources().getColor(R.color.be));
		quotaText.setTextColor(getResources().getColor(R.color.be));
		storageText.setTextColor(getResources().getColor(R.color.be));
	}

	private void showLoggedInState() {
		String existing_url_photo = PrefsHelper.getString("existing_url_photo", "");
		if (!TextUtils.isEmpty(existing_url_photo)) {
			// The second into call, which adds an error drawable, replaces the first request for
			// the same view, so a failed load shows that drawable.
			RequestCreator requestCreator = Picasso.with(this).load(Uri.parse(existing_url_photo));
			requestCreator.into(avatarView);
			requestCreator.error(R.drawable.lb).into(avatarView);
		}
		// Shows the stored email that handleSignInResult saved.
		String existing_file_id = PrefsHelper.getString("existing_file_id", "");
		accountText.setText(existing_file_id);

		syncLayout.setEnabled(true);
		wifiOnlyToggle.setEnabled(true);
		cloudToggle.setEnabled(true);
		loadingIcon.setVisibility(View.GONE);
		avatarView.setVisibility(View.VISIBLE);
		statusTitle.setText(getResources().getString(R.string.hu));
		wifiLabel.setTextColor(getResources().getColor(R.color.q));
		cloudLabel.setTextColor(getResources().getColor(R.color.q));
		syncLabel.setTextColor(getResources().getColor(R.color.q));
		lastSyncText.setTextColor(getResources().getColor(R.color.cl));
		quotaText.setTextColor(getResources().getColor(R.color.cl));
		storageText.setTextColor(getResources().getColor(R.color.cl));
	}

	/**
	 * Show progress dialog
	 */
	private void showProgressDialog() {
		// Skipped while the activity is finishing, because a dialog cannot be shown then; each
		// call creates a new dialog and keeps only the newest in the field.
		if (isFinishing()) {
			return;
		}
		progressDialog = new PlainDialog(this);
		progressDialog.getWindow()
				.setLayout(((int) getResources().getDimension(R.dimen.o)),
						((int) getResources().getDimension(R.dimen.n)));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	/**
	 * Runs on the sync worker thread. Each local file gets its own unfiltered Drive query: an
	 * empty result uploads the file directly, and otherwise checkDriveFile looks for a matching
	 * title. For example, with files [a.mp3, b.amr] and a.mp3 already in Drive, a is counted at
	 * once and b after its upload completes.
	 */
	private void uploadLocalFiles(){
		mGoogleApiClient.connect();
		File recordDir = new File(AppConstants.recordDir);
		if(recordDir.isDirectory()){
			files = recordDir.listFiles();
			// Reset before any query is issued, so counts from an earlier sync cannot reach the
			// new total.
			uploadsDone = 0;
			// A missing listing or an empty directory finishes the upload half immediately,
			// because no callback would ever count a file.
			if (files == null || files.length == 0) {
				localFilesDone.set(true);
				finishSyncIfDone();
				return;
			}
			AppLog.logDebug("signcloud", "length:" + files.length);
			for (int i = 0; i < files.length; i++) {
				final File file = files[i];
				final int index = i;
				Query query = new Query.Builder().build();
				Drive.DriveApi.query(mGoogleApiClient, query).setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
					@Override
					public void onResult(DriveApi.MetadataBufferResult result) {
						if (!result.getStatus().isSuccess()) {
							handler.sendEmptyMessage(1);
							return;
						} else {
							AppLog.logDebug("signcloud", "getCount:" + result.getMetadataBuffer().getCount());
							if (result.getMetadataBuffer().getCount() == 0) {
								Drive.DriveApi.newDriveContents(mGoogleApiClient)
										.setResultCallback(new UploadContentsCallback(file, index));
							} else {
								checkDriveFile(result, file, index);
							}
						}
					}

				});
			}
		}else{
			localFilesDone.set(true);
			finishSyncIfDone();
			AppLog.logDebug("signcloud","没有文件 ");
		}
	}

	/**
	 * Compares the full local file name, extension included, with each Drive title. A match counts
	 * the file as already uploaded and stops the scan; no match starts an upload.
	 */
	private void checkDriveFile(DriveApi.MetadataBufferResult filesResult, File file, int i) {
		for (int j = 0; j < filesResult.getMetadataBuffer().getCount(); j++) {
			String title = filesResult.getMetadataBuffer().get(j).getTitle();
			AppLog.logDebug("signcloud","isTrashed"+filesResult.getMetadataBuffer().get(j).isTrashed());
			AppLog.logDebug("signcloud","isTrashable"+filesResult.getMetadataBuffer().get(j).isTrashable());
			if (file.getName().equals(title)) {
				if (++uploadsDone == files.length) {
					localFilesDone.set(true);
					finishSyncIfDone();
				}
				return;
			}
			AppLog.logDebug("signcloud","name:"+title);
			AppLog.logDebug("signcloud","name:"+file.getName());
		}
		Drive.DriveApi.newDriveContents(mGoogleApiClient)
				.setResultCallback(new UploadContentsCallback(file, i));
	}

	/**
	 * Cuts the file name at its first dot before comparing it with sessionIds, so "123.mp3"
	 * matches session "123" and "a.b.mp3" is compared as "a"; a null or empty server list gives
	 * false.
	 */
	private boolean isInCloud(String fileName) {
		if(cloudRecords == null || cloudRecords.size() <= 0){
			return false;
		}
		for(RecordBean record: cloudRecords) {
			if (record.sessionId.equals(fileName.split("\\.")[0])) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Downloads the Drive files whose titles match server records. A failed query finishes the
	 * download half, since nothing would be downloaded.
	 */
	private void queryDriveFiles() {
		AppLog.logDebug("driveApisize", "createFiles");
		mGoogleApiClient.connect();
		Query query = new Query.Builder().build();
		Drive.DriveApi.query(mGoogleApiClient, query).setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
			@Override
			public void onResult(DriveApi.MetadataBufferResult result) {
				if (!result.getStatus().isSuccess()) {
					driveFilesDone.set(true);
					finishSyncIfDone();
					return;
				} else {
					MetadataBuffer metadataBuffer = result.getMetadataBuffer();
					AppLog.logDebug("driveApisize", "metadataBuffer:" + metadataBuffer.getCount());
					if(metadataBuffer.getCount() == 0){
						driveFilesDone.set(true);
						finishSyncIfDone();
					}

					List<Metadata> lists = new ArrayList<>();
					for (int i = 0; i < metadataBuffer.getCount(); i++) {
						Metadata metadata = result.getMetadataBuffer().get(i);
						if(isInCloud(metadata.getTitle())){
							lists.add(metadata);
						}
					}
					if (lists.size() <= 0) {
						driveFilesDone.set(true);
						finishSyncIfDone();
						return;
					}
					// pendingCount and downloadsDone are set before any download starts, so every
					// callback compares against this batch's total; for example, 5 Drive files
					// with 2 matching gives a target of 2.
					pendingCount = lists.size();
					downloadsDone = 0;
					AppLog.logDebug("driveApisize", "lists:" + lists.size());
					for (int i = 0; i < lists.size(); i++) {
						AppLog.logDebug("driveApisize", "i:" + i);
						downloadDriveFile(lists.get(i), i); 
					}
				}
			}
		});
	}

	/**
	 * Each listed file counts exactly once: immediately if a local copy already exists or the
	 * directory cannot be created, otherwise in DownloadContentsCallback after the open completes.
	 */
	private void downloadDriveFile(Metadata metadata, int index) {
		AppLog.logDebug("driveApisize", "metadata:" + metadata.getTitle());
		AppLog.logDebug("driveApisize", "metadatai:" + index);
		File filepath = new File(AppConstants.recordDir);
		AppLog.logDebug("driveApisize", "Environment:"+AppConstants.recordDir);
		AppLog.logDebug("driveApisize", "isDirectory:"+filepath.isDirectory());
		if(filepath.isDirectory()){
			AppLog.logDebug("driveApisize", "isDirectory");
			if(new File(AppConstants.recordDir + "/" +metadata.getTitle()).exists()){
				if(pendingCount != 0 && ++downloadsDone == pendingCount){
					driveFilesDone.set(true);
					finishSyncIfDone();
				}
				return;
			}
			final DownloadContentsCallback downloadCallback = new DownloadContentsCallback(metadata, index);
			metadata.getDriveId().asDriveFile()
					.open(mGoogleApiClient, DriveFile.MODE_READ_ONLY, null)
					.setResultCallback(downloadCallback);
			AppLog.logDebug("driveApisize", "mGoogleApiClient");
		}else{
			// The recording directory is created on demand so the download can write into it.
			if(filepath.mkdirs()){
				DriveId driveId = metadata.getDriveId();
				AppLog.logDebug("driveApisize", "getDriveId:"+driveId);
				DriveFile file1 = driveId.asDriveFile();
				AppLog.logDebug("driveApisize", "file1:"+file1.getDriveId());
				file1.open(mGoogleApiClient, DriveFile.MODE_READ_ONLY, null)
						.setResultCallback(new DownloadContentsCallback(metadata, index));
				AppLog.logDebug("driveApisize", "mGoogleApiClient");
			}else{
				if(pendingCount != 0 && ++downloadsDone == pendingCount){
					driveFilesDone.set(true);
					finishSyncIfDone();
				}
			}
		}
	}

	/**
	 * Runs on a TaskRunner thread started by finishSyncIfDone. Server records missing locally are
	 * saved first, so the upload that follows reports the combined list.
	 */
	private void mergeCloudRecords() {
		List<RecordBean> records = RecordDatabaseManager.getInstance(this).getRecordsByType(100, 0);
		if(cloudRecords != null && cloudRecords.size() > 0){
			for (RecordBean cloudRecord: cloudRecords) {
				saveCloudRecord(cloudRecord, records);
			}
		}

		uploadRecordsToServer();
	}

	/**
	 * 给服务器传递record数据列表
	 */
	private void uploadRecordsToServer() {
		// The local list is re-read so it includes the records that mergeCloudRecords just saved.
		// The server reply is only logged.
		AppLog.logDebug("ywc", "upload:");
		List<RecordBean> records = RecordDatabaseManager.getInstance(this).getRecordsByType(100, 0);
		if (records != null && records.size() > 0) {
			CloudBean cloudBean = new CloudBean();
			cloudBean.CloudName = PrefsHelper.getString("existing_file_id", "");
			cloudBean.recordBeanList = records;
			String json = gson.toJson(cloudBean);
			AppLog.logDebug("drivesYwc","json:"+json);
			AppLog.logDebug("drivesYwc","json:"+cloudBean.recordBeanList.size());
			String post = HttpClient.getInstance().post("https://sync-service.example/api/data_report", json);
			// A record with no recording file on disk under any of the handled extensions is
			// deleted from the database; the others are flagged as in the cloud.
			for (RecordBean record: records) {
				File recording = findLocalRecording(AppConstants.recordDir+"/"+record.sessionId);
				if(recording==null || !recording.exists()){
					AppLog.logDebug("drivesYwc", "return");
					RecordDatabaseManager.getInstance(AppContext.getContext()).deleteRecord(record);
				} else {
					RecordDatabaseManager.getInstance(AppContext.getContext()).setCloudType(record.sessionId, 1);
				}
			}
			AppLog.logDebug("drivesYwc","post:" + post);
		}
		EventBus.getDefault().post(new RecordsChangedEvent());
		// Both flags are cleared before success is reported, so the next sync needs both halves to
		// finish again.
		localFilesDone.set(false);
		driveFilesDone.set(false);
		handler.sendEmptyMessage(0);
	}

	private void saveCloudRecord(RecordBean recordBean, List<RecordBean> localRecords) {
		// A sessionId that already exists locally is skipped; otherwise the server record is saved
		// as cloud-backed, and an empty local list saves it directly.
		if(localRecords.size() != 0){
			for (int i = 0; i <localRecords.size(); i++) {
				if(recordBean.sessionId.equals(localRecords.get(i).sessionId)){
					AppLog.logDebug("drivesYwc", "sessionId" +
							"return:" + recordBean.phoneNumber);
					return;
				}
			}
			recordBean.cloudType = 1;
			RecordDatabaseManager.getInstance(this).saveRecord(recordBean);
		}else{
			recordBean.cloudType = 1;
			RecordDatabaseManager.getInstance(this).saveRecord(recordBean);
		}
	}
	
	/**
	 * Written by Drive callbacks and sync threads; together they gate finishSyncIfDone.
	 */
	private AtomicBoolean localFilesDone = new AtomicBoolean();
	private AtomicBoolean driveFilesDone = new AtomicBoolean();
	/**
	 * Number of downloads started by queryDriveFiles; zero means no download batch is active.
	 */
	private int pendingCount = 0;
	private int downloadsDone = 0;
	/**
	 * Counts local files that are finished, whether already in Drive, uploaded or failed while
	 * reading, against files.length.
	 */
	private int uploadsDone = 0;

	/**
	 * Called at every completion point of either half. When both flags are set, the merge runs on
	 * a background task because it ends in a blocking HTTP post through HttpClient.
	 */
	private void finishSyncIfDone() {
		if(localFilesDone.get() && driveFilesDone.get()){
			TaskRunner.execute(new Runnable() {
				@Override
				public void run() {
					mergeCloudRecords();
				}
			});
		}
	}

	/**
	 * Same on and off drawables as the cloud toggle.
	 */
	private void setWifiOnlyIcon(boolean isWifionly) {
		if (isWifionly) {
			wifiOnlyToggle.setImageResource(R.drawable.pi);
		} else {
			wifiOnlyToggle.setImageResource(R.drawable.pg);
		}
	}

	/**
	 * The argument is the auto-sync preference on sign-in and on toggle, and false on sign-out.
	 */
	private void setAutoSyncAlarm(boolean signedIn) {
		AppLog.logDebug("drivesYwc","isSign:"+signedIn);
		AlarmManager am=(AlarmManager)getSystemService(ALARM_SERVICE);
		Intent intent=new Intent(this, AlarmReciver.class);
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		intent.setAction("alarm_action");
		// Scheduling and cancelling build the same intent action, component and request code, so
		// am.cancel matches the PendingIntent that setRepeating registered.
		PendingIntent pIntent=PendingIntent.getBroadcast(this, 0, intent, 0);

		if(signedIn){
			long firstime = SystemClock.elapsedRealtime();
			// With the 15-minute interval of 900000 ms, the first broadcast comes 900000 >> 4 =
			// 56250 ms after now, and later ones every 15 minutes, waking the device if needed.
			long intervalMillis = AlarmManager.INTERVAL_FIFTEEN_MINUTES;
			AppLog.logDebug("drivesYwc", "intervalMillis:"+intervalMillis);
			// first run after a sixteenth of the interval
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime + (intervalMillis >> 4),
					intervalMillis, pIntent);
			AppLog.logDebug("drivesYwc", "setRepeating:"+firstime);
		}else{
			am.cancel(pIntent);
		}

	}

	private void setCloudIcon(boolean isCloud) {
		if (isCloud) {
			cloudToggle.setImageResource(R.drawable.pi);
		} else {
			cloudToggle.setImageResource(R.drawable.pg);
		}
	}

	/**
	 * Login state is re-read on every resume, so a sign-in or sign-out done elsewhere shows up
	 * here.
	 */
	@Override protected void onResume() {
		super.onResume();
		refreshLoginState();
	}

	/**
	 * Returns the recording for the given path without extension, preferring mp3.
	 */
	private File findLocalRecording(String path) {
		// Checks extensions in the order mp3, amr, cr, 3gp, m4a and returns the first one that
		// exists; for example, with only "123.3gp" and "123.m4a" present, the 3gp file is
		// returned, and null is returned when none exists.
		File amrFile = new File(path + ".amr");
		File crFile = new File(path + ".cr");
		File mp3File = new File(path + ".mp3");
		File gpFile = new File(path + ".3gp");
		File m4aFile = new File(path + ".m4a");
		if (!mp3File.exists()) {
			if (amrFile.exists()) {
				mp3File = amrFile;
			} else if (crFile.exists()) {
				mp3File = crFile;
			} else if (gpFile.exists()) {
				mp3File = gpFile;
			} else if (m4aFile.exists()) {
				mp3File = m4aFile;
			} else {
				mp3File = null;
			}
		}
		return mp3File;
	}

}
