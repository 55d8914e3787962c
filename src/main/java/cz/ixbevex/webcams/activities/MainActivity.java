/*
 * Hosts the navigation drawer and runs the app-wide actions behind it: backup and restore,
 * settings, update checks and day/night theme switching. Drawer taps go through
 * onDrawerItemSelected. Backup and restore need storage write permission, which is requested with
 * codes 2 and 3; the result of that request only sets backupPending or restorePending. onResume
 * then checks the permission again and either runs the action or shows a snackbar. onCreate
 * applies the theme, builds the drawer controllers, seeds the database on first run and starts
 * StartupTask, and onDestroy starts CleanupTask. Changes to the screen-on and theme preferences
 * are followed live through a listener that is registered in onCreate and unregistered in
 * onDestroy.
 */
package cz.ixbevex.webcams.activities;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.ViewFlipper;

import cz.ixbevex.webcams.AppConfig;
import cz.ixbevex.webcams.data.BackupHelper;
import cz.ixbevex.webcams.database.FavoriteDatabase;
import cz.ixbevex.webcams.tasks.AsyncRunner;
import cz.ixbevex.webcams.tasks.CleanupTask;
import cz.ixbevex.webcams.tasks.StartupTask;
import cz.ixbevex.webcams.listeners.DataChangeListener;
import cz.ixbevex.webcams.drawer.DrawerController;
import cz.ixbevex.webcams.drawer.DrawerMenuController;
import cz.ixbevex.webcams.helpers.DrawerHeaderHelper;
import cz.ixbevex.webcams.utils.ContextUtils;
import cz.ixbevex.webcams.utils.DatabaseProvider;
import cz.ixbevex.webcams.utils.DeviceUtils;
import cz.ixbevex.webcams.utils.Dialogs;
import cz.ixbevex.webcams.utils.Snackbars;
import cz.ixbevex.webcams.model.WebCam;
import cz.elromex.webcamviewer.app.R;

