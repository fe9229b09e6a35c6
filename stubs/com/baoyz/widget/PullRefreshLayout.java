// Stand-in for PullRefreshLayout (com.baoyz.pullrefreshlayout is not served by any registry): only the members this app calls.
package com.baoyz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds one scrolling child. Pulling the child down while it is scrolled to the top shows the
 * refresh drawable; letting go past the refresh distance calls the listener.
 */
public class PullRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final int touchSlop;
    private final int refreshDistance;
    private RefreshDrawable drawable;
    private OnRefreshListener listener;
    private float startY;
    private boolean dragging;
    private int offset;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = (int) (64 * context.getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
    }

    public void setRefreshDrawable(RefreshDrawable drawable) {
        this.drawable = drawable;
        drawable.setCallback(this);
        invalidate();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    private boolean childAtTop() {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        return child == null || !child.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && ev.getY() - startY > touchSlop && childAtTop()) dragging = true;
                break;
            default:
                dragging = false;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                setOffset((int) Math.min(Math.max(0, (ev.getY() - startY) / 2), refreshDistance * 1.5f));
                return true;
            case MotionEvent.ACTION_UP:
                // Letting go past the refresh distance springs the content back to zero at once
                // and then calls the listener; the real PullRefreshLayout instead holds the
                // content at the refresh position in a refreshing state until setRefreshing(false)
                // is called, which this stub does not offer.
                boolean refresh = offset >= refreshDistance;
                setOffset(0);
                dragging = false;
                if (refresh && listener != null) listener.onRefresh();
                return true;
            case MotionEvent.ACTION_CANCEL:
                setOffset(0);
                dragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void setOffset(int value) {
        offset = value;
        if (getChildCount() > 0) getChildAt(0).setTranslationY(value);
        if (drawable != null) drawable.setPercent(Math.min(1f, value / (float) refreshDistance));
        invalidate();
    }

    // children are sized by their own layout params, which need not be FrameLayout's
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (drawable != null && offset > 0) {
            drawable.setBounds(0, 0, getWidth(), offset);
            drawable.draw(canvas);
        }
    }

    @Override
    protected boolean verifyDrawable(android.graphics.drawable.Drawable who) {
        return who == drawable || super.verifyDrawable(who);
    }
}
