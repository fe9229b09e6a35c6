/*
 * assistActivity attaches an instance to the first child of the activity's content frame. The
 * instance stays reachable through its global layout listener, which calls resize on every layout
 * pass of that view tree.
 */
package com.brasavia.android.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * For full-screen activities, where adjustResize does not work: shrinks the content view to the
 * part of the window the soft keyboard leaves visible, and restores it when the keyboard closes.
 */
public class AndroidBug5497Workaround {
    private final View content;
    private int lastVisibleHeight;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout frame = activity.findViewById(android.R.id.content);
        // Without a child no listener is added, and the workaround does nothing.
        content = frame.getChildAt(0);
        if (content != null) {
            content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    resize();
                }
            });
        }
    }

    private void resize() {
        Rect visible = new Rect();
        content.getWindowVisibleDisplayFrame(visible);
        int visibleHeight = visible.bottom - visible.top;
        // Acts only when the visible height changed. This also keeps the requestLayout below from
        // resizing again on the layout pass it triggers.
        if (visibleHeight != lastVisibleHeight) {
            int fullHeight = content.getRootView().getHeight();
            ViewGroup.LayoutParams params = content.getLayoutParams();
            // Treats the keyboard as open when it hides more than a quarter of the root height.
            // With root 2000 and visible 1100, 900 > 500, so the height becomes 1100. With visible
            // 1900, 100 ≤ 500, so it goes back to MATCH_PARENT.
            params.height = (fullHeight - visibleHeight > fullHeight / 4) ? visibleHeight : ViewGroup.LayoutParams.MATCH_PARENT;
            content.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }
}
