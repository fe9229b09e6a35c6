/*
 * Builds each page of a ViewPager that shows one article per page, either as styled HTML in a text
 * WebView or as page images in a graphic WebView, depending on whether the article type is
 * "editorial" in any letter case. instantiateItem inflates the page, configures both WebViews and
 * their pull-to-refresh wrappers, then calls displayText or displayGraphic. Each of those loads
 * only while a static per-position flag is false, and a detach listener clears both flags so a
 * re-created page loads again. Text pages are assembled from CSS, the article body, in-story ads
 * and search highlighting; graphic pages fill an asset template and intercept image requests,
 * serving local files, zip entries or boxes cut from a cached PDF at a zoom measured once per
 * adapter. Links from both WebViews go through overrideUrlMethod, and pinch gestures on text pages
 * save the font size to shared preferences.
 */
package com.brasavia.android.module.articlemode;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.util.Base64;
import android.util.SparseBooleanArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.baoyz.widget.PullRefreshLayout;
import com.lorsavan.CustomWebViewClient;
import com.lorsavan.Log;
import com.lorsavan.MainApplication;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.library.utilities.FileUtils;
import com.library.utilities.StringUtils;
import com.library.utilities.Utils;
import com.brasavia.android.InAppBrowser;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.module.Share;
import com.brasavia.android.module.advertisements.AdvertisementService;
import com.brasavia.android.module.object.Advertisements;
import com.brasavia.android.module.object.ArticleModeFunctions;
import com.brasavia.android.module.object.Editorial;
import com.brasavia.android.util.BitmapUtil;
import com.telsavio.gridview.app.R;

import cx.hell.android.pdfview.PDF;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;
import org.jsoup.select.Elements;

/**
 * Per-adapter state includes the cached CSS strings, opened PDFs keyed by file path, the measured
 * zoom factor and the latest pinch values. The two loaded-flag arrays below are static and
 * therefore shared by every instance.
 */
public class ArticleModeViewPagerAdapter extends PagerAdapter {
    private static final String TAG = "ARTICLE_MODE_ADAPTER";
    private Context mContext;
    private ArrayList<Editorial> mPages;
    private SharedPreferences mPrefs;
    /**
     * fontSizeAfterPinch holds the last font size set by a pinch or double tap and is mirrored
     * into ArticleMode. mScaleFactor is the pinch scale, clamped by ScaleListener to 0.1–5, and is
     * stored under lastScaleFactor whenever a pinch changes the font.
     */
    private float fontSizeAfterPinch = 20, mScaleFactor = .1f;
    /**
     * Font size restored on double tap; it matches the default used when articleFontSize has never
     * been saved.
     */
    private final int BASE_FONT_SIZE = 12;
    /**
     * Size string passed to ArticleModeFunctions.getPhoneImage when the lead image is rebuilt for
     * phones.
     */
    private final String BASE_IMAGE_SIZE = "150";
    /**
     * Both CSS strings start empty and are fetched on the first displayText call. An empty value
     * is treated as not yet loaded, so the fetch repeats on later calls until it returns
     * something.
     */
    private String defaultArticleCSS = "";
    private String customCss = "";
    /**
     * Opened PDFs keyed by their full file path and filled by openPdf. This map also serves as the
     * lock around the one-time zoom measurement.
     */
    private HashMap<String,PDF> pdfsLoaded = new HashMap<>();
    /**
     * Render zoom for PDF boxes. Any value below 1 means it has not been measured yet, so the
     * first high-resolution gif request measures it with getBestZoomFactor and later requests
     * reuse it.
     */
    private int zoomFactor = -1;

    /**
     * The font size and the last search term are read from and written to the private enter2
     * preferences file. The pages list is held by reference, so getCount reflects its current
     * size.
     */
    ArticleModeViewPagerAdapter(Context context, ArrayList<Editorial> pages) {
        this.mContext = context;
        this.mPages = pages;
        mPrefs = this.mContext.getSharedPreferences("enter2", Context.MODE_PRIVATE);
    }

    // array for caching displayed pages

    private static SparseBooleanArray textWebViewAlreadyLoaded = new SparseBooleanArray();
    /**
     * Flags keyed by page position that become true once that page's text or graphic WebView has
     * been loaded. A position that was never written reads as false. Because the arrays are
     * static, the flags outlive the adapter and are cleared only when the page's view detaches.
     */
    private static SparseBooleanArray graphicWebViewAlreadyLoaded = new SparseBooleanArray();

    @Override
    public int getCount() {
        return mPages.size();
    }

