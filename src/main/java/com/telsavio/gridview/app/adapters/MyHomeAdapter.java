/*
 * Shows a tree of MyHomeItem categories with checkboxes, where a row's kind depends on whether it
 * sits at depth 0 and whether it has children. Clicking either the row or its checkbox flips the
 * item's enabled flag and gives every descendant the same flag. It then refreshes the affected
 * rows and every ancestor row, and sends onItemClick to the listener for each descendant and for
 * the item. Backgrounds come from the MenuBGColor preference, or from SupportColor for enabled sub
 * rows, and text, checkbox and accordion tint switch between white and black to suit that
 * background.
 */
package com.telsavio.gridview.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsavan.SharedFunctions;
import com.library.preferences.SPEnter2;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.callbacks.OnExpandableItemClickClistener;
import com.telsavio.gridview.app.model.ExpandableModel;
import com.telsavio.gridview.app.model.MyHomeItem;
import com.telsavio.gridview.app.viewholders.MyHomeBaseViewHolder;
import com.telsavio.gridview.app.viewholders.MyHomeChildExpandableViewHolder;
import com.telsavio.gridview.app.viewholders.MyHomeChildViewHolder;
import com.telsavio.gridview.app.viewholders.MyHomeParentExpandableViewHolder;
import com.telsavio.gridview.app.viewholders.MyHomeParentViewHolder;

import java.util.List;

public class MyHomeAdapter extends MultiLevelExpandableListAdapter {

    /**
     * Codes returned by getItemViewType and switched on in both create and bind; a code missing
     * from either switch throws IllegalStateException.
     */
    private static final int VIEW_TYPE_CATEGORY = 0;
    private static final int VIEW_TYPE_EXPANDABLE_CATEGORY = 1;
    private static final int VIEW_TYPE_SUB_CATEGORY = 2;
    private static final int VIEW_TYPE_EXPANDABLE_SUB_CATEGORY = 3;

    private static final String DEFAULT_ITEM_BG_COLOR = "#FFFFFF";
    private static final String DEFAULT_SEPARATOR_BG_COLOR = "#F7F7F7";
    private int separatorColor = -1;
    private int itemBgColor = -1;
    private int itemBgColorSelectedItem = -1;

    /**
     * Whether white text suits the menu background and the selected background, computed once from
     * the same preference strings that are parsed above.
     */
    private boolean isWhiteText;
    private boolean isWhiteTextInSelectedItem;
    private OnExpandableItemClickClistener<MyHomeItem> mListener;

    public MyHomeAdapter(Context ctx, OnExpandableItemClickClistener<MyHomeItem> listener) {
        super(ctx);
        mListener = listener;

        separatorColor = Color.parseColor(DEFAULT_SEPARATOR_BG_COLOR);
        itemBgColor = Color.parseColor(SPEnter2.getString(ctx, "MenuBGColor", DEFAULT_ITEM_BG_COLOR));
        // Enabled sub rows use the SupportColor background, which is white when unset.
        itemBgColorSelectedItem = Color.parseColor(SPEnter2.getString(ctx, "SupportColor", DEFAULT_ITEM_BG_COLOR));

        isWhiteText = SharedFunctions.isWhiteText(SPEnter2.getString(ctx, "MenuBGColor", DEFAULT_ITEM_BG_COLOR));
        isWhiteTextInSelectedItem = SharedFunctions.isWhiteText(SPEnter2.getString(ctx, "SupportColor", DEFAULT_ITEM_BG_COLOR));

    }


    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        MyHomeBaseViewHolder vh = null;
        View v;

        // Each view type inflates its own layout and holder, and onBindViewHolder casts back to
        // these classes.
        switch (viewType) {
            case VIEW_TYPE_CATEGORY:
                // create a new view
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.my_home_parent_item, parent, false);

