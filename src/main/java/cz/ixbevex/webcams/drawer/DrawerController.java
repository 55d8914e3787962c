package cz.ixbevex.webcams.drawer;

import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;

import cz.ixbevex.webcams.activities.MainActivity;
import cz.elromex.webcamviewer.app.R;

/**
 * Opens and closes the main screen's drawer; the toolbar's button toggles it.
 */
public class DrawerController {
    private final DrawerLayout drawerLayout;
    private final Handler handler = new Handler();

    public DrawerController(MainActivity activity) {
        drawerLayout = activity.findViewById(R.id.drawer_layout);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(activity, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
    }

    public void openDrawerDelayed(int delay) {
        handler.postDelayed(() -> drawerLayout.openDrawer(GravityCompat.START), delay);
    }

    public void closeDrawerDelayed(int delay) {
        handler.postDelayed(this::closeDrawer, delay);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }
}