    /**
     * Pages are keyed by their root view, which instantiateItem returns and destroyItem removes.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Inflates one page, wires both WebViews and both pull layouts, and loads content for the
     * chosen mode before adding the view to the container. Either pull-to-refresh gesture leaves
     * the article and opens the second index.
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.module_view_pager_article_mode, container, false);
        final Editorial editorial = mPages.get(position);
        editorial.setHtml(editorial.getHtml());

        //On detach reset value
        itemView.findViewById(R.id.rlyArticleParent).addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {

            }

            // Clearing both flags when the page leaves the window makes displayText or
            // displayGraphic load again the next time this position is instantiated. Without this,
            // the freshly inflated WebView would be skipped and stay blank.
            @Override
            public void onViewDetachedFromWindow(View view) {
                graphicWebViewAlreadyLoaded.put(position, false);
                textWebViewAlreadyLoaded.put(position, false);
            }
        });

        // Each view is tagged with the position plus a suffix so the tag is unique across pages;
        // page 3 gets 3progress, 3text, 3graphic, 3textLayout and 3graphicLayout.
        final ProgressBar pgrLoading = (ProgressBar) itemView.findViewById(R.id.pgrLoading);
        pgrLoading.setTag(position + "progress");

        final WebView mArticleModeWebViewText = (WebView) itemView.findViewById(R.id.mArticleModeWebViewText);
        final PullRefreshLayout swipeRefreshLayoutText = (PullRefreshLayout) itemView.findViewById(R.id.swipeRefreshLayoutText);

        final PullRefreshLayout swipeRefreshLayoutGraphic = (PullRefreshLayout) itemView.findViewById(R.id.swipeRefreshLayoutGraphic);

        swipeRefreshLayoutText.setRefreshDrawable(new RefreshDrawable(mContext, swipeRefreshLayoutText));
        swipeRefreshLayoutGraphic.setRefreshDrawable(new RefreshDrawable(mContext, swipeRefreshLayoutGraphic));

        swipeRefreshLayoutGraphic.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                openSecondIndex();
            }
        });

        swipeRefreshLayoutText.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                openSecondIndex();
            }
        });

        WebView mArticleModeWebViewGraphic = (WebView) itemView.findViewById(R.id.mArticleModeWebViewGraphic);

        // Only the graphic WebView gets built-in zoom. The text WebView changes size through its
        // default font size instead.
        setupWebview(mArticleModeWebViewGraphic, true);
        setupWebview(mArticleModeWebViewText, false);

        mArticleModeWebViewText.setTag(position + "text");
        mArticleModeWebViewGraphic.setTag(position + "graphic");
        swipeRefreshLayoutText.setTag(position + "textLayout");
        swipeRefreshLayoutGraphic.setTag(position + "graphicLayout");

        // Restores the last pinched or double-tapped font size, or 12 when none was saved.
        final int fontSize = mPrefs.getInt("articleFontSize", 12);
        mArticleModeWebViewText.getSettings().setDefaultFontSize(fontSize);
        mArticleModeWebViewText.getSettings().setDefaultTextEncodingName("utf-8");

        //set pinch to zoom for the text webview
        setPinchToZoom(mArticleModeWebViewText, editorial, new ScaleGestureDetector(mContext, new ScaleListener()), new GestureDetector(BrasaVia.getInstance(), new ArticleModeGestureDetector()));

        // Any type other than "editorial" goes to graphic mode. The unused pull layout is
        // collapsed to 0x0 rather than hidden through its visibility.
        if (editorial.getType().equalsIgnoreCase("editorial")) {   // text mode
            hideLayout(swipeRefreshLayoutGraphic);
            showLayout(swipeRefreshLayoutText);
            displayText(mArticleModeWebViewText, editorial, position);
        } else {
            showLayout(swipeRefreshLayoutGraphic);
            hideLayout(swipeRefreshLayoutText);
            displayGraphic(pgrLoading, mArticleModeWebViewGraphic, editorial, position);
        }

        // The text WebView's clients are set here, while the graphic WebView's clients are set
        // inside displayGraphic.
        mArticleModeWebViewText.setWebViewClient(new ArticleWebViewClient(mContext));
        mArticleModeWebViewText.setWebChromeClient(new ArticleWebChromeClient());

        container.addView(itemView);
        return itemView;
    }

    /**
     * Puts the ad into the first non-null element among those given and then stops, so later
     * elements are untouched. That element is emptied, sized to the ad plus padding, and given an
     * object tag that loads the ad URL. For example, an ad of width 300 and height 250 yields a
     * width of 320 and a height of 260. A non-numeric width or height throws NumberFormatException
     * to the caller.
     */
    private void addToElementTheInstoryAdd(Advertisements ad, Element...elements){
        if (elements==null || ad ==null)
            return;

        for (int i=0;i<elements.length;i++){
            if (elements[i]!=null) {
                Element finalElement = elements[i];

                finalElement.empty();
                Log.log(TAG, "addToElementTheInstoryAdd "+ad.getType());

                int height = Integer.parseInt(ad.getHeight()) + 10;
                int width = Integer.parseInt(ad.getWidth()) + 20;
                finalElement.attr("width", String.valueOf(width));
                finalElement.attr("height", String.valueOf(height));
                finalElement.attr("style", "display:block;");

                Element htmlAddElement = new Element(Tag.valueOf("object"), "");
                htmlAddElement.attr("width",String.valueOf(width));
                htmlAddElement.attr("height",String.valueOf(height));
                htmlAddElement.attr("onLoad","onLoadframe(this)");
                htmlAddElement.attr("data",ad.getAd_url());
                finalElement.appendChild(htmlAddElement);
                return;
            }
        }
    }

