/*
 * Receives the Drawable produced by an image download through a single callback method.
 */
package com.brasavia.android.callback;

import android.graphics.drawable.Drawable;

public interface JsonDownloadImageCallback {
    void callback(Drawable d);
}
