package cz.ixbevex.webcams.drawer;

import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import cz.ixbevex.webcams.activities.MainActivity;
import cz.ixbevex.webcams.fragments.MapFragment;
import cz.elromex.webcamviewer.app.R;

/**
 * Shows the content of the selected drawer item in the main screen's container. The map item is
 * selected at start.
 */
public class DrawerMenuController {
    /**
     * Implemented by the activity whose drawer this controller runs.
     */
    public interface OnItemSelectedListener {
    }

    private final MainActivity activity;
    private final Menu menu;
    private int selected = -1;

    public DrawerMenuController(MainActivity activity, Menu menu) {
        this.activity = activity;
        this.menu = menu;
        int position = getItemPosition(R.id.mapDrawerItem);
        // After recreation the fragment manager has brought the content back.
        if (activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) != null) {
            selected = position;
        }
        selectItem(position, false);
    }

    public int getItemPosition(int itemId) {
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getItemId() == itemId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Checks the item and shows its content; with showContent false, content already shown stays.
     */
    public void selectItem(int position, boolean showContent) {
        if (position < 0 || position >= menu.size()) {
            return;
        }
        MenuItem item = menu.getItem(position);
        item.setChecked(true);
        if (!showContent && position == selected) {
            return;
        }
        selected = position;
        Fragment content = item.getItemId() == R.id.mapDrawerItem ? new MapFragment() : null;
        if (content != null) {
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, content).commit();
        }
    }

    /**
     * Shows the content of that position anew when it is the selected one.
     */
    public void refreshItem(int position) {
        if (position == selected) {
            selectItem(position, true);
        }
    }
}