    /**
     * Parses the HTML, fills each enabled ad slot and reserializes the whole document. The middle
     * ad goes into articleAds_mid, or into articleAds_bot when that id is absent. The bottom ad
     * runs afterwards and empties articleAds_bot, so when both ads land in that element, the
     * bottom ad is the one that remains.
     */
    private String loadInStoryAds(String html){
        Document doc = Jsoup.parse(html);
        if (AdvertisementService.instory_top) {
            Advertisements instoryAdTop = AdvertisementService.getInstoryAdTop();
            addToElementTheInstoryAdd(instoryAdTop, doc.getElementById("articleAds_top"));
        }
        if (AdvertisementService.instory_middle) {
            Advertisements instoryAdMiddle = AdvertisementService.getInstoryAdMiddle();
            addToElementTheInstoryAdd(instoryAdMiddle, doc.getElementById("articleAds_mid"), doc.getElementById("articleAds_bot"));
        }
        if (AdvertisementService.instory_bottom) {
            Advertisements instoryAdTop = AdvertisementService.getInstoryAdBottom();
            addToElementTheInstoryAdd(instoryAdTop, doc.getElementById("articleAds_bot"));
        }
        return doc.toString();
    }

    /**
     * Collapses the layout by giving it zero size; the view itself stays attached.
     */
    private void hideLayout(PullRefreshLayout layout) {
        layout.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
    }

