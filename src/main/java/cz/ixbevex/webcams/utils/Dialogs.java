/*
 * Builds the app's MaterialDialog dialogs. Named dialogs are opened through showDialog, which
 * stores the tag in a NamedDialog's arguments; onCreateDialog switches on that tag, and any tag it
 * doesn't know gets the About dialog. Choice dialogs store the index of the picked item under a
 * preference key. The backup and restore dialogs need a MainActivity, and showWeather fills in its
 * dialog once the weather has loaded in the background.
 */
package cz.ixbevex.webcams.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.ixbevex.webcams.activities.BaseActivity;
import cz.ixbevex.webcams.activities.EditWebCamActivity;
import cz.ixbevex.webcams.activities.MainActivity;
import cz.ixbevex.webcams.activities.WebCamOnMapActivity;
import cz.ixbevex.webcams.data.BackupHelper;
import cz.ixbevex.webcams.database.FavoriteDatabase;
import cz.ixbevex.webcams.listeners.CategorySelectListener;
import cz.ixbevex.webcams.loaders.WeatherFlipperController;
import cz.ixbevex.webcams.model.WebCam;
import cz.ixbevex.webcams.views.refresh.FullScreenRefreshIntervalSelector;
import cz.elromex.webcamviewer.app.R;

import java.io.File;

public final class Dialogs {
    /**
     * Full-screen auto refresh interval in milliseconds, read by the full-screen viewer.
     */
    public static final String FULLSCREEN_INTERVAL = "pref_auto_refresh_fullscreen_interval";
    /**
     * 60000 ms is one minute. This is used when no interval has been stored.
     */
    public static final int DEFAULT_FULLSCREEN_INTERVAL = 60000;

    private Dialogs() {
    }

    /**
     * Shared base for one-button message dialogs. Callers may add more buttons before show.
     */
    private static MaterialDialog.Builder message(Activity activity, int title, int content) {
        return new MaterialDialog.Builder(activity).title(title).content(content).positiveText(android.R.string.ok);
    }

