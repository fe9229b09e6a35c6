/*
 * View holder that adds an item image to the base holder. It loads the image from a URL through
 * Picasso and switches it between grayscale and full color with a color filter.
 */
package com.telsavio.gridview.app.viewholders;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;
import android.widget.ImageView;

import com.library.utilities.StringUtils;
import com.telsavio.gridview.app.R;
import com.squareup.picasso.Picasso;

public class MyHomeParentViewHolder extends MyHomeBaseViewHolder {

    // Views.
    private View opaqueView;
    private ImageView imvItem;

    public MyHomeParentViewHolder(View view) {
        super(view);

        // Assign views.
        imvItem = view.findViewById(R.id.imv_item);
        opaqueView = view.findViewById(R.id.view_disabled);
    }

    @Override
    public void setBlackWhiteImage(boolean blackWhiteNoColor) {
        if (imvItem != null) {
            // A new ColorMatrix is the identity, so passing false sets full color again instead of
            // leaving an earlier grayscale filter on a recycled row.
            ColorMatrix matrix = new ColorMatrix();
            if (blackWhiteNoColor) {
                matrix.setSaturation(0);
            }
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            imvItem.setColorFilter(filter);
        }
    }

    /**
     * Set image for parent node.
     * @param context to set image with.
     * @param imageUrl url of image to set.
     */
    public void setImage(Context context, String imageUrl) {
        // A null or empty URL is skipped, so the view keeps whatever image it already shows.
        if (imvItem != null && !StringUtils.isStringNullOrEmpty(imageUrl)) {
            Picasso.get().load(imageUrl).into(imvItem);
        }
    }

}
