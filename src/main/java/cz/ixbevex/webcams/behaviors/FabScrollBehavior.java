package cz.ixbevex.webcams.behaviors;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;

/**
 * A custom behavior which hides the FAB while the content scrolls down and shows it again when the content
 * scrolls up.
 */
public class FabScrollBehavior extends FloatingActionButton.Behavior {

  /**
   * CoordinatorLayout builds behaviors named in layout XML through this (Context, AttributeSet)
   * constructor, so it must stay public with this signature.
   */
  public FabScrollBehavior(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Only a positive or negative dyConsumed matters here. A scroll the content did not consume, or
   * a pure horizontal scroll, leaves the button as it is.
   */
  @Override
  public void onNestedScroll(
      CoordinatorLayout coordinatorLayout,
      FloatingActionButton child,
      View target,
      int dxConsumed,
      int dyConsumed,
      int dxUnconsumed,
      int dyUnconsumed,
      int type) {
    super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
    if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
      // User scrolled down and the FAB is currently visible -> hide the FAB
      child.hide(new FloatingActionButton.OnVisibilityChangedListener() {
        @Override
        public void onHidden(FloatingActionButton fab) {
          super.onHidden(fab);
          // Leaves the button INVISIBLE rather than GONE. CoordinatorLayout skips nested-scroll
          // callbacks for GONE children, so the scroll-up branch below would never run again.
          fab.setVisibility(View.INVISIBLE);
        }
      });
    } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
      // User scrolled up and the FAB is currently not visible -> show the FAB
      child.show();
    }
  }

  /**
   * Returning true is what subscribes this behavior to onNestedScroll. An axes value that is not
   * exactly SCROLL_AXIS_VERTICAL is left to the superclass.
   */
  @Override
  public boolean onStartNestedScroll(
      CoordinatorLayout coordinatorLayout,
      FloatingActionButton child,
      View directTargetChild,
      View target,
      int nestedScrollAxes, int type) {
    // Ensure we react to vertical scrolling
    return (nestedScrollAxes == View.SCROLL_AXIS_VERTICAL) || super.onStartNestedScroll(
        coordinatorLayout,
        child,
        directTargetChild,
        target,
        nestedScrollAxes,
        type);
  }
}
