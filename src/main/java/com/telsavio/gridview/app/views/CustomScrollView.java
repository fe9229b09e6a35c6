package com.telsavio.gridview.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * CustomScrollView.java: Class for scroll view to allow for a scroll event callback.
 */
public class CustomScrollView extends ScrollView {

    // Listener for scrollview events.
    private OnScrollViewListener mOnScrollViewListener;

    /**
     * Interface to define listener.
     */
    public interface OnScrollViewListener {
        /**
         * l and t are the new horizontal and vertical scroll positions, and oldl and oldt are the
         * previous ones.
         */
        void onScrollChanged(CustomScrollView v, int l, int t, int oldl, int oldt);
    }

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only one listener is held, and passing null stops the callbacks.
     */
    public void setOnScrollViewListener(OnScrollViewListener l) {
        mOnScrollViewListener = l;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Notify listener of on scroll event.
        if (mOnScrollViewListener != null) {
            // The listener runs before the superclass handles the scroll change.
            mOnScrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

}
