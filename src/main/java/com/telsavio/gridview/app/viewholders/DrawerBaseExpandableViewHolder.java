/*
 * Adds an expand/collapse arrow to the drawer row holder; subclasses supply the arrow ImageView.
 * These methods show the arrow only for group items, tint it, swap between down and up drawables
 * by expanded state, and report arrow taps with the adapter position. Each method does nothing
 * when the subclass returns no arrow view.
 */
package com.telsavio.gridview.app.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.callbacks.OnExpandableItemClickClistener;
import com.telsavio.gridview.app.model.DrawerItem;

public abstract class DrawerBaseExpandableViewHolder extends DrawerBaseViewHolder implements ExpandableViewHolderInterface {
    DrawerBaseExpandableViewHolder(View itemView) {
        super(itemView);
    }

    public void setAccordion(DrawerItem drawerItem, int imageColor) {
        if(getImageViewAccordion() != null){
            if (!drawerItem.isGroup()) {
                getImageViewAccordion().setVisibility(View.GONE);
            } else {
                getImageViewAccordion().setVisibility(View.VISIBLE);
            }

            getImageViewAccordion().setColorFilter(imageColor);
        }
    }

    public void setAccordionImage(Context context, boolean isGroupExpanded) {
        if(getImageViewAccordion() != null){
            // Shows the down arrow while collapsed and the up arrow while expanded.
            if (!isGroupExpanded) {
                getImageViewAccordion().setImageDrawable(
                        context.getResources().getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp));
            } else {
                getImageViewAccordion().setImageDrawable(
                        context.getResources().getDrawable(R.drawable.ic_keyboard_arrow_up_black_24dp));
            }
        }
    }

    public abstract ImageView getImageViewAccordion();

    public void addAccordionClickListener(final OnExpandableItemClickClistener listener) {
        if(getImageViewAccordion() != null){
            getImageViewAccordion().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The position is read when the tap happens, not when the listener is
                        // attached, so it still matches after later inserts or removals in the
                        // list.
                        listener.onExpandItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }
}
