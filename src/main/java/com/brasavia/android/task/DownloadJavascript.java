/*
 * Downloads the web application bundle as a zip and extracts it into the web app folder through
 * BaseDownloadExecTask.downloadZipFile. Before starting, it sets the scroll view's layout width,
 * height and left margin to 0 and shows the progress bar. Progress only ever moves the bar
 * forward. The listener receives the result together with an empty path.
 */
package com.brasavia.android.task;

import android.widget.RelativeLayout;

import com.lorsavan.Log;
import com.lorsavan.PSetup;
import com.library.listener.OnDownloadFinishListener;
import com.brasavia.android.ProgressBarViewController;
import com.brasavia.android.views.TwoDScrollView;

import java.io.File;

public class DownloadJavascript extends BaseDownloadExecTask {

    private static final String TAG = "DOWNLOAD_JAVASCRIPT";

    private String serverName;
    private String javascriptVersion;
    private File baseFileDir;
    private String webAppUrl;
    private OnDownloadFinishListener listener;
    private ProgressBarViewController progressBarViewController;
    private TwoDScrollView scrollView;
    private int lastProgress = 0;

    public DownloadJavascript(String serverName, String javascriptVersion, File baseFileDir, String webAppUrl,
                              ProgressBarViewController progressBarViewController, TwoDScrollView scrollView, OnDownloadFinishListener listener) {
        this.serverName = serverName;
        this.javascriptVersion = javascriptVersion;
        this.baseFileDir = baseFileDir;
        this.progressBarViewController = progressBarViewController;
        this.webAppUrl = webAppUrl;
        this.scrollView = scrollView;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (scrollView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
            params.width = 0;
            params.height = 0;
            params.leftMargin = 0;
        }
        if (progressBarViewController != null)
            progressBarViewController.showBar();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Joins serverName, javascriptVersion and get_application.php with the active setup value
        // and fixed Android flags, for example
        // host/v2/get_application.php?pSetup=...&isAndroid=1&isXcode=1.
        String url = serverName + "/" + javascriptVersion + "/" + "get_application.php?pSetup=" + PSetup.getInstance().active() + "&isAndroid=1&isXcode=1";
        Log.log(TAG, url);
        // webAppUrl is the extraction folder and baseFileDir holds the temporary archive.
        return downloadZipFile(url, webAppUrl, baseFileDir);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        if (listener != null) {
            listener.onDownloadFinished(aBoolean, "");
        }
    }

    @Override
    void updateProgress(int progress) {
        // Values at or below the last one shown are logged but not displayed, so a retry that
        // restarts at 0 does not move the bar back.
        if (progress > lastProgress) {
            if (progressBarViewController != null)
                progressBarViewController.setProgress(progress);
            lastProgress = progress;
        }
        Log.log(TAG, "Download zip file = " + progress);
    }

    @Override
    boolean overrideFileIfExists(String fileName) {
        // Every entry is accepted, so only the folder containment check limits extraction.
        return true;
    }
}
