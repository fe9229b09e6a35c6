/*
 * Backs a ViewPager of article pages as a PagerAdapter over the GI list of TileItem, and prepares
 * each page's pieces: header image, gallery icons, date and category line, byline, top banner,
 * article WebView, comment WebView and a circular floating action menu. instantiateItem here only
 * counts the call and stores the index in position, and the helpers that read position (article
 * loading, comment view, font change) act on whichever page was instantiated last, so they must
 * run right after that index is set. The article WebView sends each navigation through
 * shouldOverrideUrlLoading to in-app actions, other activities or an embedded browser, can serve
 * cached script and style files, and passes location and user name into the page through
 * JavaScript. The action menu drives font size, favorites, sharing, comments and a text-to-speech
 * engine held in a static field that all instances share.
 */
package com.telsavio.gridview.app.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.lorsavan.CustomWebViewClient;
import com.lorsavan.LocationMgr;
import com.lorsavan.Log;
import com.lorsavan.MainApplication;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.UtilsLang;
import com.lorsavan.activity.BaseActivity;
import com.lorsavan.activity.WebActivity;
import com.lorsavan.listener.LocationChangeListener;
import com.lanbetec.GalleryActivity;
import com.lanbetec.factory.GalleryFactory;
import com.lanbetec.model.GalleryItem;
import com.library.dialog.DialogButton;
import com.library.dialog.DialogUtils;
import com.library.listener.HandleFinishListener;
import com.library.listener.OnAlertButtonClickListener;
import com.library.preferences.SPEnter2;
import com.library.preferences.SPFileVersion;
import com.library.utilities.AppUtils;
import com.library.utilities.FileUtils;
import com.library.utilities.StringUtils;
import com.library.utilities.Utils;
import com.library.views.FontTextView;
import com.telsavio.gridview.app.JanrainWebViewActivity;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.ReadingActivity;
import com.telsavio.gridview.app.callbacks.ScrollToPositionListener;
import com.telsavio.gridview.app.circularmenu.FloatingActionMenu;
import com.telsavio.gridview.app.model.ActionItem;
import com.telsavio.gridview.app.model.TileItem;
import com.telsavio.gridview.app.module.advertisement.BannerDispatcher;
import com.telsavio.gridview.app.module.database.Favorites;
import com.telsavio.gridview.app.module.database.PresentationObjectHelper;
import com.telsavio.gridview.app.utils.ArticleInfo;
import com.telsavio.gridview.app.utils.ColorUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;
import com.quadevia.paywall.TaMeteredPaywall;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * The five on...Clicked methods near the end are empty here and are called after each menu action,
 * so a subclass overriding them can react to share, comment, favorite, speech and font events.
 */
public class BaseReadingActivityAdapter extends PagerAdapter {

    /**
     * Backing list of pages; getCount returns its size, or 0 while it is null, and most helpers
     * index it by page position.
     */
    List<TileItem> GI;
    Context context;
    /**
     * Index of the page most recently passed to instantiateItem; loadArticleTextOnWebView,
     * setupCommentWebview and setWebViewFont read it instead of taking an index, and setupWebview
     * captures it once as the key for its location listener.
     */
    public int position;
    boolean isTablet;
    LayoutInflater inflater;
    AQuery aq;
    /**
     * Article text size in CSS pixels, seeded from the saved default and cycled by
     * increaseWebViewFont between 10 and 30.
     */
    private int fontSize;
    /**
     * Asset scripts read once by setupJSVariables and inlined as text into the tablet two-column
     * page.
     */
    private String columnizer = "";
    private String jQuery = "";
    private String lettering = "";
    private String adUnitId = "";
    /**
     * Retry count for failed loads, held on the adapter rather than per page, so every web view
     * set up by this instance draws from the same ten reloads, and the count is not reset here.
     */
    private int counterFormReload = 0;
    private static final int MAX_COUNTER_FORM_RELOAD = 10;
    private static final String TAG = "BASE_READING_ADAPTER";
    /**
     * Static, so one speech engine is shared by all adapter instances and pages; stopText shuts it
     * down and sets it to null, and the next speech tap creates a fresh one.
     */
    private static TextToSpeech textToSpeech;
    //TTS
    private boolean ttsIsEnable = false;
    /**
     * Receives the target index when openTopStories finds the requested article already in this
     * adapter's list.
     */
    private ScrollToPositionListener listener;
    private int buttonBackgroundColor;

    /**
     * Preferences file read for the columnizer and comment switches; those values are compared
     * with the string "1".
     */
    SharedPreferences prefs;
    /**
     * Background tint given to every menu icon by colorButton.
     */
    static final String ACTION_BUTTON_BACKGROUND = "#ECECEC";

    /**
     * Resolves what stays fixed for the adapter's lifetime: menu button color, inflater, speech
     * switch, preferences, starting font size and the three inlined scripts. The default font size
     * resource is only the fallback when no size has been saved.
     */
    BaseReadingActivityAdapter(List<TileItem> items, Context context, int position, String adUnitId, boolean isTablet, ScrollToPositionListener listener) {
        this.GI = items;
        this.context = context;
        this.position = position;
        this.adUnitId = adUnitId;
        this.isTablet = isTablet;
        this.listener = listener;
        this.buttonBackgroundColor = getButtonBackgroundColor();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.aq = new AQuery(context);
        this.ttsIsEnable = "1".equals(PSetup.getInstance().get("enableTextToSpeech"));
        prefs = context.getSharedPreferences(SPEnter2.SP_ENTER2, Context.MODE_PRIVATE);
        this.fontSize = SharedFunctions.getDefaultWebSize(context, context.getResources().getInteger(R.integer.reading_activity_default_font_size));

        setupJSVariables();
    }

    /**
     * Parses the saved plus-button color string; a missing key gives "#000000", and a malformed
     * value is caught and leaves Color.BLACK, so the menu button always gets a color.
     */
    private int getButtonBackgroundColor() {
        int color = Color.BLACK;
        try {
            color = Color.parseColor(SPEnter2.getString(context, "PlusButtonBgColor", "#000000"));
        } catch (StringIndexOutOfBoundsException | IllegalArgumentException e) {
        }
        return color;
    }

    @Override
    public void destroyItem(ViewGroup viewPager, int position, Object object) {
        // Drops the location listener registered under the same "BaseReadingActivity_" + index key
        // by the GPS link handler, so a destroyed page no longer receives coordinates.
        if(LocationMgr.getInstance() != null)
            LocationMgr.getInstance().removeListener("BaseReadingActivity_" + position);
        viewPager.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Page objects are compared with views by identity.
        return view == object;
    }

