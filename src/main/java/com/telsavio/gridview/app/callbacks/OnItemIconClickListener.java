/*
 * Reports a click on an action icon together with the tile that owns it.
 */
package com.telsavio.gridview.app.callbacks;

import com.telsavio.gridview.app.model.ActionItem;
import com.telsavio.gridview.app.model.TileItem;

public interface OnItemIconClickListener {
    void onItemIconClick(TileItem feedItem, ActionItem actionItem);
}
