/*
 * Callback asking its receiver to scroll to the given position.
 */
package com.telsavio.gridview.app.callbacks;

public interface ScrollToPositionListener {
    void scrollToPosition(int position);
}
