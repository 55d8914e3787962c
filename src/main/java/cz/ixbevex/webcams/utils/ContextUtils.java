/*
 * Static helpers for activities: locating the activity behind a context, opening links and
 * settings, rounding map coordinates and checking for updates. checkForUpdate reads a JSON version
 * list on a worker thread and posts the parsed entry to the main thread. showUpdateResult then
 * compares that entry with the installed versionCode and shows one of three dialogs.
 */
package cz.ixbevex.webcams.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.gson.Gson;

import cz.ixbevex.webcams.model.VersionResponse;
import cz.ixbevex.webcams.model.WebCam;
import cz.ixbevex.webcams.settings.SettingsActivity;
import cz.ixbevex.webcams.tasks.web.UrlOpener;
import cz.elromex.webcamviewer.app.R;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ContextUtils {
    /**
     * Milliseconds before the live stream's controls hide.
     */
    public static final long CONTROLS_HIDE_DELAY = 4000;

    private ContextUtils() {
    }

    /**
     * Unwraps base contexts one level at a time. It returns null when the chain reaches a context
     * that is not a wrapper without passing an activity.
     */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static CharSequence formatProvidedBy(String providedBy) {
        return "Provided by " + providedBy;
    }

    public static void openProvidedBy(Activity activity, WebCam webCam) {
        String providedBy = webCam.getProvidedBy();
        UrlOpener.openUrl(activity, providedBy.contains("://") ? providedBy : "http://" + providedBy);
    }

    /**
     * Opens the settings once the drawer has had the given delay to close.
     */
    public static void openSettings(Activity activity, int requestCode, int delay) {
        // Posted on the main looper, so the activity starts after delay milliseconds on the UI
        // thread.
        new Handler(Looper.getMainLooper()).postDelayed(() -> activity.startActivityForResult(
                new Intent(activity, SettingsActivity.class), requestCode), delay);
    }

    public static Double roundCoordinate(Double coordinate) {
        // Rounds to six decimal places. For example, 50.0875123 becomes 50087512.3, which rounds
        // to 50087512 and gives 50.087512. A null argument throws NullPointerException on
        // unboxing.
        return Math.round(coordinate * 1e6) / 1e6;
    }

    public static BitmapDescriptor getMarkerIcon() {
        return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE);
    }

    /**
     * Reads the version list from the update address and compares its first entry with this
     * app's versionCode. The download address is the folder that holds the list.
     */
    public static void checkForUpdate(Activity activity) {
        // With no stored address, the empty default makes new URL throw, which leads to the
        // check-failed dialog.
        String address = PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_update_url", "");
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            VersionResponse.Data.ApkData latest = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                    // Only the first entry of the parsed response is used.
                    latest = new Gson().fromJson(reader, VersionResponse.class).get(0).getApkData();
                }
            } catch (Exception e) {
                // Any failure, whether network or parsing, is logged, and latest stays null.
                AppLogger.warn("Update", String.valueOf(e));
            }
            // latest is reassigned above, so this effectively final copy is what the lambda can
            // capture.
            VersionResponse.Data.ApkData result = latest;
            // The folder keeps everything up to and including the last '/'. For example,
            // a/b/list.json gives a/b/.
            handler.post(() -> showUpdateResult(activity, result, address.substring(0, address.lastIndexOf('/') + 1)));
        }).start();
    }

    private static void showUpdateResult(Activity activity, VersionResponse.Data.ApkData latest, String folder) {
        // The request may outlast the activity, and a dialog must not be shown on a finishing one.
        if (activity.isFinishing()) {
            return;
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity).positiveText(android.R.string.ok);
        if (latest == null || latest.getVersionName() == null) {
            builder.title(R.string.error).content(R.string.update_check_failed);
        } else if (latest.getVersionCode() > getVersionCode(activity)) {
            builder.title(R.string.update_available)
                    .content(activity.getString(R.string.update_available_message, latest.getVersionName()))
                    .positiveText(R.string.download)
                    .onPositive((dialog, which) -> UrlOpener.openUrl(activity, folder));
        } else {
            // An equal or lower remote code means the app is up to date.
            builder.content(R.string.up_to_date);
        }
        builder.show();
    }

    private static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