    private void showLayout(PullRefreshLayout layout) {
        layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void openSecondIndex() {
        BrasaVia.getInstance().comingFromUpIndexButton = true;
        String sectionToOpen = BrasaVia.getInstance().getCurrentArticleSection();
        BrasaVia.getInstance().resizeFragments = true;
        String targetURL = "local://openIndex?issue=" + SharedFunctions.getLastIssue(mContext) + "&openSecondIndexInstead=1&sectionToOpen=" + sectionToOpen;
        BrasaVia.getInstance().openIndex(targetURL);
    }

    /**
     * Feeds every touch on the text WebView to both detectors, then turns small changes in finger
     * span into font size steps. Both return paths give false, so the WebView still receives the
     * events for scrolling and taps.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setPinchToZoom(final WebView wv, final Editorial editorial, final ScaleGestureDetector scaleDetector, final GestureDetector gestureDetector) {
        wv.setOnTouchListener(new View.OnTouchListener() {
            float lastScaleFactor = .1f, lastDistance = 0f;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scaleDetector.onTouchEvent(event);
                gestureDetector.onTouchEvent(event);
                // The span is read after the scale detector has seen this event.
                float currentDistance = scaleDetector.getCurrentSpan();
                if (editorial.getType().equalsIgnoreCase("editorial")) {
                    // delta is the span change since the previous touch event. It is 0 while
                    // lastDistance is still 0, which includes the first event.
                    float delta = lastDistance == 0 ? 0 : (currentDistance - lastDistance);
                    Log.log("D", "SCALE DEBUG IN ARTICLE MODE WITH lastScaleFactor, lastDistance, type, delta,currentDistance = " + lastScaleFactor + " " + lastDistance + " " + editorial.getType() + " " + delta + " " + currentDistance);
                    Log.log("D", "SCALE DEBUG IN ARTICLE MODE CHECKING POINTER COUNT = " + event.getPointerCount());

                    // lastDistance is updated on every event, including single-finger ones, so
                    // delta is always measured against the immediately preceding touch.
                    lastDistance = currentDistance;

                    // Only span changes under 10 in either direction, made with at least two
                    // fingers, alter the size. The cast binds before the division, so delta 7.8
                    // adds 7/3 = 2 and delta -5.5 adds -5/3 = -1, while any delta with magnitude
                    // under 3 adds nothing. The new size is saved and ArticleMode is marked dirty.
                    if ((delta < 10 && delta > -10)
                            && event.getPointerCount() >= 2) {
                        fontSizeAfterPinch = (wv.getSettings().getDefaultFontSize() + (int) delta / 3);
                        Log.log("D", "Marlo Retouch fontSizeAfterPinch = " + fontSizeAfterPinch + " mScaleFactor = " + mScaleFactor);
                        wv.getSettings().setDefaultFontSize((int) fontSizeAfterPinch);
                        mPrefs.edit().putInt("articleFontSize", (int) fontSizeAfterPinch).apply();
                        ArticleMode.isDirty = true;
                        ArticleMode.fontSizeAfterPinch = fontSizeAfterPinch;
                        lastScaleFactor = mScaleFactor;
                        mPrefs.edit().putFloat("lastScaleFactor", lastScaleFactor).apply();
                    }
                    return false;
                }
                return false;
            }
        });

        // Sets the gesture detector's double-tap listener. A double tap resets the font to
        // BASE_FONT_SIZE, saves it and marks ArticleMode dirty, then returns false so the WebView
        // still handles the taps.
        gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Reset font size if double tap has been detected
                wv.getSettings().setDefaultFontSize(BASE_FONT_SIZE);
                fontSizeAfterPinch = BASE_FONT_SIZE;
                ArticleMode.fontSizeAfterPinch = BASE_FONT_SIZE;
                mPrefs.edit().putInt("articleFontSize", BASE_FONT_SIZE).apply();
                ArticleMode.isDirty = true;
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });
    }

    /**
     * Handles every link clicked in either WebView and returns true in all cases, so the WebView
     * never navigates by itself. The order of checks matters. A URL ending in .pdf or .doc goes to
     * an external viewer even when it is an http link. mailto opens an email intent. openurl: has
     * its prefix stripped and a default protocol added before it opens externally. Other http
     * links open in InAppBrowser when openLinksInAppBrowser is "1" and externally otherwise.
     * Anything else is passed to handleLocal.
     */
    private boolean overrideUrlMethod(String url) {
        Intent intent;
        if (url.endsWith(".pdf") || url.endsWith(".doc")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                BrasaVia.getInstance().startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                //no app found to open the document
            }
        } else if (url.startsWith("mailto:")) {
            mContext.startActivity(Share.getEmailIntent(mContext, "", "", new String[]{url.replaceFirst("mailto:", "")}));
        } else if (url.startsWith("openurl:")) {
            Log.log("D", "urlDebugOpenUrl = " + url);
            url = url.replaceFirst("openurl:", "");
            // An openurl: link with nothing after the prefix is ignored.
            if (!url.equals("")) {
                try {
                    final Intent intentOpenURL = new Intent(Intent.ACTION_VIEW, Uri.parse(StringUtils.addProtocolDefault(url)));
                    BrasaVia.getInstance().startActivity(intentOpenURL);
                } catch (ActivityNotFoundException anfe) {
                    //no app found to execute the url
                }
            }
        } else if (url.startsWith("http") || url.startsWith("https")) {
            // The http prefix test also matches https URLs. InAppBrowser receives the link in the
            // URLTOLOAD extra, and shouldSetTriggerFlag is cleared before it starts.
            if ("1".equals(PSetup.getInstance().get("openLinksInAppBrowser"))) {
                intent = new Intent(mContext, InAppBrowser.class);
                MainApplication.shouldSetTriggerFlag = false;
                intent.putExtra("URLTOLOAD", url);
                BrasaVia.getInstance().startActivity(intent);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                BrasaVia.getInstance().startActivity(intent);
            }
        } else {
            BrasaVia.getInstance().handleLocal(url);
        }
        return true;
    }

    /**
     * Multiplies the running scale by each step's factor and clamps the result to 0.1–5; for
     * example, 4 × 1.5 = 6 becomes 5. Returning false tells the detector the event was not
     * handled, so it keeps accumulating span change from the last handled event.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mScaleFactor *= detector.getScaleFactor();
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 5.0f));
            return false;
        }
    }

    /**
     * Text-mode client that sends every link through overrideUrlMethod.
     */
    private class ArticleWebViewClient extends CustomWebViewClient {

        public ArticleWebViewClient(Context context) {
            super(context);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return overrideUrlMethod(url);
        }
    }

