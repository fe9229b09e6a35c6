/*
 * Callback receiving a column count together with the grid view and adapter wrapper involved.
 */
package com.brasavia.android.views.stickygrid;

public interface StickyGridHeadersNumColumnsListener {
    void onNumberOfColumnsSetted(int numColumns, StickyGridHeadersGridView gridView, StickyGridHeadersBaseAdapterWrapper adapter);
}
