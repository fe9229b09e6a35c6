/*
 * Routes WebView JavaScript dialogs, storage quota requests and console output into the app.
 * Alerts and confirms show as native dialogs titled from BrasaVia.alertTitle or confirmTitle, with
 * HTML entities in the message unescaped. Each title is cleared once its dialog is shown, so it
 * lasts for one dialog only. When the activity is not running, no dialog appears: alerts are
 * confirmed and confirms are cancelled, so the script's JsResult is still resolved. Quota requests
 * are granted at twice the requested size.
 */
package com.brasavia.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.lorsavan.Log;
import com.telsavio.gridview.app.R;

import org.apache.commons.lang.StringEscapeUtils;

public class BrasaViaWebChromeClient extends WebChromeClient {

    private static final String TAG = "JS_CONSOLE_MSG";

    @Override
    public void onRequestFocus(WebView view) {
        // Don't do anything
    }

    @Override
    public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {

        // Showing a dialog needs a running activity as its context; the else branch still resolves
        // the result so the waiting script continues.
        if (BrasaVia.getInstance().isActivityRunning()) {

            new AlertDialog.Builder(BrasaVia.getInstance())
                    .setTitle(BrasaVia.getInstance().alertTitle)
                    .setMessage(StringEscapeUtils.unescapeHtml(message))
                    .setPositiveButton(R.string.btn_ok,
                        new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            result.confirm();
                        } })
                    .setCancelable(false)
                    .create()
                    .show();

            // show() returns at once, so the title is cleared while the dialog is still visible;
            // the next alert has an empty title unless one is set again.
            BrasaVia.getInstance().alertTitle = "";
        } else {
            result.confirm();
        }

        // Returning true tells the WebView the app has handled the dialog, so no default one
        // appears.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {

        if (BrasaVia.getInstance().isActivityRunning()) {

            new AlertDialog.Builder(BrasaVia.getInstance())
                    .setTitle(BrasaVia.getInstance().confirmTitle)
                    .setMessage(StringEscapeUtils.unescapeHtml(message))

                    .setPositiveButton(R.string.btn_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                result.confirm();
                            } })

                    .setNegativeButton(R.string.btn_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.cancel();
                                }
                            })

                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            result.cancel();
                        }
                    })
                    .setCancelable(true)
                    .create()
                    .show();

            BrasaVia.getInstance().confirmTitle = "";
            BrasaVia.getInstance().confirmCallback = "";
        } else {
            result.cancel();
        }

        return true;
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
                                        long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {

        // double the quota
        quotaUpdater.updateQuota((long)(estimatedSize * 2));
    }

    @Override
    public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {

        // double the quota
        quotaUpdater.updateQuota((long)(requiredStorage * 2));

    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage cmsg) {

        try {
            Log.log("JS_CONSOLE_MSG", cmsg.message());
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError while logging is swallowed after a GC request, and the message
            // is lost.
            System.gc();
        }

        // Returning true marks the message as handled, so the WebView does not log it itself.
        return true;
    }
}
