/*
 * View holder that adds setters for the title text color, the counter text color and the checkbox
 * button drawable to its base holder. Each setter does nothing when the base holder returns no
 * such view, and this holder ignores requests to gray out an image.
 */
package com.telsavio.gridview.app.viewholders;

import android.view.View;

public class MyHomeChildViewHolder extends MyHomeBaseViewHolder {

    public MyHomeChildViewHolder(View view) {
        super(view);
    }

    /**
     * This method ignores the flag, so this holder never applies a grayscale filter.
     */
    @Override
    public void setBlackWhiteImage(boolean blackWhiteNoColor) {
        // Nothing to do here.
    }

    public void setTitleTextColor(int color) {
        if (getTxvTitle() != null) {
            getTxvTitle().setTextColor(color);
        }
    }

    public void setCounterTextColor(int color) {
        if (getTxvCounter() != null) {
            getTxvCounter().setTextColor(color);
        }
    }

    public void setCheckboxButton(int checkBoxResourceId) {
        if (getChkSelect() != null) {
            getChkSelect().setButtonDrawable(checkBoxResourceId);
        }
    }

}
