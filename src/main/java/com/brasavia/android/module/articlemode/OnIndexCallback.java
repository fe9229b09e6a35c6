package com.brasavia.android.module.articlemode;

/** Host of the Index fragment. */
public interface OnIndexCallback {
    void onIndexClose();
}
