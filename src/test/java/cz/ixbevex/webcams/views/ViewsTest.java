/*
 * Robolectric tests of the app's custom views. SimpleInfoLayout reads its XML attributes, and
 * EmptyRecyclerView switches an error layout as the adapter's item count changes.
 * FixedRatioImageView sets its measured height from its width, and CustomToolbarSearchView
 * collapses its menu item on back. FabScrollBehavior hides and shows the button on scroll. Most
 * tests use a plain Activity, built per test, as context. The FAB test builds NewWebCamActivity,
 * whose layout supplies the button, the coordinator and the behavior.
 */
package cz.ixbevex.webcams.views;

import android.app.Activity;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import cz.ixbevex.webcams.activities.NewWebCamActivity;
import cz.ixbevex.webcams.behaviors.FabScrollBehavior;
import cz.elromex.webcamviewer.app.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void simpleInfoLayoutTakesTitleMessageAndVisibilityFromAttributes() {
        // The attributes are built in code; with infoVisible absent, the layout stays VISIBLE.
        SimpleInfoLayout shown = new SimpleInfoLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.infoTitle, "Title").addAttribute(R.attr.infoMessage, "Message").build());
        assertEquals("Title", ((TextView) shown.findViewById(R.id.infoLayoutTitle)).getText().toString());
        assertEquals("Message", ((TextView) shown.findViewById(R.id.infoLayoutMessage)).getText().toString());
        assertEquals(View.VISIBLE, shown.getVisibility());

        // infoVisible set to false gives GONE, not INVISIBLE.
        SimpleInfoLayout hidden = new SimpleInfoLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.infoVisible, "false").build());
        assertEquals(View.GONE, hidden.getVisibility());
    }

    /**
     * The test sets count directly and then sends the matching notify call, so the item count and
     * the notifications stay in step.
     */
    private static class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        int count;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // ViewHolder is abstract, hence the empty anonymous subclass around a blank View.
            return new RecyclerView.ViewHolder(new View(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }

    @Test
    public void emptyRecyclerViewShowsItsErrorLayoutWhileEmpty() {
        FrameLayout root = new FrameLayout(activity);
        // The error view gets the id R.id.errorLayout and sits in root, which is what
        // setErrorBehavior receives; the list itself is never attached to root.
        View errorLayout = new FrameLayout(activity);
        errorLayout.setId(R.id.errorLayout);
        root.addView(errorLayout);
        EmptyRecyclerView list = new EmptyRecyclerView(activity);
        list.setErrorBehavior(root);
        Adapter adapter = new Adapter();
        list.setAdapter(adapter);

        // A full change with 0 items shows the error, inserting 2 items hides it, and removing
        // them shows it again, so each of these notification kinds triggers the check.
        adapter.notifyDataSetChanged();
        assertEquals(View.VISIBLE, errorLayout.getVisibility());
        adapter.count = 2;
        adapter.notifyItemRangeInserted(0, 2);
        assertEquals(View.GONE, errorLayout.getVisibility());
        adapter.count = 0;
        adapter.notifyItemRangeRemoved(0, 2);
        assertEquals(View.VISIBLE, errorLayout.getVisibility());
    }

    @Test
    public void fixedRatioImageViewIs054TimesAsHighAsWide() {
        FixedRatioImageView image = new FixedRatioImageView(activity);
        // The height spec of 10 is overridden: a width of 1000 times 0.54 gives 540.
        image.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        assertEquals(540, image.getMeasuredHeight());
    }

    @Test
    public void customToolbarSearchViewCollapsesItsItemOnBack() {
        CustomToolbarSearchView searchView = new CustomToolbarSearchView(activity);
        final int[] collapsed = {0};
        // A dynamic proxy implements MenuItem and counts its calls to collapseActionView.
        searchView.setMenuItem((MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(),
                new Class<?>[]{MenuItem.class}, (proxy, method, args) -> {
                    collapsed[0] += method.getName().equals("collapseActionView") ? 1 : 0;
                    // Methods returning a primitive boolean need a non-null result, since a proxy
                    // that returns null there throws a NullPointerException.
                    return method.getReturnType() == boolean.class ? false : null;
                }));
        // Any key but back leaves the item expanded; back collapses it exactly once.
        searchView.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertEquals(0, collapsed[0]);
        searchView.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, collapsed[0]);
    }

    @Test
    public void fabScrollBehaviorHidesOnScrollDownAndShowsOnScrollUp() {
        NewWebCamActivity form = Robolectric.buildActivity(NewWebCamActivity.class).setup().get();
        FloatingActionButton fab = form.findViewById(R.id.bigFab);
        CoordinatorLayout coordinator = form.findViewById(R.id.coordinator_layout);
        // The behavior is the one that the layout attaches to the button's CoordinatorLayout
        // params, and it must accept a vertical scroll before nested scrolls reach it.
        FabScrollBehavior behavior = (FabScrollBehavior) ((CoordinatorLayout.LayoutParams) fab.getLayoutParams()).getBehavior();
        assertTrue(behavior.onStartNestedScroll(coordinator, fab, fab, fab, View.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH));

        // A dyConsumed of 20 hides the button, and a dyConsumed of -20 shows it again. Idling one
        // second lets each change finish before visibility is read, and the hidden state is
        // INVISIBLE, not GONE.
        behavior.onNestedScroll(coordinator, fab, fab, 0, 20, 0, 0, ViewCompat.TYPE_TOUCH);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, fab.getVisibility());
        behavior.onNestedScroll(coordinator, fab, fab, 0, -20, 0, 0, ViewCompat.TYPE_TOUCH);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, fab.getVisibility());
    }
}