    /**
     * Opens the dialog named by the tag (a preference key or a dialog name) as a DialogFragment.
     */
    public static void showDialog(Activity activity, String tag) {
        NamedDialog dialog = new NamedDialog();
        Bundle arguments = new Bundle();
        arguments.putString("tag", tag);
        // Keeping the tag in the arguments lets a NamedDialog that the system recreates, for
        // example after rotation, rebuild the same dialog.
        dialog.setArguments(arguments);
        // The activity must be a FragmentActivity, or the cast throws ClassCastException.
        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), tag);
    }

    /**
     * Public and static so the fragment framework can create it again with its no-argument
     * constructor.
     */
    public static class NamedDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Activity activity = getActivity();
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
            switch (getArguments().getString("tag")) {
                case "DayNightThemeDialog":
                    return choice(builder.title(R.string.day_night_theme).items(R.array.day_night_themes),
                            preferences, "pref_day_night_theme");
                case "LiveStreamHardwareAccelerationDialog":
                    return choice(builder.title(R.string.hardware_acceleration).items(R.array.hardware_acceleration_choices),
                            preferences, "pref_live_streams_hardware_acceleration");
                case "AutoRefreshIntervalDialog":
                    final FullScreenRefreshIntervalSelector selector = new FullScreenRefreshIntervalSelector(activity);
                    selector.setCurrentValue(preferences.getInt(FULLSCREEN_INTERVAL, DEFAULT_FULLSCREEN_INTERVAL));
                    // The chosen interval is stored only when OK is pressed. Cancel leaves the
                    // preference as it was.
                    return builder.title(R.string.refresh_interval).customView(selector, false)
                            .positiveText(android.R.string.ok).negativeText(android.R.string.cancel)
                            .onPositive((dialog, which) -> preferences.edit()
                                    .putInt(FULLSCREEN_INTERVAL, selector.getSelectedValue()).apply()).build();
                case "LeaveConfirmDialog":
                    // Yes finishes the activity without saving. No just closes the dialog.
                    return builder.content(R.string.leave_without_saving).positiveText(R.string.Yes)
                            .negativeText(R.string.No).onPositive((dialog, which) -> activity.finish()).build();
                case "TranslatorsDialog":
                    return builder.title(R.string.translators).content(R.string.translators_text)
                            .positiveText(android.R.string.ok).build();
                // Any tag not listed above, including preference keys, opens the About dialog.
                default:
                    return builder.title(R.string.about).content(activity.getString(R.string.about_text,
                            activity.getString(R.string.app_name), getVersionName(activity)))
                            .positiveText(android.R.string.ok).build();
            }
        }
    }

    /**
     * A single choice that shows and stores the index kept under the key.
     */
    private static Dialog choice(MaterialDialog.Builder builder, final SharedPreferences preferences, final String key) {
        // The stored index is preselected, or item 0 when nothing is stored yet. The tapped index
        // is saved at once, and returning true keeps the selection.
        return builder.itemsCallbackSingleChoice(preferences.getInt(key, 0), (dialog, view, which, text) -> {
            preferences.edit().putInt(key, which).apply();
            return true;
        }).build();
    }

    /**
     * Returns the empty string when the package info can't be read.
     */
    static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static void showBackupDialog(Activity activity) {
        message(activity, R.string.backup, R.string.backup_confirmation).negativeText(R.string.No)
                .onPositive((dialog, which) -> {
                    try {
                        // The activity must be a MainActivity. A failed backup, or any exception,
                        // shows the generic error dialog instead.
                        File file = ((MainActivity) activity).getBackupHelper().backup();
                        new MaterialDialog.Builder(activity).title(R.string.backup)
                                .content(activity.getString(R.string.backup_done, file.getPath()))
                                .positiveText(android.R.string.ok).show();
                    } catch (Exception e) {
                        showErrorDialog(activity);
                    }
                }).show();
    }

    /**
     * Without a backup file it only says so.
     */
    public static void showRestoreDialog(Activity activity) {
        final MainActivity mainActivity = (MainActivity) activity;
        final BackupHelper helper = mainActivity.getBackupHelper();
        // The file's existence is checked before any confirmation is offered.
        if (!helper.getBackupFile().exists()) {
            message(activity, R.string.restore, R.string.no_backup).show();
            return;
        }
        message(activity, R.string.restore, R.string.restore_confirmation).negativeText(R.string.No)
                .onPositive((dialog, which) -> {
                    try {
                        helper.restore();
                        Toast.makeText(activity, R.string.restore_done, Toast.LENGTH_LONG).show();
                        // Reloads the main screen's data after the restore has replaced it.
                        mainActivity.onDataChanged(true);
                    } catch (Exception e) {
                        showErrorDialog(activity);
                    }
                }).show();
    }

    public static void showPermissionRationaleDialog(Activity activity, int content, MaterialDialog.SingleButtonCallback onOk) {
        // With autoDismiss off, the dialog stays open after OK until onOk dismisses it.
        new MaterialDialog.Builder(activity).title(R.string.permission_needed).content(content)
                .positiveText(android.R.string.ok).autoDismiss(false).onPositive(onOk).show();
    }

    public static void showWebCamOptionsDialog(Activity activity, WebCam webCam) {
        new MaterialDialog.Builder(activity).title(webCam.getName()).content(R.string.stream_failed)
                .items(R.array.webcam_options).itemsCallback((dialog, view, which, text) -> {
                    // Item 0 opens the editor and expects a result under EDIT_REQUEST. Any other
                    // item shows the webcam on the map.
                    if (which == 0) {
                        activity.startActivityForResult(new Intent(activity, EditWebCamActivity.class)
                                .putExtra("webCam", webCam), BaseActivity.EDIT_REQUEST);
                    } else {
                        activity.startActivity(new Intent(activity, WebCamOnMapActivity.class).putExtra("webCam", webCam));
                    }
                }).show();
    }

    /**
     * Loads the current weather for the point and shows it as a list of figures.
     */
    public static void showWeather(Activity activity, double latitude, double longitude) {
        // Shown at once with an indeterminate progress bar, and the content is replaced when the
        // weather arrives.
        final MaterialDialog dialog = new MaterialDialog.Builder(activity).title(R.string.weather)
                .content(R.string.please_wait).progress(true, 0).positiveText(android.R.string.ok).show();
        // Runs on the thread pool, so it does not wait behind tasks on AsyncTask's default serial
        // executor.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // Each line from loadLines becomes one line of the dialog's text.
                return TextUtils.join("\n", WeatherFlipperController.loadLines(activity, latitude, longitude));
            }

            @Override
            protected void onPostExecute(String text) {
                dialog.setContent(text);
                dialog.getProgressBar().setVisibility(android.view.View.GONE);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void showHardwareAccelerationHint(Activity activity) {
        message(activity, R.string.hardware_acceleration, R.string.hardware_acceleration_hint).show();
    }

    public static void showInvalidUrlDialog(Activity activity) {
        message(activity, R.string.error, R.string.invalid_url).show();
    }

    public static void showNoConnectionDialog(Activity activity) {
        message(activity, R.string.error, R.string.no_connection).show();
    }

    public static void showErrorDialog(Activity activity) {
        message(activity, R.string.error, R.string.something_went_wrong).show();
    }

    public static void showNoResultsDialog(Activity activity) {
        message(activity, R.string.no_results, R.string.no_links_found).show();
    }

    public static void showNewCategoryDialog(Activity activity, CategorySelectListener listener) {
        new MaterialDialog.Builder(activity).title(R.string.new_category)
                .input(activity.getString(R.string.category_name), null, false, (dialog, input) -> {
                    // A new helper is created for this one insert and closed right after. The
                    // value insertCategory returns is what the listener receives.
                    FavoriteDatabase database = DatabaseProvider.getDatabase(activity);
                    listener.onCategorySelected(database.insertCategory(input.toString().trim()));
                    database.close();
                }).show();
    }
}
