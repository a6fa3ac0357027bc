/*
 * Formats an epoch-millisecond time as hyphen-separated year, month, day, hour, minute, second and
 * milliseconds in the default time zone, using one shared formatter.
 */
package app.log;

import android.icu.util.Calendar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeFormat {

    /**
     * Locale.US keeps the output digits ASCII whatever the device locale is.
     */
    private static final DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SS", Locale.US);

    /**
     * Format time to string.
     *
     * @param time System.currentTimeMillis()
     * @return string
     */
    public static String formatMillis(long time) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return formatter.format(calendar.getTime());
    }
}
