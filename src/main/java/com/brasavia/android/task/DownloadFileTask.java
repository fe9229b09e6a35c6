/*
 * Downloads one remote file over HTTP to a local path, unzips it when asked, and reports the
 * outcome to registered callbacks. doInBackground takes the first DownloadFileParams and runs up
 * to two attempts of downloadFile plus unpacking, stopping at the first success. downloadFile
 * stores the HTTP status and any validation error header in fields that persist across attempts.
 * onPostExecute hands those fields to the error callbacks on failure before running the general
 * callbacks. The global MainApplication.downloadFileTask flag is set while the background work
 * runs and cleared when the result is delivered.
 */
package com.brasavia.android.task;

import android.os.AsyncTask;

import com.lorsavan.Log;
import com.lorsavan.MainApplication;
import com.library.preferences.SPEnter2;
import com.library.utilities.FileUtils;
import com.library.utilities.StringUtils;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.callback.Callback;
import com.brasavia.android.callback.ErrorCallback;
import com.brasavia.android.model.DownloadFileParams;
import com.brasavia.android.util.HelperFileUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public class DownloadFileTask extends AsyncTask<DownloadFileParams, Integer, Boolean> {

    private static final String TAG = "DOWNLOAD_FILE_TASK";
    private static final int MAX_ATTEMPTS = 2;
    private static final int CONNECTION_TIMEOUT = 30000;
    private static final int READ_TIMEOUT = 30000;
    /**
     * Both lists are read only in onPostExecute, so a callback registered after the task has
     * finished is never run.
     */
    private ArrayList<Callback> mCallbacks = new ArrayList<>();
    private ArrayList<ErrorCallback> mErrorCallback = new ArrayList<>();
    /**
     * Defaults to 200, so error callbacks see 200 when no attempt got a response code. Otherwise
     * it holds the code from the latest attempt that reached the server.
     */
    private int mResponseCode = 200;
    private String mErrorMessage;

    @Override
    protected Boolean doInBackground(DownloadFileParams... params) {
        boolean isDownloaderSuccessful = false;
        MainApplication.downloadFileTask = true;
        // The worker thread is named from the 'last_issue' value read through SPEnter2, with
        // 'defaultThreadName' as the given default.
        Thread.currentThread().setName(SPEnter2.getString(BrasaVia.getInstance().mContext, "last_issue", "defaultThreadName"));
        // Only the first params object is used; any others are ignored.
        DownloadFileParams downloadFileParams = params[0];
        Log.log(TAG, downloadFileParams.toString());
        int currentAttemps = 0;
        while (currentAttemps < MAX_ATTEMPTS && !isDownloaderSuccessful) {
            currentAttemps++;
            Log.log(TAG, "attempt -> " + currentAttemps);
            try {
                isDownloaderSuccessful = downloadFile(downloadFileParams);
                if (isDownloaderSuccessful) {
                    if (downloadFileParams.isZipFile()) {
                        // A zip download is extracted into its own folder and the archive is then
                        // deleted. The unzip result becomes this attempt's result.
                        isDownloaderSuccessful = HelperFileUtil.unzip(downloadFileParams.getLocalFile().getAbsolutePath(), downloadFileParams.getLocalFile().getParentFile());
                        FileUtils.forceDelete(downloadFileParams.getLocalFile());
                    }

                    // For a path containing '_pagesZip', a sibling at the same path with '_pages'
                    // in its place is unzipped and deleted if it exists. For example,
                    // /x/12_pagesZip/a maps to /x/12_pages/a.
                    if (isDownloaderSuccessful && downloadFileParams.getLocalFile().toString().contains("_pagesZip")) {
                        String pagesFilePath = downloadFileParams.getLocalFile().toString().replace("_pagesZip", "_pages");
                        File file = new File(pagesFilePath);
                        if (file.exists()) {
                            isDownloaderSuccessful = HelperFileUtil.unzip(file.getAbsolutePath(), file.getParentFile());
                            Log.log(TAG, "Unzip -> " + pagesFilePath + " status -> " + isDownloaderSuccessful);
                            FileUtils.forceDelete(file);
                        }
                    }

                }
            } catch (Exception e) {
                // Any exception, including one from unzip or delete, fails this attempt, and the
                // loop retries while attempts remain.
                Log.log(TAG, "exception -> " + e.getMessage());
                isDownloaderSuccessful = false;
            }
        }
        Log.log(TAG, "download result -> " + isDownloaderSuccessful);
        return isDownloaderSuccessful;
    }

    private boolean downloadFile(DownloadFileParams downloadFileParams) {
        BufferedInputStream buffInStream = null;
        FileOutputStream fo = null;
        HttpURLConnection connection = null;
        try {
            // The cast requires the remote URL to open an HTTP connection; any other kind throws
            // and is caught below as a failed download.
            connection = (HttpURLConnection) downloadFileParams.getRemoteUrl().openConnection();
            connection.setConnectTimeout(CONNECTION_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            setResponseCode(connection.getResponseCode());
            Log.log(TAG, "response code -> " + mResponseCode);
            // Any status other than 200 ends the attempt, saving the Ta-Validation-Error header as
            // the message, which is null when the header is absent.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                setErrorMessage(connection.getHeaderField("Ta-Validation-Error"));
                Log.log(TAG, "error message -> " + mErrorMessage);
                return false;
            }

            String lenStr;
            // A Length-If-Chunked header takes priority over Content-Length.
            if (connection.getHeaderField("Length-If-Chunked") != null) {
                lenStr = connection.getHeaderField("Length-If-Chunked");
            } else lenStr = connection.getHeaderField("Content-Length");

            Log.log(TAG, "length -> " + lenStr);

            Log.log(TAG, "downloadFile -> try to download file " + downloadFileParams.getRemoteUrl());

            buffInStream = new BufferedInputStream(connection.getInputStream());

            File newFile = new File(downloadFileParams.getLocalFile().toString());
            if (!newFile.exists() && !this.isCancelled()) {
                newFile.createNewFile();
            }

            fo = new FileOutputStream(downloadFileParams.getLocalFile());
            // Without any length header, the stream is written with no size check.
            if (StringUtils.isStringNullOrEmpty(lenStr)) {
                connection.setReadTimeout(READ_TIMEOUT);
                HelperFileUtil.writeFile(buffInStream, fo);
            } else {
                // Non-digit characters are stripped before parsing, so '1,024' becomes 1024. The
                // write must return at least that count or the attempt fails.
                lenStr = lenStr.replaceAll("[^0-9]", "");
                if (HelperFileUtil.writeFile(buffInStream, fo, Integer.parseInt(lenStr)) < Integer.parseInt(lenStr)) {
                    return false;
                }
            }
        } catch (Exception e) {
            Log.log(TAG, "exception -> " + e.getMessage());
            return false;
        } finally {
            if (buffInStream != null) {
                try {
                    buffInStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fo != null) {
                try {
                    fo.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The streams are closed before the connection is disconnected, and each close failure
            // is only printed.
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    private void setErrorMessage(String headerField) {
        this.mErrorMessage = headerField;
    }

    private void setResponseCode(int responseCode) {
        this.mResponseCode = responseCode;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        MainApplication.downloadFileTask = false;
        // Error callbacks run only on failure, and each receives the last stored message and
        // response code before executing.
        if (!aBoolean) {
            for (ErrorCallback errorCallback : mErrorCallback) {
                errorCallback.setErrorMessage(mErrorMessage);
                errorCallback.setResponseCode(mResponseCode);
                errorCallback.execute(aBoolean);
            }
        }

        // General callbacks run on every outcome, after the error callbacks.
        for (Callback callback : mCallbacks) {
            callback.execute(aBoolean);
        }

        BrasaVia.getPageNumbersInDb();
    }


    /**
     * Returns this so registrations can be chained before execute.
     */
    public DownloadFileTask registerCallback(Callback callback) {
        mCallbacks.add(callback);
        return this;
    }

    public DownloadFileTask registerErrorCallback(ErrorCallback callback) {
        mErrorCallback.add(callback);
        return this;
    }
}
