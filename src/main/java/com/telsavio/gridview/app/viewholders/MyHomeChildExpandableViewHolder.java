/*
 * Adds an expand/collapse arrow to the My Home child row holder, implementing the same expandable
 * contract as the drawer holders. The arrow is tinted separately and shows a down drawable while
 * collapsed and an up drawable while expanded. Taps report the adapter position as read at click
 * time. Each arrow method does nothing when the layout has no arrow view.
 */
package com.telsavio.gridview.app.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.callbacks.OnExpandableItemClickClistener;

public class MyHomeChildExpandableViewHolder extends MyHomeChildViewHolder implements ExpandableViewHolderInterface {
    private ImageView imvAccordion;

    public MyHomeChildExpandableViewHolder(View itemView) {
        super(itemView);

        imvAccordion = (ImageView) itemView.findViewById(R.id.imv_accordion);
    }

    /**
     * The tint is set on the ImageView itself, so it carries over when setAccordionImage later
     * swaps the drawable.
     */
    public void setAccordionTintColor(int accordionColor) {
        if (getImageViewAccordion() != null) {
            getImageViewAccordion().setColorFilter(accordionColor);
        }
    }

    @Override
    public void setAccordionImage(Context context, boolean isGroupExpanded) {
        if (getImageViewAccordion() != null) {
            if (!isGroupExpanded) {
                getImageViewAccordion().setImageDrawable(
                        context.getResources().getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp));
            } else {
                getImageViewAccordion().setImageDrawable(
                        context.getResources().getDrawable(R.drawable.ic_keyboard_arrow_up_black_24dp));
            }
        }
    }

    @Override
    public ImageView getImageViewAccordion() {
        return imvAccordion;
    }

    @Override
    public void addAccordionClickListener(final OnExpandableItemClickClistener listener) {
        if (getImageViewAccordion() != null) {
            getImageViewAccordion().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onExpandItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }
}
