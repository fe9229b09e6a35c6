/*
 * Gallery item carrying preview text, a preview text color held as a string, and a preview URL.
 * ThumbnailsAdapter reads only the preview URL, using it as the thumbnail with no fallback when it
 * is empty.
 */
package com.lanbetec.model;

public class LinkItem extends GalleryItem {

    private String previewText;
    private String previewTextColor;
    private String previewUrl;

    public String getPreviewText() {
        return previewText;
    }

    public void setPreviewText(String previewText) {
        this.previewText = previewText;
    }

    public String getPreviewTextColor() {
        return previewTextColor;
    }

    public void setPreviewTextColor(String previewTextColor) {
        this.previewTextColor = previewTextColor;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }
}
