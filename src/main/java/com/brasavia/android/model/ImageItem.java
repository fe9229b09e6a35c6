/*
 * Immutable carrier of the values for one image insert: page id, image type, the image as Base64
 * text, and its width and height. All of them are fixed by the constructor, and none are checked.
 */
package com.brasavia.android.model;

/**
 * One row of the "images" table of a pages database.
 */
public class ImageItem {
    private final int pageId;
    private final String imageType;
    private final String base64Image;
    private final int width;
    private final int height;

    public ImageItem(int pageId, String imageType, String base64Image, int width, int height) {
        this.pageId = pageId;
        this.imageType = imageType;
        this.base64Image = base64Image;
        this.width = width;
        this.height = height;
    }

    public int getPageIdForInsert() {
        return pageId;
    }

    public String getImageType() {
        return imageType;
    }

    public String getBase64Image() {
        return base64Image;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
