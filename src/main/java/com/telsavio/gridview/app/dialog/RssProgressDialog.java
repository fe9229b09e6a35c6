/*
 * Builds an indeterminate, non-cancelable ProgressDialog with the loading string, then shows or
 * dismisses it on request.
 */
package com.telsavio.gridview.app.dialog;

import android.app.Activity;
import android.app.ProgressDialog;

import com.telsavio.gridview.app.R;

/**
 * Non-cancelable "loading" dialog shown while an RSS task runs; the task dismisses it.
 */
public class RssProgressDialog {

    private ProgressDialog dialog;

    public RssProgressDialog init(Activity activity) {
        dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(R.string.rss_progress_loading));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return this;
    }

    public void show() {
        // init must run first; before it, dialog is null and this call throws
        // NullPointerException.
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
