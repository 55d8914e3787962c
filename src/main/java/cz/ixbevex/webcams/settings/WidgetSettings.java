package cz.ixbevex.webcams.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Each widget's settings, stored under the key with the widget id appended.
 */
public final class WidgetSettings {
    private WidgetSettings() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("widget_settings", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, int appWidgetId, String key) {
        return preferences(context).getString(key + appWidgetId, null);
    }

    public static int getInt(Context context, int appWidgetId, String key) {
        return preferences(context).getInt(key + appWidgetId, 0);
    }

    public static boolean getBoolean(Context context, int appWidgetId, String key) {
        return preferences(context).getBoolean(key + appWidgetId, false);
    }

    public static SharedPreferences.Editor edit(Context context) {
        return preferences(context).edit();
    }
}
