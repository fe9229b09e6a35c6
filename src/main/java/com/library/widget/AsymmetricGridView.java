/*
 * A ListView that lays out the items of an AsymmetricGridViewAdapter as a grid. It works out a
 * column count and a square column width from the requested count, the spacing and its own width.
 * It then hands the list the adapter's row adapter instead of the item adapter, and the adapter
 * builds each row view from these figures. The list's own rows are disabled, so clicks on item
 * views come back through fireOnItemClick with the item position. On a width change the columns
 * are recomputed and the adapter re-packs its rows in a posted task; any other adapter is passed
 * straight through.
 */
package com.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView showing AsymmetricItems in a grid of square columns, where an item spans several
 * columns and rows. Each list row holds as many items as fit (see AsymmetricGridViewAdapter).
 * Item clicks report the item position.
 */
public class AsymmetricGridView extends ListView {
    /**
     * Changing the requested count or the spacings has no effect until determineColumns runs
     * again, either called directly or on a width change.
     */
    private int requestedColumnCount = 2;
    private int requestedHorizontalSpacing;
    private int requestedVerticalSpacing;
    private int numColumns = 2;
    private int columnWidth;
    /**
     * The adapter's packing reads this to decide whether later items may fill gaps.
     */
    private boolean allowReordering;
    private OnItemClickListener itemClickListener;
    private AsymmetricGridViewAdapter<?> gridAdapter;

    public AsymmetricGridView(Context context) {
        super(context);
        init();
    }

    public AsymmetricGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AsymmetricGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Both spacings default to 5dp. The columns are computed now from the screen width, since
        // the view has no width yet.
        requestedHorizontalSpacing = requestedVerticalSpacing = getDefaultPadding();
        determineColumns();
    }

    public int getDefaultPadding() {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
    }

    public void setRequestedColumnCount(int count) {
        requestedColumnCount = count;
    }

    public void setRequestedHorizontalSpacing(int spacing) {
        requestedHorizontalSpacing = spacing;
    }

    public void setRequestedVerticalSpacing(int spacing) {
        requestedVerticalSpacing = spacing;
    }

    public int getRequestedHorizontalSpacing() {
        return requestedHorizontalSpacing;
    }

    public int getRequestedVerticalSpacing() {
        return requestedVerticalSpacing;
    }

    public void setAllowReordering(boolean allowReordering) {
        this.allowReordering = allowReordering;
    }

    public boolean isAllowReordering() {
        return allowReordering;
    }

    /** Works out the column count and width from the requested count and the current width. */
    public void determineColumns() {
        numColumns = Math.max(1, requestedColumnCount);
        int width = getWidth();
        // Before layout the width is 0, so the screen width is used.
        if (width <= 0) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            width = dm.widthPixels;
        }
        width -= getPaddingLeft() + getPaddingRight();
        // Example: 1080 px of content, 3 columns and 15 px spacing give (1080 - 30) / 3 = 350 px
        // per column, and the width is never below 1.
        columnWidth = Math.max(1, (width - (numColumns - 1) * requestedHorizontalSpacing) / numColumns);
    }

    public int getNumColumns() {
        return numColumns;
    }

    public int getColumnWidth() {
        return columnWidth;
    }

    /** Width of one column in dp. */
    public int getBoxSize() {
        // 350 px at density 3.0 gives 116 dp, truncated.
        return (int) (columnWidth / getResources().getDisplayMetrics().density);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof AsymmetricGridViewAdapter) {
            gridAdapter = (AsymmetricGridViewAdapter<?>) adapter;
            // Rows are packed before the list asks the row adapter for its count.
            gridAdapter.recalculateRows();
            super.setAdapter(gridAdapter.getRowAdapter());
        } else {
            gridAdapter = null;
            super.setAdapter(adapter);
        }
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        // The listener is kept here rather than given to ListView: the rows are disabled, so
        // clicks arrive from the item views through fireOnItemClick.
        itemClickListener = listener;
    }

    void fireOnItemClick(int position, View view) {
        // The item position is passed as both position and id, matching the adapter's getItemId.
        if (itemClickListener != null) itemClickListener.onItemClick(this, view, position, position);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            determineColumns();
            if (gridAdapter != null) {
                // Posted so that the re-pack and redraw run after the current size change has been
                // handled, not during it.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because setAdapter may have replaced or cleared the
                        // adapter before the posted task runs.
                        if (gridAdapter != null) gridAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }
}
