/*
 * Records phone call audio into one file per recording under a recorder directory on external
 * storage, through one shared instance. startRecord picks a random name, builds the path with an
 * extension chosen from the current quality settings, creates the directory and configures a
 * MediaRecorder from stored preferences. If prepare or start throws, it hands the same path to
 * startFallbackRecord, which tries again with the microphone or the default audio source. Either
 * method reports the name it used, or an empty string when the second attempt fails. stopRecord
 * ends the session and returns that name; mIsRecording and mCurrentFileName carry the state
 * between these calls.
 */
package app.core;

import android.media.MediaRecorder;
import android.os.Environment;
import android.text.TextUtils;

import com.drabeto.callrecorder.MyApp;

import java.io.File;
import java.util.UUID;

public class CallRecorder {
    /**
     * Resolved once when the class loads; buildFilePath appends every file name to it.
     */
    private static final String RECORD_DIR = Environment.getExternalStorageDirectory() + "/recorder";
    private static CallRecorder mInstance;

    /**
     * Creates the single instance lazily, checking again under the class lock so two threads that
     * both pass the first null check still create only one.
     */
    public static CallRecorder getInstance() {
        if (mInstance == null) {
            synchronized (CallRecorder.class) {
                if (mInstance == null)
                    mInstance = new CallRecorder();
            }
        }
        return mInstance;
    }

    /**
     * True only between a successful start and the next stopRecord; it stops a second start from
     * replacing a running recorder and makes stopRecord do nothing when nothing runs.
     */
    private boolean mIsRecording;
    private MediaRecorder mMediaRecorder;
    /**
     * Base name of the current or last recording: a random UUID with no directory or extension. It
     * is empty after a failed fallback or resetFileName, and then stopRecord returns null.
     */
    private String mCurrentFileName;

    private CallRecorder() {

    }

    /**
     * Returns "" when a recording is already running, so a caller can tell a refused start from a
     * real file name.
     */
    public String startRecord() {

        AppLog.logDebug("startRecord" + mIsRecording);

        if (mIsRecording) {
            AppLog.logDebug("recording return");
            return "";
        }

        // A UUID string holds only hex digits and hyphens, so buildFilePath always adds a leading
        // slash and an extension to it.
        mCurrentFileName = UUID.randomUUID().toString();

        String path = buildFilePath(mCurrentFileName);
        File file = new File(path);
        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
            boolean result = parentFile.mkdirs();
            if (!result) {
                AppLog.logDebug("directory failed");
                return mCurrentFileName;
            }
        }

        if (TextUtils.isEmpty(path)) {
            mCurrentFileName = "";
            AppLog.logDebug("path failed");
            return mCurrentFileName;
        }


