/*
 * Robolectric tests of MainActivity covering the drawer's layout, first-run setup, the delayed
 * settings launch, the day/night theme, the keep-screen-on preference, backup and restore, the
 * storage permission flow, the update check, cache cleanup on destroy, and the options offered
 * after a failed stream. Each test starts the activity through start(), which keeps the controller
 * so a test can pause, stop or destroy the activity or pick up the one it was recreated as.
 * Default shared preferences are written directly to arrange state and read to check what the
 * activity stored. Background results are awaited with the TestSupport helpers.
 */
package cz.ixbevex.webcams.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatDelegate;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cz.ixbevex.webcams.database.FavoriteDatabase;
import cz.ixbevex.webcams.favorites.FavoriteToggler;
import cz.ixbevex.webcams.fragments.MapFragment;
import cz.ixbevex.webcams.fullscreen.LiveStreamActivity;
import cz.ixbevex.webcams.model.WebCam;
import cz.ixbevex.webcams.settings.SettingsActivity;
import cz.ixbevex.webcams.views.MapDetailBottomSheetView;
import cz.elromex.webcamviewer.app.R;
import standin.StandInServer;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static cz.ixbevex.webcams.TestSupport.choose;
import static cz.ixbevex.webcams.TestSupport.insertWebCam;
import static cz.ixbevex.webcams.TestSupport.nextDialog;
import static cz.ixbevex.webcams.TestSupport.press;
import static cz.ixbevex.webcams.TestSupport.tapMapAt;
import static cz.ixbevex.webcams.TestSupport.text;
import static cz.ixbevex.webcams.TestSupport.write;
import static cz.ixbevex.webcams.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets a fresh Robolectric application, so preferences and databases written by one test
 * do not reach another; the first-run test relies on starting with empty preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The application's default preferences, the same store the activity reads and writes under
     * keys such as pref_user_learned.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    /**
     * Kept so a test can drive the lifecycle; after the activity recreates itself,
     * controller.get() returns the new instance.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity start() {
        // Unlike TestSupport.controller, the looper is not idled here, so work posted during
        // startup, such as the first-run drawer opening, waits until a test idles it.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /**
     * performIdentifierAction fires the item's action as a tap on it would; the idle runs what the
     * selection posted without advancing time.
     */
    private static void select(MainActivity activity, int itemId) {
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(itemId, 0);
        ShadowLooper.idleMainLooper();
    }

    private static boolean drawerOpened(MainActivity activity) {
        // The first run opens the drawer after 300 ms, so a one-second idle covers it;
        // computeScroll then steps the drawer's slide so isDrawerVisible sees where it ended.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.computeScroll();
        return drawer.isDrawerVisible(GravityCompat.START);
    }

    @Test
    public void startsWithToolbarMapAndDrawer() {
        MainActivity activity = start();

        assertNotNull(activity.findViewById(R.id.toolbar));
        // The map fragment is the screen shown on start.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof MapFragment);
        View header = ((NavigationView) activity.findViewById(R.id.navigation_view)).getHeaderView(0);
        ViewFlipper flipper = header.findViewById(R.id.dayNightViewFlipper);
        // The flipper holds follow-system, day and night in this order; child 1 is the day button,
        // which the day/night test expects after choosing day.
        assertEquals(R.id.drawerHeaderDayNightFollowSystemButton, flipper.getChildAt(0).getId());
        assertEquals(R.id.drawerHeaderDayButton, flipper.getChildAt(1).getId());
        assertEquals(R.id.drawerHeaderNightButton, flipper.getChildAt(2).getId());
        assertNotNull(header.findViewById(R.id.drawerHeaderSettingsButton));
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        // The drawer items must appear in this order and all be visible, with the map item checked
        // because the map is showing.
        int[] items = {R.id.mapDrawerItem, R.id.backupDrawerItem, R.id.restoreDrawerItem, R.id.settingsDrawerItem,
                R.id.checkForUpdateDrawerItem};
        for (int i = 0; i < items.length; i++) {
            assertEquals(items[i], menu.getItem(i).getItemId());
            assertTrue(menu.getItem(i).isVisible());
        }
        assertTrue(menu.getItem(0).isChecked());
    }

    @Test
    public void firstRunCreatesTheDefaultCategoriesOnceAndOpensTheDrawer() {
        MainActivity first = start();
        // With empty preferences the drawer opens and the learned flag is stored, which keeps it
        // closed on later starts.
        assertTrue(drawerOpened(first));
        assertTrue(preferences.getBoolean("pref_user_learned", false));
        // The first activity is destroyed so only the second one is live when the database is
        // checked.
        controller.pause().stop().destroy();

        MainActivity second = start();
        assertFalse(drawerOpened(second));
        FavoriteDatabase database = new FavoriteDatabase(second);
        // Three categories under true and none under false after two starts shows the defaults
        // were created on the first start only.
        assertEquals(3, database.getCategories(true).size());
        assertEquals(0, database.getCategories(false).size());
        database.close();
        // StartupTask has created the database file.
        assertTrue(second.getDatabasePath(FavoriteDatabase.NAME).exists());
    }

    @Test
    public void settingsOpenOnceTheDrawerHasClosed() {
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        select(activity, R.id.settingsDrawerItem);
        // Nothing starts right after the selection; the settings screen opens only once the 300 ms
        // drawer close has passed.
        assertNull(shadow.getNextStartedActivity());
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(SettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        ((NavigationView) activity.findViewById(R.id.navigation_view)).getHeaderView(0)
                .findViewById(R.id.drawerHeaderSettingsButton).performClick();
        // The header's settings button goes through the same delay.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(SettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dayNightChoiceIsStoredAppliedAndShownInTheHeader() {
        MainActivity activity = start();
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getHeaderView(0)
                .findViewById(R.id.drawerHeaderNightButton).performClick();
        ShadowLooper.idleMainLooper();
        // Position 1 in the theme dialog stores 1 and sets MODE_NIGHT_NO, and the recreated header
        // then shows flipper child 1, the day button.
        choose(nextDialog(null), 1);

        assertEquals(1, preferences.getInt("pref_day_night_theme", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        // Applying the theme recreates the activity, so the controller now holds a different
        // instance.
        MainActivity recreated = controller.get();
        assertTrue(recreated != activity);
        ViewFlipper flipper = ((NavigationView) recreated.findViewById(R.id.navigation_view)).getHeaderView(0)
                .findViewById(R.id.dayNightViewFlipper);
        assertEquals(1, flipper.getDisplayedChild());

        // A stored 2 becomes MODE_NIGHT_YES when the application's onCreate runs, so the stored
        // choice is also applied at app start.
        preferences.edit().putInt("pref_day_night_theme", 2).commit();
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void keepsTheScreenOnAsThePreferenceSays() {
        // Set before start so the flag is applied when the window is created.
        preferences.edit().putBoolean("pref_screen_always_on", true).commit();
        MainActivity activity = start();
        int flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertEquals(flags, activity.getWindow().getAttributes().flags & flags);
        // The flag clears without a restart, so the running activity reacts to the preference
        // changing.
        preferences.edit().putBoolean("pref_screen_always_on", false).commit();
        assertEquals(0, activity.getWindow().getAttributes().flags & flags);
    }

    @Test
    public void backupAndRestoreBringTheSavedWebCamsBack() {
        // Granting storage access first means backup and restore run without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        preferences.edit().putString("pref_weather_url", "").commit();
        MainActivity activity = start();
        select(activity, R.id.restoreDrawerItem);
        // Before any backup exists, restore only reports that there is none.
        assertEquals(activity.getString(R.string.no_backup), text(nextDialog(null)));

        insertWebCam(activity, "Saved", false, "http://a/1.jpg", 10, 20);
        select(activity, R.id.backupDrawerItem);
        MaterialDialog confirm = nextDialog(null);
        // Backup runs after its confirmation; the following dialog names the backup file, which
        // must be non-empty.
        press(confirm, DialogAction.POSITIVE);
        File backup = activity.getBackupHelper().getBackupFile();
        assertTrue(text(nextDialog(confirm)).contains(backup.getPath()));
        assertTrue(backup.length() > 0);

        // A webcam added after the backup is gone once restore has run, so restore replaces the
        // saved webcams rather than merging with them.
        insertWebCam(activity, "Later", false, "http://a/2.jpg", 0, 0);
        select(activity, R.id.restoreDrawerItem);
        press(nextDialog(null), DialogAction.POSITIVE);
        FavoriteDatabase database = new FavoriteDatabase(activity);
        assertEquals(1, database.getAllWebCams("position").size());
        assertEquals("Saved", database.getAllWebCams("position").get(0).getName());
        database.close();
        // The map shows the restored webcam's marker.
        tapMapAt(activity, new LatLng(10, 20));
        assertTrue(((MapDetailBottomSheetView) activity.findViewById(R.id.mapDetailBottomSheet)).isSheetOpen());
    }

    @Test
    public void storagePermissionIsAskedWithARationaleOnceThenASnackbar() {
        MainActivity activity = start();
        select(activity, R.id.backupDrawerItem);
        // Without the permission and with no rationale due, backup requests it at once with
        // request code 2.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        select(activity, R.id.restoreDrawerItem);
        // When a rationale is due, restore shows it first and requests the permission, with code
        // 3, only after its positive button.
        MaterialDialog rationale = nextDialog(null);
        press(rationale, DialogAction.POSITIVE);
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The grant arrives; the restore runs when the activity resumes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A grant result of 0 is PERMISSION_GRANTED; the restore waits until the pause and resume
        // that follow.
        activity.onRequestPermissionsResult(3, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        controller.pause().resume();
        MaterialDialog restore = nextDialog(rationale);
        // No backup was written in this test, so the restore that runs reports that there is none.
        assertEquals(activity.getString(R.string.no_backup), text(restore));

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        select(activity, R.id.restoreDrawerItem);
        // With the permission denied again, no new dialog appears although the rationale flag is
        // still set; a snackbar asks for storage access instead.
        assertTrue(restore == ShadowDialog.getLatestDialog());
        TextView snackbar = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.storage_permission_needed), snackbar.getText().toString());
    }

    @Test
    public void updateCheckComparesTheServersVersionWithTheApps() throws Exception {
        File versions = folder.newFile("versions.json");
        // The update preference below points at /update/versions.json on this server, served from
        // the versions file that the test rewrites before each check.
        StandInServer server = StandInServer.start(0, folder.getRoot(), versions);
        MainActivity activity = start();
        try {
            preferences.edit().putString("pref_update_url", server.url("/update/versions.json")).commit();
            // Version code 1 counts as up to date below, so 2 is newer and the dialog names
            // version 1.1.
            write(versions, "[{\"apkData\":{\"versionCode\":2,\"versionName\":\"1.1\"}}]");
            select(activity, R.id.checkForUpdateDrawerItem);
            MaterialDialog newer = nextDialog(null);
            assertTrue(text(newer).contains("1.1"));
            press(newer, DialogAction.POSITIVE);
            Intent download = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            // The download opens the update address with its file name removed.
            assertEquals(server.url("/update/"), download.getDataString());

            write(versions, "[{\"apkData\":{\"versionCode\":1,\"versionName\":\"1.0\"}}]");
            select(activity, R.id.checkForUpdateDrawerItem);
            MaterialDialog same = nextDialog(newer);
            assertEquals(activity.getString(R.string.up_to_date), text(same));

            // A body that does not parse as JSON ends in the failure message instead of either
            // version dialog.
            write(versions, "not json");
            select(activity, R.id.checkForUpdateDrawerItem);
            assertEquals(activity.getString(R.string.update_check_failed), text(nextDialog(same)));
        } finally {
            // The server is stopped even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void cleanupClearsGlidesDiskCacheWhenTheActivityEnds() throws Exception {
        // Glide's singleton outlives a test; this test's application gets its own.
        org.robolectric.util.ReflectionHelpers.callStaticMethod(Glide.class, "tearDown");
        start();
        // A file placed in Glide's photo cache directory shows whether the cache was cleared.
        File cached = new File(Glide.getPhotoCacheDir(RuntimeEnvironment.getApplication()), "cached");
        assertTrue(cached.createNewFile());
        controller.pause().stop().destroy();
        // The clearing happens after destroy on another thread, so the test polls until the file
        // is gone.
        waitFor(() -> !cached.exists());
    }

    @Test
    public void aFailedStreamOffersEditAndShowOnMap() {
        MainActivity activity = start();
        WebCam webCam = insertWebCam(activity, "Stream", true, "http://127.0.0.1:9/s", 50, 14);
        // Opening a stream webcam starts the live stream screen for a result.
        new FavoriteToggler(null).openWebCam(activity, webCam);
        Intent stream = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveStreamActivity.class.getName(), stream.getComponent().getClassName());
        // A returned result code 111 carrying the webcam makes the activity offer the options
        // dialog.
        shadowOf(activity).receiveResult(stream, 111, new Intent().putExtra("webCam", webCam));
        MaterialDialog options = nextDialog(null);
        // Option 0 opens the edit screen for the same webcam id.
        choose(options, 0);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditWebCamActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(webCam.getId(), ((WebCam) edit.getSerializableExtra("webCam")).getId());

        webCam.setName("Renamed");
        // resultAction 0 saves the edited webcam and 1 deletes it, so after the second result the
        // database is empty.
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("webCam", webCam).putExtra("resultAction", 0));
        FavoriteDatabase database = new FavoriteDatabase(activity);
        assertEquals("Renamed", database.getAllWebCams("position").get(0).getName());
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("webCam", webCam).putExtra("resultAction", 1));
        assertTrue(database.getAllWebCams("position").isEmpty());
        database.close();

        shadowOf(activity).receiveResult(stream, 111, new Intent().putExtra("webCam", webCam));
        // Option 1 opens the webcam on the map, carrying the webcam from the stream's result,
        // which has the new name.
        choose(nextDialog(options), 1);
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebCamOnMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("Renamed", ((WebCam) map.getSerializableExtra("webCam")).getName());
    }
}
