package com.library.task;

import android.os.AsyncTask;

import com.library.listener.OnDownloadFinishListener;

/**
 * Background task that reports its outcome to an OnDownloadFinishListener.
 */
public abstract class BaseAsyncTask extends AsyncTask<Object, Integer, Boolean> {
    protected OnDownloadFinishListener listener;

    public BaseAsyncTask(OnDownloadFinishListener listener) {
        this.listener = listener;
    }
}
