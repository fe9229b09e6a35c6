/*
 * Contract for holders with an expand arrow: supply the arrow view, switch its image by expanded
 * state, and report arrow taps to a listener.
 */
package com.telsavio.gridview.app.viewholders;

import android.content.Context;
import android.widget.ImageView;

import com.telsavio.gridview.app.callbacks.OnExpandableItemClickClistener;

public interface ExpandableViewHolderInterface {
    void setAccordionImage(Context context, boolean isGroupExpanded);
    ImageView getImageViewAccordion();
    void addAccordionClickListener(final OnExpandableItemClickClistener listener);
}
