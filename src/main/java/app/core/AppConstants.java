package app.core;

import android.os.Environment;

/**
 * Paths and names shared across screens. recordDir is built once, when this class first loads.
 */
public class AppConstants {
    // Same folder as CallRecorder's; callers append "/" + file name.
    public static final String recordDir = Environment.getExternalStorageDirectory() + "/recorder";
    // Intent action that opens the settings page of the main screen.
    public static final String goSettingsName = "com.call.recorder.pro.action.GO_SETTINGS";
    // Version-check JSON ({"ret":200,"msg":<newest versionCode>}); a placeholder host.
    public static final String updateUrl = "https://update.example/api/version";
}
