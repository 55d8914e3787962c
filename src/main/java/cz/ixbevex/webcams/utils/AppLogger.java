/*
 * Writes warning-level messages to Android's log.
 */
package cz.ixbevex.webcams.utils;

import android.util.Log;

public final class AppLogger {
    private AppLogger() {
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }
}
