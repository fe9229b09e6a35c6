/*
 * Turns a flat list of DrawerItem rows into four kinds of navigation-drawer row: section headers,
 * plain items, items with children that can open, and buttons. The constructor reads the
 * MenuBGColor and SupportColor preferences once and keeps the derived colors in fields, so a
 * preference change only shows up in a new adapter. getItemViewType picks the kind from the item's
 * type and children, and onCreateViewHolder inflates the matching layout. onBindViewHolder then
 * works out the same kind again, casts the holder and pushes colors, selection, padding, icon and
 * the shared click listener into it.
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
import com.telsavio.gridview.app.model.DrawerItem;
import com.telsavio.gridview.app.viewholders.DrawerBaseViewHolder;
import com.telsavio.gridview.app.viewholders.DrawerButtonViewHolder;
import com.telsavio.gridview.app.viewholders.DrawerCategoryViewHolder;
import com.telsavio.gridview.app.viewholders.DrawerItemExpandableViewHolder;
import com.telsavio.gridview.app.viewholders.DrawerItemViewHolder;

public class ExpandableDrawerAdapter extends MultiLevelExpandableListAdapter {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; the three must agree, or either switch throws IllegalStateException.
     */
    private static final int VIEW_TYPE_CATEGORY = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_ITEM_EXPANDABLE = 2;
    private static final int VIEW_TYPE_BUTTON = 3;


    /**
     * Hex strings for Color.parseColor and for the holders' setBackgroundColor; the constructor
     * lets preferences override the item background, the category text and the accordion colors.
     */
    private static final String DEFAULT_CATEGORY_BG_COLOR = "#FFFFFF";
    private static final String DEFAULT_ITEM_BG_COLOR = "#FFFFFF";
    private static final String DEFAULT_BUTTON_BG_COLOR = "#FFFFFF";
    private static final String DEFAULT_ITEM_TEXT_COLOR = "#000000";
    private static final String DEFAULT_BUTTON_TEXT_COLOR = DEFAULT_ITEM_TEXT_COLOR;
    private static final String DEFAULT_CATEGORY_TEXT_COLOR = DEFAULT_ITEM_TEXT_COLOR;
    private static final String DEFAULT_SELECT_BG_COLOR = "#F7F7F7";
    private static final String DEFAULT_SEPARATOR_BG_COLOR = "#F7F7F7";


    private String categoryBgColor = "";
    private String itemBgColor = "";
    private String buttonBgColor = "";
    /**
     * Each of these -1 initial values is overwritten in the constructor, so binding never sees
     * them.
     */
    private int itemTextColor = -1;
    private int itemTextSelectColor = -1;
    private int itemAccordionColor = -1;
    private int categoryAccordionColor = -1;
    private int categoryTextColor = -1;
    private int buttonTextColor = -1;
    private int separatorColor = -1;
    private int separatorButtonColor = -1;
    private int selectColor = -1;

    /**
     * Row drawn as selected, compared with equals during binding; setSelected does not refresh any
     * row, so callers must notify the adapter for a change to show.
     */
    private DrawerItem selected;

    private OnExpandableItemClickClistener<DrawerItem> mListener;

    public ExpandableDrawerAdapter(Context ctx, OnExpandableItemClickClistener<DrawerItem> mListener) {
        super(ctx);
        this.mListener = mListener;

        // Stored menu background, white when unset; it is kept as a string for the holders and
        // parsed below, where Color.parseColor throws IllegalArgumentException on a value it
        // cannot parse.
        itemBgColor = SPEnter2.getString(ctx, "MenuBGColor", DEFAULT_ITEM_BG_COLOR);
        categoryBgColor = DEFAULT_CATEGORY_BG_COLOR;
        buttonBgColor = DEFAULT_BUTTON_BG_COLOR;

        separatorColor = Color.parseColor(DEFAULT_SEPARATOR_BG_COLOR);
        selectColor = Color.parseColor(DEFAULT_SELECT_BG_COLOR);
        // Category and button separators take the menu background itself, while item separators
        // use the fixed light grey.
        separatorButtonColor = Color.parseColor(itemBgColor);


        // Text colors are derived from the background they sit on: plain items from the menu
        // background, selected items from the fixed selection grey.
        itemTextColor = SharedFunctions.determineTextColor(itemBgColor);
        itemTextSelectColor = SharedFunctions.determineTextColor(DEFAULT_SELECT_BG_COLOR);
        // Category text and both accordion colors follow the SupportColor preference; the category
        // versions fall back to black when it is unset.
        categoryTextColor = Color.parseColor(SPEnter2.getString(ctx, "SupportColor", DEFAULT_CATEGORY_TEXT_COLOR));
        buttonTextColor = Color.parseColor(DEFAULT_BUTTON_TEXT_COLOR);
        itemAccordionColor = Color.parseColor(SPEnter2.getString(ctx, "SupportColor"));
        categoryAccordionColor = Color.parseColor(SPEnter2.getString(ctx, "SupportColor", DEFAULT_CATEGORY_TEXT_COLOR));

    }


    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        DrawerBaseViewHolder vh = null;
        View v;

        // Each view type gets its own layout and holder class; onBindViewHolder casts the holder
        // back to the class chosen here.
        switch (viewType) {
            case VIEW_TYPE_CATEGORY:
                // create a new view
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.drawer_item_category, parent, false);

                vh = new DrawerCategoryViewHolder(v);
                break;
            case VIEW_TYPE_ITEM_EXPANDABLE:
                // create a new view
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.drawer_item_expandable, parent, false);

                vh = new DrawerItemExpandableViewHolder(v);
                break;
            case VIEW_TYPE_ITEM:
                // create a new view
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.drawer_item, parent, false);

                vh = new DrawerItemViewHolder(v);
                break;
            case VIEW_TYPE_BUTTON:
                // create a new view
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.drawer_item_button, parent, false);

                vh = new DrawerButtonViewHolder(v);
                break;
            default:
                throw new IllegalStateException("unknown viewType");
        }


        // The holders are held as DrawerBaseViewHolder and cast here because the adapter must
        // return a RecyclerView.ViewHolder.
        return (RecyclerView.ViewHolder) vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is worked out again from the same position, so the cast below matches the
        // holder that onCreateViewHolder built for it.
        final int itemViewType = getItemViewType(position);
        final DrawerItem item = (DrawerItem) getItemAt(position);

        switch (itemViewType) {
            case VIEW_TYPE_CATEGORY:
                DrawerCategoryViewHolder v = (DrawerCategoryViewHolder) holder;
                // Section rows pass the fixed arguments 255 and 0 whatever their depth, and
                // register the accordion listener but no main click.
                v.setBackgroundColor(categoryBgColor, 255, 0);
                v.setSeparatorColor(separatorButtonColor);
                v.setTextView(item, categoryTextColor, itemTextSelectColor, true, false, item.isBold());
                v.setAccordion(item, categoryAccordionColor);
                v.setAccordionImage(context, item.isExpanded());
                v.setLeftPadding(item.getDepht(), leftPadding);
                v.setIcon(context, item, -1);
                v.addAccordionClickListener(mListener);
                break;
            case VIEW_TYPE_ITEM:
                DrawerItemViewHolder vi = (DrawerItemViewHolder) holder;
                // Item backgrounds get depth-scaled arguments: a row at depth 2 passes 80 and 30,
                // a top-level row 0 and 0.
                vi.setBackgroundColor(itemBgColor, item.getDepht() * 40, item.getDepht() * 15);
                // Selection is decided by equals against selected, so an equal but distinct
                // DrawerItem instance also shows as selected.
                vi.setSelectColor(selectColor, item.equals(selected));
                vi.setSeparatorColor(separatorColor);
                vi.setTextView(item, itemTextColor, itemTextSelectColor, false, item.equals(selected), item.isBold());
                vi.setLeftPadding(item.getDepht(), leftPadding);
                vi.setIcon(context, item, -1);
                vi.addMainClickListener(mListener, item);
                break;
            case VIEW_TYPE_ITEM_EXPANDABLE:
                DrawerItemExpandableViewHolder vie = (DrawerItemExpandableViewHolder) holder;
                vie.setBackgroundColor(itemBgColor, item.getDepht() * 40, item.getDepht() * 15);
                vie.setSelectColor(selectColor, item.equals(selected));
                vie.setSeparatorColor(separatorColor);
                vie.setTextView(item, itemTextColor, itemTextSelectColor, false, item.equals(selected), item.isBold());
                vie.setAccordion(item, itemAccordionColor);
                vie.setAccordionImage(context, item.isExpanded());
                vie.setLeftPadding(item.getDepht(), leftPadding);
                vie.setIcon(context, item, -1);
                // Expandable items register both listeners, so the accordion and the row body each
                // report through mListener.
                vie.addAccordionClickListener(mListener);
                vie.addMainClickListener(mListener, item);
                break;
            case VIEW_TYPE_BUTTON:
                DrawerButtonViewHolder vb = (DrawerButtonViewHolder) holder;
                vb.setBackgroundColor(buttonBgColor, 255, 0);
                vb.setSeparatorColor(separatorButtonColor);
                // Buttons never show as selected, because the selected flag passed to setTextView
                // is fixed false.
                vb.setTextView(item, buttonTextColor, itemTextSelectColor, false, false, item.isBold());
                vb.setLeftPadding(item.getDepht(), leftPadding);
                vb.setIcon(context, item, -1);
                vb.addMainClickListener(mListener, item);
                break;
            default:
                throw new IllegalStateException("unknown viewType");
        }
    }

    @Override
    public int getItemViewType(int position) {
        DrawerItem item = (DrawerItem) getItemAt(position);

        if (item != null) {
            // A feed is expandable only when it has at least one child; a feed with a null or
            // empty child list falls through to a plain item, as do null items and unknown types.
            if (item.getType().equals("feed") && item.getChildren() != null && item.getChildren().size() > 0)
                return VIEW_TYPE_ITEM_EXPANDABLE;
            else if (item.getType().equals("section"))
                return VIEW_TYPE_CATEGORY;
            else if (item.getType().equals("button"))
                return VIEW_TYPE_BUTTON;
        }

        return VIEW_TYPE_ITEM;
    }

    public DrawerItem getSelected() {
        return selected;
    }

    public void setSelected(DrawerItem selected) {
        this.selected = selected;
    }

    @Override
    public int getLeftPadding() {
        // Returns 20dp in pixels, e.g. 40 at density 2.0; the base constructor calls this before
        // this class's field initializers run and stores the result in leftPadding, so it may only
        // use context.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources()
                .getDisplayMetrics());
    }
}
