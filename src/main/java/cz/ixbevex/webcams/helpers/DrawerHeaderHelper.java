package cz.ixbevex.webcams.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ViewFlipper;

import cz.ixbevex.webcams.utils.DeviceUtils;
import cz.elromex.webcamviewer.app.R;

/**
 * Keeps the drawer header's day/night button on the stored theme while registered.
 */
public class DrawerHeaderHelper implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final ViewFlipper dayNightFlipper;

    public DrawerHeaderHelper(View header) {
        dayNightFlipper = header.findViewById(R.id.dayNightViewFlipper);
    }

    public void register(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);
        dayNightFlipper.setDisplayedChild(DeviceUtils.getDayNightThemeIndex(context));
    }

    public void unregister(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if ("pref_day_night_theme".equals(key)) {
            dayNightFlipper.setDisplayedChild(DeviceUtils.getDayNightThemeIndex(dayNightFlipper.getContext()));
        }
    }
}