                vh = new MyHomeParentViewHolder(v);
                break;
            case VIEW_TYPE_SUB_CATEGORY:
                // create a new view
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.my_home_child_item, parent, false);

                vh = new MyHomeChildViewHolder(v);
                break;
            case VIEW_TYPE_EXPANDABLE_CATEGORY:
                // create a new view
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.my_home_expandable_parent_item, parent, false);

                vh = new MyHomeParentExpandableViewHolder(v);
                break;
            case VIEW_TYPE_EXPANDABLE_SUB_CATEGORY:
                // create a new view
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.my_home_expandable_child_item, parent, false);

                vh = new MyHomeChildExpandableViewHolder(v);
                break;
            default:
                throw new IllegalStateException("unknown viewType");
        }


        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int itemViewType = getItemViewType(position);
        final MyHomeItem item = (MyHomeItem) getItemAt(position);

        // All holders share MyHomeBaseViewHolder, so the type-specific setup happens in the switch
        // and the common setup after it.
        final MyHomeBaseViewHolder vi = (MyHomeBaseViewHolder) holder;
        MyHomeChildViewHolder myHomeChild;
        MyHomeChildExpandableViewHolder myHomeChildExpandable;

        switch (itemViewType) {
            case VIEW_TYPE_CATEGORY:
                ((MyHomeParentViewHolder) vi).setImage(context, item.getImage());
                break;
            case VIEW_TYPE_EXPANDABLE_CATEGORY:
                MyHomeParentExpandableViewHolder myHomeParentExpandable = ((MyHomeParentExpandableViewHolder) vi);
                myHomeParentExpandable.setAccordionImage(context, item.isExpanded());
                myHomeParentExpandable.setImage(context, item.getImage());

                myHomeParentExpandable.addAccordionClickListener(mListener);
                break;
            case VIEW_TYPE_SUB_CATEGORY:
                myHomeChild = ((MyHomeChildViewHolder) vi);
                // Enabled rows take the SupportColor background, and the second argument grows
                // with depth, e.g. 30 at depth 2.
                myHomeChild.setBackgroundColor(
                        item.isEnable()
                                ? itemBgColorSelectedItem
                                : itemBgColor
                        , 15 * item.getDepht());
                // && binds tighter than ||, so white is chosen exactly when the row's current
                // background calls for white text: the menu background for disabled rows, the
                // support background for enabled ones.
                if (!item.isEnable() && isWhiteText || item.isEnable() && isWhiteTextInSelectedItem) {
                    myHomeChild.setCounterTextColor(context.getResources().getColor(R.color.white));
                    myHomeChild.setTitleTextColor(context.getResources().getColor(R.color.white));
                    myHomeChild.setCheckboxButton(R.drawable.checkbox_background_white);
                } else {
                    myHomeChild.setCounterTextColor(context.getResources().getColor(R.color.black));
                    myHomeChild.setTitleTextColor(context.getResources().getColor(R.color.black));
                    myHomeChild.setCheckboxButton(R.drawable.checkbox_background_black);
                }
                break;
            case VIEW_TYPE_EXPANDABLE_SUB_CATEGORY:
                myHomeChildExpandable = ((MyHomeChildExpandableViewHolder) vi);
                myHomeChildExpandable.setAccordionImage(context, item.isExpanded());
                myHomeChildExpandable.setBackgroundColor(
                        item.isEnable()
                                ? itemBgColorSelectedItem
                                : itemBgColor
                        , 15 * item.getDepht());
                myHomeChildExpandable.addAccordionClickListener(mListener);
                // Same white or black choice as for plain sub rows, with the accordion tint
                // following it too.
                if (!item.isEnable() && isWhiteText || item.isEnable() && isWhiteTextInSelectedItem) {
                    myHomeChildExpandable.setCounterTextColor(context.getResources().getColor(R.color.white));
                    myHomeChildExpandable.setTitleTextColor(context.getResources().getColor(R.color.white));
                    myHomeChildExpandable.setCheckboxButton(R.drawable.checkbox_background_white);
                    myHomeChildExpandable.setAccordionTintColor(context.getResources().getColor(R.color.white));
                } else {
                    myHomeChildExpandable.setCounterTextColor(context.getResources().getColor(R.color.black));
                    myHomeChildExpandable.setTitleTextColor(context.getResources().getColor(R.color.black));
                    myHomeChildExpandable.setCheckboxButton(R.drawable.checkbox_background_black);
                    myHomeChildExpandable.setAccordionTintColor(context.getResources().getColor(R.color.black));
                }
                break;
            default:
                throw new IllegalStateException("unknown viewType");
        }
        vi.setSeparatorColor(separatorColor);
        // The indent is leftPadding times depth: 25dp at density 2.0 is 50px, so a depth-2 row is
        // indented 100px and a top-level row not at all.
        vi.setLeftPadding(leftPadding * item.getDepht());

        vi.setCheckBox(item.isEnable());

        vi.setTxvTitle(item.getCategoryName());
        vi.setArticleCounter(context, item.getArticlesCounter());

        // The image is drawn in black and white only when neither the item nor any descendant at
        // any depth is enabled.
        vi.setBlackWhiteImage(!(item.isEnable() || isThereAtLeastOneChildEnabled(item)));

        // Both listeners read holder.getAdapterPosition at click time, not the bound position, so
        // rows that moved after inserts or removals still resolve their current item.
        vi.addCheckBoxClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickGlobal(holder);
            }
        });
        vi.addMainClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickGlobal(holder);
            }
        });
    }

    private void onClickGlobal(RecyclerView.ViewHolder holder) {
        MyHomeItem item = (MyHomeItem) getItemAt(holder.getAdapterPosition());
        manageItemClick(holder, item);
        // The listener hears about the clicked item last, after enableAllChildren has already
        // reported each descendant.
        triggerItemClickCallback(item);
    }

    private void triggerItemClickCallback(MyHomeItem item) {
        if (mListener != null)
            mListener.onItemClick(item);
    }

    private void manageItemClick(RecyclerView.ViewHolder holder, MyHomeItem item) {
        // The flag flips first so that the descendants take the item's new state.
        item.setEnable(!item.isEnable());
        if (item.isGroup()) {
            // The range starts after the row and spans 1 plus every descendant: a group at row 4
            // whose two children include a group of three gives 5, so count is 6 and rows 5 to 10
            // are refreshed.
            int count = 1 + enableAllChildren(item.getChildren(), item.isEnable());
            notifyItemRangeChanged(holder.getAdapterPosition() + 1, count);
        }
        notifyItemChanged(holder.getAdapterPosition());
        // Ancestors are refreshed so their black-and-white image matches the new state below them.
        updateAllFather(item, holder.getAdapterPosition());

    }

    // Refreshes every ancestor row of the given item
    private void updateAllFather(ExpandableModel item, int position) {
        if (item.isChild()) {
            // The parent row is taken as position minus getIndex minus one: an item at row 7 with
            // index 2 leads to row 4, and the walk repeats from there until it reaches an item
            // that is not a child.
            int newPosition = position - item.getIndex() - 1;
            if (newPosition >= 0)
                notifyItemChanged(newPosition);
            updateAllFather(getItemAt(newPosition), newPosition);
        }

    }

    private int enableAllChildren(List<MyHomeItem> children, boolean isEnable) {
        // Counts every descendant, not just direct children; a nested group's children are updated
        // before its own flag is set, and each descendant is reported to the listener.
        int count = children.size();
        for (MyHomeItem i : children) {
            if (i.isGroup())
                count += enableAllChildren(i.getChildren(), isEnable);
            i.setEnable(isEnable);
            triggerItemClickCallback(i);
        }
        return count;
    }

    private boolean isThereAtLeastOneChildEnabled(MyHomeItem item) {
        // Depth-first: returns true at the first enabled descendant at any depth, and false for an
        // item that is not a group.
        if (item.isGroup())
            for (MyHomeItem i : item.getChildren()) {
                if ((i.isGroup() ? isThereAtLeastOneChildEnabled(i) : false) || i.isEnable())
                    return true;
            }
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        MyHomeItem item = (MyHomeItem) getItemAt(position);

        if (item != null) {
            // Groups at depth 0 become expandable categories and other depth-0 rows plain
            // categories, while deeper groups become expandable sub categories; anything else,
            // including a null item, is a plain sub category.
            if (item.getDepht() == 0 && item.isGroup())
                return VIEW_TYPE_EXPANDABLE_CATEGORY;
            else if (item.getDepht() == 0)
                return VIEW_TYPE_CATEGORY;
            else if (item.getDepht() > 0 && item.isGroup())
                return VIEW_TYPE_EXPANDABLE_SUB_CATEGORY;

        }

        return VIEW_TYPE_SUB_CATEGORY;
    }


    @Override
    public int getLeftPadding() {
        // Returns 25dp in pixels; the base constructor stores it in leftPadding, which binding
        // multiplies by depth.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, context.getResources()
                .getDisplayMetrics());
    }
}
