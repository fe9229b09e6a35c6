/*
 * The first child that is not the indicator is the content. Touch handling watches a vertical drag
 * at an edge the content cannot scroll past. The pull moves and fills a circular progress
 * indicator, and releasing after the full trigger distance starts a refresh. While refreshing,
 * gestures pass to the child until setRefreshing(false) hides the indicator. setTopOrBottom and
 * setRefreshing(true) can also start the indicator from code.
 */
package com.telsavio.gridview.app.SwipeLib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CircularProgressDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Pull-to-refresh container for one scrolling child: pulling past the top of the content
 * ("top") or, unless disabled, past its end ("bottom") calls the listener.
 * getTopOrBottom() tells which edge started the last refresh.
 */
public class SwipeRefreshLayoutBottom extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final ImageView indicator;
    private final CircularProgressDrawable progress;
    private final int touchSlop;
    /**
     * Pull length that starts a refresh: 72 dp, so 144 px at density 2.
     */
    private final float triggerDistance;
    /**
     * Base gap between the indicator and the edge; a pull adds half its length to it.
     */
    private final float restOffset;
    private OnRefreshListener listener;
    private String topOrBottom = "top";
    private boolean bottomEnabled = true;
    /**
     * While true, both touch methods return false, so the child gets all gestures.
     */
    private boolean refreshing;
    private int dragDir; // 1 = pulling down at the top, -1 = pulling up at the bottom, 0 = none
    /**
     * downX and downY are the touch-down point; downY is shifted once a drag starts. pull is the
     * finger's travel in the drag direction, never negative.
     */
    private float downX, downY, pull;

    public SwipeRefreshLayoutBottom(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayoutBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = 72 * density;
        restOffset = 16 * density;
        progress = new CircularProgressDrawable(context);
        progress.setStyle(CircularProgressDrawable.DEFAULT);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.WHITE);
        indicator = new ImageView(context);
        indicator.setBackground(circle);
        indicator.setImageDrawable(progress);
        indicator.setElevation(4 * density);
        indicator.setVisibility(GONE);
        // A 40 dp circle, placed at the top by default and moved by placeIndicator.
        int size = (int) (40 * density);
        addView(indicator, new LayoutParams(size, size, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children added from XML come after the indicator added in the constructor; bringing it
        // to front keeps it drawn above the content.
        bringChildToFront(indicator);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setColorSchemeResources(int... colorResIds) {
        int[] colors = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            colors[i] = ContextCompat.getColor(getContext(), colorResIds[i]);
        }
        // Colors cycle in the given order while the spinner runs.
        progress.setColorSchemeColors(colors);
    }

    public void disableBottomLoading() {
        bottomEnabled = false;
    }

    public void setTopOrBottom(String topOrBottom) {
        this.topOrBottom = topOrBottom;
    }

    public String getTopOrBottom() {
        return topOrBottom;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (refreshing) {
            // Rests where a full pull leaves it: 16 + 72/2 = 52 dp from the edge, 104 px at
            // density 2.
            placeIndicator("bottom".equals(topOrBottom) ? -1 : 1, restOffset + triggerDistance / 2);
            progress.setArrowEnabled(false);
            progress.setStartEndTrim(0f, 0.8f);
            progress.start();
        } else {
            progress.stop();
            indicator.setVisibility(GONE);
        }
    }

    /**
     * Skips the indicator, so it returns the content whether the indicator comes first or last;
     * null means there is no content.
     */
    private View target() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != indicator) return getChildAt(i);
        }
        return null;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        // A list asks for its events as soon as it moves; the edge pulls still need them.
        if (!(target() instanceof AbsListView)) {
            super.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Resetting on DOWN matters because a drag left over from an earlier gesture would
        // otherwise be intercepted at once.
        if (!isEnabled() || refreshing) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragDir = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                startDrag(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragDir = 0;
                break;
        }
        // Interception starts only once startDrag has chosen a direction; until then the child
        // handles the touch itself.
        return dragDir != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragDir = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                startDrag(ev);
                if (dragDir != 0) {
                    // Movement against the drag direction clamps pull at zero instead of moving
                    // the indicator past its start.
                    pull = Math.max(0f, (ev.getY() - downY) * dragDir);
                    float ratio = Math.min(1f, pull / triggerDistance);
                    // The indicator moves half as far as the finger, capped at the trigger. For
                    // example, at density 2 a 100 px pull gives ratio 100/144 ≈ 0.69 and offset 50
                    // + 32 = 82 px.
                    placeIndicator(dragDir, Math.min(pull, triggerDistance) / 2 + restOffset);
                    progress.setArrowEnabled(true);
                    progress.setArrowScale(ratio);
                    progress.setStartEndTrim(0f, 0.8f * ratio);
                    progress.setProgressRotation(pull / triggerDistance / 2);
                    // Must follow placeIndicator, which sets alpha to 1; this fades the indicator
                    // from 0.3 up to 1 as the pull nears the trigger.
                    indicator.setAlpha(0.3f + 0.7f * ratio);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragDir != 0) {
                    // Only a release at or beyond the trigger starts a refresh; a cancel or a
                    // short pull just hides the indicator.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && pull >= triggerDistance) {
                        // Set before setRefreshing, which reads it to place the indicator at the
                        // edge that was pulled.
                        topOrBottom = dragDir > 0 ? "top" : "bottom";
                        setRefreshing(true);
                        if (listener != null) listener.onRefresh();
                    } else {
                        indicator.setVisibility(GONE);
                    }
                }
                dragDir = 0;
                break;
        }
        // Returns true so the rest of the gesture keeps arriving here, including when no child
        // consumed the DOWN.
        return true;
    }

    private void startDrag(MotionEvent ev) {
        if (dragDir != 0) return;
        float dy = ev.getY() - downY;
        // The vertical move must exceed the touch slop and be at least as large as the horizontal
        // one, so sideways swipes are ignored.
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) < Math.abs(ev.getX() - downX)) return;
        View target = target();
        // Pulling down starts only when the content cannot scroll further up. Pulling up also
        // needs bottom loading enabled and content that cannot scroll further down.
        if (dy > 0 && (target == null || !target.canScrollVertically(-1))) {
            dragDir = 1;
        } else if (dy < 0 && bottomEnabled && (target == null || !target.canScrollVertically(1))) {
            dragDir = -1;
        }
        if (dragDir != 0) {
            // Moves the start point by the slop, so pull starts near zero. With slop 16, down at
            // 200 and a move to 220, downY becomes 216 and pull is 4.
            downY += dragDir * touchSlop;
            pull = 0f;
        }
    }

    private void placeIndicator(int dir, float offset) {
        LayoutParams lp = (LayoutParams) indicator.getLayoutParams();
        int gravity = Gravity.CENTER_HORIZONTAL | (dir > 0 ? Gravity.TOP : Gravity.BOTTOM);
        // Layout params are reassigned only when the edge changes, so a drag triggers no new
        // layout on every move.
        if (lp.gravity != gravity) {
            lp.gravity = gravity;
            indicator.setLayoutParams(lp);
        }
        // A positive offset moves the indicator down from the top; for a bottom pull the sign
        // flips and it moves up from the bottom.
        indicator.setTranslationY(dir * offset);
        indicator.setAlpha(1f);
        indicator.setVisibility(VISIBLE);
    }
}
