/*
 * A toolbar SearchView that collapses the action view of its menu item when the back key reaches
 * it before the input method handles the key. setMenuItem supplies that item. Until it is set, key
 * events pass through unchanged.
 */
package cz.ixbevex.webcams.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MenuItem;

public class CustomToolbarSearchView extends android.support.v7.widget.SearchView {

    private MenuItem menuItem;

    public CustomToolbarSearchView(Context context) {
        super(context);
    }

    public CustomToolbarSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomToolbarSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Only the key code is checked, not the action, so both the down and the up event of one
        // back press call collapseActionView. The event is then still passed to super.
        if (this.menuItem != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            menuItem.collapseActionView();
        }
        return super.dispatchKeyEventPreIme(event);
    }

    public void setMenuItem(MenuItem menuItem) {
        this.menuItem = menuItem;
    }
}
