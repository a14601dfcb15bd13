/*
 * Reads display metrics and the clock for screen width in dp and today's date.
 */
package app.core;

import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DensityUtil {

    /**
     * Screen width in dp.
     */
    public static int getScreenWidth() {
        DisplayMetrics metrics = AppContext.getContext().getResources().getDisplayMetrics();
        // Truncates: 1080 px at density 2.75 gives 392 dp.
        return (int) (metrics.widthPixels / metrics.density);
    }

    /**
     * Today's date, e.g. "2016-05-24"; compared with stored dates.
     */
    public static String getToday() {
        // The English locale keeps the digits Western.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
    }
}
