package cz.ixbevex.webcams.utils;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatDelegate;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;

import cz.ixbevex.webcams.model.TypeList;

public final class DeviceUtils {
    /**
     * Night modes in the order of pref_day_night_theme's values 0 (follow system), 1 (day) and 2
     * (night), which is also the order of the drawer header's buttons.
     */
    private static final int[] NIGHT_MODES = {AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM,
            AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.MODE_NIGHT_YES};

    private DeviceUtils() {
    }

    public static int getDayNightThemeIndex(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_day_night_theme", 0);
    }

    public static void applyDayNightTheme(Context context) {
        AppCompatDelegate.setDefaultNightMode(NIGHT_MODES[getDayNightThemeIndex(context)]);
    }

    public static boolean isDisplayRotated(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
    }

    public static void setTypeImage(ImageView imageView, int type, int typeId) {
        imageView.setImageResource(TypeList.getPreviewImage(type, typeId));
    }

    /**
     * 0 means no flag, and the view is hidden.
     */
    public static void setFlagImage(ImageView imageView, int flag) {
        imageView.setVisibility(flag == 0 ? View.GONE : View.VISIBLE);
        if (flag != 0) {
            imageView.setImageResource(flag);
        }
    }

    /**
     * The app's maps are plain road maps without the map toolbar.
     */
    public static void setupMap(Activity activity, GoogleMap googleMap) {
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
    }
}
