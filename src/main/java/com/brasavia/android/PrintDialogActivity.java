/*
 * Loads the page named by the launching intent's data URI into a full-screen WebView. Once the
 * page has finished loading, the activity sends it to the system print service as one job titled
 * by the "title" extra. Without a data URI the activity finishes at once and prints nothing.
 */
package com.brasavia.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.print.PrintManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the html file given as intent data and opens the system print dialog for it; the print
 * job is named by the "title" extra.
 */
public class PrintDialogActivity extends Activity {
    /**
     * Guards against a second print job, because onPageFinished can be called more than once for a
     * single load.
     */
    private boolean printed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An absent extra becomes an empty title, so the job name and the print adapter never get
        // null.
        final String title = getIntent().getStringExtra("title") != null ? getIntent().getStringExtra("title") : "";
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (!printed) {
                    printed = true;
                    PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
                    printManager.print(title, view.createPrintDocumentAdapter(title), null);
                }
            }
        });
        if (getIntent().getData() != null) {
            // File access is turned on so that a file URI such as a local html file can be loaded.
            webView.getSettings().setAllowFileAccess(true);
            webView.loadUrl(getIntent().getData().toString());
        } else {
            finish();
        }
    }
}
