/*
 * Tells whether a package is installed by asking the PackageManager for its info;
 * NameNotFoundException means it is absent.
 */
package app.core;

import android.content.pm.PackageManager;

public class CallUtils {

    public static boolean isPackageInstalled(String packageName) {
        try {
            AppContext.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
