/*
 * Applies the saved day/night theme for the whole app before the base Application runs its own
 * onCreate.
 */
package cz.ixbevex.webcams;

import android.app.Application;

import cz.ixbevex.webcams.utils.DeviceUtils;

public class WebCamsApplication extends Application {
    @Override
    public void onCreate() {
        DeviceUtils.applyDayNightTheme(this);

        super.onCreate();
    }
}
