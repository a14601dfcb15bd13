package app.core;

import android.content.Context;
import android.content.pm.PackageManager;

public class CallUtils {

    public static int dpToPx(Context context, float dp) {
        return MediaUtils.dpToPx(context, dp);
    }

    public static boolean isPackageInstalled(String packageName) {
        try {
            AppContext.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
