package com.brasavia.android;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import com.lorsavan.CustomWebViewClient;
import com.lorsavan.MainApplication;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.activity.BaseMainActivity;
import com.library.listener.OnDownloadFinishListener;
import com.library.preferences.SPEnter2;
import com.library.utilities.StringUtils;
import com.library.utilities.Utils;
import com.library.views.FontTextView;
import com.brasavia.android.module.articlemode.ArticleMode;
import com.brasavia.android.module.articlemode.OnArticleModeCallback;
import com.brasavia.android.module.articlemode.OnIndexCallback;
import com.brasavia.android.module.object.Advertisements;
import com.brasavia.android.module.searchmode.OnSearchCallback;
import com.brasavia.android.module.thumbnailmode.OnThumbnailListener;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.views.TwoDScrollView;
import com.telsavio.gridview.app.R;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("deprecation")
@SuppressLint("NewApi")
public class BrasaVia extends BaseMainActivity implements View.OnTouchListener, OnThumbnailListener, OnArticleModeCallback, OnSearchCallback,OnIndexCallback {

    public static float screenDensity;
    public ProgressBarViewController myAppProgressBarViewController;
    public boolean resizeFragments;
    public boolean articleCurrentlyOpen;     //variable to hold if the article mode is currently open or closed
    public boolean fitMode;
    public CurrentState currentState;
    public boolean clearArticleViewPager;
    public String pageToScrollTo;
    boolean enableHighlighting;
    static View searchPopupLayout;
    public static WebView wbvJavascriptCore;
    public String statusOfPopup = "gone";
    public String whichButtonClicked = "gone";
    public boolean firstIndexOpened;
    static String lastLoadedUrlForSearch = "";
    String webAppUrl;
    String version ="";
    public String[] pages = new String[0];
    boolean searchPopupIsShowing = false;
    public boolean indexLoaded = false;
    public boolean appStarted = false;
    private static BrasaVia instance;
    public boolean online = true;
    public int network = -1;
    public ImageView searchImage;
    int buttonHighlightColor;
    int defaultButtonHighlightColor;
    public boolean justRotatedScreenResizeBug;
    public RelativeLayout midResView;
    public TwoDScrollView myScrollView;
    public FontTextView loadingText;
    public int screenHeight = 0;
    public int screenWidth = 0;

    //enum to hold the different action bar states
    public enum CurrentState {
        NONE(5),
        THUMB(4),
        SEARCH(3),
        ARTICLE(2),
        BROWSE(1);

        private final int state;

        CurrentState(int state) {
            this.state = state;
        }
    };

