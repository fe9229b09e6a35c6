package com.lorsavan.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.lorsavan.CustomWebViewClient;
import com.lorsavan.SharedFunctions;
import com.library.preferences.SPEnter2;
import com.library.utilities.StringUtils;
import com.telsavio.gridview.app.R;

import java.util.HashMap;

public class StartupWebActivity extends BaseActivity {

    /**
     * The page's close request gives RESULT_CHANGED; a window close from script gives
     * RESULT_NO_CHANGE.
     */
    public static final int RESULT_CHANGED = 0;
    public static final int RESULT_NO_CHANGE = -1;

    private static final String TAG = "STARTUP_WEB_ACTIVITY";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or malformed URL finishes at once, without a result code being set here.
        String url = StringUtils.addProtocolDefault(getIntent().getStringExtra("URLTOLOAD"));
        if (StringUtils.isUrl(url)) {
            setContentView(R.layout.activity_webview_generic);
            WebView webView = (WebView) findViewById(R.id.webView);

            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onCloseWindow(WebView window) {
                    super.onCloseWindow(window);
                    closeActivity(RESULT_NO_CHANGE);
                }
            });

            webView.setWebViewClient(new CustomWebViewClient(this) {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
                    if (urlNewString.startsWith("local://")) {
                        HashMap<String, String> params = StringUtils.fetchParams(urlNewString);
                        if (urlNewString.startsWith("local://xc_setAppModeFromLandingPage")) {
                            if (params.containsKey("mode")) {
                                String mode = params.get("mode");
                                SPEnter2.setBoolean(getBaseContext(), "startupModeWebDefined", true);
                                // Any mode other than "rss" selects brasavia.
                                // startupModeWebDefined is set even when the mode is unrecognised.
                                if ("rss".equals(mode)) {
                                    SPEnter2.setString(getApplicationContext(), "startupMode", "rssreader");
                                } else {
                                    SPEnter2.setString(getApplicationContext(), "startupMode", "brasavia");
                                }
                            }
                            // The page may name a JavaScript function in callback, which is called
                            // with no arguments after any mode has been stored.
                            if (params.containsKey("callback")) {
                                SharedFunctions.executeJS(webView, params.get("callback") + "();");
                            }
                        } else if (urlNewString.startsWith("local://xc_doNotShowLandingPageAnymore")) {
                            if (params.containsKey("doNotShow")) {
                                // Any doNotShow value other than "true" stores false.
                                SPEnter2.setBoolean(StartupWebActivity.this, "webStartupModeDontShow", "true".equals(params.get("doNotShow")));
                            }
                        } else if (urlNewString.startsWith("local://xc_closeLandingPage")) {
                            closeActivity(RESULT_CHANGED);
                        }
                    }
                    return true;
                }
            });


            webView.loadUrl(url);      //load URL
        } else
            finish();
    }

    private void closeActivity(int resultCode) {
        setResultCode(resultCode);
        finish();
    }

    @Override
    public void onBackPressed() {
        //to disable back button
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
