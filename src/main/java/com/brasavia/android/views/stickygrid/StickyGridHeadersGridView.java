/*
 * setAdapter wraps a sectioned adapter in StickyGridHeadersBaseAdapterWrapper and gives the
 * wrapper to GridView. onMeasure forwards the column count GridView computed to the wrapper and
 * the listener. dispatchDraw paints the current section's header over the children after they are
 * drawn. Any other adapter is passed through unchanged and gets no pinned header.
 */
package com.brasavia.android.views.stickygrid;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * GridView whose sectioned adapter gets a header row per section; the header of the section at
 * the top stays pinned while its items scroll under it.
 */
public class StickyGridHeadersGridView extends GridView {
    private StickyGridHeadersBaseAdapterWrapper wrapper;
    private StickyGridHeadersNumColumnsListener numColumnsListener;
    /**
     * -1 makes the first measure after setAdapter push the column count to the new wrapper.
     */
    private int numColumns = -1;
    private int rows = 0;
    private int itemHeight = 0;
    private View stickyHeader;

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnNumColumnsListener(StickyGridHeadersNumColumnsListener listener) {
        numColumnsListener = listener;
    }

    /**
     * Number of item rows; with itemHeight it sizes the grid when its height is unbounded.
     */
    public void setRow(int rows) {
        this.rows = rows;
        requestLayout();
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
        if (wrapper != null) {
            // Also stored in this view, so a wrapper created later by setAdapter receives it.
            wrapper.setItemHeight(itemHeight);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof StickyGridHeadersBaseAdapter) {
            wrapper = new StickyGridHeadersBaseAdapterWrapper(getContext(), this, (StickyGridHeadersBaseAdapter) adapter);
            wrapper.setItemHeight(itemHeight);
            numColumns = -1;
            super.setAdapter(wrapper);
        } else {
            wrapper = null;
            super.setAdapter(adapter);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int columns = getNumColumns();
        // Only a changed count rebuilds the wrapper, because setNumColumns notifies a data change
        // and causes another layout.
        if (wrapper != null && columns > 0 && columns != numColumns) {
            numColumns = columns;
            wrapper.setNumColumns(columns);
            if (numColumnsListener != null) {
                numColumnsListener.onNumberOfColumnsSetted(columns, this, wrapper);
            }
        }
        // With unbounded height, for example inside a scroll view, the height is the padding plus
        // item rows plus one header row per section, each itemHeight plus spacing. With 4 rows, 2
        // headers, height 100 and spacing 10, that is 6 × 110 = 660 plus padding.
        if (wrapper != null && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED && rows > 0 && itemHeight > 0) {
            int headers = wrapper.getmDelegate().getNumHeaders();
            setMeasuredDimension(getMeasuredWidth(), getPaddingTop() + getPaddingBottom()
                    + (rows + headers) * (itemHeight + getVerticalSpacing()));
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (wrapper == null || getChildCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition();
        int section = wrapper.getSection(first);
        // Nothing is pinned when there is no section or when the header row is fully visible at
        // the top.
        if (section < 0 || isHeaderRowVisible(first)) {
            return;
        }
        // The previous pinned view is passed as convertView so the delegate can reuse it.
        stickyHeader = wrapper.getmDelegate().getHeaderView(section, stickyHeader, this);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Measured and laid out here because the view is never added as a child.
        stickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        stickyHeader.layout(0, 0, width, stickyHeader.getMeasuredHeight());
        int offset = 0;
        for (int i = 0; i < getChildCount(); i++) {
            int position = first + i;
            if (wrapper.isHeader(position) && wrapper.getSection(position) > section) {
                // The next section's header pushes the pinned one up once it reaches the pinned
                // header's bottom, so offset is never positive. With a header height of 80, the
                // next header's top at 50 and padding 0, offset is -30.
                offset = Math.min(0, getChildAt(i).getTop() - getPaddingTop() - stickyHeader.getMeasuredHeight());
                break;
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        // Drawn after the children so it covers them.
        stickyHeader.draw(canvas);
        canvas.restore();
    }

    // true when the first visible cell belongs to its section's header row and that row is not
    // scrolled under the top edge
    private boolean isHeaderRowVisible(int first) {
        int columns = Math.max(numColumns, 1);
        // Finds the first position of the visible row. With 3 columns, position 7 gives 6.
        int rowStart = first - (first % columns);
        return wrapper.isHeader(rowStart) && getChildAt(0).getTop() >= getPaddingTop();
    }
}
