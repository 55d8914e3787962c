package cz.ixbevex.webcams.activities;

import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cz.ixbevex.webcams.fragments.MapFragment;
import cz.elromex.webcamviewer.app.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsWithToolbarMapAndDrawer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNotNull(activity.findViewById(R.id.toolbar));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof MapFragment);
        NavigationView navigation = activity.findViewById(R.id.navigation_view);
        View header = navigation.getHeaderView(0);
        ViewFlipper flipper = header.findViewById(R.id.dayNightViewFlipper);
        assertEquals(3, flipper.getChildCount());
        assertEquals(R.id.drawerHeaderDayNightFollowSystemButton, flipper.getChildAt(0).getId());
        assertEquals(R.id.drawerHeaderDayButton, flipper.getChildAt(1).getId());
        assertEquals(R.id.drawerHeaderNightButton, flipper.getChildAt(2).getId());
        assertNotNull(header.findViewById(R.id.drawerHeaderSettingsButton));
        Menu menu = navigation.getMenu();
        int[] items = {R.id.mapDrawerItem, R.id.backupDrawerItem, R.id.restoreDrawerItem, R.id.settingsDrawerItem,
                R.id.checkForUpdateDrawerItem};
        for (int i = 0; i < items.length; i++) {
            assertEquals(items[i], menu.getItem(i).getItemId());
            assertTrue(menu.getItem(i).isVisible());
        }
        assertTrue(menu.getItem(0).isChecked());
    }
}
