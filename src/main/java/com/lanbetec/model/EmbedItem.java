/*
 * Gallery item with a preview URL, which ThumbnailsAdapter uses as its thumbnail.
 */
package com.lanbetec.model;

public class EmbedItem extends GalleryItem {

    private String previewUrl;

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }
}
