/*
 * Builds the settings screen from an XML preference resource and wires up what the entries do.
 * onCreatePreferences first stores the shared preferences, then inflates the entries, changes
 * which ones are enabled or present, and registers this fragment as the click listener for several
 * of them. onViewCreated registers the fragment for shared-preference changes, and onDestroyView
 * unregisters it, so that listener lasts only as long as the view. A click is routed by preference
 * key: the update key runs an update check and every other key opens the dialog of that name. A
 * change to the day/night theme key reapplies the theme and recreates the activity.
 */
package cz.ixbevex.webcams.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.view.View;

import cz.ixbevex.webcams.AppConfig;
import cz.ixbevex.webcams.utils.ContextUtils;
import cz.ixbevex.webcams.utils.Dialogs;
import cz.ixbevex.webcams.utils.DeviceUtils;
import cz.elromex.webcamviewer.app.R;

public class SettingsFragment extends PreferenceFragmentCompat
        implements Preference.OnPreferenceClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

    private SharedPreferences preferences;

    /**
     * The fullscreen and interval preferences follow the auto refresh switch. They are passed to
     * category.removePreference while it is off, both at creation and when the switch turns off, and to
     * category.addPreference when it turns on.
     */
    private void setupAutoRefreshPreferences() {
        // Each of these lookups depends on addPreferencesFromResource having already run in
        // onCreatePreferences.
        final PreferenceCategory category = (PreferenceCategory) findPreference("pref_category_general");
        final SwitchPreferenceCompat autoRefreshPreference = (SwitchPreferenceCompat) findPreference("pref_auto_refresh");
        final Preference autoRefreshFullscreenPreference = findPreference("pref_auto_refresh_fullscreen");
        final Preference intervalPreference = findPreference("AutoRefreshIntervalDialog");
        // The listener is attached before the preference may be removed, so it is still set if the
        // switch later adds the preference back.
        intervalPreference.setOnPreferenceClickListener(this);
        // The default is false, so when no value has been stored yet the two dependent entries
        // start hidden.
        if (!preferences.getBoolean("pref_auto_refresh", false)) {
            category.removePreference(autoRefreshFullscreenPreference);
            category.removePreference(intervalPreference);
        }
        // Returning true from this listener lets the switch store newValue. The dependent entries
        // are added or removed before that value is saved.
        autoRefreshPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            if ((Boolean) newValue) {
                category.addPreference(autoRefreshFullscreenPreference);
                category.addPreference(intervalPreference);
            } else {
                category.removePreference(autoRefreshFullscreenPreference);
                category.removePreference(intervalPreference);
            }
            return true;
        });
    }

    private void setupUpdateCheckPreference() {
        // With update checks disabled, the preference is disabled and no click listener, so
        // checkForUpdate is never reached from here.
        if (AppConfig.PLAY_STORE_BUILD) {
            findPreference("pref_check_for_update").setEnabled(false);
        } else {
            findPreference("pref_check_for_update").setOnPreferenceClickListener(this);
        }
    }

    /**
     * Below KitKat the fullscreen entry stays visible but cannot be changed.
     */
    private void disableFullscreenPreferenceIfUnsupported() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            findPreference("pref_fullscreen").setEnabled(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // This must run first, because setupAutoRefreshPreferences reads this field and
        // onViewCreated registers the change listener on it.
        preferences = getPreferenceManager().getSharedPreferences();
        addPreferencesFromResource(R.xml.preferences);

        // These helpers call findPreference, so they must run after the resource has been
        // inflated.
        disableFullscreenPreferenceIfUnsupported();
        setupUpdateCheckPreference();
        setupAutoRefreshPreferences();
        // These keys are also the dialog names that onPreferenceClick passes to
        // Dialogs.showDialog.
        findPreference("DayNightThemeDialog").setOnPreferenceClickListener(this);
        findPreference("LiveStreamHardwareAccelerationDialog").setOnPreferenceClickListener(this);
        findPreference("TranslatorsDialog").setOnPreferenceClickListener(this);
        findPreference("AboutDialog").setOnPreferenceClickListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreatePreferences has set preferences. The matching unregister is in onDestroyView().
        this.preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The preference key selects the action. Every value other than the update key is
        // handed to Dialogs.showDialog.
        switch (preference.getKey()) {
            case "pref_check_for_update":
                ContextUtils.checkForUpdate(getActivity());
                break;
            default:
                Dialogs.showDialog(getActivity(), preference.getKey());
        }
        // Returning false reports the click as not handled to the preference framework.
        return false;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the theme key causes a reaction. If the fragment is detached, getActivity is null
        // and the change is ignored. Calling recreate rebuilds the activity so that it picks up
        // the theme just applied.
        if (key.equals("pref_day_night_theme")) {
            final Activity activity = getActivity();
            if (activity != null) {
                DeviceUtils.applyDayNightTheme(activity);
                activity.recreate();
            }
        }
    }
}
