package cz.ixbevex.webcams.fullscreen;

import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import cz.ixbevex.webcams.helpers.FullScreenHelper;

/**
 * Base of the viewers: with pref_fullscreen on, the system bars are hidden whenever the window
 * gets focus.
 */
public class BaseFullScreenActivity extends AppCompatActivity {
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_fullscreen", false)) {
            FullScreenHelper.enterFullScreen(this);
        }
    }
}
