/*
 * Robolectric tests that drive SettingsActivity through its preference fragment. They click
 * entries, answer the dialogs that appear, and check the values stored in the default
 * SharedPreferences and how the screen reacts. Each test gets a new activity already brought up by
 * setup(). The open helper clicks an entry and runs pending main-looper work so the dialog is
 * shown. It then fetches that dialog through TestSupport.nextDialog, passing the dialog met
 * before, or null.
 */
package cz.ixbevex.webcams.settings;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.view.Window;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import cz.ixbevex.webcams.activities.MainActivity;
import cz.ixbevex.webcams.utils.Dialogs;
import cz.ixbevex.webcams.views.refresh.RefreshIntervalSelector;
import cz.elromex.webcamviewer.app.R;

import static cz.ixbevex.webcams.TestSupport.choose;
import static cz.ixbevex.webcams.TestSupport.nextDialog;
import static cz.ixbevex.webcams.TestSupport.press;
import static cz.ixbevex.webcams.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private final ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();

    /**
     * Looked up through controller.get() on every call rather than cached, so it follows the
     * activity after a recreation.
     */
    private SettingsFragment fragment() {
        return (SettingsFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.settingsFragment);
    }

    private MaterialDialog open(String key, MaterialDialog previous) {
        fragment().findPreference(key).performClick();
        // Without idling, work that the click posts to the main looper has not run yet, and the
        // dialog would not be there to fetch.
        ShadowLooper.idleMainLooper();
        return nextDialog(previous);
    }

    @Test
    public void toolbarIsTheActionBarAndUpGoesToTheMainScreen() {
        SettingsActivity activity = controller.get();
        ActionBar actionBar = activity.getSupportActionBar();
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Selecting android.R.id.home must be reported as handled; the parent intent checked next
        // points at MainActivity.
        assertTrue(activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home)));
        assertEquals(MainActivity.class.getName(), activity.getSupportParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void autoRefreshEntriesFollowTheSwitch() {
        // While the auto-refresh switch is off (stored default false), its two sub-entries are not
        // in the category at all, rather than merely disabled.
        PreferenceCategory category = (PreferenceCategory) fragment().findPreference("pref_category_general");
        assertNull(category.findPreference("pref_auto_refresh_fullscreen"));
        assertNull(category.findPreference("AutoRefreshIntervalDialog"));

        // Each click toggles the switch, stores the new value, and adds or removes the
        // sub-entries.
        fragment().findPreference("pref_auto_refresh").performClick();
        assertNotNull(category.findPreference("pref_auto_refresh_fullscreen"));
        assertNotNull(category.findPreference("AutoRefreshIntervalDialog"));
        assertTrue(preferences.getBoolean("pref_auto_refresh", false));

        fragment().findPreference("pref_auto_refresh").performClick();
        assertNull(category.findPreference("pref_auto_refresh_fullscreen"));
        // Reading with a default of true proves that false was actually written, and not that the
        // key is missing.
        assertEquals(false, preferences.getBoolean("pref_auto_refresh", true));
    }

    @Test
    public void dialogEntriesStoreWhatTheirReadersRead() {
        MaterialDialog acceleration = open("LiveStreamHardwareAccelerationDialog", null);
        assertEquals(4, acceleration.getListView().getAdapter().getCount());
        choose(acceleration, 2);
        assertEquals(2, preferences.getInt("pref_live_streams_hardware_acceleration", 0));
        // Reopening shows the stored index 2 as selected, so the dialog reads back what it wrote.
        MaterialDialog reopened = open("LiveStreamHardwareAccelerationDialog", acceleration);
        assertEquals(2, reopened.getSelectedIndex());
        reopened.dismiss();

        // The interval entry exists only while auto-refresh is on, so the switch is turned on
        // first.
        fragment().findPreference("pref_auto_refresh").performClick();
        MaterialDialog interval = open("AutoRefreshIntervalDialog", reopened);
        ((RefreshIntervalSelector) interval.getCustomView()).setCurrentValue(90000);
        press(interval, DialogAction.POSITIVE);
        assertEquals(90000, preferences.getInt(Dialogs.FULLSCREEN_INTERVAL, 0));
        MaterialDialog again = open("AutoRefreshIntervalDialog", interval);
        assertEquals("1min 30s", ((RefreshIntervalSelector) again.getCustomView()).getLabel());
        again.dismiss();

        assertTrue(text(open("AboutDialog", again)).contains("1.0"));
        assertEquals(controller.get().getString(R.string.translators_text), text(open("TranslatorsDialog", null)));
    }

    @Test
    public void dayNightChoiceRecreatesTheSettingsScreen() {
        SettingsActivity activity = controller.get();
        // Picking index 2 stores it and recreates the activity, so the controller then holds a
        // different instance.
        choose(open("DayNightThemeDialog", null), 2);
        assertEquals(2, preferences.getInt("pref_day_night_theme", 0));
        assertTrue(controller.get() != activity);
    }

    @Test
    public void updateEntryRunsTheUpdateCheck() {
        Preference update = fragment().findPreference("pref_check_for_update");
        assertTrue(update.isEnabled());
        // In the test environment the check ends in failure, and its dialog shows the
        // update_check_failed string.
        assertEquals(controller.get().getString(R.string.update_check_failed), text(open("pref_check_for_update", null)));
    }
}