    /**
     * Settings shared by both modes: JavaScript, DOM storage, database, file and content access,
     * app cache and UTF-8. The flag turns on zoom support and built-in pinch zoom without
     * on-screen buttons. Scrollbars are hidden in both modes.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebview(WebView myWebView, boolean disableScrollOptions) {
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setSupportZoom(disableScrollOptions);
        webSettings.setBuiltInZoomControls(disableScrollOptions);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowFileAccess(true);
        myWebView.setVerticalScrollBarEnabled(false);
        myWebView.setHorizontalScrollBarEnabled(false);
    }

    /**
     * Removes the page root; the cast requires the inflated layout's root to be a RelativeLayout.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }

    void displayText(WebView mArticleModeWebViewText, Editorial editorial, int position) {

        if (position < 0 || !textWebViewAlreadyLoaded.get(position)) {
            //load css editor config
            if (customCss.equals("")) {
                customCss = ArticleModeFunctions.getCustomArticleCSS(mContext);
            }

            //load default article css
            if (defaultArticleCSS.equals("")) {
                defaultArticleCSS = ArticleModeFunctions.getDefaultArticleCSS();
            }

            String phoneHtml = "";
            if (!Utils.isNetworkAvailable(mContext)) {
                Jsoup.parse(editorial.getHtml()).select("img").remove();
            }
            // On phones with a network, the widest img whose width attribute is at least 200 is
            // moved to the top as a rebuilt image tag with a caption. For widths 150, 320 and 250,
            // the 320 image wins, and 150 is never a candidate. A non-numeric width throws into
            // the catch and leaves phoneHtml empty, so the unmodified body is used.
            try {
                if (!MainApplication.isTablet && Utils.isNetworkAvailable(mContext)) {
                    Document doc = Jsoup.parse(editorial.getHtml());
                    Elements imgs = doc.getElementsByTag("img");
                    Element largestImage = null;
                    int highestWidth = 0;
                    for (Element img : imgs) {
                        if (!img.attr("width").equals("")) {
                            if (Integer.parseInt(img.attr("width")) > highestWidth && Integer.parseInt(img.attr("width")) >= 200) { // exclusion of too small images
                                largestImage = img;
                                highestWidth = Integer.parseInt(img.attr("width"));
                            }
                        }
                    }
                    if (largestImage != null) {
                        String fullCaption = ArticleModeFunctions.getPhoneCaption(doc, largestImage.attr("src"), largestImage);
                        // The short caption keeps the first 30 characters, and the full text is
                        // passed alongside it.
                        String caption = fullCaption.length() > 30 ? fullCaption.substring(0, 30) : fullCaption;
                        String imageTag = ArticleModeFunctions.getPhoneImage(mContext, largestImage.attr("src"), caption, fullCaption, BASE_IMAGE_SIZE);
                        largestImage.remove();
                        phoneHtml = imageTag + doc.html();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            //build the final html
            StringBuilder stringBuilder = new StringBuilder();
            // The head loads jQuery from the network and inlines the default CSS followed by the
            // custom CSS, so custom rules win when specificity is equal.
            stringBuilder.append("<head><script  src=\"https://ajax.googleapis.com/ajax/libs/jquery/1.11.3/jquery.min.js\"></script><style>");
            stringBuilder.append(defaultArticleCSS.trim());
            stringBuilder.append(customCss.trim());
            stringBuilder.append("</style></head>");

            //load body html
            if (MainApplication.isTablet || phoneHtml.equals("")) { // full html for tablets or if image can't be picked for phones
                stringBuilder.append("<div dir=\"auto\">");
                stringBuilder.append(editorial.getHtml());
                stringBuilder.append("</div>");
            } else { // modified html for phones
                stringBuilder.append("<div dir=\"auto\">");
                stringBuilder.append(phoneHtml);
                stringBuilder.append("</div>");
            }
            String finalHTML = ArticleModeFunctions.replaceLinksInTextMode(stringBuilder.toString()) + ArticleMode.copyrightHTML;

            //load instory ads
            try {
                // If building the ads fails, finalHTML keeps its previous value and the page still
                // loads without ads.
                finalHTML = loadInStoryAds(finalHTML);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Highlights the last search term on the page opened first, or on every page when
            // coming from search, provided results should be shown. The term is quoted so regex
            // characters match literally, and case is ignored. The lookahead rejects a match
            // followed by > with no < before it, which means text inside a tag, so attributes are
            // never wrapped. $0 keeps the matched casing, so searching "tax" wraps "Tax" as
            // written.
            if ((ArticleMode.getInitialPosition() == position || ArticleMode.getFromSearch()) && ArticleMode.getShowResult()) {
                finalHTML = finalHTML.replaceAll("(?i)(" + Pattern.quote(mPrefs.getString("lastSearch", "")) + "(?![^<>]*>))", "<a style='color:red;'>$0</a>");
            }
            // Offline, every img tag is removed from the final markup.
            if (!Utils.isNetworkAvailable(mContext)) {
                finalHTML = finalHTML.replaceAll("<img[^>]*>", "");
            }

            // Base64 encoding lets loadData take characters such as # and % without
            // percent-encoding and keeps UTF-8 text intact.
            String base64 = Base64.encodeToString(finalHTML.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
            mArticleModeWebViewText.loadData(base64, "text/html; charset=utf-8", "base64");
            // The flag is set only when the build has reached loadData.
            textWebViewAlreadyLoaded.put(position, true);
        }
    }

    /**
     * Sends page console output to the app log under its own tag; returning true marks each
     * message as handled.
     */
    public class ArticleWebChromeClient extends WebChromeClient {

