/*
 * Keeps the rows of a tree as one flat list in which an expanded group's visible descendants
 * follow it directly, and reports every insertion and removal to RecyclerView by position.
 * expandGroup inserts a group's children right after it, and collapseGroup removes all its visible
 * descendants at any depth and marks expanded subgroups closed. saveGroups and restoreGroups
 * record which groups are open as a string keyed by saveStateString. Subclasses supply view types,
 * binding and getLeftPadding.
 */
package com.telsavio.gridview.app.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.telsavio.gridview.app.model.ExpandableModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class MultiLevelExpandableListAdapter extends RecyclerView.Adapter {

    /**
     * Called from the constructor before subclass fields are initialized, so implementations may
     * rely only on context.
     */
    public abstract int getLeftPadding();

    private List<ExpandableModel> mData;
    private boolean mNotifyOnChange;
    Context context;
    int leftPadding;

    MultiLevelExpandableListAdapter(Context ctx) {
        this.context = ctx;
        this.mData = new ArrayList<ExpandableModel>();
        mNotifyOnChange = true;
        // context is assigned first so getLeftPadding can read display metrics; the value is
        // computed once and kept.
        leftPadding = getLeftPadding();
    }


    public void add(ExpandableModel object) {
        if (object != null) {
            mData.add(object);
            if (mNotifyOnChange)
                notifyItemInserted(mData.size() - 1);
        }
    }

    public void addAll(int index, Collection<? extends ExpandableModel> collection) {
        // Null or empty collections are ignored; any other collection is inserted at index and
        // reported as one range.
        if (collection != null && collection.size() > 0) {
            mData.addAll(index, collection);
            if (mNotifyOnChange)
                notifyItemRangeInserted(index, collection.size());
        }
    }

    public void addAll(Collection<? extends ExpandableModel> collection) {
        addAll(mData.size(), collection);
    }

    public void insert(int index, ExpandableModel object) {
        mData.add(index, object);
        if (mNotifyOnChange)
            notifyItemInserted(index);

    }

    public void clear() {

        if (mData.size() > 0) {
            // The size is read before clearing because the removal notice needs the old count.
            int count = mData.size();
            mData.clear();
            if (mNotifyOnChange)
                notifyItemRangeRemoved(0, count);
        }
    }

    public boolean remove(ExpandableModel model) {
        return remove(model, false);
    }

    public boolean remove(ExpandableModel model, boolean forceEvenIfChildren) {

        if (model != null) {
            // The position is found before removing so that notifyItemRemoved gets the row the
            // item occupied.
            int i = mData.indexOf(model);
            if (i != -1) {

                boolean result = mData.remove(model);
                if (result && mNotifyOnChange)
                    notifyItemRemoved(i);
                return result;
            }
        }


        return false;
    }

    public ExpandableModel getItemAt(int position) {
        return mData.get(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so a row's id changes when rows are inserted or removed above it.
        return position;
    }

    public void expandGroup(int index) {


        // Non-groups are ignored, and the children go directly after the group: a group at row 3
        // with two children puts them at rows 4 and 5.
        ExpandableModel mediaItem = getItemAt(index);
        if (!mediaItem.isGroup())
            return;

        mediaItem.setExpanded(true);

        List children = mediaItem.getChildren();

        notifyItemChanged(index);
        addAll(index + 1, children);

    }

    public void collapseGroup(int index) {

        ExpandableModel mediaItem = getItemAt(index);

        if (mediaItem.getChildren() == null || mediaItem.getChildren().isEmpty())
            return;

        mediaItem.setExpanded(false);

        int count = 0;
        List list = new ArrayList();


        // Children are pushed in reverse so that popping from the end visits them in display
        // order.
        for (int i = mediaItem.getChildren().size() - 1; i >= 0; i--) {
            list.add(mediaItem.getChildren().get(i));
        }

        // Depth-first walk over the visible descendants, collapsing expanded subgroups
        while (!list.isEmpty()) {
            // Example: children A (expanded, holding A1 and A2) and B pop as A, A1, A2, B, giving
            // count 4, so rows index+1 to index+4 are reported removed.
            ExpandableModel temp = (ExpandableModel) list.remove(list.size() - 1);
            count++;
            if (temp.isGroup() && temp.isExpanded()) {
                temp.setExpanded(false);
                for (int i = temp.getChildren().size() - 1; i >= 0; i--) {
                    list.add(temp.getChildren().get(i));
                }
            }
            mData.remove(temp);
        }
        notifyItemChanged(index);
        notifyItemRangeRemoved(index + 1, count);
    }

    public void toggleGroup(int index) {
        if (!getItemAt(index).isExpanded())
            expandGroup(index);
        else
            collapseGroup(index);
    }


    /**
     * Writes one key:flag; entry per group in the list, with flag 1 when expanded, e.g. a
     * collapsed group keyed news gives news:0;.
     */
    public String saveGroups() {

        StringBuilder sb = new StringBuilder();
        for (ExpandableModel model : mData) {
            if (model.isGroup()) {
                sb.append(model.saveStateString());
                sb.append(":");
                sb.append(model.isExpanded() ? "1" : "0");
                sb.append(";");
            }
        }

        return sb.toString();
    }


    public void restoreGroups(String savedOpenState) {

        String[] list = savedOpenState.split(";");

        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).isGroup()) {

                boolean found = false;

                for (String currentItem : list) {
                    String[] split = currentItem.split(":");
                    // Entries that do not split into exactly two parts on the colon are skipped.
                    if (split.length == 2) {

                        String id = split[0];
                        boolean expanded = "1".equals(split[1]);

                        if (mData.get(i).saveStateString().equals(id)) {
                            if (expanded) {
                                // expandGroup inserts the children right after i, so the loop
                                // visits them next and restores nested groups as well.
                                expandGroup(i);
                            }
                            found = true;
                            break;
                        }
                    }
                }

                // Groups missing from the saved string expand unless they start collapsed; groups
                // saved as collapsed stay closed.
                if (!found && !mData.get(i).isStartCollapsed())
                    expandGroup(i);
            }
        }

    }

}
