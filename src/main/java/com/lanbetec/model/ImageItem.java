/*
 * Native item adding no fields; ThumbnailsAdapter falls back to its full URL when the thumbnail is
 * empty.
 */
package com.lanbetec.model;

public class ImageItem extends NativeItem {
}
