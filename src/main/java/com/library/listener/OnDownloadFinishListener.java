package com.library.listener;

/**
 * Callback with a success flag and an untyped result that receivers must cast.
 */
public interface OnDownloadFinishListener {
    void onDownloadFinished(boolean success, Object data);
}
