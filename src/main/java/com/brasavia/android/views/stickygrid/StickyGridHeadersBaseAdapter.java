package com.brasavia.android.views.stickygrid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Adapter of a grid with section headers: the items are listed section by section.
 */
public interface StickyGridHeadersBaseAdapter extends ListAdapter {
    int getCountForHeader(int header);

    int getNumHeaders();

    View getHeaderView(int position, View convertView, ViewGroup parent);
}
