/*
 * Shows comments in a WebView with JavaScript and DOM storage enabled. A JavaScript bridge passes
 * the page's sign-in result to an observer, then reloads the comment URL on the UI thread. The URL
 * is chosen once in onCreate and kept for those reloads. Observers are detached before the WebView
 * is destroyed.
 */
package com.telsavio.gridview.app;

import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.library.preferences.SPEnter2;
import com.library.utilities.StringUtils;
import com.lorsavan.activity.BaseActivity;
import com.telsavio.gridview.app.janrain.CaptureLoginSuccessEvent;
import com.telsavio.gridview.app.janrain.CaptureLoginSuccessResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Comments of one article with their sign-in. Extras: "articleID" (feed id) and "URLTOLOAD"
 * (the article's page). Loads baseCommentURL with ##articleid## replaced, or the article's page
 * when no comment URL is configured. The page reports a sign-in through
 * window.captureLogin.loginSuccess(jsonArray); the handler keeps the access token of element 0
 * and the comments are reloaded.
 */
public class JanrainWebViewActivity extends BaseActivity {

    private static final String TAG = "JANRAIN_WEBVIEW_ACTIVITY";

    private WebView webView;
    private String commentUrl;
    /**
     * The event is observable and the handler observes it; the handler is attached in onCreate
     * before the bridge can fire.
     */
    private final CaptureLoginSuccessEvent loginEvent = new CaptureLoginSuccessEvent();
    private final CaptureLoginSuccessResponseHandler loginHandler = new CaptureLoginSuccessResponseHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        loginEvent.addObserver(loginHandler);
        // Bridge methods run on a WebView background thread, not the UI thread, which is why the
        // reload below goes through runOnUiThread.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void loginSuccess(String json) {
                try {
                    // Text that is not a valid JSON array is only logged: no event fires and the
                    // page is not reloaded.
                    loginEvent.setEventData(new JSONArray(json));
                    loginEvent.fireEvent();
                } catch (JSONException e) {
                    log(e.getMessage());
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reloads the same URL chosen in onCreate, so the comments are shown again
                        // after sign-in.
                        webView.loadUrl(commentUrl);
                    }
                });
            }
        }, "captureLogin");

        String articleId = getIntent().getStringExtra("articleID");
        String baseCommentUrl = SPEnter2.getString(this, "baseCommentURL", "");
        // Both the configured base URL and the article id must be non-empty; otherwise the
        // article's own page is used.
        if (!StringUtils.isStringNullOrEmpty(baseCommentUrl) && !StringUtils.isStringNullOrEmpty(articleId)) {
            commentUrl = baseCommentUrl.replace("##articleid##", articleId);
        } else {
            commentUrl = getIntent().getStringExtra("URLTOLOAD");
        }
        // When neither source gives a URL, the WebView stays blank.
        if (!StringUtils.isStringNullOrEmpty(commentUrl)) {
            webView.loadUrl(commentUrl);
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView history first and leaves the activity only when there is
        // no earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Observers are removed first, so a late bridge call cannot reach the handler after this
        // activity is gone.
        loginEvent.deleteObservers();
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