        private static final String TAG = "JS_CONSOLE_ARTICLE_MSG";

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Log.log(TAG, consoleMessage.message());
            return true;
        }
    }

    /**
     * Every callback returns false, so this listener consumes no gestures. setPinchToZoom later
     * sets the detector's double-tap listener.
     */
    private class ArticleModeGestureDetector extends GestureDetector.SimpleOnGestureListener {
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            return false;
        }
    }

    /**
     * Opens pagetext.pdf under filesDir/newsmemvol/edition/issue/filename and caches it by path,
     * so each PDF is opened once per adapter. On IOException nothing is cached and null is
     * returned, so the next call tries again. For a null PDF, getBestZoomFactor simply returns its
     * input.
     */
    private synchronized PDF openPdf(Editorial editorial){
        String path = SharedFunctions.getFilesDirPath(this.mContext) + File.separator + "newsmemvol"
                + File.separator + editorial.getEdition()
                + File.separator+editorial.getIssue()
                + File.separator+editorial.getFilename()
                +File.separator+"pagetext.pdf";
        PDF pdf = pdfsLoaded.get(path);
        if(pdf!=null) return pdf;
        try {
            FileInputStream fileInputStream = new FileInputStream(path);
            pdf = new PDF(fileInputStream.getFD());
            pdfsLoaded.put(path, pdf);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return pdf;
    }

    // raises the zoom while a box renders in under 500ms, lowers it when it takes over 600ms
    private int getBestZoomFactor(PDF pdf, int[] pageBox, int[] articleBox, int myZoomFactor){
        // Trace starting from 1: if zoom 1 renders in 100 ms and zoom 2 in 300 ms, zoom 3 is
        // tried; if that takes 700 ms, it steps back and 2 is returned. A time between 500 and 600
        // ms keeps the current zoom. A render error returns one step lower, but not below 1.
        if (pdf == null) return myZoomFactor;
        long start = System.currentTimeMillis();
        try {
            BitmapUtil.getBoxFromPdf(articleBox, pdf, pageBox, myZoomFactor);
        } catch (Exception e) {
            e.printStackTrace();
            return myZoomFactor > 1 ? myZoomFactor - 1 : myZoomFactor;
        }
        long time = System.currentTimeMillis()-start;
        Log.log("loading box, zoom -> "+myZoomFactor+", time -> "+time);
        if(time < 500) {
            myZoomFactor++;
            myZoomFactor = getBestZoomFactor(pdf, pageBox, articleBox, myZoomFactor);
        } else if(myZoomFactor > 1 && time > 600){
            myZoomFactor--;
        }
        return myZoomFactor;
    }

    /**
     * Loads the graphic page once per position. It serializes a reduced copy of the editorial into
     * JSON for the template, installs clients that serve page images when the box list parses, and
     * loads graphic.html filled with server paths. The flag is set even when the editorial has no
     * boxes and nothing was loaded.
     */
    void displayGraphic(final ProgressBar pgrLoading, WebView mArticleModeWebViewGraphic, final Editorial editorial, final int position4Thread) {
        if (!graphicWebViewAlreadyLoaded.get(position4Thread)) {
            // Only boxes, issue, edition, filename, xmlId and pageId are copied, and those are the
            // values the template's ~BOXESFROMDB~ placeholder receives.
            Editorial converted = new Editorial();
            converted.setBoxes(editorial.getBoxes());
            converted.setIssue(editorial.getIssue());
            converted.setEdition(editorial.getEdition());
            converted.setFilename(editorial.getFilename());
            converted.setXmlId(editorial.getXmlId());
            converted.setPageId(editorial.getPageId());
            Gson gson = new Gson();
            String boxesConverted = gson.toJson(converted);
            JsonElement json = gson.toJsonTree(converted).getAsJsonObject().get("boxes");
            if(json != null) {
                final boolean isNetworkAvailable = Utils.isNetworkAvailable(mContext);
                // The boxes JSON, with all double quotes removed, is parsed into int arrays. From
                // the lookups below, row 0 is the page box and row i+1 belongs to the image whose
                // name ends in _i.
                String uri = json.toString().replaceAll("[\"]", "");
                final int[][] finalBox = ArticleUtility.getBoxToExtractBitmapFromPdf(uri);
                // When the boxes cannot be parsed, these clients are not installed, but the
                // template is still loaded.
                if (finalBox != null) {
                    //set progress bar
                    mArticleModeWebViewGraphic.setWebChromeClient(new WebChromeClient() {
                        // Drives the page's progress bar from load progress; the bar is shown when
                        // the page starts and hidden when it finishes.
                        public void onProgressChanged(WebView view, int progress) {
                            super.onProgressChanged(view, progress);
                            if (pgrLoading != null) {
                                pgrLoading.setProgress(progress);
                            }
                        }
                    });


                    //serve page images from local files or the pdf
                    mArticleModeWebViewGraphic.setWebViewClient(new CustomWebViewClient(mContext) {
                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            super.onPageStarted(view, url, favicon);
                            if (pgrLoading != null) {
                                pgrLoading.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            if (pgrLoading != null) {
                                pgrLoading.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onScaleChanged(WebView view, float oldScale, float newScale) {
                            super.onScaleChanged(view, oldScale, newScale);
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            return overrideUrlMethod(url);
                        }

                        // Supplies images for .gif and .jpg requests from local data; returning
                        // null lets the WebView fetch the URL itself. The .gif test comes first,
                        // so a URL containing both extensions is treated as a gif.
                        @Override
                        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                            if (StringUtils.isStringNullOrEmpty(url))
                                return super.shouldInterceptRequest(view, url);

                            WebResourceResponse webResourceResponse = null;
                            Bitmap bitmap = null;
                            ByteArrayInputStream imageStream;
                            Log.log("Article graphic mode load resource, start: -> "+url);
                            long start = System.currentTimeMillis();
                            if (url.contains(".gif")) {
                                // When highResInGraphicArticle is "1", a gif is rendered from its
                                // PDF box. The index sits between the last underscore and the
                                // four-character extension, so page_3.gif gives 3 and reads
                                // finalBox[4]. An index with no matching row leaves bitmap null.
                                if ("1".equals(PSetup.getInstance().get("highResInGraphicArticle"))) {
                                    int coordinate;
                                    try {
                                        String str = url.substring(url.lastIndexOf("_") + 1, url.length() - 4);
                                        int boxIndex = Integer.valueOf(str);
                                        //takes always +1 because array starts from 0
                                        coordinate = boxIndex+1;
                                        if(finalBox.length>coordinate) {
                                            int zoomFactor;
                                            // The lock makes concurrent requests wait while the
                                            // first one measures the zoom, so the zoom is measured
                                            // once and reused for later boxes.
                                            synchronized (pdfsLoaded) {
                                                zoomFactor = ArticleModeViewPagerAdapter.this.zoomFactor;
                                                if(zoomFactor < 1){
                                                    zoomFactor = getBestZoomFactor(openPdf(editorial), finalBox[0], finalBox[coordinate],  1);
                                                    ArticleModeViewPagerAdapter.this.zoomFactor = zoomFactor;
                                                }
                                            }
                                            bitmap = BitmapUtil.getBoxFromPdf(finalBox[coordinate], openPdf(editorial), finalBox[0], zoomFactor);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Otherwise the gif is looked up as a loose file, then inside
                                    // archive.ziptext. If neither exists and the network is up,
                                    // bitmap stays null and the request goes to the server;
                                    // offline, a 10x10 white image fills the slot.
                                    if (mContext != null) {
                                        String filePath = SharedFunctions.getFilesDirPath(mContext) + File.separator + "newsmemvol"
                                                + File.separator + editorial.getEdition()
                                                + File.separator+editorial.getIssue()
                                                + File.separator+editorial.getFilename()
                                                +File.separator;
                                        File imgGif = new File(filePath + Uri.parse(url).getLastPathSegment());
                                        if (imgGif.exists()) {
                                            // file exists, show to user!
                                            bitmap = BitmapFactory.decodeFile(imgGif.getPath());
                                        } else if (FileUtils.zipContainsFile(filePath + "archive.ziptext", Uri.parse(url).getLastPathSegment())) {
                                            // file exists, show to user!
                                            bitmap = BitmapUtil.readImageFromZip(filePath + "archive.ziptext", Uri.parse(url).getLastPathSegment());
                                        } else if (isNetworkAvailable) {
                                            // file doesn't exist
                                        } else {
                                            // empty page
                                            bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
                                            Canvas canvas = new Canvas(bitmap);
                                            canvas.drawColor(mContext.getResources().getColor(R.color.white));
                                        }
                                    }
                                }
                            } else if (url.contains(".jpg")) {
                                // JPG requests follow the same lookup order but use
                                // archive.zipgraph.
                                if (mContext != null) {
                                    String filePath = SharedFunctions.getFilesDirPath(mContext) + File.separator + "newsmemvol"
                                            + File.separator + editorial.getEdition()
                                            + File.separator+editorial.getIssue()
                                            + File.separator+editorial.getFilename()
                                            +File.separator;
                                    File imgGif = new File(filePath + Uri.parse(url).getLastPathSegment());
                                    if (imgGif.exists()) {
                                        // file exists, show to user!
                                        bitmap = BitmapFactory.decodeFile(imgGif.getPath());
                                    } else if (FileUtils.zipContainsFile(filePath + "archive.zipgraph", Uri.parse(url).getLastPathSegment())) {
                                        // file exists, show to user!
                                        bitmap = BitmapUtil.readImageFromZip(filePath + "archive.zipgraph", Uri.parse(url).getLastPathSegment());
                                    } else if (isNetworkAvailable) {
                                        // file doesn't exist
                                    } else {
                                        // empty page
                                        bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
                                        Canvas canvas = new Canvas(bitmap);
                                        canvas.drawColor(mContext.getResources().getColor(R.color.white));
                                    }
                                }
                            }
                            Log.log("Article graphic mode load resource: loaded -> "+(System.currentTimeMillis()- start)/1000+"s");
                            // The bitmap is re-encoded as PNG, which is lossless, so the quality
                            // value 90 has no effect.
                            if (bitmap != null) {
                                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.PNG, 90, bs);
                                imageStream = new ByteArrayInputStream(bs.toByteArray());
                                Log.log("Article graphic mode load resource: to stream -> "+(System.currentTimeMillis()- start)/1000+"s");
                                webResourceResponse = new WebResourceResponse("text/html", "UTF-8", imageStream);
                            }
                            return webResourceResponse != null ? webResourceResponse : super.shouldInterceptRequest(view, url);
                        }
                    });
                }

                try {
                    // The server root is machineForHR when configured, else machine, with a
                    // default protocol and a trailing slash; subPath is appended when present. The
                    // file path is baseUrl/xpaper, or baseUrl/pa1 when xpaper is absent, and empty
                    // when there is no baseUrl.
                    String machineD = PSetup.getInstance().has("machineForHR")?PSetup.getInstance().get("machineForHR"):PSetup.getInstance().get("machine");
                    String finalMachineUrl = StringUtils.addProtocolDefault(machineD) + "/";
                    String subPathUrl;
                    if (PSetup.getInstance().has("subPath")) {
                        subPathUrl = finalMachineUrl + PSetup.getInstance().get("subPath") + "/";
                    } else {
                        subPathUrl = finalMachineUrl;
                    }
                    String baseUrl = PSetup.getInstance().has("baseUrl") ? PSetup.getInstance().has("xpaper") ? PSetup.getInstance().get("baseUrl")
                            + "/" + PSetup.getInstance().get("xpaper") :
                            PSetup.getInstance().get("baseUrl") + "/" + PSetup.getInstance().get("pa1") : "";
                    // The link list built from the article's HTML is placed before the template.
                    // The template's four placeholders receive the fit flag, the boxes JSON, the
                    // file path and the server URL. The page is loaded with a null base URL, which
                    // the WebView treats as about:blank.
                    String htmlPage = ArticleModeFunctions.getLinksListForGraphicMode(editorial.getHtml()) + FileUtils.readFileFromAssets("graphic.html", mContext)
                            .replace("~FITGRAPHICARTICLE~", isGraphicArticleAndMustFitThePage(editorial))
                            .replace("~BOXESFROMDB~", boxesConverted)
                            .replace("~FILEPATH~", baseUrl)
                            .replace("~SERVERNAME~", subPathUrl);

                    mArticleModeWebViewGraphic.loadDataWithBaseURL(null, htmlPage, "text/html", "utf-8", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            graphicWebViewAlreadyLoaded.put(position4Thread, true);

        }
    }

    /**
     * Returns "1" only when the editorial exists, its type is not exactly "Editorial" (a
     * case-sensitive comparison, unlike the mode choice in instantiateItem) and fitGraphicArticle
     * is "1"; otherwise it returns "0".
     */
    private String isGraphicArticleAndMustFitThePage(Editorial editorial) {
        boolean result = false;
        if (editorial != null && !editorial.getType().equals("Editorial") && "1".equals(PSetup.getInstance().get("fitGraphicArticle")))
            result = true;
        return result ? "1" : "0";
    }


}
