/*
 * Holds the item list and packs item positions into rows of Column stacks, which an inner row
 * adapter serves to the AsymmetricGridView. recalculateRows must run whenever the items or the
 * column count change. notifyDataSetChanged does this and then notifies both the item adapter and
 * the row adapter. Each row view is rebuilt from scratch by buildRow, which asks the subclass's
 * getActualView for each item and sizes it from the list's column width and spacings. appendItems
 * and clear only change the list, so notifyDataSetChanged is needed to show their effect.
 */
package com.library.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.library.model.AsymmetricItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Item adapter of an AsymmetricGridView. Items are packed into list rows: a row starts with the
 * next item, and later items join it in a new column while the width allows, or stack under an
 * item of the same width while the row height allows. With reordering allowed a few following
 * items are tried when one does not fit. Box sides are column widths (rowSpan 0.5 gives half).
 */
public abstract class AsymmetricGridViewAdapter<T extends AsymmetricItem> extends BaseAdapter {
    /**
     * With reordering on, the packing loop keeps scanning until 11 items have failed to fit. With
     * it off, the first failure ends the row.
     */
    private static final int REORDER_LOOKAHEAD = 10;

    protected final Context context;
    protected final AsymmetricGridView listView;
    protected final List<T> items;
    private boolean gridMode;
    private int showDividerValue;
    private final List<List<Column>> rows = new ArrayList<>();
    private final RowAdapter rowAdapter = new RowAdapter();

    /**
     * One vertical stack within a row. span is its width in columns, used is the sum of its items'
     * heights in column-width units, and positions holds the item indices from top to bottom.
     */
    private static class Column {
        final int span;
        double used;
        final List<Integer> positions = new ArrayList<>();

        Column(int span) {
            this.span = span;
        }
    }

    public AsymmetricGridViewAdapter(Context context, AsymmetricGridView listView, List<T> items, boolean gridMode) {
        this.context = context;
        this.listView = listView;
        // A null list becomes a new empty one. A given list is used directly, so appendItems and
        // clear also change the caller's list.
        this.items = items != null ? items : new ArrayList<T>();
        this.gridMode = gridMode;
    }

    public abstract View getActualView(int position, View convertView, ViewGroup parent);

    public Context getContext() {
        return context;
    }

    public boolean isGridMode() {
        return gridMode;
    }

