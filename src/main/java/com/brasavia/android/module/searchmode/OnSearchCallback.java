package com.brasavia.android.module.searchmode;

/** Host of the SearchModeOffline fragment. */
public interface OnSearchCallback {
    void onSearchClose();
}
