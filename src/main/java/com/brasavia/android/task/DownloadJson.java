/*
 * Downloads a zip of JSON files and extracts it into the web app folder through
 * BaseDownloadExecTask.downloadZipFile, showing a horizontal progress dialog over the given
 * activity. The dialog only advances and is dismissed only while the activity is still alive. The
 * listener gets the result together with an empty path.
 */
package com.brasavia.android.task;

import android.app.Activity;
import android.app.ProgressDialog;

import com.lorsavan.Log;
import com.lorsavan.PSetup;
import com.library.listener.OnDownloadFinishListener;
import com.telsavio.gridview.app.R;

import java.io.File;

public class DownloadJson extends BaseDownloadExecTask {

    private static final String TAG = "DOWNLOAD_JSON";

    private int lastProgress = 0;
    private String serverName;
    private String javascriptVersion;
    private File baseFileDir;
    private String webAppUrl;
    private Activity context;
    private OnDownloadFinishListener listener;
    private ProgressDialog progressDialog;

    public DownloadJson(Activity context, String serverName, String javascriptVersion, File baseFileDir, String webAppUrl, OnDownloadFinishListener listener) {
        this.serverName = serverName;
        this.javascriptVersion = javascriptVersion;
        this.baseFileDir = baseFileDir;
        this.webAppUrl = webAppUrl;
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.msg_download_dialog_json_button));
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Built the same way as the JavaScript bundle URL, but requests get_ipad.php.
        String url = serverName + "/" + javascriptVersion + "/" + "get_ipad.php?pSetup=" + PSetup.getInstance().active() + "&isAndroid=1&isXcode=1";
        Log.log(TAG, url);
        return downloadZipFile(url, webAppUrl, baseFileDir);

    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        if (progressDialog != null) {
            // Dismissal is skipped on a destroyed or finishing activity, but the listener is still
            // called.
            if (!context.isDestroyed() && !context.isFinishing())
                progressDialog.dismiss();
        }
        if (listener != null)
            listener.onDownloadFinished(aBoolean, "");
    }

    @Override
    void updateProgress(int progress) {
        // Only higher values reach the dialog, so a retry that restarts at 0 does not move it
        // back.
        if (progress > lastProgress) {
            if (progressDialog != null)
                progressDialog.setProgress(progress);
            lastProgress = progress;
        }
        Log.log(TAG, "Download zip with json files = " + progress);
    }

    @Override
    boolean overrideFileIfExists(String fileName) {
        // Every entry name is accepted, leaving only the folder containment check.
        return true;
    }
}
