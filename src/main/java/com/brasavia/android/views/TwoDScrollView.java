/*
 * Takes over touch handling. onInterceptTouchEvent claims the gesture from children once a move
 * passes the touch slop. onTouchEvent scrolls by finger deltas and, on release, passes the
 * velocity to fling. computeScroll replays the Scroller's positions through scrollTo. Every
 * position is clamped against limits that contentSize derives from the child's requested layout
 * size. Paging reads the shared reader state (pagingEnabled, slotWidth, actualScale,
 * numberPagesToShow) from BrasaVia.
 */
package com.brasavia.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.brasavia.android.BrasaVia;

/**
 * Scrolls its single child horizontally and vertically: drag, fling and smooth scrolling, kept
 * inside the child's bounds. While the reader has paging on (scale near the minimum), a
 * horizontal fling moves to the next or previous page (spread) instead of flinging freely. Every
 * fling is reported to BrasaVia.fling.
 */
public class TwoDScrollView extends FrameLayout {
    /**
     * Duration in milliseconds of page snaps and of the public smoothScrollTo.
     */
    private static final int PAGE_ANIMATION_MS = 400;
    /**
     * Drives both smooth scrolls and free flings, and computeScroll polls it on each frame.
     */
    public Scroller mScroller;
    private VelocityTracker velocityTracker;
    private float lastX, lastY;
    private boolean dragging;
    private int touchSlop, minFlingVelocity, maxFlingVelocity;

    public TwoDScrollView(Context context) {
        super(context);
        init(context);
    }

    public TwoDScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TwoDScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mScroller = new Scroller(context);
        setFocusable(true);
        setWillNotDraw(false);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * Horizontal scroll offset from the left edge of the content, whatever the layout direction.
     */
    public int getAbsScrollX() {
        return getScrollX();
    }

    public void scroll(int x, int y) {
        scrollTo(x, y);
    }

    public void smoothScrollTo(int x, int y) {
        smoothScrollTo(x, y, PAGE_ANIMATION_MS);
    }

    private void smoothScrollTo(int x, int y, int duration) {
        // The target is clamped first, so the animation stops at the scroll limits. With max 300,
        // current 100 and target 500, dx is 200.
        int dx = clamp(x, getMaxScrollX()) - getScrollX();
        int dy = clamp(y, getMaxScrollY()) - getScrollY();
        mScroller.startScroll(getScrollX(), getScrollY(), dx, dy, duration);
        // Starts the frame loop, which computeScroll keeps going until the Scroller finishes.
        postInvalidateOnAnimation();
    }

    @Override
    public void scrollTo(int x, int y) {
        // Without a child there are no limits to clamp against.
        if (getChildCount() > 0) {
            super.scrollTo(clamp(x, getMaxScrollX()), clamp(y, getMaxScrollY()));
        } else {
            super.scrollTo(x, y);
        }
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        // Leaves both dimensions unspecified, so the child picks its own size and may be larger
        // than this view.
        child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        // A fixed width or height in the child's layout params is applied exactly. MATCH_PARENT or
        // WRAP_CONTENT (negative values) leaves that dimension unspecified.
        int w = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int h = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(w, h);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // Goes through the clamped scrollTo, so an animation never lands beyond the current
            // limits, even if the child shrank.
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                // A touch during a running scroll or fling is claimed at once, so the finger
                // catches the moving content.
                dragging = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move past the slop on either axis starts a drag. The reference point is reset
                // so that scrolling starts from here without a jump.
                if (Math.abs(ev.getX() - lastX) > touchSlop || Math.abs(ev.getY() - lastY) > touchSlop) {
                    dragging = true;
                    lastX = ev.getX();
                    lastY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Returning true takes the rest of the gesture away from the child.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops the running scroll where it is.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // two fingers zoom; only one finger scrolls
                if (ev.getPointerCount() == 1) {
                    // The delta is previous minus current, so moving the finger left increases
                    // scrollX. scrollBy ends in the clamped scrollTo.
                    scrollBy((int) (lastX - ev.getX()), (int) (lastY - ev.getY()));
                }
                // Updated during multi-touch moves too, so going back to one finger does not jump.
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Velocity in pixels per second, capped at the system maximum.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int vx = (int) velocityTracker.getXVelocity();
                int vy = (int) velocityTracker.getYVelocity();
                if (Math.abs(vx) > minFlingVelocity || Math.abs(vy) > minFlingVelocity) {
                    // Negated because the content moves opposite to the scroll offset: a leftward
                    // swipe (negative vx) scrolls right.
                    fling(-vx, -vy);
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }

    private void fling(int velocityX, int velocityY) {
        BrasaVia reader = BrasaVia.getInstance();
        // Snaps only mainly horizontal flings while paging is on. Everything else becomes a free
        // fling.
        if (reader != null && reader.pagingEnabled && Math.abs(velocityX) > Math.abs(velocityY)) {
            float slot = reader.slotWidth * reader.actualScale;
            // The current index is scrollX divided by the scaled slot width, rounded, then moved
            // by numberPagesToShow in the fling direction. With a slot of 500, scrollX 1000, one
            // page shown and a forward fling, page is 3.
            int page = Math.round(getScrollX() / slot) + (velocityX > 0 ? reader.numberPagesToShow : -reader.numberPagesToShow);
            // With two pages shown, an even index above 0 moves back by one, so targets are 0 or
            // odd indices. For example, 4 becomes 3.
            if (reader.numberPagesToShow == 2 && page > 0 && page % 2 == 0) {
                page--;
            }
            // A negative index becomes 0, and the pixel target is clamped to the scroll range.
            int target = clamp((int) (Math.max(page, 0) * slot), getMaxScrollX());
            smoothScrollTo(target, getScrollY(), PAGE_ANIMATION_MS);
            reader.fling(target, PAGE_ANIMATION_MS);
        } else {
            // The fling bounds keep the motion within 0 and the maximum on both axes.
            mScroller.fling(getScrollX(), getScrollY(), velocityX, velocityY, 0, getMaxScrollX(), 0, getMaxScrollY());
            postInvalidateOnAnimation();
            if (reader != null) {
                // Reports the x position where the fling will stop and its duration.
                reader.fling(mScroller.getFinalX(), mScroller.getDuration());
            }
        }
    }

    private int getMaxScrollX() {
        // Content width minus the inner width, never below 0. A 1500 child in a 1000 view with 20
        // padding on each side gives 1500 − 960 = 540.
        return Math.max(0, contentSize(true) - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    private int getMaxScrollY() {
        return Math.max(0, contentSize(false) - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    // the child's requested size counts before the next layout pass applies it
    private int contentSize(boolean horizontal) {
        if (getChildCount() == 0) {
            return 0;
        }
        View child = getChildAt(0);
        int requested = horizontal ? child.getLayoutParams().width : child.getLayoutParams().height;
        // MATCH_PARENT and WRAP_CONTENT are negative, so in those cases the child's current size
        // is used.
        return requested >= 0 ? requested : (horizontal ? child.getWidth() : child.getHeight());
    }

    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(value, max));
    }
}
