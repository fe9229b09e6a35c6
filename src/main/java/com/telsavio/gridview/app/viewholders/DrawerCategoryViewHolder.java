/*
 * Expandable drawer holder for category rows that supplies name, icon and arrow views. It expands
 * or collapses on a tap anywhere in the row, not only on the arrow.
 */
package com.telsavio.gridview.app.viewholders;

import android.view.View;
import android.widget.ImageView;

import com.library.views.FontTextView;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.callbacks.OnExpandableItemClickClistener;

public class DrawerCategoryViewHolder extends DrawerBaseExpandableViewHolder {
    private FontTextView txvName;
    private ImageView imvIcon;
    private ImageView imvAccordion;

    public DrawerCategoryViewHolder(View itemView) {
        super(itemView);

        txvName = (FontTextView) itemView.findViewById(R.id.txv_name);
        imvIcon = (ImageView) itemView.findViewById(R.id.imv_icon);
        imvAccordion = (ImageView) itemView.findViewById(R.id.imv_accordion);
    }

    @Override
    public FontTextView getTextViewName() {
        return txvName;
    }

    @Override
    public ImageView getImageViewIcon() {
        return imvIcon;
    }

    @Override
    public ImageView getImageViewAccordion() {
        return imvAccordion;
    }

    @Override
    public void addAccordionClickListener(final OnExpandableItemClickClistener listener) {
        // A View keeps a single click listener, so this replaces any listener that
        // addMainClickListener set on parent. Whichever of the two is called later decides what a
        // row tap does.
        if(parent != null){
            parent.setOnClickListener(new View.OnClickListener() {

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
