/*
 * Formats times with SimpleDateFormat in the default locale and gives the current time in seconds.
 */
package cz.ixbevex.webcams.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {
    private DateUtils() {
    }

    public static String format(long epochMillis, String pattern) {
        // A new formatter is made on every call, so no formatter instance is shared between
        // threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(epochMillis));
    }

    public static String formatNow(String pattern) { return format(System.currentTimeMillis(), pattern); }
    /**
     * Integer division drops the milliseconds, so 1999 ms gives 1.
     */
    public static long currentTimeSeconds() { return System.currentTimeMillis() / 1000; }
}
