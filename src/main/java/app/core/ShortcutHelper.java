package app.core;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.call.recorder.pro.R;

import java.util.Collections;

/**
 * The launcher shortcut that opens the app, through the platform's shortcut API. The settings
 * page removes it and adds it again to recreate it.
 */
public class ShortcutHelper {
    /**
     * Remove and add must use the same id. Adding with this id again replaces the entry instead of
     * adding a second one.
     */
    private static final String SHORTCUT_ID = "call_recorder_shortcut";

    public static void removeShortcut() {
        // Only the dynamic entry is removed. A copy already pinned on the home screen is not
        // removed by this call.
        ShortcutManagerCompat.removeDynamicShortcuts(AppContext.getContext(), Collections.singletonList(SHORTCUT_ID));
    }

    /**
     * Adds the shortcut to the launcher's list and asks the launcher to pin it to the home screen
     * where it can.
     */
    public static void addShortcut() {
        Context context = AppContext.getContext();
        // The shortcut opens the same screen as the launcher icon.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, SHORTCUT_ID)
                .setShortLabel(context.getString(R.string.app_name))
                .setIcon(IconCompat.createWithResource(context, R.drawable.shortcut_icon))
                .setIntent(intent)
                .build();
        ShortcutManagerCompat.addDynamicShortcuts(context, Collections.singletonList(shortcut));
        // On launchers that cannot pin, the shortcut only appears in the long-press list. The null
        // callback means no result of the pin request is reported.
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
        }
        AppLog.logDebug("xyzshortcut", "shortcut added");
    }
}
