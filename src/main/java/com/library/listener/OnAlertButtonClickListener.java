package com.library.listener;

/**
 * Action DialogUtils runs after dismissing the dialog whose button was pressed.
 */
public interface OnAlertButtonClickListener {
    void onClickListener();
}
