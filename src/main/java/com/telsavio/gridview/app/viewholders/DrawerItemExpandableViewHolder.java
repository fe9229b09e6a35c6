/*
 * Expandable drawer holder that supplies name, icon and arrow views and keeps the inherited
 * arrow-only click handling. This leaves the row tap free for addMainClickListener.
 */
package com.telsavio.gridview.app.viewholders;

import android.view.View;
import android.widget.ImageView;

import com.library.views.FontTextView;
import com.telsavio.gridview.app.R;

public class DrawerItemExpandableViewHolder extends DrawerBaseExpandableViewHolder {
    private FontTextView txvName;
    private ImageView imvIcon;
    private ImageView imvAccordion;

    public DrawerItemExpandableViewHolder(View itemView) {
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
}
