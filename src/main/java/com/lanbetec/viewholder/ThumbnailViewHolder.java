/*
 * Holds one thumbnail cell of a RecyclerView grid: it looks up the image view once, loads images
 * through Picasso with a fallback drawable, toggles a selected background, and reports taps by
 * adapter position.
 */
package com.lanbetec.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.lanbetec.callback.OnThumbnailClickListener;
import com.telsavio.gridview.app.R;
import com.squareup.picasso.Picasso;

public class ThumbnailViewHolder extends RecyclerView.ViewHolder {

    private ImageView imvThumbnail;

    public ThumbnailViewHolder(View itemView) {
        super(itemView);

        imvThumbnail = (ImageView) itemView.findViewById(R.id.imv_thumbnail);

    }

    public void setImage(String url, Context context) {
        // Null and empty URLs never reach Picasso and get the fallback at once, while failed loads
        // get the same drawable through error().
        if (url != null && !url.equals("")) {
            Picasso.get().load(url).error(R.drawable.image_not_available).into(imvThumbnail);
        } else {
            imvThumbnail.setImageResource(R.drawable.image_not_available);
        }
    }

    public void addSelectedBackground() {
        imvThumbnail.setBackgroundResource(R.drawable.background_gallery_selected);
    }

    public void removeBackground() {
        imvThumbnail.setBackgroundDrawable(null);
    }

    public void addListener(final OnThumbnailClickListener listener) {
        imvThumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The position is read at click time, so it follows moves in the adapter, and
                    // it can be RecyclerView.NO_POSITION during removal.
                    listener.onThumbmailClick(getAdapterPosition());
                }

            }
        });

    }
}
