package cz.ixbevex.webcams.helpers;

import android.widget.ViewSwitcher;

/**
 * Switches to the empty child, which hides the player's controls.
 */
public class HideControlsTask implements Runnable {
    private final ViewSwitcher switcher;

    public HideControlsTask(ViewSwitcher switcher) {
        this.switcher = switcher;
    }

    @Override
    public void run() {
        switcher.setDisplayedChild(1);
    }
}