    public void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
    }

    public void setShowDividerValue(int value) {
        showDividerValue = value;
    }

    public int getShowDividerValue() {
        return showDividerValue;
    }

    public void appendItems(List<T> newItems) {
        // The rows are not re-packed here; call notifyDataSetChanged afterwards.
        if (newItems != null) items.addAll(newItems);
    }

    public void clear() {
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getActualView(position, convertView, parent);
    }

    @Override
    public void notifyDataSetChanged() {
        // Re-packs first so that the row adapter reports the new row count when it is notified.
        recalculateRows();
        super.notifyDataSetChanged();
        rowAdapter.notifyDataSetChanged();
    }

    BaseAdapter getRowAdapter() {
        return rowAdapter;
    }

    private int columns() {
        // Without a list view, everything packs into one column.
        return listView != null ? Math.max(1, listView.getNumColumns()) : 1;
    }

    private int spanOf(int position) {
        // The item's column span is rounded and clamped to 1..columns: 2.6 in a 2-column grid
        // gives 2, and 0 gives 1.
        return (int) Math.max(1, Math.min(columns(), Math.round(items.get(position).getColumnSpan())));
    }

    private double heightOf(int position) {
        double h = items.get(position).getRowSpan();
        // A height of 0 or less counts as one column width, while fractions such as 0.5 are kept.
        return h > 0 ? h : 1;
    }

    void recalculateRows() {
        rows.clear();
        int columns = columns();
        boolean reorder = listView != null && listView.isAllowReordering();
        LinkedList<Integer> pending = new LinkedList<>();
        // pending starts with every position in order. Each pass of the outer loop removes at
        // least the first one, so the loop ends.
        for (int i = 0; i < items.size(); i++) pending.add(i);
        while (!pending.isEmpty()) {
            List<Column> row = new ArrayList<>();
            int first = pending.removeFirst();
            Column col = new Column(spanOf(first));
            // The first item sets the row's starting height, and items added as new columns can
            // raise it.
            col.used = heightOf(first);
            col.positions.add(first);
            row.add(col);
            int width = col.span;
            double height = col.used;
            int misses = 0;
            for (Iterator<Integer> it = pending.iterator(); it.hasNext() && misses <= (reorder ? REORDER_LOOKAHEAD : 0); ) {
                int pos = it.next();
                int span = spanOf(pos);
                double h = heightOf(pos);
                Column target = null;
                for (Column c : row) {
                    // An item first stacks under an existing column of the same span if it fits
                    // within the current row height. For example, two span-1 items of height 0.5
                    // share one column in a row of height 1.
                    if (c.span == span && c.used + h <= height) {
                        target = c;
                        break;
                    }
                }
                // Otherwise the item opens a new column if the row still has free width, and the
                // row height grows to the taller of the two.
                if (target == null && width + span <= columns) {
                    target = new Column(span);
                    row.add(target);
                    width += span;
                    height = Math.max(height, h);
                }
                if (target == null) {
                    // A miss leaves the item pending for a later row.
                    misses++;
                    continue;
                }
                target.used += h;
                target.positions.add(pos);
                it.remove();
                // Stops early once all columns are used and every column reaches the row height.
                if (width == columns && isFull(row, height)) break;
            }
            rows.add(row);
        }
    }

    private static boolean isFull(List<Column> row, double height) {
        for (Column c : row) if (c.used < height) return false;
        return true;
    }

    private double rowHeight(List<Column> row) {
        double h = 0;
        for (Column c : row) h = Math.max(h, c.used);
        return h;
    }

    private View buildRow(List<Column> row, ViewGroup parent) {
        // Box sides are measured in column widths. Without a list view, the parent width is the
        // unit.
        int unit = listView != null ? listView.getColumnWidth() : parent.getWidth();
        int hGap = listView != null ? listView.getRequestedHorizontalSpacing() : 0;
        int vGap = listView != null ? listView.getRequestedVerticalSpacing() : 0;
        LinearLayout rowLayout = new LinearLayout(context);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        rowLayout.setLayoutParams(new android.widget.AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) Math.round(rowHeight(row) * unit)));
        for (int c = 0; c < row.size(); c++) {
            Column column = row.get(c);
            LinearLayout columnLayout = new LinearLayout(context);
            columnLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(
                    column.span * unit + (column.span - 1) * hGap, ViewGroup.LayoutParams.MATCH_PARENT);
            if (c > 0) clp.leftMargin = hGap;
            rowLayout.addView(columnLayout, clp);
            for (int i = 0; i < column.positions.size(); i++) {
                final int position = column.positions.get(i);
                // convertView is always null, so every item view is requested anew each time a row
                // is built.
                final View view = getActualView(position, null, columnLayout);
                if (view == null) continue;
                int h = (int) Math.round(heightOf(position) * unit);
                // Each item below the first gives up vGap of its height to the top margin, so the
                // stack keeps its height in units.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, i > 0 ? h - vGap : h);
                if (i > 0) lp.topMargin = vGap;
                // A view still attached elsewhere is detached first, because a view can have only
                // one parent.
                if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
                // Clicks go through the list view with the item position, because the list rows
                // themselves are disabled.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listView != null) listView.fireOnItemClick(position, view);
                    }
                });
                columnLayout.addView(view, lp);
            }
        }
        return rowLayout;
    }

    private class RowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows cannot be selected as list items; clicks are handled on the item views set up
            // in buildRow.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored: each row is built from scratch, so no views are recycled
            // between rows.
            return buildRow(rows.get(position), parent);
        }
    }
}
