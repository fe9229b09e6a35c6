/*
 * Click callbacks for expandable list entries: a typed item click and an expand request by
 * position.
 */
package com.telsavio.gridview.app.callbacks;

import com.telsavio.gridview.app.model.ExpandableModel;

public interface OnExpandableItemClickClistener <T extends ExpandableModel>{
        void onItemClick(T item);
        void onExpandItemClick(int position);
    }
