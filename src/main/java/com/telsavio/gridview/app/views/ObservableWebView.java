/*
 * Adds nothing to WebView; the three constructors mirror WebView's, so the view can be built in
 * code and inflated from layout XML with or without a default style attribute.
 */
package com.telsavio.gridview.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView of the article pages (declared in the reader layouts).
 */
public class ObservableWebView extends WebView {

    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
