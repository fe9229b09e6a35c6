package com.telsavio.gridview.app.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.CountDownTimer;

import com.lorsavan.Log;
import com.lorsavan.SharedFunctions;
import com.library.listener.HandleFinishListener;
import com.library.listener.OnRssTaskFinishBaseListener;
import com.library.utilities.AppUtils;
import com.telsavio.gridview.app.dialog.RssProgressDialog;

import java.lang.ref.WeakReference;

/**
 * Runs task() in the background with a progress dialog, retrying failed attempts and optionally
 * cancelling itself after a timeout.
 */
public abstract class AsyncBaseTask<T extends OnRssTaskFinishBaseListener> extends AsyncTask<String, Void, String> {

    private static final int MAX_ATTEMPTS = 2;
    private static final String TAG = "RSS_TASK_";

    private CountDownTimer timer;
    private String basePath;
    private int timeout;
    private boolean enableTimeout;
    private boolean error;
    private T listener;

    private WeakReference<Activity> mActivity;

    private RssProgressDialog rssProgressDialog;

    //constructor
    AsyncBaseTask(Activity activity, T listener, boolean enableTimeout) {
        this.basePath = SharedFunctions.getFilesDirPath(activity);
        this.enableTimeout = enableTimeout;
        // 2 * 60 * 1000 = 120000 ms, so the task is cancelled after two minutes.
        this.timeout = 2 * 60 * 1000;
        // Held weakly so a running task does not keep the activity alive.
        mActivity = new WeakReference<>(activity);
        rssProgressDialog = new RssProgressDialog();
        this.listener = listener;
    }

    String getBasePath() {
        return basePath;
    }

    protected Activity getActivity() {
        return mActivity.get();
    }

    int getTimeout() {
        return timeout;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    //----------asynctask-----------//

    //onPreExecute will be executed before doInBackground
    //You can perform some UI activities here. Like showing the progress dialog
    @Override
    protected void onPreExecute() {
        log("task start -> " + System.currentTimeMillis());
        rssProgressDialog.init(getActivity()).show();
        //to handle timeout if enabled.
        if (enableTimeout) {
            // If the timer fires first, cancel(true) interrupts the worker, and onCancelled runs
            // instead of onPostExecute.
            timer = AppUtils.handleFunction(new HandleFinishListener() {
                @Override
                public void onFinish() {
                    //system is still busy, Timeout reached
                    cancel(true);
                }
            }, timeout);
        }
    }

    //doInBackground will be executed in background thread
    //long runnning or background job should be performed over here
    @Override
    protected String doInBackground(String... params) {
        // The result of the last attempt is returned even when every attempt failed.
        String response = "";

        //perform the task for fixed number of attempts if any error occurs.
        for (int count = 0; count < MAX_ATTEMPTS; count++) {
            // Reset before each attempt so that only the current attempt's failure triggers a
            // retry. With MAX_ATTEMPTS = 2, there is at most one retry.
            setError(false);
            response = task();
            log("task in error -> " + isError());
            if (!isError())
                break;
        }

        return response;
    }

    //onCancelled will execute if the task gets cancelled by calling cancel()
    @Override
    protected void onCancelled(String s) {
        log("task cancelled -> " + System.currentTimeMillis());
        hideProgressDialog();
        //cancel any running timer
        cancelTimer();
    }

    //onPostExecute will execute after successfull execution of doInBackground()
    @Override
    protected void onPostExecute(String response) {
        log("task stop -> " + System.currentTimeMillis());
        hideProgressDialog();
        //cancel any running timer
        cancelTimer();
    }
    //-----------asynctask----------//

    //----------------common methods----------//

    //will cancel any running timer
    private void cancelTimer(){
        // timer stays null when the timeout is disabled.
        if(timer != null)
            timer.cancel();
    }

    private void hideProgressDialog() {
        // Skips the dismiss once the activity is finishing or destroyed.
        Activity activity = getActivity();
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing())
            rssProgressDialog.dismiss();
    }

    void log(String message) {
        Log.log(TAG + getTag() , message);
    }
    //----------------common methods----------//

    T getListener() {
        return listener;
    }

    protected abstract String task();
    protected abstract String getTag();

}
