package app.core;

import android.content.Context;

/**
 * Holds the Application context; MyApp.onCreate calls init.
 */
public class AppContext {
    private static Context sContext;

    public static void init(Context context) {
        // Keeps the application context rather than the one passed in, so no Activity is held. The
        // field is null until init runs.
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
