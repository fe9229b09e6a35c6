/*
 * Callback taking one int position; ThumbnailsAdapter hands the same instance to every view holder
 * it binds.
 */
package com.lanbetec.callback;

public interface OnThumbnailClickListener {
    void onThumbmailClick(int position);
}
