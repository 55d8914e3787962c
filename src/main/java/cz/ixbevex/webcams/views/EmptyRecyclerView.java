/*
 * A RecyclerView that shows or hides an external error layout depending on whether its adapter has
 * items. setAdapter moves an internal data observer from the old adapter to the new one, and that
 * observer's callbacks recompute visibility from the item count. setErrorBehavior finds the error
 * views and an optional app bar inside a given root view. Until it does, the image, title, message
 * and visibility setters do nothing. Whenever visibility is applied, the app bar is collapsed
 * while the error layout is visible and expanded otherwise, or always collapsed if expansion has
 * been disallowed.
 */
package cz.ixbevex.webcams.views;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cz.elromex.webcamviewer.app.R;

/**
 * A {@link RecyclerView} with the ability of a built-in error widget.
 *
 */
public class EmptyRecyclerView extends RecyclerView {

    /**
     * Re-evaluates the error layout after onChanged, onItemRangeInserted and onItemRangeRemoved. Other
     * notifications are not overridden here and leave it as it is.
     */
    private final AdapterDataObserver adapterObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateErrorLayout();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            updateErrorLayout();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            updateErrorLayout();
        }
    };

    private TextView errorTitle;

    private TextView errorMessage;

    private View errorLayout;

    private ImageView errorImage;

    private AppBarLayout appBarLayout;

    /**
     * When true, setErrorLayoutVisibility always collapses the app bar, whatever the visibility.
     */
    private boolean expansionDisallowed;

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows or hides the error layout according to the number of items in this recycler view.
     */
    private void updateErrorLayout() {
        // Without an adapter there is no count, so the current visibility is kept.
        if (getAdapter() == null) {
            return;
        }
        // For example, 0 items gives VISIBLE and 3 items gives GONE.
        final int visibility = (getAdapter().getItemCount() > 0) ? View.GONE : View.VISIBLE;
        setErrorLayoutVisibility(visibility);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The observer is unregistered from the old adapter so that its later changes no longer
        // affect this view's error layout.
        final Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(adapterObserver);
        }
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterObserver);
        }
        // This override does not call updateErrorLayout itself, so visibility is only updated at
        // the next adapter notification or by a direct call to setErrorLayoutVisibility.
        super.setAdapter(adapter);
    }

    public void setBehaviorExpansionNotAllowed(boolean expansionNotAllowed) {
        this.expansionDisallowed = expansionNotAllowed;
    }

    /**
     * Views are looked up by id under rootView. Any view that is not found stays null, and the
     * setter that uses it skips its work.
     */
    public void setErrorBehavior(View rootView) {
        appBarLayout = rootView.findViewById(R.id.appBarLayout);
        errorLayout = rootView.findViewById(R.id.errorLayout);
        if (errorLayout != null) {
            errorImage = errorLayout.findViewById(R.id.errorLayoutImage);
            errorTitle = errorLayout.findViewById(R.id.errorLayoutTitle);
            errorMessage = errorLayout.findViewById(R.id.errorLayoutMessage);
        }
    }

    public void setErrorLayoutImage(int resId) {
        if (errorImage != null) {
            errorImage.setImageResource(resId);
        }
    }

    public void setErrorLayoutMessage(int resId) {
        if (errorMessage != null) {
            errorMessage.setText(resId);
        }
    }

    public void setErrorLayoutTitle(int resId) {
        if (errorTitle != null) {
            errorTitle.setText(resId);
        }
    }

    public void setErrorLayoutVisibility(int visibility) {
        // Until setErrorBehavior has found an error layout, nothing happens here, and that
        // includes the app bar.
        if (errorLayout == null) return;

        errorLayout.setVisibility(visibility);

        if (appBarLayout != null) {
            if (expansionDisallowed) {
                appBarLayout.setExpanded(false, true);
            } else {
                // If the error layout is visible, expanded is false and the app bar collapses.
                // GONE or INVISIBLE expands it.
                final boolean expanded = !(visibility == View.VISIBLE);
                appBarLayout.setExpanded(expanded, true);
            }
        }
    }
}
