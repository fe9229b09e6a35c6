package com.brasavia.android;

import android.webkit.JavascriptInterface;

/**
 * Exposed to the javascript core as "WebViewScrollHandler": holds whether the core may scroll.
 */
public class WebViewScrollHandler {
    private boolean scrollEnabled = true;

    @JavascriptInterface
    public void enableWebViewScroll() {
        scrollEnabled = true;
    }

    @JavascriptInterface
    public void disableWebViewScroll() {
        scrollEnabled = false;
    }

    @JavascriptInterface
    public boolean isWebViewScrollEnabled() {
        return scrollEnabled;
    }
}
