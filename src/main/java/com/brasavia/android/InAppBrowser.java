/*
 * Shows one URL, passed in the URLTOLOAD extra, in an in-app WebView with a close button. Up to 21
 * scripts from the extras JSTOEXECUTE0 to JSTOEXECUTE20 are collected in index order and run after
 * every page finishes loading. manageUrl is applied both to the first URL and to each navigation.
 * It hands .pdf and .doc links to an external viewer and closes this screen, and it hands mailto
 * links to a mail app while the browser stays open. Back steps through the WebView history before
 * closing, and onDestroy sets MainApplication.shouldSetTriggerFlag.
 */
package com.brasavia.android;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lorsavan.CustomWebViewClient;
import com.lorsavan.MainApplication;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.activity.BaseActivity;
import com.library.utilities.StringUtils;
import com.telsavio.gridview.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InAppBrowser extends BaseActivity {

    private static final String TAG = "IN_APP_BROWSER";

    WebView lazyWebview;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_webview_in_app);

        Intent i = this.getIntent();
        final String urlToLoad = i.getStringExtra("URLTOLOAD");
        final ArrayList<String> javascriptToExecute = new ArrayList<>();
        // Checks each index from 0 to 20 inclusive, so gaps are allowed and missing numbers are
        // skipped.
        for (int c = 0; c <= 20; c++) {
            if ( i.hasExtra("JSTOEXECUTE"+c) ) {
                javascriptToExecute.add(i.getStringExtra("JSTOEXECUTE"+c));
            }
        }



        ImageView closeButton = (ImageView) findViewById(R.id.closeHybrid);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        // The close icon depends on the PSetup value isNNB: "1" gives the older close drawable.
        setImageOnCloseButton(closeButton);

        lazyWebview = (WebView) findViewById(R.id.inAppWebview);

        WebSettings webSettings = lazyWebview.getSettings();
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Web database and app cache data are kept in the app's private "database" and "cache"
        // directories.
        String databasePath = getApplicationContext().getDir("database",Context.MODE_PRIVATE).getPath();

        webSettings.setDatabasePath(databasePath);
        webSettings.setAppCachePath(getApplicationContext().getDir("cache",Context.MODE_PRIVATE).getPath());
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        lazyWebview.setVerticalScrollBarEnabled(false);
        lazyWebview.setHorizontalScrollBarEnabled(false);


        lazyWebview.setWebViewClient(new CustomWebViewClient(this) {


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // true means manageUrl already dealt with the URL, and it also stops the WebView
                // from loading it.
                boolean result = manageUrl(url);
                if ( result) {
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // Runs on every finished page, including later navigations inside this browser, so
                // the same scripts run again on each page.
                for ( String js : javascriptToExecute) {
                    SharedFunctions.executeJS(view,js);
                }

            }

        });

        Map<String, String> extraHeaders = new HashMap<String, String>();
        // These headers go only with the first load below; later navigations in the WebView are
        // made without them.
        extraHeaders.put("Referer", "referer.brasavia.com");

        // A first URL that is a document or mailto link is never loaded into the WebView.
        boolean result = manageUrl(urlToLoad);
        if ( ! result ) {
            lazyWebview.loadUrl(StringUtils.addProtocolDefault(urlToLoad), extraHeaders);
        }
    }

    private boolean manageUrl(String url) {

        // Only the URL's ending is checked, so "a.pdf?x=1" does not match and loads in the
        // WebView.
        if (url.endsWith(".pdf") || url.endsWith(".doc")) {

            Intent intentUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                startActivity(intentUrl);
            } catch (ActivityNotFoundException e) {
                // no app available to open this document
            }
            // The screen closes even when no app could open the document.
            finishActivity();
            return true;

        } else if (url.startsWith("mailto:") ) {

            String email = url.replaceFirst("mailto:", "");
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:" + email));
            try {
                startActivity(emailIntent);
            } catch (ActivityNotFoundException e) {
                // no mail app available
            }

            // Unlike documents, a mailto link leaves the browser open.
            return true;

        }
        return false;
    }

    private void setImageOnCloseButton (ImageView closeButton) {

        if (closeButton == null) return;

        if ("1".equals(PSetup.getInstance().get("isNNB"))) {
            closeButton.setImageDrawable( getResources().getDrawable( R.drawable.ic_action_close_web_old ) );
        } else {
            closeButton.setImageDrawable( getResources().getDrawable( R.drawable.ic_close ) );
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Set after the base class teardown, each time this screen is destroyed.
        MainApplication.shouldSetTriggerFlag = true;
    }

    @Override
    public void onBackPressed() {
        if (lazyWebview.canGoBack()) {
            lazyWebview.goBack();
        } else {
            finishActivity();
        }
    }

    public void finishActivity () {

        finish();
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