public class MainActivity extends BaseActivity
                          implements DataChangeListener,
                                     View.OnClickListener,
                                     DrawerMenuController.OnItemSelectedListener,
                                     SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Set by onRequestPermissionsResult and cleared in onResume once the action has been tried,
     * whatever the permission result was; restorePending works the same way.
     */
    private boolean backupPending;
    private boolean restorePending;
    private BackupHelper backupHelper;
    private FavoriteDatabase favoriteDatabase;
    private DrawerHeaderHelper drawerHeaderHelper;
    private SharedPreferences preferences;
    private DrawerMenuController drawerMenu;
    private DrawerController drawerController;

    private void setKeepScreenOn(boolean enabled) {
        if (enabled) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * The return value tells NavigationView whether to show the item as selected, and it is false
     * when a permission request starts instead of the action. Backup and restore close the drawer
     * after 300 ms, settings and update check fall through to the shared closeDrawer, and any
     * other item is selected through drawerMenu by its position.
     */
    private boolean onDrawerItemSelected(final int itemId) {
        switch (itemId) {
            case R.id.backupDrawerItem:
            case R.id.restoreDrawerItem:
                if (!DatabaseProvider.hasStoragePermission(this)) {
                    requestStoragePermission(itemId);
                    return false;
                }

                runBackupOrRestore(itemId);

                drawerController.closeDrawerDelayed(300);
                return true;
            case R.id.settingsDrawerItem:
                ContextUtils.openSettings(this, 0, 300);
                break;
            case R.id.checkForUpdateDrawerItem:
                ContextUtils.checkForUpdate(this);
                break;
            default:
                drawerMenu.selectItem(drawerMenu.getItemPosition(itemId), false);
                drawerController.closeDrawer();
                return true;
        }
        drawerController.closeDrawer();
        return true;
    }

    private void runBackupOrRestore(int itemId) {
        switch (itemId) {
            case R.id.backupDrawerItem:
                Dialogs.showBackupDialog(this);
                break;
            case R.id.restoreDrawerItem:
                Dialogs.showRestoreDialog(this);
                break;
        }
    }

    /**
     * Takes one of three paths. When the system reports that no rationale is needed (on the first
     * request, or after the user chose not to be asked again), the request goes straight out. When
     * a rationale is due and has been shown before, a snackbar offers the request. Otherwise the
     * rationale dialog is shown, and a flag records that it was.
     */
    private void requestStoragePermission(final int itemId) {
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestWritePermission(itemId);
            return;
        }

        if (preferences.getBoolean("pref_user_learned_backup_restore_permission", false)) {
            showPermissionPrompt(itemId);
            return;
        }

        Dialogs.showPermissionRationaleDialog(this, R.string.media_and_files_permission_access_description, (dialog, which) -> {
            requestWritePermission(itemId);
            dialog.dismiss();
        });

        // The flag is saved as soon as the dialog is shown, not when it is answered, so the next
        // rationale case goes to the snackbar.
        preferences.edit().putBoolean("pref_user_learned_backup_restore_permission", true).apply();
    }

    /**
     * Called from onResume after a permission result. The permission is checked again because the
     * pending flags are set whether or not it was granted.
     */
    private void runPermittedAction(final int itemId) {
        if (!DatabaseProvider.hasStoragePermission(this)) {
            showPermissionPrompt(itemId);
            return;
        }

        runBackupOrRestore(itemId);
    }

    private void requestWritePermission(int itemId) {
        // Request code 2 is backup, 3 is restore
        ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                itemId == R.id.backupDrawerItem ? 2 : 3);
    }

    private void showPermissionPrompt(final int itemId) {
        View targetView = findViewById(R.id.drawer_layout);

        // Without the drawer layout there is no view to anchor the snackbar, so nothing is shown.
        if (targetView == null) {
            return;
        }

        Snackbars.showPermissionSnackbar(targetView, view -> requestWritePermission(itemId));
    }

    @Override
    public void onDataChanged(boolean fullRefresh) {
        // Only a full refresh shows the map's drawer item anew.
        if (fullRefresh) {
            drawerMenu.refreshItem(drawerMenu.getItemPosition(R.id.mapDrawerItem));
        }
    }

    /**
     * Created on first use and then reused for the rest of the activity's life;
     * getFavoriteDatabase follows the same pattern.
     */
    public BackupHelper getBackupHelper() {
        if (backupHelper == null) {
            backupHelper = new BackupHelper(this);
        }

        return backupHelper;
    }

    public FavoriteDatabase getFavoriteDatabase() {
        if (favoriteDatabase == null) {
            favoriteDatabase = new FavoriteDatabase(this);
        }

        return favoriteDatabase;
    }

    public DrawerController getDrawerController() {
        return drawerController;
    }

    public DrawerMenuController getDrawerMenuController() {
        return drawerMenu;
    }

    @Override
    public void onClick(View view) {
        // All three theme buttons in the header open the same dialog instead of setting a theme
        // directly.
        switch (view.getId()) {
            case R.id.drawerHeaderDayNightFollowSystemButton:
            case R.id.drawerHeaderDayButton:
            case R.id.drawerHeaderNightButton:
                Dialogs.showDialog(this, "DayNightThemeDialog");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView, so the layout is inflated
        // with it.
        DeviceUtils.applyDayNightTheme(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        setKeepScreenOn(preferences.getBoolean("pref_screen_always_on", false));

        NavigationView navViewContainer = findViewById(R.id.navigation_view);

        navViewContainer.setNavigationItemSelectedListener(item -> onDrawerItemSelected(item.getItemId()));

        // Only builds outside the Play Store make the update check item visible.
        if (!AppConfig.PLAY_STORE_BUILD) {
            navViewContainer.getMenu().findItem(R.id.checkForUpdateDrawerItem).setVisible(true);
        }

        View drawerHeader = navViewContainer.getHeaderView(0);

        drawerHeader.findViewById(R.id.drawerHeaderDayNightFollowSystemButton).setOnClickListener(this);
        drawerHeader.findViewById(R.id.drawerHeaderDayButton).setOnClickListener(this);
        drawerHeader.findViewById(R.id.drawerHeaderNightButton).setOnClickListener(this);

        ((ViewFlipper)drawerHeader.findViewById(R.id.dayNightViewFlipper)).setDisplayedChild(DeviceUtils.getDayNightThemeIndex(this));

        drawerHeader.findViewById(R.id.drawerHeaderSettingsButton).setOnClickListener(
                view -> onDrawerItemSelected(R.id.settingsDrawerItem));

        drawerHeaderHelper = new DrawerHeaderHelper(drawerHeader);

        drawerController = new DrawerController(this);
        drawerMenu = new DrawerMenuController(this, navViewContainer.getMenu());


        // On first run only, this seeds the favorites database, opens the drawer after 300 ms and
        // stores the flag, so the block never runs again.
        if (!preferences.getBoolean("pref_user_learned", false)) {
            DatabaseProvider.setupFirstRun(getFavoriteDatabase());
            drawerController.openDrawerDelayed(300);
            preferences.edit().putBoolean("pref_user_learned", true).apply();
        }

        preferences.registerOnSharedPreferenceChangeListener(this);

        AsyncRunner.executeSerial(new StartupTask(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so the header helper is registered only while the
        // activity is started.
        drawerHeaderHelper.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        drawerHeaderHelper.unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each pending action is tried once here and its flag is cleared, whatever the outcome.
        if (backupPending) {
            runPermittedAction(R.id.backupDrawerItem);
            backupPending = false;
        }

        if (restorePending) {
            runPermittedAction(R.id.restoreDrawerItem);
            restorePending = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a STREAM_REQUEST result with code 111 and a non-null intent opens the options
        // dialog for the returned camera; every other result goes to the base class.
        if (requestCode == STREAM_REQUEST
              && resultCode == 111 && intent != null) {
            WebCam webCam = (WebCam)intent.getSerializableExtra("webCam");

            Dialogs.showWebCamOptionsDialog(this, webCam);
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
      }

    @Override
    public void onDestroy() {
        super.onDestroy();

        preferences.unregisterOnSharedPreferenceChangeListener(this);

        AsyncRunner.executeSerial(new CleanupTask(this));
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        if (key.equals("pref_screen_always_on")) {
            setKeepScreenOn(sharedPreferences.getBoolean(key, false));
        }

        // A theme change recreates the activity so the new theme takes effect. The old instance
        // unregisters this listener in onDestroy, and the new one registers it again in onCreate.
        if (key.equals("pref_day_night_theme")) {
            DeviceUtils.applyDayNightTheme(this);
            recreate();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The grant results are not read here; the pending flag only schedules a new check in
        // onResume.
        switch (requestCode) {
            case 2:
                backupPending = true;
                break;
            case 3:
                restorePending = true;
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