    //This method opens a popup window, webview showing the website and the url entered by the user.
    public void openSearchPopup(final String Url){
        // While the popup is showing, expanded or minimized, further calls do nothing.
        if (searchPopupIsShowing != true){
            whichButtonClicked = "neither";
            statusOfPopup = "expanded";
            if( searchImage != null && enableHighlighting){
                searchImage.setColorFilter(buttonHighlightColor);
            }
            int height = 0;
            int width = 0;
            final DisplayMetrics metrics = getResources().getDisplayMetrics();
            screenDensity = metrics.density;
            screenHeight = metrics.heightPixels;
            screenWidth = metrics.widthPixels;
            final PopupWindow mPopup;
            int completeViewPopUpWidth;
            int completeViewPopUpHeight;

                // In portrait the popup spans the scroll view plus an equal margin on each side,
                // and takes half the screen height. In landscape it takes the full height. Its
                // width is the whole scroll view when that is narrower than half the screen;
                // otherwise it is half the scroll view plus one margin. Example: screen 1920 wide,
                // scroll view 1800 wide with left 60, gives 900 + 60 = 960.
                if (BrasaViaUtil.isPortrait()) {
                    completeViewPopUpWidth = myScrollView.getMeasuredWidth() + myScrollView.getLeft() * 2;
                    completeViewPopUpHeight = screenHeight / 2;
                } else {
                    if (myScrollView.getMeasuredWidth() < screenWidth/2) {
                        completeViewPopUpWidth = myScrollView.getMeasuredWidth() + myScrollView.getLeft() * 2;
                    } else {
                        completeViewPopUpWidth = myScrollView.getMeasuredWidth()/2 + myScrollView.getLeft();
                    }
                    completeViewPopUpHeight = screenHeight;
                }
                height = completeViewPopUpHeight;
                width = completeViewPopUpWidth;

            // Inflate the popup_webview layout
            final LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);

            mPopup = new PopupWindow(BrasaVia.getInstance());

            //inflate the view and assign it to a variable
            searchPopupLayout = layoutInflater.inflate(R.layout.popup_webview, (ViewGroup) findViewById(android.R.id.content));

            //Find the WebView
            final WebView webView = (WebView) searchPopupLayout.findViewById(R.id.popupwebview);

            // Settings for the webview
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setDatabaseEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setAppCacheEnabled(true);
            webView.setVerticalScrollBarEnabled(true);
            webView.setHorizontalScrollBarEnabled(false);
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            final ProgressBar progressBar = (ProgressBar) searchPopupLayout.findViewById(R.id.progBar);
            webView.setWebViewClient(new CustomWebViewClient(this) {

                //This method is for handling the page transitions and loading
                public boolean shouldOverrideUrlLoading(WebView view, String webUrl) {
                    //If the url was a local url
                    if (webUrl.startsWith("local")) {
                        //Return local results
                        BrasaVia.getInstance().handleLocal(webUrl);
                    } else {
                        //Load the new URL in the webview and return
                        progressBar.setVisibility(View.VISIBLE);
                        // The page stays hidden behind the progress bar until onPageFinished shows
                        // it again.
                        webView.setVisibility(View.INVISIBLE);
                        view.loadUrl(webUrl);
                        lastLoadedUrlForSearch = webUrl;
                    }
                    return true;
                }
                public void onPageFinished(WebView view, String url) {
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
            });

            if (!Url.contains("http://")) {
                String newUrl = "http://" + Url;
                if(lastLoadedUrlForSearch.equals("")) {
                    //Load url into webview
                    webView.loadUrl(StringUtils.decode(newUrl));
                    lastLoadedUrlForSearch = StringUtils.decode(newUrl);
                } else{
                    webView.loadUrl(lastLoadedUrlForSearch);
                }

            } else  {
                if(lastLoadedUrlForSearch.equals("")) {
                    //Load url into webview
                    webView.loadUrl(StringUtils.decode(Url));
                    lastLoadedUrlForSearch = StringUtils.decode(Url);
                }  else{
                    webView.loadUrl(lastLoadedUrlForSearch);
                }
            }
            ImageView closeButton = (ImageView) searchPopupLayout.findViewById(R.id.closebutton);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    whichButtonClicked = "dismiss";
                    statusOfPopup = "gone";
                    mPopup.dismiss();
                    if( searchImage != null && enableHighlighting){
                        searchImage.setColorFilter(defaultButtonHighlightColor);
                    }
                }
            });
            final ImageView minimize = (ImageView) searchPopupLayout.findViewById(R.id.minimize);

            minimize.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    whichButtonClicked = "minimize";
                    mPopup.dismiss();
                }
            });
            mPopup.setContentView(searchPopupLayout);
            int height2 = height;
            int width2 = width;
            mPopup.setWidth(width2);
            mPopup.setHeight(height2);
            mPopup.setBackgroundDrawable(new ShapeDrawable());
            mPopup.setOutsideTouchable(false);
            mPopup.setFocusable(true);
            mPopup.setTouchable(true);

            mPopup.showAtLocation(searchPopupLayout, Gravity.NO_GRAVITY,0,0);

            mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // Only the close button sets "dismiss", and only then is the popup left
                    // hidden. Any other dismissal, from the minimize button or from the window
                    // itself, toggles between the expanded and the minimized popup. A dismissed
                    // PopupWindow is hidden, so each branch shows it again with its new size.
                    if(whichButtonClicked.equals("dismiss")){
                        searchPopupIsShowing = false;
                        mPopup.dismiss();
                    }  else if(statusOfPopup.equals("gone") || statusOfPopup.equals("minimized")){
                        webView.loadUrl(lastLoadedUrlForSearch);
                        minimize.setImageDrawable(getResources().getDrawable(R.drawable.closethumbs));
                        statusOfPopup = "expanded";
                        mPopup.setFocusable(true);
                        if(BrasaViaUtil.isPortrait()) {
                            mPopup.setWidth(myScrollView.getMeasuredWidth() + myScrollView.getLeft() * 2);
                            mPopup.setHeight(screenHeight / 2);
                        } else{
                            if (myScrollView.getMeasuredWidth() < screenWidth/2) {
                                mPopup.setWidth(myScrollView.getMeasuredWidth() + myScrollView.getLeft() * 2);
                            } else{
                                mPopup.setWidth(myScrollView.getMeasuredWidth()/2 + myScrollView.getLeft());
                            }

                            mPopup.setHeight(screenHeight);
                        }
                        mPopup.showAtLocation(searchPopupLayout, Gravity.NO_GRAVITY, 0, 0);

                       } else {
                        //Load a blank gray page while the popup is minimized
                        String html = "<HTML><body style='color: #636363; background-color: #636363'></body></HTML>";
                        String encodedHtml = Base64.encodeToString(html.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
                        webView.loadData(encodedHtml, "text/html; charset=utf-8", "base64");
                        statusOfPopup = "minimized";
                        minimize.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.closethumbs_up));
                        mPopup.setFocusable(false);
                        mPopup.setWidth(200);
                        mPopup.setHeight(200);

                        //Check if the app is currently in portrait
                        if (BrasaViaUtil.isPortrait()) {
                            mPopup.showAtLocation(searchPopupLayout, Gravity.NO_GRAVITY, myScrollView.getMeasuredWidth() + myScrollView.getLeft() * 2 - 200, 0);
                        } else {
                            mPopup.showAtLocation(searchPopupLayout, Gravity.NO_GRAVITY, 0, screenHeight - 200);
                        }
                    }
                }
            });
            searchPopupIsShowing = true;
        }
    }

    public static BrasaVia getInstance() {
        return instance;
    }

    /**
     * This method refreshes the layout for the splash page pSetup and machine
     */

    public void loadPaper(OnDownloadFinishListener onFinished) {
        try {
            refreshLayoutForPSetup(MainApplication.splashPagePsetup, MainApplication.splashPageMachine, onFinished);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearSharedVariables() {
        resizeFragments =  true;
        resizeFragments("close", false);
        //Closing any open article
        executeJavascript("art_closeTextArticle()");
        //clearing the article view pager adapter so the new pages will load when openning the article
        clearArticleViewPager = true;
        pages = new String[0];
        if (midResView != null) {
            midResView.removeAllViews();
        }
        // New empty collections are assigned rather than clearing the old ones. Any code still
        // holding the previous lists keeps seeing the old content.
        MainApplication.editorialsHash = new HashMap<>();
        MainApplication.allEditorials = new ArrayList<>();
        MainApplication.allEditorialsWithoutPageLayouts = new ArrayList<>();
        MainApplication.editorialsAndGraphic = new ArrayList<>();
        MainApplication.editorialsAndAds = new ArrayList<>();
        MainApplication.editorials = new ArrayList<>();
        MainApplication.allIndexItems = new ArrayList<>();
        MainApplication.mCurrentIssuePagesDbPath = "";
        resetAnalitycsVisited();
    }

    private void resetAnalitycsVisited() {
        try {
            SharedFunctions.sendAnalyticsMessage(8,"",null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method refreshes the layout for the 'pSetup' and 'machine' loaded from the param 'url'.
     * When the refresh finishes, the newspaper is set in the javascript and the article channel
     * is confirmed with the 'lun' param.
     * @param Url: local url passed from the special section selection in the javascript.
     * @return true if the state was set correctly. and false if there was a problem.
     */
    public boolean setNewspaperFromSpecialSection(String Url) {
        log("setNewspaperFromSpecialSection");

        //Fetch all of the parameters from the url sent and store in variables
        HashMap<String, String> params = BrasaViaUtil.fetchParams(Url);
        final String pSetup = params.get("pSetup");

        SPEnter2.setString (getApplicationContext(),"xpSetup",pSetup);

        String pageToLoadFromSpecialSection = params.get("pageToLoad");
        if(pageToLoadFromSpecialSection != null){
            // "null" and "undefined" are text values that can come from JavaScript. Like an empty
            // value, they leave pageToScrollTo unchanged.
            if(!pageToLoadFromSpecialSection.equals("") && !pageToLoadFromSpecialSection.equals("null") && !pageToLoadFromSpecialSection.equals("undefined")){
                pageToScrollTo = pageToLoadFromSpecialSection;
            }
        }
        final String machine = params.get("machine");
        final String edition = params.get("edition");
        final String issue = params.get("issue");

        // The shared data is cleared before the refresh starts, so the callback works on an empty
        // issue state.
        clearSharedVariables();
        try {
            refreshLayoutForPSetup(pSetup, machine, new OnDownloadFinishListener() {
                @Override
                public void onDownloadFinished(boolean isSuccess, Object response) {
                    PSetup.getInstance().puts(StringUtils.getParamsNoDecode((String)response));
                    if (!PSetup.getInstance().isEmpty()) {
                        String paper = PSetup.getInstance().get("xpaper");
                        String mPaperName= SharedFunctions.getPaperName();
                        // Every value is escaped because it is placed inside a single-quoted
                        // JavaScript literal.
                        String js = "xc_setNewspaperAndRead('"+escapeJsString(pSetup)+"','"+escapeJsString(machine)+"','"+escapeJsString(issue)+"','"+escapeJsString(edition)+"','"+escapeJsString(mPaperName)+"','"+escapeJsString(paper)+"');";
                        resizeFragments =  true;
                        resizeFragments("close", false);
                        browseButtonFunction();
                        executeJavascript(js);
                        confirmJavascriptChannel(params.get("lun"));
                        BrasaVia.getInstance().hideShowBackButtonFromSpecilaSection();
                    }
                }
            });
            // True only means the refresh was started. The newspaper is set later in the callback,
            // and only if the received setup is not empty.
            return true;
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Escapes a value for use inside a single-quoted JavaScript string literal. Backslash is
     * escaped first in the same pass, so the escapes added for quotes are never doubled. U+2028
     * and U+2029 end a line in older JavaScript, so they are escaped like \n and \r. '<' becomes
     * \x3C so that a value such as "</script>" cannot end an enclosing script block. Example:
     * O'Brien becomes O\'Brien.
     */
    private static String escapeJsString(String value) {
        // A null value becomes the four-character text "null", not an empty string.
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                case '<': sb.append("\\x3C"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**************************************************************************
     ************************ UPDATING START **********************************
     **************************************************************************/

    /**
     *  If the Internet is not available, the app is started from the downloaded bundle ('ipad.php' present),
     *  or the user is alerted that the bundle is not downloaded.
     *  If the Internet is available, the predefined params are read and the bundle is downloaded
     *  when missing, otherwise an update check is started.
     */
    private void initApplication() {
        //Check if the Internet is available
        online = Utils.isNetworkAvailable(getApplicationContext());
        // network is 1 when offline. When online, it is the last network selected and stored.
        if(!online){
            //If there is not any Internet access, then show the offline alert messages to the user
            executeJavascript("alert('" + getString(R.string.offline) + "');");
            network = 1;

            //If the app is started and the index is loaded, we set global js var online to 0 (false)
            if (appStarted && indexLoaded) {
                executeJavascript("online = 0;");
            }
            else {
                //'ipad.php' must be present in the bundle if the bundle is downloaded
                if (new File(webAppUrl+"ipad.php").exists()){
                    readDefaultParams();
                    startApplication();
                }
                else{
                    //In this case we have not any Internet connection and the bundle was not downloaded
                    wbvJavascriptCore.loadUrl("alert('"+getString(R.string.offline_download)+"');");
                }
            }

        }
        else{
            //Get the last used network
            network = SharedFunctions.getSelectedNetwork(getBaseContext());
            //Otherwise, we start with reading the predefined params
            readDefaultParams();

            //Check is the 'ipad.php' is present? If not, then the Bundle must be downloaded
            if (!new File(webAppUrl + "ipad.php").exists()) {
                // The setup's subPath is used as the version only when no version is set yet.
                if (StringUtils.isStringNullOrEmpty(version)) {
                    version = PSetup.getInstance().get("subPath");
                }
                try {
                    loadingText.setText(getString(R.string.msg_download_and_initialize));


                }catch(Exception e){
                    e.printStackTrace();
                }
                ApplicationUpdate.downloadJavascript(BrasaVia.this);
            }
            else{

                loadingText.setText(getString(R.string.msg_loading_message));

                //Check for update
                ApplicationUpdate.checkAndroidUpdate(BrasaVia.this);

            }
        }

        // let's set up the article fragment size
        resizeFragments("close", false);
        resizeFragments =  false;
    }

    /**
     * Method to handle screen change from portrait to landscape & vice versa
     * @param newConfig - the new screen orientation
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        final View contentView = findViewById(R.id.startup_view_controller);

        //if the content view is not null
        if (contentView != null) {
            //Add a global layout listener
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    // The listener removes itself after the first layout, so this work runs once
                    // per orientation change. It runs after layout so that measured sizes, such as
                    // the scroll view width, already reflect the new orientation.
                    sendMainThreadMessageDelayed(35, 500, null);
                    //Layout has happened here.  Get rid of listener
                    View view = findViewById(R.id.startup_view_controller);

                    if (view != null) {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    //if the progress bar is visible when the screen is rotated, we need to show the bar again
                    if (myAppProgressBarViewController != null && myAppProgressBarViewController.myProgressBarView.getVisibility() == View.VISIBLE) {
                        myAppProgressBarViewController.showBar();
                    }
                    //Now we actually change the action bar state
                    setupJsonButtons(articleCurrentlyOpen, firstIndexOpened, false);
                    justRotatedScreenResizeBug = true;
                    setLayoutByOrientation(newConfig);
                }
            });
        }
        //Close the search popup on rotation but keep it flagged as showing
        if (searchPopupIsShowing == true) {
            ImageView closeButton = (ImageView) searchPopupLayout.findViewById(R.id.closebutton);
            if (closeButton != null) {
                closeButton.performClick();
            }
            // performClick dismisses the popup, and the dismiss listener runs at once and clears
            // this flag. The flag is set again after the click so the state stays as described
            // above.
            searchPopupIsShowing = true;
        }
        sendMainThreadMessageDelayed(34, 2000, null);
    }

    /**
     * Method to handle the article, index & thumbnail modes when the screen rotation changes
     * @param newConfig
     */
    private void setLayoutByOrientation(final Configuration newConfig) {
        resizeFragments =  true;
        //Checks if any article is currently open
        if (articleCurrentlyOpen == false  && firstIndexOpened == false) {
            //If it's a tablet and the device orientation is in Landscape
            if (MainApplication.isTablet && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && !isLiteEdition()) {

                String issue = SharedFunctions.getLastIssue(mContext);
                String sUrl = "local://openIndex?issue=" + issue;

                //Open Index
                openIndex(sUrl);
                currentState = CurrentState.ARTICLE;
                fitMode = false;
                changeFitModeButtonState();
                changeFitModeButtonState();
                resizeFragments =  true;
                resizeFragments("open", false);
            } else {
                //Close any article that may an open
                executeJavascript("art_closeTextArticle();");
                //Set the current state to Browse mode
                currentState = CurrentState.BROWSE;
                //Update the button icons
                changeButtonIcon();
                resizeFragments("close", false);
            }
        } else {
            resizeFragments("open", false);
        }
        getInstance().changeFitModeButtonState();
    }


    public String determineShareType() {
        String shareType;

        shareType = "text";
        try {
            ArticleMode articleMode = (ArticleMode) getSupportFragmentManager().findFragmentById(R.id.articleFragment);
            // The current page's graphic view is found by its tag, the position followed by
            // "graphic". Share type is "graphic" only when that view has been laid out with a
            // height. Any failure here, such as a missing fragment or view, leaves "text".
            WebView mWebView = (WebView) articleMode.mViewPager.findViewWithTag(articleMode.mCurrentPosition + "graphic");
            if (mWebView.getMeasuredHeight() > 0) {
                shareType = "graphic";
            }
        } catch (Exception ignored) {
        }
        return shareType;
    }

    /**
     * Sets up the advertisement view to show the Advertisement that was passed in.
     * @param advertisement : Advertisement object to setup the content view with.
     * @return true if the advertisement was loaded or there is no view to load it in,
     * false if there is nothing to load or an error occurred.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public boolean setupAdvertisement(Advertisements advertisement, LinearLayout adView ) {
        log("setupAdvertisement");
        //Setup the local variables to hold the new height to width
        int adHeight;
        int adWidth;

        boolean success = false;
        //Check the validity of the height to be set from the DB and either set it or set to 0
        if (!StringUtils.isInt(advertisement.getHeight())) {
            adHeight = 0;
        } else {
            adHeight = Integer.parseInt(advertisement.getHeight());

        }
        //Check the validity of the width to be set from the DB and either set it or set to 0
        if (!StringUtils.isInt(advertisement.getWidth())) {
            adWidth = 0;
        } else {
            adWidth = Integer.parseInt(advertisement.getWidth());
        }
        if (adView != null) {
            try {
                //Show the Advertisement view
                adView.setVisibility(View.VISIBLE);
                //Create a instance of a webview to show the ad's html
                final WebView mWebView = new WebView(BrasaVia.this);
                //Add the webview to the ad container
                adView.addView(mWebView);
                //Get the linear layout params to hold height & width
                LinearLayout.LayoutParams linear = (LinearLayout.LayoutParams) mWebView.getLayoutParams();

                //set the width & height of the linear layout to be the parsed width & height from the DB in pixels
                linear.width = (int) (adWidth * getResources().getDisplayMetrics().density);
                linear.height = (int) (adHeight * getResources().getDisplayMetrics().density);

                //set the layout params of the webview
                mWebView.setLayoutParams(linear);
                //Check which type of ad it is and load it accordingly
                boolean loaded;
                //Webview base address
                String baseUrl = "http://www.google.com";
                // Inline HTML is used in preference to an ad URL. If neither is present, the
                // WebView is still added and visible, but the method returns false.
                if (!StringUtils.isStringNullOrEmpty(advertisement.getAdHTML())) {
                    mWebView.loadDataWithBaseURL(baseUrl, advertisement.getAdHTML(), "text/html", "utf-8", null);
                    loaded = true;
                } else if (!StringUtils.isStringNullOrEmpty(advertisement.getAd_url())) {
                    //load ad from url using settings
                    mWebView.loadUrl(advertisement.getAd_url());
                    mWebView.getSettings().setLoadWithOverviewMode(true);
                    mWebView.getSettings().setUseWideViewPort(true);
                    loaded = true;
                } else {
                    loaded = false;
                }
                //Always do this, no matter what type of ad
                mWebView.getSettings().setAppCacheEnabled(true);
                mWebView.getSettings().setUseWideViewPort(true);
                mWebView.getSettings().setDomStorageEnabled(true);
                mWebView.getSettings().setJavaScriptEnabled(true);
                mWebView.setHorizontalScrollBarEnabled(false);
                mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                mWebView.setVerticalScrollBarEnabled(false);
                mWebView.setWebViewClient(new CustomWebViewClient(this){
                    /*Handle page transactions through the advertisements
                     */

                    @Override
                    public void onPageFinished(WebView webView, String webUrl){
                        SharedFunctions.executeJS(webView,"document.body.style.margin = 0;");
                    }
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                        openLink(url);
                        return true;
                    }
                });

                mWebView.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        //Consume drag events so the ad does not scroll
                        return event.getAction() == MotionEvent.ACTION_MOVE;
                    }
                });
                success = loaded;

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            //there is no ad view to set up
            return true;
        }
        return success;
    }

    /*********************************************************************
     *	The hideAdvertisement method when called will set
     *	the visibility of the advertisement view to GONE.
     */
    public void hideAdvertisement(LinearLayout adView) {
        // A null container is ignored. GONE also frees the space the ad took in the layout.
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
    }


}