    @Override
    public int getCount() {
        return GI != null ? GI.size() : 0;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int pos) {

        // Counts instantiations app-wide and records the index that the setup helpers then read
        // through position.
        MainApplication.readingActivityInstantiateCount++;

        position = pos;

        return null;
    }

    @Override
    public int getItemPosition(Object object) {

        // A TileItem is located by its index in GI; when it is no longer present indexOf gives -1,
        // which equals PagerAdapter.POSITION_UNCHANGED. Any other object gets the PagerAdapter
        // default, which keeps the page where it is.
        if(object instanceof TileItem) {
            return GI.indexOf(object);
        }
        return super.getItemPosition(object);
    }

    String getCategory(TileItem item) {
        // Removes every tilde from the category name, e.g. "~World~" becomes "World".
        return item.getCategoryName().replace("~", "");
    }

    void addImageToView(ImageView imgReading, Transformation transformation, int position) {
        // Loads the item's image scaled to fill the view and cropped at the center; fit() waits
        // until the view has a size, and the optional transformation is applied on top.
        final RequestCreator imageRequest = Picasso.get().load(GI.get(position).getImage()).centerCrop().fit();
        (transformation != null ? imageRequest.transform(transformation) : imageRequest).into(imgReading);
    }

    /**
     * Makes the image open the item's gallery unless the item disables that; returns true only
     * when the click handler was attached.
     */
    boolean addClickEventToImageView(ImageView imgReading, final int position) {
        if(!GI.get(position).hasPropertyDisableOpenImge()) {
            imgReading.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGallery(GI.get(position));
                }
            });
            return true;
        }
        return false;
    }

    private void openGallery(TileItem item) {
        // Builds the gallery from the item's own gallery data, image, title and byline; the
        // context must be a ReadingActivity to get the category for the analytics path.
        String analyticsPath = SharedFunctions.getBaseRssGalleryAnalyticsPath(((ReadingActivity)context).getCategoryName(), item.getTitle());
        startGalleryActivity(GalleryFactory.createRssGallery()
                .parse(item.getGallery(), item.getImage(), item.getTitle(), item.getByline())
                .gallery(), analyticsPath);
    }

    private void openGallery(String gallery, String category, String articleTitle){
        String analyticsPath = SharedFunctions.getBaseRssGalleryAnalyticsPath(category, articleTitle);
        // Used by the in-page popular-gallery link: only the gallery data string comes from the
        // page, so image, title and byline are passed empty.
        startGalleryActivity(GalleryFactory.createRssGallery().parse(gallery, "", "", "").gallery(), analyticsPath);
    }

    private void startGalleryActivity(List<GalleryItem> galleryItem, String analyticsPath) {
        // The list travels as a Serializable extra, so its runtime type must be serializable.
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra("gallery_item", (Serializable) galleryItem);
        intent.putExtra("analyticsScreenBasePath", analyticsPath);
        context.startActivity(intent);
    }

    /**
     * Adds tappable icons to the icon row: with action icons, one per action; otherwise a single
     * gallery icon when the gallery data is a JSON array with at least two entries. Nothing is
     * added when the row or the item is missing.
     */
    void setGalleryIcon(View rootView, final int position) {

        TileItem item = GI.get(position);

        LinearLayout llyIcons = (LinearLayout) rootView.findViewById(R.id.lly_icon_parent);

        if (llyIcons == null || item == null) {
            return;
        }

        if (item.hasIcons()) {

            // Each action icon shows its URL image when present, else its bundled default, but
            // every one of them opens the same item gallery.
            for (final ActionItem actionItem : item.getIcons()) {

                ImageView imgScreenshot = getGalleryImageView(item);

                if (!StringUtils.isStringNullOrEmpty(actionItem.getUrlIcon())){
                    Picasso.get().load(StringUtils.addProtocolDefault(actionItem.getUrlIcon())).into(imgScreenshot);
                } else {
                    imgScreenshot.setImageResource(actionItem.getDefaultIcon());
                }

                llyIcons.addView(imgScreenshot);
            }
        } else {
            String gallery = item.getGallery();
            if(StringUtils.isJson(gallery)) {
                try {
                    JSONArray galleryElements = new JSONArray(gallery);
                    // E.g. an array of 3 elements adds one gallery icon, an array of 1 adds none;
                    // malformed JSON is only logged.
                    if (galleryElements.length() > 1) {
                        ImageView imgScreenshot = getGalleryImageView(item);
                        imgScreenshot.setImageResource(R.drawable.ic_photo_gallery);
                        llyIcons.addView(imgScreenshot);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates one fixed-size icon with equal margins from dimension resources; the TileItem
     * parameter is the item whose gallery the icon opens.
     */
    private ImageView getGalleryImageView(final TileItem position) {
        final ImageView imgScreenshot = new ImageView(context);
        int width = (int) context.getResources().getDimension(R.dimen.icon_gallery_width);
        int height = (int) context.getResources().getDimension(R.dimen.icon_gallery_height);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        int margin = (int) context.getResources().getDimension(R.dimen.icon_gallery_margin);
        layoutParams.setMargins(margin, margin, margin, margin);
        // Start and end margins are set as well so right-to-left layouts get the same spacing.
        layoutParams.setMarginStart(margin);
        layoutParams.setMarginEnd(margin);
        imgScreenshot.setLayoutParams(layoutParams);
        imgScreenshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery(position);
            }
        });
        return imgScreenshot;
    }

    /**
     * Reads the three bundled scripts once; they are inlined into the generated article page
     * rather than loaded by URL.
     */
    private void setupJSVariables() {
        jQuery = FileUtils.readAssetFile(context, "jquery-3.4.1.min.js");
        columnizer = FileUtils.readAssetFile(context, "columnizer.js");
        lettering = FileUtils.readAssetFile(context, "lettering.js");
    }


    /**
     * Pending result of a page file picker; WebView expects each callback to receive exactly one
     * value before it shows another chooser, so it is cleared after use.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Path of the camera photo prepared for the last chooser, stored as a "file:" URI string.
     */
    private String mCameraPhotoPath;

    /**
     * Called with the activity result for the chooser; hands the URIs, or null to cancel, to the
     * page and clears the callback so the next chooser starts fresh.
     */
    public void loadFilePathCallback(Uri[] uris) {
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(uris);
        }
        mFilePathCallback = null;
    }

    public boolean existFilePathCallback(){
        return mFilePathCallback != null;
    }

    public String getmCameraPhotoPath() {
        return mCameraPhotoPath;
    }

    /**
     * Each page's banner gets a tag from its index modulo 3, e.g. pages 4, 5 and 6 use
     * readingActivity_1, _2 and _0, so neighbouring pages get distinct tags while later pages
     * reuse them.
     */
    void loadTopBanner(View view, int position) {
        BannerDispatcher.get().configure(context, adUnitId)
                .tag("readingActivity_" + position % 3)
                .color(SharedFunctions.getAdsBackgroundColor(context))
                .screen("article").position("top")
                .fallbackPosition(SharedFunctions.isDefaultTopAdEnabled(context))
                .fallbackAdUnitId(SharedFunctions.getAdsDefaultAdUnitId(context))
                .into((ViewGroup) view.findViewById(R.id.adArticleTop))
                .load();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setupWebview(final WebView webViewArticleBody) {
        setupWebview(webViewArticleBody, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setupWebview(final WebView webViewArticleBody, final ProgressBar pgrLoading) {
        // A null view is ignored, leaving the progress bar untouched.
        if (webViewArticleBody == null) {
            return;
        }
        // Captured now because position moves on as further pages are instantiated; the location
        // listener key built from it must match the one destroyItem removes for this page.
        final int pagePosition = position;
        AppUtils.enableThirdPartyCookies(webViewArticleBody);
        WebSettings webSettings = webViewArticleBody.getSettings();

        // Mixed content is allowed in compatibility mode on Lollipop and later, where the setting
        // exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDefaultFontSize(context.getResources().getInteger(R.integer.reading_activity_default_font_size));
        // Text zoom is the saved percentage, 100 when unset, applied on top of the default font
        // size.
        webSettings.setTextZoom(SPEnter2.getInteger(context, "generalRssFontScale", 100));

        webViewArticleBody.setTag("reading_webview_" + position);
        webViewArticleBody.setVerticalScrollBarEnabled(false);
        webViewArticleBody.setHorizontalScrollBarEnabled(false);
        webViewArticleBody.setBackgroundColor(SharedFunctions.getBackgroundColor(context));
        // Returning false leaves long presses to WebView's default handling.
        webViewArticleBody.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return false;
            }
        });

        webViewArticleBody.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                if (pgrLoading != null) {
                    // The animated setProgress overload exists only from Android N.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        pgrLoading.setProgress(progress, true);
                    } else {
                        pgrLoading.setProgress(progress);
                    }
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // A previous chooser still waiting is answered with null first, so no callback is
                // left unresolved when it is replaced.
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = filePathCallback;

                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // A camera option is offered only when some app can take the picture and the
                // ReadingActivity managed to create the target file; any exception leaves reading
                // or photoFile null and drops the camera intent.
                if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
                    ReadingActivity reading = null;
                    File photoFile = null;
                    try {
                        reading = (ReadingActivity)context;
                        reading.setupImageFile();
                        photoFile = reading.imageFile;
                        takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                    } catch (Exception ex) {
                    }
                    // Continue only if the File was successfully created
                    if (reading != null && photoFile != null) {
                        // The photo location is kept as a file: URI string so the activity result
                        // handler can read it through getmCameraPhotoPath.
                        mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    } else {
                        takePictureIntent = null;
                    }
                }

                // Add image gallery intent
                Intent contentSelectionIntent = new Intent(Intent.ACTION_PICK);
                contentSelectionIntent.setType("image/*");

                // The camera intent, if any, is listed as an extra initial choice next to the
                // image picker in the chooser.
                Intent[] intentArray;
                if (takePictureIntent != null) {
                    intentArray = new Intent[]{takePictureIntent};
                } else {
                    intentArray = new Intent[0];
                }

                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                ((Activity) context).startActivityForResult(chooserIntent, 2);

                // Returning true tells WebView the chooser was handled; the activity result must
                // later come back through loadFilePathCallback.
                return true;
            }
        });

        webViewArticleBody.setWebViewClient(new CustomWebViewClient(context) {

            // When local caching is switched on in PSetup, serves .js and .css requests from files
            // under the web library folder, downloading them when missing or when the version
            // changes. Other requests, and any exception, return null so WebView fetches normally.
            private WebResourceResponse useCacheFile(String url) {
                if("1".equals(PSetup.getInstance().get("fullscreenUseLocalCache"))) {
                    try {
                        HashMap<String, String> params = StringUtils.fetchParams(url);
                        String jsDir = SharedFunctions.getWebLibraryFolder(context) + "js/";
                        String cssDir = SharedFunctions.getWebLibraryFolder(context) + "css/";

                        FileUtils.mkDir(cssDir);
                        FileUtils.mkDir(jsDir);
                        // The cache file name is host plus path with slashes turned into
                        // underscores, e.g. host "h" and path "/lib/app.js" give "h_lib_app.js".
                        String lastname = (Uri.parse(url).getHost() + Uri.parse(url).getPath()).replaceAll("/", "_");

                        FileInputStream fileInputStream = null;
                        String mimeType = "text/";
                        // The text after the last dot picks the type: js keeps the js folder, css
                        // switches to the css folder, and anything else sets the folder to null so
                        // caching is skipped.
                        if ("js".equals(lastname.substring(lastname.lastIndexOf(".") + 1))) {
                            mimeType += "javascript";
                        } else if ("css".equals(lastname.substring(lastname.lastIndexOf(".") + 1))) {
                            jsDir = cssDir;
                            mimeType += "css";
                        } else {
                            jsDir = null;
                        }

                        if (jsDir != null) {
                            String lastVersion = SPFileVersion.getString(context, lastname, "");
                            String currentVersion = "";
                            boolean hasUpdate = false;
                            // A ver query parameter becomes a name prefix with dots replaced, e.g.
                            // ver=1.2 appends "_1_2" to ".../js/", giving
                            // ".../js/_1_2h_lib_app.js", so each version gets its own file.
                            if(params.containsKey("ver") &&
                                    params.get("ver") != null) {
                                currentVersion = params.get("ver");
                                jsDir += "_" + currentVersion.replaceAll("\\.", "_");
                            }

                            String path = jsDir + lastname;

                            // A download is forced when no version is stored yet or the request's
                            // version differs; a URL without ver stores an empty version, so this
                            // check then triggers a download on every request.
                            if("".equals(lastVersion) ||
                                !currentVersion.equals(lastVersion)) {
                                hasUpdate = true;
                            }

                            File fileToLoad = new File(path);

                            if (!fileToLoad.exists() || hasUpdate) {
                                boolean existFile = FileUtils.downloadFile(path, url, false);
                                Log.log(TAG, "download file " + path + " = "  + existFile);

                                // The version is recorded only after a successful download, so a
                                // failed one is tried again on the next request.
                                if(existFile) {
                                    SPFileVersion.setString(context, lastname, currentVersion);
                                }
                            }

                            // The file is served whenever it exists after the download step,
                            // whether or not that step ran or succeeded.
                            if (fileToLoad.exists()) {
                                Log.log(TAG, "file " + path + " = in cache");

                                try {
                                    fileInputStream = new FileInputStream(fileToLoad);
                                    WebResourceResponse webResponse = new WebResourceResponse(mimeType, "UTF-8", fileInputStream);
                                    return webResponse;
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // The cached copy comes first; otherwise the parent client decides.
                WebResourceResponse cacheFile = useCacheFile(url);
                if (cacheFile != null) {
                    return cacheFile;
                } else {
                   return super.shouldInterceptRequest(view, url);
                }
            }


            @Override
            public void onLoadResource(WebView webView, String url) {

                // A particular sign-in page requested as a resource is opened in WebActivity
                // instead, and the article view stops loading.
                if (url != null && url.contains("identity.livefyre.com/network.fyre.example/pages/auth/engage/?app")) {
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("URLTOLOAD", url);
                    context.startActivity(intent);
                    webView.stopLoading();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Each failure reloads the failing URL until ten reloads have happened in total;
                // from the eleventh error on the error is left as it is.
                if (BaseReadingActivityAdapter.MAX_COUNTER_FORM_RELOAD > counterFormReload) {
                    ++counterFormReload;
                    view.loadUrl(failingUrl);
                }
            }

            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                if (url.startsWith("intent://")) {
                    try {
                        String cleanUrl = StringUtils.removeProtocol(url);
                        // The text before the first slash becomes the host part of the native URL,
                        // and the parameters after the # sign, as read by fetchSharpParams, supply
                        // package and scheme.
                        String content = cleanUrl.substring(0, cleanUrl.indexOf("/"));

                        HashMap<String, String> params = StringUtils.fetchParams(cleanUrl);
                        HashMap<String, String> sharpParams = StringUtils.fetchSharpParams(cleanUrl);

                        if (sharpParams.containsKey("package")) {

                            // An installed package is launched only when a scheme is given; a
                            // package that is not installed is passed to AppUtils.openMarketOnApp;
                            // any parse exception is logged and swallowed.
                            if (AppUtils.isAppInstalled(context, sharpParams.get("package"))) {
                                if (sharpParams.containsKey("scheme")) {
                                    String id = params.get("id");

                                    // The id parameter may still carry the fragment, e.g.
                                    // "7#Intent" becomes "7".
                                    if (id.contains("#")) {
                                        id = id.substring(0, id.indexOf("#"));
                                    }

                                    String fullNativeUrl = sharpParams.get("scheme") + "://" + content + "/?id=" + id;

                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(fullNativeUrl));
                                    i.addCategory(Intent.CATEGORY_BROWSABLE);
                                    i.setPackage(sharpParams.get("package"));
                                    context.startActivity(i);
                                }
                            } else {
                                AppUtils.openMarketOnApp(context, sharpParams.get("package"));
                            }
                        } else {
                            ((BaseActivity) context).displayToast(R.string.error_package_name_not_found);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                } else if (url.contains("local://loadGpsCoordinate")) {
                    // Calls LocationMgr.askToUser, then registers a listener keyed by this page's
                    // captured index; each later location is pushed into the page until
                    // destroyItem removes the key.
                    LocationMgr.askToUser((Activity) context);
                    if(LocationMgr.getInstance() != null) {
                        LocationMgr.getInstance().addListener("BaseReadingActivity_" + pagePosition, new LocationChangeListener() {
                            @Override
                            public void onLocationChange(Location l) {
                                loadLocationInformation(view, l);
                            }
                        });
                    }
                } else if (url.contains("local://goToCategory")) {

                    // The query after the first ? is parsed; the page's message is shown when
                    // non-empty, else the default text, and OK closes the reader.
                    HashMap<String, String> params = StringUtils.getParams(url.substring(url.indexOf("?") + 1));
                    String defaultMsg = context.getString(R.string.msg_back_to_category);
                    String msg = params.containsKey("message") && !StringUtils.isStringNullOrEmpty(params.get("message")) ? params.get("message") : defaultMsg;
                    DialogUtils.simpleAlertOneButton(context,
                            "", msg, new DialogButton(context.getString(R.string.btn_ok), new OnAlertButtonClickListener() {
                                @Override
                                public void onClickListener() {
                                    closeActivityWithResult();
                                }
                            }));

                } else if (url.contains("local://openMostPopularArticle")) {

                    HashMap<String, String> params = StringUtils.getParams(url.substring(url.indexOf("?") + 1));
                    // Both data and position are required; position is matched against feed ids
                    // first, and category may be null.
                    if (params.containsKey("data") && params.containsKey("position")) {

                        String position = params.get("position");
                        String data = params.get("data");
                        String category = params.get("category");

                        openTopStories(position, data, category);
                    }

                } else if (url.contains("local://openMostPopularGallery")) {
                    HashMap<String, String> params = StringUtils.getParams(url.substring(url.indexOf("?") + 1));
                    // Only data is required; a missing category or title reaches the analytics
                    // path as null.
                    if (params.containsKey("data")) {
                        String data = params.get("data");
                        String category = params.get("category");
                        String title = params.get("title");
                        openGallery(data, category, title);
                    }
                } else if (AppUtils.openUrlInExternalBrowser(url)) {
                    // Links that AppUtils marks for the external browser go to a native app or
                    // browser; exceptions are only logged.
                    try {
                        AppUtils.openExternalUrlInNativeApp(context, url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (StringUtils.containsNativeProtocol(url)) {
                    try {
                        // URLs with a native protocol are decoded before being opened.
                        AppUtils.openNativeBrowserOrApp(context, StringUtils.decode(url));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (url.contains("tiu_mobile_upload=1")) {
                    // Links carrying the upload flag go to whichever app handles the URL through
                    // ACTION_VIEW.
                    Intent i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
                    context.startActivity(i);
                } else if (url.contains("www.facebook.com/plugins") ||
                        url.equals("quadevia://loggedIn") || url.equals("local://closeInterstitial")) {
                    // these URLs are not opened
                } else {
                    // Anything not matched above opens in the in-app WebActivity.
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("URLTOLOAD", url);
                    context.startActivity(intent);
                }

                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // The bar is shown on start and hidden after 10000 ms even if onPageFinished never
                // runs; onPageFinished hides it with GONE, the timer with INVISIBLE.
                if (pgrLoading != null){
                    pgrLoading.setVisibility(View.VISIBLE);
                    AppUtils.handleFunction(new HandleFinishListener() {
                        @Override
                        public void onFinish() {
                            pgrLoading.setVisibility(View.INVISIBLE);
                        }
                    }, 10000);
                }

                Log.log(TAG, "page -> loading -> " + System.currentTimeMillis());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Runs after every finished load, so the page's script gets the user name again
                // after each reload.
                loadUserInformation(view);

                if (pgrLoading != null){
                    pgrLoading.setVisibility(View.GONE);
                }

                Log.log(TAG, "page -> loaded -> " + System.currentTimeMillis());
            }

        });
    }

    private void loadLocationInformation(WebView webView, Location l) {
        // Locale.US keeps a dot as decimal separator so the numbers read as JavaScript, e.g. 12.5
        // and -3.25 give "utils.loadGPSCoordinates( 12.500000, -3.250000 );". A null location
        // sends nothing.
        if (l != null) {
            SharedFunctions.executeJS(webView, String.format(Locale.US, "utils.loadGPSCoordinates( %f, %f );", l.getLatitude(), l.getLongitude()));
        }
    }

    private void loadUserInformation(WebView webView) {
        // The name is sent only when the paywall singleton exists and reports the user as logged
        // in for its app id.
        if (TaMeteredPaywall.getInstance() != null &&
                TaMeteredPaywall.getInstance().ta_isUserLoggedId(TaMeteredPaywall.getInstance().getApp_id())) {
            String currentUserName = TaMeteredPaywall.getInstance().ta_getUserName(TaMeteredPaywall.getInstance().getApp_id());
            // the user name is passed as an escaped JS string literal
            SharedFunctions.executeJS(webView, String.format(Locale.US, "utils.setUsername( %s );", JSONObject.quote(currentUserName)));
        }
    }


    /**
     * Builds and loads the article for the current position: inline HTML is wrapped in a styled
     * page written to the cache directory, while items flagged to load a URL treat the body as a
     * URL with placeholders.
     */
    void loadArticleTextOnWebView(WebView webViewArticleBody) {
        String htmlBody = GI.get(position).getHtml_Body();

        if (!GI.get(position).hasPropertyLoadUrlInArticle()) {
            // With the summary switch on, a non-empty summary is prepended in its own div.
            if ("1".equals(SPEnter2.getString(context, "summaryInArticleBody")) &&
                    !StringUtils.isStringNullOrEmpty(GI.get(position).getSummary())) {
                htmlBody = "<div class='summary'>" + GI.get(position).getSummary() + "</div>" + htmlBody;
            }

            // Shared CSS; fontSize is the current adapter-wide size, so a page built after a font
            // change starts at that size.
            String defaultStyle = ".author {font-weight: bold; border-bottom: 1px solid #7F7F7F;padding-left:80px; padding-bottom:10px;margin-bottom:10px;color:#262626;}.author, .ar_number{ text-align:right; font-weight:normal;margin:0;color:#262626;padding-top:5px}.real_text {margin-right:10px;text-align:justify;}#content {font-family:'Georgia'; font-size:" + fontSize + "px;}#content p{margin:0;color:#262626; font-family: 'Georgia'; }a.moreLink{margin: 0px 25px;}";

            String bodyHeader = "<html> <head> <meta name='viewport' content='initial-scale=1.0,maximum-scale=3.0'/> ";
            String bodyContentDiv = "<div id='content' style='max-width:100%;'>";
            String bodyContentDiv2 = "<div id='content' style='margin-left:3%; margin-right:3%;'>";
            String bodyClosure = "</div></body></html>";

            String htmlContent;
            // Two-column layout only on tablets with the columnizer switch set; it inlines jQuery,
            // columnizer and lettering and splits #content into 2 columns on load. This branch
            // inserts the body as is, while the single-column branch unescapes HTML entities
            // first.
            if ("1".equals(prefs.getString("HasColumnizer", "0")) && isTablet) {
                htmlContent = bodyHeader + "<script type=\"text/javascript\">" + jQuery + "</script><script type=\"text/javascript\">" + columnizer + "</script><script type=\"text/javascript\">" + lettering + "</script><style>.column{margin-top:50px; }.column > div { margin:0 25px;text-align:justify; overflow:hidden;} .wide, .thin { clear:both; }img{width:180px;}#wrapper { margin: 0px 15px; }" + defaultStyle + "</style><script type=\"text/javascript\">$(function(){$('#content').columnize({columns: 2});});</script></head> <body><div id=\"wrapper\" >" + bodyContentDiv + htmlBody + "</div></div></body></html>";
            } else {
                htmlContent = bodyHeader + "<style>img{max-width:100%}" + defaultStyle + "</style></head> <body>" + bodyContentDiv2 + StringEscapeUtils.unescapeHtml(htmlBody) + bodyClosure;
            }

            // Size markers in embedded content are filled with fixed values: full width and a 500
            // px height.
            if (htmlContent.contains("##width##")) {
                htmlContent = htmlContent.replace("##width##", "100%");
            }

            if (htmlContent.contains("##height##")) {
                htmlContent = htmlContent.replace("##height##", "500px");
            }

            htmlContent = SharedFunctions.setupChromeInspectJSTitleTag(GI, position, htmlContent);

            // The file name uses position modulo 3, e.g. positions 4, 5 and 6 write article_1,
            // article_2 and article_0, so neighbouring pages keep separate files while the count
            // stays at three.
            String htmlPath = context.getCacheDir().getPath() + File.separator + "article_" + (position % 3) + ".html";

            FileUtils.write(htmlPath, htmlContent);
            webViewArticleBody.loadUrl("file://" + htmlPath);
        } else {
            // Here the body holds a URL whose placeholders SharedFunctions fills in.
            String url = SharedFunctions.replaceUrlPlaceHolder(htmlBody, context);
            Log.log(TAG, "url = " + url);
            webViewArticleBody.loadUrl(url);
        }
    }

    /**
     * Shows the comment web view only when the comment switch is "1" and the current item has a
     * feed id; its URL is baseCommentURL with ##articleid## replaced, e.g. feed id "55" puts "55"
     * in that spot. Links inside it open in WebActivity.
     */
    @SuppressLint("SetJavaScriptEnabled")
    void setupCommentWebview(View view) {
        WebView mWebview = (WebView) view.findViewById(R.id.webviewForComments);
        if (mWebview != null) {
            if ("1".equals(prefs.getString("shouldDisplayCommentButton", "0"))) {
                mWebview.getSettings().setJavaScriptEnabled(true);
                mWebview.getSettings().setAllowContentAccess(true);
                mWebview.getSettings().setAppCacheEnabled(true);
                mWebview.getSettings().setBuiltInZoomControls(false);
                mWebview.getSettings().setDomStorageEnabled(true);
                mWebview.setWebViewClient(new CustomWebViewClient(context) {
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Intent intent = new Intent(context, WebActivity.class);
                        intent.putExtra("URLTOLOAD", url);
                        context.startActivity(intent);
                        return true;
                    }
                });
                mWebview.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Press and release give the view focus if it lacks it; returning false
                        // lets WebView still handle the touch itself.
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_DOWN:
                                if (!v.hasFocus()) {
                                    v.requestFocus();
                                }
                                break;
                        }
                        return false;
                    }
                });
                if (StringUtils.isStringNullOrEmpty(GI.get(position).getFeed_id())) {
                    mWebview.setVisibility(View.GONE);
                } else {
                    mWebview.loadUrl(SPEnter2.getString(context, "baseCommentURL", "").replace("##articleid##", GI.get(position).getFeed_id()));
                }
            } else {
                mWebview.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stops, shuts down and clears the shared engine; since the field is static this ends speech
     * started from any page, and later speech needs a new engine.
     */
    public void stopText() {
        if(textToSpeech != null){
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }
    }

    /**
     * Needs an initialised engine in textToSpeech. The configured rate string is multiplied by 5,
     * e.g. "0.2" gives 1.0, the engine's normal rate.
     */
    private void speakText(String theStringToSpeak) {

        String rate = PSetup.getInstance().get("textToSpeechRate");
        Float ratef = Float.parseFloat(rate);
        textToSpeech.setSpeechRate(ratef * 5);

        textToSpeech.setOnUtteranceProgressListener((new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                // Only the final chunk carries "id_last", so the engine is released once the whole
                // text has been spoken.
                if ("id_last".equals(utteranceId)) {
                    stopText();
                }
            }

            @Override
            public void onError(String utteranceId) {
            }
        }));
       // Jsoup reduces the HTML to its body text before speaking.
       if(theStringToSpeak != null){
           Document doc = Jsoup.parse(theStringToSpeak);
           Log.log("D", "checking for this article "+doc.body().text());
           String checkLength = doc.body().text();
           StringBuilder sb = new StringBuilder();
           textToSpeech.setLanguage(UtilsLang.getLanguage(context));
           HashMap<String, String> params = new HashMap<>();
           // the text is queued in chunks of 3000 characters
           for(int i=0;i<checkLength.length();i++){
               // Before character i is appended a full chunk is queued, e.g. 7000 characters go
               // out as 3000, 3000 and a final 1000; QUEUE_ADD keeps them playing in order.
               if(i%3000 == 0 && i!=0){
                   params.put(
                           TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
                           "id");
                   textToSpeech.speak(sb.toString(), TextToSpeech.QUEUE_ADD, params);
                   sb.delete(0, sb.length());
               }
               sb.append(checkLength.charAt(i));
           }
           // The remainder, possibly empty, is queued with the last-chunk id that triggers
           // shutdown.
           params.put(
                   TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
                   "id_last");
           textToSpeech.speak(sb.toString(), TextToSpeech.QUEUE_ADD, params);
       }


    }

    /**
     * Title and body joined by a period and a space; entities are unescaped here and tags are
     * removed later by Jsoup in speakText.
     */
    private String getContentToSpeach(TileItem item) {
        return StringEscapeUtils.unescapeHtml(item.getTitle() + ".\u0020" + item.getHtml_Body());
    }

    /**
     * Leaves the reader through the activity's back handling; nothing happens when the context is
     * not a ReadingActivity.
     */
    void closeActivityWithResult() {
        if (context != null && context instanceof ReadingActivity) {
            ((ReadingActivity) context).onBackPressed();
        }
    }

    /**
     * Steps the size by 5 up to a cap of 30 and wraps from 30 back to 10, e.g. 10, 15, 20, 25, 30,
     * 10, or 28 to 30. The new size is saved as the default, so later pages and new adapters start
     * with it.
     */
    private void increaseWebViewFont(final WebView webView) {

        if (fontSize < 30) {
            if (fontSize + 5 > 30) {
                fontSize = 30;
            } else {
                fontSize += 5;
            }
        } else {
            fontSize = 10;
        }

        if (webView != null) {
            this.setWebViewFont(webView, fontSize);
        }
        SPEnter2.setInteger(context, "defaultWebSize", fontSize);
    }

    private void setWebViewFont(WebView view, int fontSize) throws NullPointerException {
        // Only generated pages have a #content element, so URL articles are left alone.
        if (!GI.get(position).hasPropertyLoadUrlInArticle()) {
            SharedFunctions.executeJS(view, "document.getElementById('content').style.fontSize = " + fontSize + ";");
        }
    }


    /**
     * The angle and radius arguments are resource ids, resolved here to integers and a dimension
     * before the menu is built for the item at the given index.
     */
    void setupFloatingActionMenu(View rootView, WebView webView, int startAngle, int endAngle, int layoutRadius, int position) {
        int startingAngle = context.getResources().getInteger(startAngle);
        int endingAngle = context.getResources().getInteger(endAngle);
        int layoutRadiusMenu = (int) context.getResources().getDimension(layoutRadius);
        FloatingActionMenu fam = prepareCircleMenu(rootView, webView, GI.get(position), startingAngle, endingAngle, layoutRadiusMenu, position);

        if (fam != null) {
            setDismissContainer(rootView, fam);
        }
    }

    /**
     * Returns null when the layout has no floating button. Sub-actions are added in a fixed order:
     * speech when enabled, font size, favorite, share, then comment when the comment button is
     * enabled. Listeners use the position passed in, not the position field.
     */
    private FloatingActionMenu prepareCircleMenu(final View rootView, final WebView webView, final TileItem item, int startingAngle, int endingAngle, int layoutRadius, final int position) {
        final FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.floatingButton);

        ImageView fontSizeIcon = null;
        ImageView shareIcon = null;
        ImageView commentIcon = null;
        ImageView ttsIcon = null;

        if (fab != null) {
            // Tablets get the tinted plus icon; phones multiply the button background by the saved
            // color, falling back to white if setting the filter throws.
            if (isTablet) {
                colorButton(fab, R.drawable.ic_add_white_24dp);
            } else {
                if (fab.getBackground() != null) {
                    try {
                        fab.getBackground().setColorFilter(buttonBackgroundColor, PorterDuff.Mode.MULTIPLY);
                    } catch (Exception e) {
                        fab.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                    }
                }
            }

            LayoutInflater inflater = LayoutInflater.from(context);

            shareIcon = (ImageView) inflater.inflate(R.layout.fab_image_view, null);
            colorButton(shareIcon, R.drawable.menu_share_new_big);

            fontSizeIcon = (ImageView) inflater.inflate(R.layout.fab_image_view, null);
            colorButton(fontSizeIcon, R.drawable.menu_fontsize_new);

            final ImageView favoriteIcon = (ImageView) inflater.inflate(R.layout.fab_image_view, null);
            setFavoriteIcon(favoriteIcon, Favorites.favorited(item));

            if (ttsIsEnable) {
                ttsIcon = (ImageView) inflater.inflate(R.layout.fab_image_view, null);
                setTextToSpeechIcon(ttsIcon, false);
            }

            if (SharedFunctions.shouldDisplayCommentButton(context)) {
                commentIcon = (ImageView) inflater.inflate(R.layout.fab_image_view, null);
                colorButton(commentIcon, R.drawable.comment);
            }

            int iconSize = (int) context.getResources().getDimension(R.dimen.radial_menu_image);
            FloatingActionMenu.Builder builder = new FloatingActionMenu.Builder(context)
                    .attachTo(fab)
                    .setStartAngle(startingAngle)
                    .setEndAngle(endingAngle)
                    .setRadius(layoutRadius)
                    .setRtl(((BaseActivity) context).isRTL());

            if (ttsIsEnable) {
                builder.addSubActionView(ttsIcon, iconSize, iconSize);
            }

            builder.addSubActionView(fontSizeIcon, iconSize, iconSize)
                    .addSubActionView(favoriteIcon, iconSize, iconSize)
                    .addSubActionView(shareIcon, iconSize, iconSize);

            if (commentIcon != null) {
                builder.addSubActionView(commentIcon, iconSize, iconSize);
            }

            final FloatingActionMenu menu = builder.build();

            final ImageView finalTts = ttsIcon;
            // Opening refreshes the favorite and speech icons, since either can change elsewhere,
            // e.g. speech ending releases the engine; the button then turns 135 degrees and the
            // dismiss layer appears, and closing reverses both.
            menu.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {
                @Override
                public void onMenuOpened(FloatingActionMenu menu) {
                    if (item != null) {
                        setFavoriteIcon(favoriteIcon, Favorites.favorited(item));
                    }
                    if (finalTts != null) {
                        setTextToSpeechIcon(finalTts, textToSpeech != null && textToSpeech.isSpeaking());
                    }

                    View dismissContainer = rootView.findViewById(R.id.rlyDismissContainer);
                    if (dismissContainer != null) {
                        dismissContainer.setVisibility(View.VISIBLE);
                    }

                    RotateAnimation anim = new RotateAnimation(0f, 135f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    anim.setFillAfter(true);
                    anim.setInterpolator(new LinearInterpolator());
                    anim.setDuration(400);
                    fab.startAnimation(anim);
                }

                @Override
                public void onMenuClosed(FloatingActionMenu menu) {
                    View dismissContainer = rootView.findViewById(R.id.rlyDismissContainer);
                    if (dismissContainer != null) {
                        dismissContainer.setVisibility(View.GONE);
                    }

                    RotateAnimation anim = new RotateAnimation(135f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    anim.setFillAfter(true);
                    anim.setInterpolator(new LinearInterpolator());
                    anim.setDuration(400);
                    fab.startAnimation(anim);
                }
            });

            // Share runs the share flow for GI.get(position), closes the menu, then calls the
            // hook.
            shareIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SharedFunctions.setupSocialShare(context, GI.get(position));

                    menu.close();

                    onShareClicked(rootView, GI.get(position));

                }
            });

            if (ttsIcon != null) {
                ttsIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Without an engine, creation is asynchronous, so the text is spoken only
                        // inside onInit and only when initialisation did not fail. With an engine,
                        // speaking stops and releases it, while idle speaks the item again.
                        // enabled is read before the toggle, so it is true when speech was
                        // started.
                        if (textToSpeech == null) {
                            textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                                @Override
                                public void onInit(int status) {
                                    if (status != TextToSpeech.ERROR) {
                                        String theStringToSpeak = getContentToSpeach(item);
                                        speakText(theStringToSpeak);
                                        setTextToSpeechIcon((ImageView) v, true);
                                        onTtsClicked(rootView, GI.get(position), true);
                                    }
                                }
                            });
                        } else {
                            boolean enabled = !textToSpeech.isSpeaking();
                            if (textToSpeech.isSpeaking()) {
                                stopText();
                                setTextToSpeechIcon((ImageView) v, false);
                            } else {
                                String theStringToSpeak = getContentToSpeach(item);
                                speakText(theStringToSpeak);
                                setTextToSpeechIcon((ImageView) v, true);
                            }
                            onTtsClicked(rootView, GI.get(position), enabled);
                        }
                        menu.close();
                    }
                });
            }

            // Font changes leave the menu open so the size can be stepped repeatedly.
            fontSizeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    increaseWebViewFont(webView);
                    onFontChangeClicked(rootView, GI.get(position), fontSize);
                }
            });

            // Toggles the stored favorite; the icon and hook get the inverse of the state read
            // before the toggle.
            favoriteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean favorited = Favorites.favorited(item);
                    if (favorited) {
                        Favorites.deleteFavorite(item);
                    } else {
                        Favorites.putFavorite(item);
                    }
                    setFavoriteIcon((ImageView) v, !favorited);
                    onFavoriteClicked(rootView, GI.get(position), !favorited);
                    menu.close();
                }
            });

            if (commentIcon != null) {
                commentIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a connection only a toast is shown, but the hook is still
                        // called.
                        if (!Utils.isNetworkAvailable(context)) {

                            Toast.makeText(context, "No Connectivity, please check connection to view and post comments", Toast.LENGTH_SHORT).show();

                        } else {

                            Intent commentIntent = new Intent(context, JanrainWebViewActivity.class);
                            commentIntent.putExtra("articleID", GI.get(position).getFeed_id());
                            commentIntent.putExtra("URLTOLOAD", GI.get(position).getSource());
                            context.startActivity(commentIntent);
                        }
                        onCommentClicked(rootView, GI.get(position));
                    }
                });
            }
            return menu;
        }
        return null;
    }

    /**
     * These five hooks do nothing here and are called after the matching menu action with the item
     * at the menu's position.
     */
    void onShareClicked(View rootView, TileItem item) {

    }

    void onCommentClicked(View rootView, TileItem item) {

    }

    void onFavoriteClicked(View rootView, TileItem item, boolean favorite) {

    }

    void onTtsClicked(View rootView, TileItem item, boolean enabled) {

    }

    void onFontChangeClicked(View rootView, TileItem item, int size) {

    }

    private void setTextToSpeechIcon(ImageView textToSpeechIcon, boolean isSpeaking) {
        colorButton(textToSpeechIcon, isSpeaking ? R.drawable.menu_tts_on_new_big : R.drawable.menu_tts_off_new_big);
    }

    private void setFavoriteIcon(ImageView favoriteIcon, boolean favorite) {
        colorButton(favoriteIcon, getFavoriteIconResource(favorite));
    }

    /**
     * An empty or "heart" favoritesIcon setting selects heart drawables, anything else star
     * drawables; the flag picks the filled or outlined one.
     */
    int getFavoriteIconResource(boolean favorite) {
        String favoritesIcon = SPEnter2.getString(context, "favoritesIcon");
        if (StringUtils.isStringNullOrEmpty(favoritesIcon) || "heart".equals(favoritesIcon)) {
            return favorite?R.drawable.heart_new_big_transp:R.drawable.heart_new_big_not_selected_transp;
        } else {
            return favorite?R.drawable.ic_star_black_48dp:R.drawable.ic_star_border_black_48dp;
        }
    }

    /**
     * Touches on the dismiss layer close an open menu and return false, so the touch is not
     * consumed.
     */
    private void setDismissContainer(View rootView, final FloatingActionMenu menu) {

        ViewGroup dismissContainer = (ViewGroup) rootView.findViewById(R.id.rlyDismissContainer);
        if (dismissContainer != null) {
            dismissContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (menu.isOpen()) {
                        menu.close();
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Same tint and icon coloring as the ImageView overload; calls with an ImageButton bind here
     * as the more specific type.
     */
    void colorButton(ImageButton imgBtn, int drawable) {
        if (imgBtn != null) {
            ColorUtils.tintImageButtonColor(imgBtn, ACTION_BUTTON_BACKGROUND);
            imgBtn.setImageDrawable(ColorUtils.changeDrawableColor(context, drawable, SharedFunctions.getSupportColor(context)));
        }
    }

    private void colorButton(ImageView imgBtn, int drawable) {
        if (imgBtn != null) {
            ColorUtils.tintImageButtonColor(imgBtn, ACTION_BUTTON_BACKGROUND);
            imgBtn.setImageDrawable(ColorUtils.changeDrawableColor(context, drawable, SharedFunctions.getSupportColor(context)));
        }
    }

    /**
     * Text is the date, a bullet, then the category without tildes, e.g. date "D" and category
     * "~News" give "D • News"; a hidden date gives just "News".
     */
    void loadDateAndCategoryInfo(TextView txtCategoryAndDate, TileItem item) {
        if (txtCategoryAndDate != null) {
            String dateText = "";
            if (isHideDateByPriorityAndAction(item.getPriority(), item)) {
                dateText = "";
            } else {
                dateText = getDateString(item);
            }

            // The bullet is added only when a date exists and the raw category name is non-empty.
            boolean shouldHyphen = dateText.length() > 0 && !StringUtils.isStringNullOrEmpty(item.getCategoryName());

            dateText = dateText + (shouldHyphen ? " \u2022 " : "") + getCategory(item);

            txtCategoryAndDate.setText(dateText);
        }
    }

    boolean isHideDateByPriorityAndAction(String priority, TileItem item) {
        // Only the item's hide-date property decides; priority is not used here.
        return item.hasPropertyHideDate();
    }

    /**
     * A numeric updated date wins and gets the "updated" label; otherwise last_update must hold a
     * decimal long, since Long.valueOf throws on anything else.
     */
    String getDateString(TileItem item) {
        String updatedDate = "";
        if (!StringUtils.isStringNullOrEmpty(item.getUpdatedDate()) && StringUtils.isLong(item.getUpdatedDate())) {
            updatedDate = context.getString(R.string.updated) + ": " + ArticleInfo.getDateString(context, Long.valueOf(item.getUpdatedDate()));
        } else {
            updatedDate = ArticleInfo.getDateString(context, Long.valueOf(item.getLast_update()));
        }
        return updatedDate;
    }

    void setByline(FontTextView txtByline, TileItem item) {

        // Shows the byline as plain text; tapping it mails the first address found in that text
        // and does nothing when none is found. With several addresses the choice follows HashSet
        // iteration, which has no fixed order.
        if (txtByline != null && item != null) {
            txtByline.setText(Jsoup.parse(item.getByline()).text());
            txtByline.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String email = ((TextView) v).getText().toString();
                    final Pattern EMAIL_ADDRESS
                            = Pattern.compile("\\b[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}\\b");
                    Matcher matcher = EMAIL_ADDRESS.matcher(email);
                    Set<String> emailSet = new HashSet<String>();
                    while (matcher.find()) {
                        emailSet.add(matcher.group());
                    }

                    if (emailSet.size() > 0) {
                        Intent mailIntent = new Intent(android.content.Intent.ACTION_SEND);
                        mailIntent.setType("plain/text");
                        mailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{(String) emailSet.toArray()[0]});
                        context.startActivity(Intent.createChooser(mailIntent, "Send mail..."));
                    }
                }
            });
        }
    }

    /**
     * Parses a JSON array of articles with PresentationObjectHelper.
     */
    public List<TileItem> getTopStories(String jsonTopStories) {
        return PresentationObjectHelper.getListFromJsonArray(jsonTopStories);
    }

    /**
     * The first argument is compared with feed ids in GI; a match scrolls the pager through the
     * listener. Otherwise the JSON list is parsed and the argument read as an index, 0 when not an
     * integer, e.g. "2" with five stories opens the third; the list is saved to the topStories
     * file and a new ReadingActivity opens at that story's feed id. An out-of-range index does
     * nothing.
     */
    public void openTopStories(String position, String jsonTopStories, String category) {
        int  itemPosition = indexOfItemInListByFeedId(GI, position);
        if (itemPosition > -1) {
            if (listener != null) {
                listener.scrollToPosition(itemPosition);
            }
        } else {
            List<TileItem> list = getTopStories(jsonTopStories);

            int itemPosition2 = 0;
            if(StringUtils.isInt(position)) {
                itemPosition2 = Integer.parseInt(position);
            }

            if (list.size() > itemPosition2) {
                String filePath = SharedFunctions.getFilesDirPath(context) + "/topStories";
                FileUtils.serializeObject(getTopStories(jsonTopStories), filePath);
                Intent i = new Intent(context, ReadingActivity.class);
                i.putExtra("itemsList", filePath);
                i.putExtra("feedId", list.get(itemPosition2).getFeed_id());
                i.putExtra("categoryName", category);
                context.startActivity(i);
            }
        }
    }

    /**
     * Linear scan returning the first item whose feed id equals the given one, or -1 for no match
     * or a null list; every item must have a non-null feed id.
     */
    private int indexOfItemInListByFeedId(List<TileItem> items, String feed_id) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getFeed_id().equals(feed_id)) {
                    return i;
                }
            }
        }
        return -1;
    }
}
