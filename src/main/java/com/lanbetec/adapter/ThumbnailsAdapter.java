/*
 * Binds a list of gallery items to thumbnail view holders in a RecyclerView and keeps one position
 * highlighted. Each bind picks a thumbnail URL by the item's runtime type, loads it into the
 * holder and attaches the shared click listener. setSelectedPosition moves the highlight by
 * rebinding only the old row and the new row.
 */
package com.lanbetec.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lanbetec.callback.OnThumbnailClickListener;
import com.lanbetec.model.EmbedItem;
import com.lanbetec.model.GalleryItem;
import com.lanbetec.model.ImageItem;
import com.lanbetec.model.LinkItem;
import com.lanbetec.model.NativeItem;
import com.lanbetec.viewholder.ThumbnailViewHolder;
import com.library.utilities.StringUtils;
import com.telsavio.gridview.app.R;

import java.util.List;

public class ThumbnailsAdapter extends RecyclerView.Adapter<ThumbnailViewHolder> {

    private List<GalleryItem> items;
    private Context context;
    private OnThumbnailClickListener listener;
    /**
     * Starts at 0, so the first item is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = 0;

    public ThumbnailsAdapter(List<GalleryItem> items, Context context, OnThumbnailClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        return new ThumbnailViewHolder(LayoutInflater.from(context).inflate(R.layout.gallery_item_thumbnail, parent, false));
    }

    @Override
    public void onBindViewHolder(ThumbnailViewHolder holder, int position) {
        holder.setImage(getThumbnailUrl(items.get(position)), context);
        // Both branches set the background because holders are recycled; without the else, a
        // reused holder would keep the highlight from another position.
        if (position == selectedPosition) {
            holder.addSelectedBackground();
        } else {
            holder.removeBackground();
        }
        holder.addListener(listener);
    }

    private String getThumbnailUrl(GalleryItem item) {
        String url = null;
        // NativeItem is tested first and covers both ImageItem and VideoItem; any other
        // GalleryItem subtype leaves url null.
        if (item instanceof NativeItem) {
            url = ((NativeItem) item).getUrlThumbnail();
        } else if (item instanceof EmbedItem) {
            url = ((EmbedItem) item).getPreviewUrl();
        } else if (item instanceof LinkItem) {
            url = ((LinkItem) item).getPreviewUrl();
        }
        // Only images fall back to the full URL: an ImageItem with an empty thumbnail and url
        // "a.jpg" yields "a.jpg", while a VideoItem without a thumbnail returns that null or empty
        // value.
        return StringUtils.isStringNullOrEmpty(url) && item instanceof ImageItem ? item.getUrl() : url;
    }

    public void setSelectedPosition(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        // Notifying both rows makes the old one drop its highlight and the new one gain it; when
        // position equals the old one, the same row is simply notified twice.
        notifyItemChanged(old);
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
