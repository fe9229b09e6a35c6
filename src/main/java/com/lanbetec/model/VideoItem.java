/*
 * Native item adding no fields; its thumbnail comes only from urlThumbnail, with no fallback.
 */
package com.lanbetec.model;

public class VideoItem extends NativeItem {
}
