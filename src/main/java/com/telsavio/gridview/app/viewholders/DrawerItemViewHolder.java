package com.telsavio.gridview.app.viewholders;

import android.view.View;
import android.widget.ImageView;

import com.library.views.FontTextView;
import com.telsavio.gridview.app.R;

public class DrawerItemViewHolder extends DrawerBaseViewHolder {
    private FontTextView txvName;
    private ImageView imvIcon;

    public DrawerItemViewHolder(View itemView) {
        super(itemView);

        // These views stay null if the layout lacks the ids, which makes the base class skip the
        // name or icon binding.
        txvName = (FontTextView) itemView.findViewById(R.id.txv_name);
        imvIcon = (ImageView) itemView.findViewById(R.id.imv_icon);
    }

    @Override
    public FontTextView getTextViewName() {
        return txvName;
    }

    @Override
    public ImageView getImageViewIcon() {
        return imvIcon;
    }
}
