/*
 * Base RecyclerView holder for drawer rows. It finds the shared row container and separator, then
 * offers bind helpers that color the background, apply a selection color, style and align the
 * name, indent by nesting level, load an icon from the server and send row taps to a listener with
 * the bound item. Subclasses supply the name and icon views, and each helper skips its work when
 * the view it needs is null.
 */
package com.telsavio.gridview.app.viewholders;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.library.utilities.StringUtils;
import com.library.views.FontTextView;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.callbacks.OnExpandableItemClickClistener;
import com.telsavio.gridview.app.model.DrawerItem;
import com.telsavio.gridview.app.utils.MainUtils;

public abstract class DrawerBaseViewHolder extends RecyclerView.ViewHolder {
    public RelativeLayout parent;
    public View line;

    DrawerBaseViewHolder(View itemView) {
        super(itemView);
        // Either view may be missing from a given layout, which is why every helper checks for
        // null first.
        parent = (RelativeLayout) itemView.findViewById(R.id.rly_drawer_item_parent);
        line = itemView.findViewById(R.id.v_line);
    }

    /**
     * Parses the color string and uses opacity as alpha in place of the string's own alpha.
     * Percentage is capped at 100 and opacity at 255.
     */
    public void setBackgroundColor(String color, int opacity, int percentage) {

        if (parent != null) {
            if (percentage > 100) {
                percentage = 100;
            }

            if (opacity > 255) {
                opacity = 255;
            }

            int refColor = Color.parseColor(color);
            int red = Color.red(refColor);
            int green = Color.green(refColor);
            int blue = Color.blue(refColor);
            int alpha = opacity;

            // Integer math scales each channel by its own value. With #406080 at 50 percent, red
            // 64 becomes 96, green 96 becomes 144 and blue 128 becomes 192.
            red = red + percentage * red / 100;
            if (red > 255) {
                red = 255;
            }

            green = green + percentage * green / 100;
            if (green > 255) {
                green = 255;
            }

            blue = blue + percentage * blue / 100;
            if (blue > 255) {
                blue = 255;
            }

            // These clamps matter only for negative percentages; for example, -200 turns every
            // channel negative.
            if (red < 0) {
                red = 0;
            }
            if (green < 0) {
                green = 0;
            }
            if (blue < 0) {
                blue = 0;
            }

            int alteredColor = Color.argb(alpha, red, green, blue);
            parent.setBackgroundColor(alteredColor);
        }
    }

    /**
     * Sets a color only for a selected row, so an unselected row keeps whatever background was set
     * before; when both this and setBackgroundColor are used, the later call wins.
     */
    public void setSelectColor(int selectColor, boolean isSelected) {
        if (parent != null && isSelected) {
            parent.setBackgroundColor(selectColor);
        }
    }

    public void setSeparatorColor(int separatorColor) {
        if (line != null) {
            line.setBackgroundColor(separatorColor);
        }
    }

    public abstract FontTextView getTextViewName();
    public void setTextView(
            DrawerItem drawerItem,
            int textColor,
            int textColorSelected,
            boolean allCaps,
            boolean isSelected,
            boolean isBold
    ) {

        if (getTextViewName() != null) {
            if (!isSelected) {
                getTextViewName().setTextColor(textColor);
            } else {
                getTextViewName().setTextColor(textColorSelected);
            }

            String tempName = allCaps ? drawerItem.getName().toUpperCase() : drawerItem.getName();
            // An alignment of right maps to end and middle maps to center; any other value,
            // including null, maps to start.
            if ("right".equals(drawerItem.getAlignment())) {
                getTextViewName().setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            } else if ("middle".equals(drawerItem.getAlignment())) {
                getTextViewName().setGravity(Gravity.CENTER);
            } else {
                getTextViewName().setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            }

            if (isBold) {
                getTextViewName().setBold();
            } else {
                getTextViewName().setRegular();
            }

            getTextViewName().setText(tempName);
        }
    }

    public void setLeftPadding(int paddingOffsetStep, int currentLevel) {
        if (parent != null) {
            // Start padding grows linearly with depth, so a step of 16 at level 2 gives 32. The
            // current top, right and bottom padding are passed back unchanged.
            parent.setPaddingRelative(paddingOffsetStep * currentLevel, parent.getPaddingTop(), parent.getPaddingRight(), parent.getPaddingBottom());
        }
    }

    public abstract ImageView getImageViewIcon();

    public void setIcon(Context context, DrawerItem drawerItem, int imageColor) {
        if (getImageViewIcon() != null) {
            if (!StringUtils.isStringNullOrEmpty(drawerItem.getImageUrl())) {
                getImageViewIcon().setVisibility(View.VISIBLE);

                // The item's image URL is appended directly to the server address with protocol,
                // so the icon is loaded from that server.
                Glide.with(context)
                        .load(MainUtils.getServerNameWithDefaultProtocol(context) + drawerItem.getImageUrl())
                        .into(getImageViewIcon());
            } else {
                getImageViewIcon().setVisibility(View.GONE);
            }
        }
    }

    public void addMainClickListener(
            final OnExpandableItemClickClistener<DrawerItem> listener,
            final DrawerItem drawerItem
    ) {
        if(parent != null) {
            parent.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if(listener != null){
                        // The item captured here is the one given at attach time; binding again
                        // replaces the listener with one for the new item.
                        listener.onItemClick(drawerItem);
                    }
                }
            });
        }
    }
}
