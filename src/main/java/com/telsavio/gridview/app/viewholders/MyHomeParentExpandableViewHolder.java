/*
 * View holder that extends the parent holder with an accordion arrow image, which the constructor
 * looks up once. setAccordionImage swaps the arrow between down and up according to the expanded
 * flag it is given. addAccordionClickListener passes taps on the arrow to a listener, along with
 * the holder's adapter position. The holder does not store the expanded state, so the caller must
 * pass the current state each time the row is bound.
 */
package com.telsavio.gridview.app.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.callbacks.OnExpandableItemClickClistener;

public class MyHomeParentExpandableViewHolder extends MyHomeParentViewHolder implements ExpandableViewHolderInterface {

    private ImageView imvAccordion;

    public MyHomeParentExpandableViewHolder(View view) {
        super(view);

        imvAccordion = view.findViewById(R.id.imv_accordion);
    }

    @Override
    public void setAccordionImage(Context context, boolean isParentExpanded) {
        if (getImageViewAccordion() != null) {
            // A collapsed row shows the down arrow and an expanded row shows the up arrow.
            if (!isParentExpanded) {
                getImageViewAccordion().setImageDrawable(context.getResources().getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp));
            } else {
                getImageViewAccordion().setImageDrawable(context.getResources().getDrawable(R.drawable.ic_keyboard_arrow_up_black_24dp));
            }
        }
    }

    @Override
    public ImageView getImageViewAccordion() {
        return imvAccordion;
    }

    @Override
    public void addAccordionClickListener(final OnExpandableItemClickClistener listener) {
        // Handle accordion button click.
        if (getImageViewAccordion() != null) {
            getImageViewAccordion().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The position is read when the click happens, not when the listener is
                        // attached, so it stays correct after items move.
                        listener.onExpandItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }

}