        try {

            AppLog.logDebug("mMediaRecorder reset");
            mMediaRecorder = new MediaRecorder();


            // Chooses the call audio direction from "audio_source_type": 2 is downlink, 1 is
            // uplink, and 0 (the default) is both. The branches below set only format and encoder.
            switch (PrefsHelper.getInt("audio_source_type", 0)) {
                case 2:
                    AppLog.logDebug("AUDIO_SOURCE_TYPE_OPPONENT");

                    mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_DOWNLINK);
                    break;
                case 1:
                    AppLog.logDebug("AUDIO_SOURCE_TYPE_OWN");
                    mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_UPLINK);
                    break;
                case 0:
                    AppLog.logDebug("AUDIO_SOURCE_TYPE_COMMUNICATION");
                    mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_CALL);
                    break;
                default:
                    break;
            }
            AppLog.logDebug("wyc", "path:" + path);

            // Without pro plus enhance, the recorder records AMR-NB. With enhance, quality types
            // 0–2 record AAC in MPEG-4, and type 3 records AMR.
            if (!isEnhanceEnabled()) {
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            } else {
                int qualityType = PrefsHelper.getInt("select_quality_high", 0);
                if (qualityType == 0) {
                    mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                } else if (qualityType == 1) {
                    mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                } else if (qualityType == 2) {
                    mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                } else if (qualityType == 3) {
                    mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                    mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                }
            }


            // MediaRecorder needs the output file after the format and before prepare; the source,
            // format, file, prepare, start order here follows that.
            mMediaRecorder.setOutputFile(path);
            mMediaRecorder.prepare();
            mMediaRecorder.start();

        } catch (Exception e) {
            AppLog.logInfo("record  exception:" + e);
            MyApp.trackEvent("record_failure_first", null, null);
            // Retries on the same path with a new recorder, after releasing the first one.
            mMediaRecorder.release();
            return startFallbackRecord(path);

        }

        AppLog.logInfo("start record xxxxxxx");

        // Reached only when start returned without throwing; every failure path returns earlier
        // and leaves the flag false.
        mIsRecording = true;
        return mCurrentFileName;
    }

    /**
     * Second attempt on the path startRecord already built. Without enhance it records AMR-NB from
     * the default source. With enhance, quality types 0 to 2 use the microphone and type 3 the
     * default source. Example: type 1 gives THREE_GPP with the default encoder, which matches the
     * ".3gp" name buildFilePath chose; type 2 gives AAC_ADTS.
     */
    public String startFallbackRecord(String path) {

        AppLog.logDebug("startRecordForException");
        try {
            mMediaRecorder = new MediaRecorder();
            if (!isEnhanceEnabled()) {
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            } else {
                int qualityType = PrefsHelper.getInt("select_quality_high", 0);

                if (qualityType == 0) {

                    mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                } else if (qualityType == 1) {
                    mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                    mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                } else if (qualityType == 2) {
                    mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
                    mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                } else if (qualityType == 3) {
                    mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
                    mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                    mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                }
            }

            mMediaRecorder.setOutputFile(path);
            mMediaRecorder.prepare();
            mMediaRecorder.start();

        } catch (Exception e) {
            AppLog.logInfo("startRecordForException" + e);
            MyApp.trackEvent("record_failure_second", null, null);
            // On failure the recorder is released and dropped and the name cleared, so the caller
            // gets "" and a later stopRecord returns null.
            mMediaRecorder.release();
            mMediaRecorder = null;
            mCurrentFileName = "";
            return mCurrentFileName;
        }

        mIsRecording = true;
        return mCurrentFileName;
    }

    /**
     * Returns the recorded file's base name, or null when nothing was recording, the name was
     * cleared, or stop threw.
     */
    public String stopRecord() {
        if (!mIsRecording || TextUtils.isEmpty(mCurrentFileName))
            return null;

        if (mMediaRecorder != null) {
            try {
                // Order is stop, reset, release. MediaRecorder.stop throws a RuntimeException when
                // no valid audio was captured, and then the catch below only releases.
                mMediaRecorder.stop();
                mMediaRecorder.reset();
                mMediaRecorder.release();
            } catch (Exception e) {
                AppLog.logInfo(e);
                mMediaRecorder.release();
                // Both the flag and the recorder are cleared on this path too, so the next
                // startRecord is not refused.
                mIsRecording = false;
                mMediaRecorder = null;
                return null;
            }

            mIsRecording = false;
            mMediaRecorder = null;
        }

        return mCurrentFileName;
    }

    /**
     * Clearing the name makes the next stopRecord return null at its first check, before it
     * reaches the recorder.
     */
    public void resetFileName() {
        mCurrentFileName = "";
    }

    /**
     * Enhanced formats apply only when both the pro flag and the enhance switch are stored as
     * true; if either is false, both start methods use AMR-NB.
     */
    private boolean isEnhanceEnabled() {
        boolean isProType = PrefsHelper.getBoolean("is_pro_type", false);
        boolean isOpenEnhance = PrefsHelper.getBoolean("is_open_enhance", false);
        boolean isEnhanceEnabled = isProType && isOpenEnhance;
        return isEnhanceEnabled;
    }

    /**
     * Example: "abc" becomes "/abc", then "/abc.amr" with enhance off, and RECORD_DIR + "/abc.amr"
     * is returned. A name that already contains a dot keeps its extension. With enhance on and a
     * quality type outside 0 to 3, no extension is added.
     */
    private String buildFilePath(String name) {

        if (!name.startsWith("/")) {
            name = "/" + name;
        }

        if (!name.contains(".")) {
            if (isEnhanceEnabled()) {

                int qualityType = PrefsHelper.getInt("select_quality_high", 0);

                if (qualityType == 0) {
                    name += ".mp3";
                } else if (qualityType == 1) {
                    name += ".3gp";
                } else if (qualityType == 2) {
                    name += ".m4a";
                } else if (qualityType == 3) {
                    name += ".amr";
                }
            } else {
                name += ".amr";
            }
        }

        return RECORD_DIR + name;
    }
}
