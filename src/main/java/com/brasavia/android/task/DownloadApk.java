/*
 * Downloads the app's APK from a side-load update server on a background thread while a horizontal
 * progress dialog is shown. doInBackground builds the request URL and tries FileUtils.downloadFile
 * up to three times, feeding its progress into the dialog, then sets mode 755 on the file after a
 * success. onPostExecute dismisses the dialog and hands the result and the local path to the
 * listener.
 */
package com.brasavia.android.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.lorsavan.Log;
import com.lorsavan.SharedFunctions;
import com.library.listener.OnDownloadFinishListener;
import com.library.listener.OnProgressListener;
import com.library.utilities.AppUtils;
import com.library.utilities.FileUtils;
import com.telsavio.gridview.app.R;

import java.io.File;

public class DownloadApk extends AsyncTask<String, Integer, Boolean> {

    private static final int MAX_ATTEMPTS = 3;
    private static final String TAG = "DOWNLOAD_APK";

    private Context context;
    private ProgressDialog progressDialog;
    private OnDownloadFinishListener listener;
    private String localApkFilePath;

    public DownloadApk(Context context, OnDownloadFinishListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.msg_download_dialog_apk));
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        boolean result = false;

        String serverName = context.getString(R.string.side_load_update);
        String pSetup = SharedFunctions.getBuildPSetup(context);
        // Fixed at 1. With a setup value 'abc' the query becomes ?pSetup=abc&autoDownload=1, and
        // &amazon=1 is added on Kindle devices.
        int autoDownload = 1;

        String params_sup = serverName + "?pSetup=" + pSetup + "&autoDownload=" + autoDownload;
        if (AppUtils.isKindle())
            params_sup += "&amazon=" + 1;

        // Stored in a field so onPostExecute can pass the path to the listener even when the
        // download failed.
        localApkFilePath = SharedFunctions.getFilesDirPath(context)
                + File.separator + "apk" + File.separator + "brasavia.apk";

        FileUtils.mkDir(localApkFilePath);
        FileUtils.deleteFile(localApkFilePath);

        Log.log(TAG, params_sup);

        int attemps = 0;
        // Stops after the first successful attempt, and every attempt targets the same local path.
        while (attemps < MAX_ATTEMPTS && !result) {
            result = FileUtils.downloadFile(localApkFilePath, params_sup, true, new OnProgressListener() {
                @Override
                public void onProgressUpdate(int progress) {
                    publishProgress(progress);
                }
            });
            attemps++;
        }

        // The permission change happens only after a successful download.
        if (result)
            FileUtils.changePermissionOn(localApkFilePath, "755");

        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (values != null && values.length > 0) {
            if (progressDialog != null)
                progressDialog.setProgress(values[0]);
            // Each progress value is also logged, whether or not a dialog exists.
            Log.log(TAG, "Download apk = " + values[0]);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (progressDialog != null)
            progressDialog.dismiss();
        if (listener != null)
            listener.onDownloadFinished(result, localApkFilePath);
    }
}
