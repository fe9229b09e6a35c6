/*
 * All fields are final and set only by the constructor, so a row's icon, label and listener cannot
 * change once the row is built. The constructor does not check any of them for null.
 */
package com.brasavia.android.model;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One row of the bottom sheet: optional icon, label and click action.
 */
public class BottomSheetItem {
    private final Drawable d;
    private final String text;
    private final View.OnClickListener onClick;

    public BottomSheetItem(Drawable d, String text, View.OnClickListener onClick) {
        this.d = d;
        this.text = text;
        this.onClick = onClick;
    }

    public Drawable getD() {
        return d;
    }

    public String getText() {
        return text;
    }

    public View.OnClickListener getOnClick() {
        return onClick;
    }
}
