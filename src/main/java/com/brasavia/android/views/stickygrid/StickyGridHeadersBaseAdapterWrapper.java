/*
 * Keeps a map from grid positions to cells. rebuild fills three parallel arrays with one entry per
 * cell: its kind, its delegate index (the section for header cells, the item index for items, -1
 * for item fillers) and its section. Every adapter call translates the position through these
 * arrays before asking the delegate. The grid view supplies the column count after measuring, and
 * HeaderCell stretches a header across its row.
 */
package com.brasavia.android.views.stickygrid;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

/**
 * Lays a sectioned adapter out on grid positions: each section starts a new row with its header
 * (one cell as wide as the grid, followed by empty cells), then its items, then empty cells up to
 * the end of the row.
 */
public class StickyGridHeadersBaseAdapterWrapper extends BaseAdapter {
    private static final int ITEM = 0, HEADER = 1, FILLER = 2;
    private final Context context;
    private final StickyGridHeadersGridView gridView;
    private final StickyGridHeadersBaseAdapter mDelegate;
    /**
     * Stays 1 until the grid reports its column count. rebuild uses it to round sections up to
     * full rows.
     */
    private int numColumns = 1;
    /**
     * At 0, item views keep the layout params the delegate gave them.
     */
    private int itemHeight = 0;
    private int[] kinds = new int[0];
    private int[] indexes = new int[0];
    private int[] sections = new int[0];

    public StickyGridHeadersBaseAdapterWrapper(Context context, StickyGridHeadersGridView gridView, StickyGridHeadersBaseAdapter delegate) {
        this.context = context;
        this.gridView = gridView;
        this.mDelegate = delegate;
        delegate.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                rebuild();
                // The map is rebuilt before observers are notified, so the grid reads the new
                // positions.
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                rebuild();
                notifyDataSetInvalidated();
            }
        });
        rebuild();
    }

    public StickyGridHeadersBaseAdapter getmDelegate() {
        return mDelegate;
    }

    void setNumColumns(int numColumns) {
        this.numColumns = Math.max(1, numColumns);
        rebuild();
        notifyDataSetChanged();
    }

    void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    private void rebuild() {
        int total = 0;
        int headers = mDelegate.getNumHeaders();
        for (int h = 0; h < headers; h++) {
            int count = mDelegate.getCountForHeader(h);
            // Each section takes one header row of numColumns cells plus its items rounded up to
            // full rows. With 3 columns and 5 items that is 3 + 6 = 9 cells, and an empty section
            // still takes its header row.
            total += numColumns + (count + numColumns - 1) / numColumns * numColumns;
        }
        kinds = new int[total];
        indexes = new int[total];
        sections = new int[total];
        int position = 0;
        int item = 0;
        // Item indexes run through the delegate's flat list. If the section counts add up to more
        // than getCount, the extra cells become fillers.
        int available = mDelegate.getCount();
        for (int h = 0; h < headers; h++) {
            // The header goes in the first column and fillers fill the rest of the header row. All
            // cells in that row store the section in indexes.
            for (int c = 0; c < numColumns; c++, position++) {
                kinds[position] = c == 0 ? HEADER : FILLER;
                indexes[position] = h;
                sections[position] = h;
            }
            int count = mDelegate.getCountForHeader(h);
            int cells = (count + numColumns - 1) / numColumns * numColumns;
            for (int c = 0; c < cells; c++, position++) {
                // Cells past the section's count, in its last row, become fillers with index -1.
                boolean real = c < count && item < available;
                kinds[position] = real ? ITEM : FILLER;
                indexes[position] = real ? item++ : -1;
                sections[position] = h;
            }
        }
    }

    int getSection(int position) {
        // Returns -1 instead of throwing for positions outside the map.
        return position >= 0 && position < sections.length ? sections[position] : -1;
    }

    boolean isHeader(int position) {
        return position >= 0 && position < kinds.length && kinds[position] == HEADER;
    }

    @Override
    public int getCount() {
        return kinds.length;
    }

    @Override
    public Object getItem(int position) {
        return kinds[position] == ITEM ? mDelegate.getItem(indexes[position]) : null;
    }

    @Override
    public long getItemId(int position) {
        return kinds[position] == ITEM ? mDelegate.getItemId(indexes[position]) : -1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return kinds[position] == ITEM && mDelegate.isEnabled(indexes[position]);
    }

    @Override
    public int getViewTypeCount() {
        // Delegate item types keep their numbers, and the two extra types come after them. With
        // one delegate type, headers use 1 and fillers use 2, so they never share recycled views
        // with items.
        return mDelegate.getViewTypeCount() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (kinds[position] == ITEM) {
            return mDelegate.getItemViewType(indexes[position]);
        }
        return mDelegate.getViewTypeCount() + (kinds[position] == HEADER ? 0 : 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (kinds[position] == ITEM) {
            View view = mDelegate.getView(indexes[position], convertView, parent);
            // When a height is set, every item row gets that uniform height, replacing the params
            // of the delegate's view.
            if (itemHeight > 0) {
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
            }
            return view;
        }
        if (kinds[position] == HEADER) {
            // Reuses a recycled cell and passes its current header to the delegate as convertView.
            // The child is replaced only when the delegate returns a different view.
            HeaderCell cell = convertView instanceof HeaderCell ? (HeaderCell) convertView : new HeaderCell(context);
            View header = mDelegate.getHeaderView(indexes[position], cell.getChildCount() > 0 ? cell.getChildAt(0) : null, cell);
            if (cell.getChildCount() == 0 || cell.getChildAt(0) != header) {
                cell.removeAllViews();
                cell.addView(header);
            }
            return cell;
        }
        View filler = convertView != null ? convertView : new View(context);
        // Fillers take up space but show nothing. Reusing any convertView is possible because
        // fillers have their own view type.
        filler.setVisibility(View.INVISIBLE);
        return filler;
    }

    /**
     * Header cell of the first column: measures itself as wide as the grid so the header spans the
     * row.
     */
    private class HeaderCell extends FrameLayout {
        HeaderCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The grid's width without padding. Before the grid has a width (0), the incoming spec
            // is kept.
            int width = gridView.getWidth() - gridView.getPaddingLeft() - gridView.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
