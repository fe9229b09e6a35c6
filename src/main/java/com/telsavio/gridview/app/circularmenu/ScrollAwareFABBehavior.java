/*
 * CoordinatorLayout behavior that hides a floating action button while content scrolls down. It
 * shows the button again once the scrolling view is back at its top.
 */
package com.telsavio.gridview.app.circularmenu;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;

public class ScrollAwareFABBehavior extends CoordinatorLayout.Behavior<FloatingActionButton> {

    public ScrollAwareFABBehavior(Context context, AttributeSet attributeSet) {

    }

    /**
     * Returning true for every axis and target means onNestedScroll receives all nested scroll
     * events.
     */
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        return true;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, final FloatingActionButton child, View target, int dxConsumed, int dyConsumed,
                               int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        // A positive dyConsumed means the content moved down. Checking for VISIBLE stops each
        // further scroll event from starting the hide again.
        if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {

            child.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onHidden(FloatingActionButton fab) {
                    super.onHidden(fab);
                    // hide() leaves the button GONE, so it is switched to INVISIBLE here to keep
                    // it in the layout.
                    fab.setVisibility(View.INVISIBLE);
                }
            });

        } else if (target.getScrollY() == 0 && child.getVisibility() != View.VISIBLE) {
            // The button reappears only when the target's scrollY is exactly 0, not on any upward
            // scroll.
            child.show();

        }
    }
}
