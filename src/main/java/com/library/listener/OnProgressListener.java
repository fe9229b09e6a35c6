package com.library.listener;

/**
 * Callback carrying a single int, named percent in the signature.
 */
public interface OnProgressListener {
    void onProgressUpdate(int percent);
}
