/*
 * Fans a set of sub-action views out on an arc around a main view and folds them back, toggled by
 * taps on that view. Builder collects the main view, the angle range, the radius and each sub-view
 * with its pixel size; build() hands these to the menu, which mirrors the angles for RTL and
 * installs the click toggle. open() adds every sub-view to the activity's content FrameLayout at
 * its arc position and animates it out from the main view's center. close() animates the attached
 * sub-views back to that center and detaches them when the animation ends. Both flip the open flag
 * and notify the optional listener at once, before the animations finish.
 */
package com.telsavio.gridview.app.circularmenu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Radial menu of a button: a tap on the button fans its sub-action views out on an arc around
 * it, a second tap (or close()) folds them back. Angles are in degrees, clockwise on screen:
 * 0 = right, 90 = down, 180 = left, 270 = up. RTL mirrors the arc left to right.
 */
public class FloatingActionMenu {

    public interface MenuStateChangeListener {
        void onMenuOpened(FloatingActionMenu menu);

        void onMenuClosed(FloatingActionMenu menu);
    }

    /**
     * Animation length in milliseconds, shared by opening and closing.
     */
    private static final int DURATION = 300;

    private final View mainActionView;
    private final int startAngle;
    private final int endAngle;
    private final int radius;
    private final List<View> views;
    /**
     * Width and height in pixels for the sub-view at the same index in views; addSubActionView
     * grows both lists together.
     */
    private final List<int[]> sizes;
    private MenuStateChangeListener stateChangeListener;
    private boolean open;

    private FloatingActionMenu(Builder b) {
        mainActionView = b.actionView;
        // Mirrors each angle a to 180 - a, so the default 180..270 (left to up) becomes 0..-90
        // (right to up).
        startAngle = b.rtl ? 180 - b.startAngle : b.startAngle;
        endAngle = b.rtl ? 180 - b.endAngle : b.endAngle;
        radius = b.radius;
        views = b.views;
        sizes = b.sizes;
        // Replaces any click listener already set on the main view.
        mainActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (open) close();
                else open();
            }
        });
    }

    public void setStateChangeListener(MenuStateChangeListener listener) {
        stateChangeListener = listener;
    }

    public boolean isOpen() {
        return open;
    }

    public void open() {
        // Sub-views go into the activity's content frame, so they can be placed outside the main
        // view's own parent.
        FrameLayout container = (FrameLayout) mainActionView.getRootView().findViewById(android.R.id.content);
        int[] main = new int[2];
        int[] base = new int[2];
        mainActionView.getLocationOnScreen(main);
        container.getLocationOnScreen(base);
        // Center of the main view in the container's coordinates, found by subtracting the two
        // screen positions.
        float cx = main[0] - base[0] + mainActionView.getWidth() / 2f;
        float cy = main[1] - base[1] + mainActionView.getHeight() / 2f;
        int n = views.size();
        int span = endAngle - startAngle;
        // An open arc puts views on both ends, so n views share n - 1 gaps; a full circle uses n
        // gaps so the last view doesn't land on the first. One view uses 1 to avoid dividing by
        // zero and sits at startAngle. Example: 180..270 with 3 views gives 2 slots and angles
        // 180, 225 and 270.
        int slots = (Math.abs(span) >= 360 || n == 1) ? n : n - 1;
        for (int i = 0; i < n; i++) {
            View v = views.get(i);
            int w = sizes.get(i)[0];
            int h = sizes.get(i)[1];
            double angle = Math.toRadians(startAngle + (slots == 0 ? 0 : (double) span * i / slots));
            float x = cx + (float) (radius * Math.cos(angle));
            float y = cy + (float) (radius * Math.sin(angle));
            // Cancels any running close animation, so its end action can't remove the view after
            // it is re-added here.
            v.animate().cancel();
            // A view may have only one parent, so addView would fail while it is still attached
            // elsewhere.
            if (v.getParent() != null) ((ViewGroup) v.getParent()).removeView(v);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h, Gravity.TOP | Gravity.LEFT);
            // The margins put the view's center on the arc point (x, y).
            lp.leftMargin = Math.round(x - w / 2f);
            lp.topMargin = Math.round(y - h / 2f);
            container.addView(v, lp);
            // Starts the view at the main view's center, shrunk and transparent, then animates it
            // to its laid-out place.
            v.setTranslationX(cx - x);
            v.setTranslationY(cy - y);
            v.setScaleX(0f);
            v.setScaleY(0f);
            v.setAlpha(0f);
            v.animate().translationX(0f).translationY(0f).scaleX(1f).scaleY(1f).alpha(1f)
                    .setDuration(DURATION).start();
        }
        open = true;
        if (stateChangeListener != null) stateChangeListener.onMenuOpened(this);
    }

    public void close() {
        for (final View v : views) {
            // Views that were never opened, or have already been removed, are skipped.
            if (v.getParent() == null) continue;
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
            int[] main = new int[2];
            int[] base = new int[2];
            mainActionView.getLocationOnScreen(main);
            ((View) v.getParent()).getLocationOnScreen(base);
            // Offset from the view's laid-out center to the main view's center in the parent's
            // coordinates; with a main center of (500, 800) and a 48x48 view at margins 356, 656
            // (center 380, 680), dx and dy are both 120.
            float dx = main[0] - base[0] + mainActionView.getWidth() / 2f - (lp.leftMargin + lp.width / 2f);
            float dy = main[1] - base[1] + mainActionView.getHeight() / 2f - (lp.topMargin + lp.height / 2f);
            v.animate().cancel();
            v.animate().translationX(dx).translationY(dy).scaleX(0f).scaleY(0f).alpha(0f)
                    .setDuration(DURATION).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            // Detaches only after the fold-back, so the view stays visible while
                            // it animates.
                            if (v.getParent() != null) ((ViewGroup) v.getParent()).removeView(v);
                        }
                    }).start();
        }
        // The state flips at once, so a tap during the animation toggles from the new state.
        open = false;
        if (stateChangeListener != null) stateChangeListener.onMenuClosed(this);
    }

    public static class Builder {
        private View actionView;
        /**
         * By default the arc sweeps from left (180) to up (270).
         */
        private int startAngle = 180;
        private int endAngle = 270;
        private int radius;
        private boolean rtl;
        private final List<View> views = new ArrayList<>();
        private final List<int[]> sizes = new ArrayList<>();

        public Builder(Context context) {
            // Default radius of 72 dp converted to pixels, for example 144 px at density 2.
            radius = (int) (72 * context.getResources().getDisplayMetrics().density);
        }

        /**
         * Required: the menu constructor sets a click listener on this view, so build() fails
         * without it.
         */
        public Builder attachTo(View actionView) {
            this.actionView = actionView;
            return this;
        }

        public Builder setStartAngle(int startAngle) {
            this.startAngle = startAngle;
            return this;
        }

        public Builder setEndAngle(int endAngle) {
            this.endAngle = endAngle;
            return this;
        }

        public Builder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public Builder setRtl(boolean rtl) {
            this.rtl = rtl;
            return this;
        }

        /**
         * Width and height are pixels that open() uses for the layout params; they are not
         * measured from the view.
         */
        public Builder addSubActionView(View view, int width, int height) {
            views.add(view);
            sizes.add(new int[]{width, height});
            return this;
        }

        /**
         * The menu keeps this builder's own lists, so sub-views added to the builder later also
         * show up in the menu.
         */
        public FloatingActionMenu build() {
            return new FloatingActionMenu(this);
        }
    }
}
