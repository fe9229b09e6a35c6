/*
 * Abstract base of ImageItem and VideoItem, holding title, extension, caption and thumbnail URL.
 * ThumbnailsAdapter checks this type before EmbedItem and LinkItem and takes urlThumbnail as the
 * thumbnail; only an ImageItem then falls back to the full URL when that is null or empty.
 */
package com.lanbetec.model;

public abstract class NativeItem extends GalleryItem {

    private String title;
    private String extension;
    private String caption;
    private String urlThumbnail;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getUrlThumbnail() {
        return urlThumbnail;
    }

    public void setUrlThumbnail(String urlThumbnail) {
        this.urlThumbnail = urlThumbnail;
    }
}
