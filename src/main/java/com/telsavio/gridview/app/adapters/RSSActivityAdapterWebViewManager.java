/*
 * Configures a WebView that shows a tile's HTML body, usually an advertisement, and sends every
 * link the page opens out of the WebView. The constructor stores the context and sets up the view.
 * Loading is deferred with post() until the view has a size. scaleAndLoadBanner then fills the
 * width and height placeholders in the HTML or sets an initial zoom, wraps the body so its content
 * is centred, and loads the result. The canLoadBanner flag limits loading to once per manager
 * instance.
 */
package com.telsavio.gridview.app.adapters;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorsavan.SharedFunctions;
import com.lorsavan.activity.WebActivity;
import com.library.utilities.AdUtilities;
import com.library.utilities.AppUtils;
import com.library.utilities.StringUtils;
import com.google.android.gms.ads.AdSize;
import com.telsavio.gridview.app.model.TileItem;

import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;
import org.jsoup.select.Elements;

class RSSActivityAdapterWebViewManager {

    private static final String TAG = "RSS_ADAPTER_WEB_VIEW";
    private Context context;
    /**
     * Cleared after the first posted load, so the banner loads at most once per manager.
     */
    private boolean canLoadBanner = true;

    RSSActivityAdapterWebViewManager(Context _context, TileItem item, WebView webView) {
        context = _context;
        setUpWebView(webView, item);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView(final WebView webView, final TileItem item) {
        AppUtils.enableThirdPartyCookies(webView);
        // setMixedContentMode exists only from API 21; older versions keep the WebView's default
        // mixed-content handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // Every branch returns true, so the WebView itself never navigates. Links go to an
                // external app, to WebActivity for plain web URLs, or to an ACTION_VIEW intent for
                // other schemes; a missing handler for that intent is only logged.
                if (AppUtils.openUrlInExternalBrowser(url)) {
                    try {
                        AppUtils.openExternalUrlInNativeApp(context, url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (StringUtils.isUrl(url) && !StringUtils.containsNativeProtocol(url)) {
                        final Intent i = new Intent(context, WebActivity.class);
                        i.putExtra("URLTOLOAD", url);
                        context.startActivity(i);
                    } else {
                        final Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        try {
                            context.startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return true;
            }
        });
        // Posted so it runs after layout, when getWidth and getHeight are no longer zero; those
        // sizes drive the placeholder values and the scale.
        webView.post(new Runnable() {
            public void run() {
                if (canLoadBanner) {
                    scaleAndLoadBanner(webView, item);
                    canLoadBanner = false;
                }
            }
        });
    }

    private void scaleAndLoadBanner(final WebView webView, final TileItem item) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        String html_Content = item.getHtml_Body();
        if (html_Content.contains("##width##") || html_Content.contains("##height##")) {
            // The size params come from the measured view size and the screen density. The raw map
            // is cast to Integer for each entry read.
            HashMap sizeMap = AdUtilities.getAdvertisementSizeParams(webView.getWidth(), webView.getHeight(), displayMetrics.density);
            if (html_Content.contains("##width##")) {
                // Each placeholder gets its size minus 8, e.g. a width of 320 becomes "312".
                html_Content = html_Content.replace("##width##", "" + ((Integer) sizeMap.get("w") - 8));
            }
            if (html_Content.contains("##height##")) {
                html_Content = html_Content.replace("##height##", "" + ((Integer) sizeMap.get("h") - 8));
            }
        } else {
            // Without placeholders, advertisements whose byline contains a comma zoom to fit their
            // native banner size. Everything else is scaled as if it were 300 by 250.
            if (item.getByline().contains(",") && item.isAdvertisement()) {
                AdSize size = RSSActivityBaseAdapter.getNativeBannerSize(item);
                webView.setInitialScale(AdUtilities.getScaleAboutSize(size.getWidth(), size.getHeight(), webView.getWidth(), webView.getHeight()));
            } else {
                webView.setInitialScale(AdUtilities.getScaleAboutSize(300, 250, webView.getWidth(), webView.getHeight()));
            }
        }
        Document document = Jsoup.parse(html_Content);
        if (document != null) {
            Element body = document.body();
            if(body != null) {
                // Full height on body and html so the content can be centred vertically.
                body.attr("style", "height:100%; margin:auto; display:table;");
                Element parentElement = body.parent();
                if (parentElement != null) {
                    parentElement.attr("style", "height:100%;");
                }
                // The body becomes a table, and its children move into one table-cell div with
                // vertical-align middle. This centres them vertically, with margin:auto centring
                // the table horizontally. The div also gets the ads background colour.
                Element vertical_align_element = new Element(Tag.valueOf("div"), "");

                String style = "height:100%; display: table-cell; vertical-align:middle; background-color:" + SharedFunctions.getAdsBackgroundColor(context) + ";";

                vertical_align_element.attr("style", style);
                Elements children = body.children();
                if (children != null) {
                    // Elements.remove detaches each child from the body, so the loop re-parents
                    // the same elements under the div in their original order.
                    Elements removedChhildren = children.remove();
                    for (Element element : removedChhildren) {
                        vertical_align_element.appendChild(element);
                    }
                }
                body.appendChild(vertical_align_element);
            }
            html_Content = document.html();
        }
        // Loading with a base URL lets relative links and scripts in the ad resolve against a real
        // origin rather than a data URL.
        webView.loadDataWithBaseURL("http://www.google.com", html_Content, "text/html", "utf-8", null);
    }
}
