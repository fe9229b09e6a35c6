package com.brasavia.android;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.StrictMode;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import com.androidquery.AQuery;
import com.lorsavan.CustomWebViewClient;
import com.lorsavan.Log;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.activity.BaseMainActivity;
import com.lorsavan.listener.CallbackResult;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.library.preferences.SPEnter2;
import com.library.utilities.AppUtils;
import com.brasavia.android.database.JavascriptDatabases;
import com.brasavia.android.database.SqlHandler;
import com.brasavia.android.module.articlemode.OnArticleModeCallback;
import com.brasavia.android.module.articlemode.OnIndexCallback;
import com.brasavia.android.module.searchmode.OnSearchCallback;
import com.brasavia.android.module.thumbnailmode.OnThumbnailListener;
import com.brasavia.android.util.TaskQueue;
import com.brasavia.android.views.TwoDScrollView;
import com.telsavio.gridview.app.R;
import java.io.File;
import java.util.LinkedList;

public class BrasaVia extends BaseMainActivity implements View.OnTouchListener, OnThumbnailListener,
        OnArticleModeCallback, OnIndexCallback, OnSearchCallback {

    String webAppUrl;

    public static TextToSpeech textToSpeech;
    public static String userAgent;

    private static BrasaVia instance;
    public static Context mContext2;

    static SparseIntArray pageNumbers;
    static SparseArray<String> pagesSectionName;

    static ImageButton scrollBackSectionButton;
    GestureDetector myGestureDetector;
    ScaleGestureDetector myScaleGestureDetector;
    WebViewScrollHandler myWebViewScrollHandler;
    public static WebView wbvJavascriptCore;

    AQuery aq;

    public static float screenDensity;

    public boolean containsSpecialSections;
    private JavascriptDatabases database;
    public RelativeLayout midResView;
    public ProgressBarViewController myAppProgressBarViewController;
    BitmapFactory.Options myBitmapOptions;
    public TwoDScrollView myScrollView;
    ProgressBar pgrLandingPage;
    ImageButton scrollBackPageButton;
    ImageButton scrollForwardPageButton;
    ImageButton scrollForwardSectionButton;
    String serverName;
    public SqlHandler sqlHandler;

    public WebView wbvLandingPage;

    public GoogleAnalyticsTracker tracker;

    public GoogleAnalyticsTracker trackerQuadevia;

    boolean didSplashShow = false;
    boolean TTSInitializedCorrectly = false;
    public String UA = null;
    public String UAQuadevia = null;
    public String[] pages = new String[0];
    public float actualScale = 1.0F;
    float minimumScale = 0.6F;
    public int pageViewed = -1;
    public RelativeLayout myStartupViewController = null;
    public TaskQueue[] myTaskQueue = {new TaskQueue(), new TaskQueue()};
    public TaskQueue hrQueue = new TaskQueue();
    public TaskQueue backgroundQueue = new TaskQueue();
    public int screenHeight = 0;
    public int screenWidth = 0;
    public String applicationId;
    private Boolean disableSplash;
    public LinkedList<String> zippedImagesDownloadQueue;
    public LinkedList<String> multiZippedImagesDownloadQueue;
    public ProgressDialog _progressDialog;
    public boolean offline;


    private class SplashPageWebViewClient extends CustomWebViewClient
    {
        public SplashPageWebViewClient(Context context) {
            super(context);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            try {

                if (url.startsWith("local")) {
                    BrasaVia.getInstance().handleLocal(url);
                    return true;
                } else {

                    pgrLandingPage.setVisibility(View.GONE);

                }
            } catch (Exception e){
                e.printStackTrace();
            }

            return false;

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            try {
                if (view.getOriginalUrl().equals(url)){
                    pgrLandingPage.setVisibility(View.GONE);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            if (url != null && url.startsWith("local")) {
                BrasaVia.getInstance().handleLocal(url);
            }
        }
    }


    @SuppressLint("AddJavascriptInterface")
    @Override
    public void onCreate (Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        PSetup ApplicationSetup = PSetup.getInstance();
        ApplicationSetup.useDefault(false);


        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            if (getIntent().hasExtra("offline")){
                offline = getIntent().getBooleanExtra("offline", false);
            }

            actionBar.hide();
        }

        instance = this;

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        SharedFunctions.removeLastPageId(mContext);
        SharedFunctions.removeLastArticleId(mContext);
        initTTS();

        aq = new AQuery(this);
        mContext2 = this;

        _progressDialog = new ProgressDialog(mContext);
        for (TaskQueue queue : myTaskQueue)
            queue.start();
        hrQueue.start();
        backgroundQueue.start();
        zippedImagesDownloadQueue = new LinkedList<String>();
        multiZippedImagesDownloadQueue = new LinkedList<String>();

        pagesSectionName = new SparseArray<String>();
        pageNumbers = new SparseIntArray();

        applicationId = AppUtils.getApplicationId();

        pagesDbFunctions();

        // Initialize javascript databases
        database = new JavascriptDatabases(new File(SharedFunctions.getFilesDirPath(this)
                .concat(File.separator)));

        // Initialize SqlHandler module
        sqlHandler = new SqlHandler(database);

        // On debuggable builds, store the current build time when it changed
        String lastBuildTime = SharedFunctions.getLastBuildTime(mContext);

        boolean isDebuggable = ( 0 != ( getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) );
        if (!lastBuildTime.equals(getString(R.string.last_build_time)) && isDebuggable) {
            try {
                String buildTime = getString(R.string.last_build_time);
                SharedFunctions.setLastBuildTime(mContext, buildTime);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        SharedFunctions.removeLastSearch(mContext);

        // screen metrics
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenDensity = displayMetrics.density;
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

            /* bitmap handlers */
        myBitmapOptions = new BitmapFactory.Options();
        myBitmapOptions.inScaled = false;
        myBitmapOptions.inDither = false;
        myBitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;


        // Use a 32-bit RGBA window format
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.format = PixelFormat.RGBA_8888;
        getWindow().setAttributes(lp);

        setContentView(R.layout.main);

        serverName = SharedFunctions.getServerNameWithDefaultProtocol(getBaseContext());

        wbvJavascriptCore = (WebView)findViewById(R.id.webview);
        if (wbvJavascriptCore != null) {
            wbvJavascriptCore.invalidate();
        }
        myWebViewScrollHandler = new WebViewScrollHandler();
        if (wbvJavascriptCore != null) {
            wbvJavascriptCore.addJavascriptInterface(myWebViewScrollHandler, "WebViewScrollHandler");
        }

        pgrLandingPage = (ProgressBar)findViewById(R.id.pgr_landing_page);

        wbvLandingPage = (WebView)findViewById(R.id.wbv_landing_page);

        boolean isShowLandingPage = false;
        if (!SPEnter2.getString(mContext, "landingPageURL", "").equals("")) {
            // Show the landing page after a version increase, or unless it was turned off
            if ("yes".equals(SPEnter2.getString(mContext, "landingPageVersionIncreased", "no"))) {
                SPEnter2.setString(mContext, "landingPageVersionIncreased", "no");
                SPEnter2.setString(mContext, "showLandingPageAnymore", "yes");
                isShowLandingPage = true;
            } else {
                if ("no".equals(SPEnter2.getString(mContext, "showLandingPageAnymore"))) {
                    isShowLandingPage = false;
                } else {
                    isShowLandingPage = true;
                }
            }

        }

        if (isShowLandingPage) {

            wbvLandingPage.setWebViewClient(new SplashPageWebViewClient(this));

            wbvLandingPage.setWebChromeClient(new BrasaViaWebChromeClient());

            // Enable cache and javascript
            WebSettings wbSettings = wbvLandingPage.getSettings();
            wbSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
            wbSettings.setJavaScriptEnabled(true);
            wbSettings.setJavaScriptCanOpenWindowsAutomatically(true);

            wbSettings.setDatabaseEnabled(true);
            wbSettings.setDomStorageEnabled(true);
            wbSettings.setAllowFileAccess(true);

            wbSettings.setAppCacheEnabled(true);
            wbSettings.setCacheMode(WebSettings.LOAD_DEFAULT);


            // Hide scroll bars
            wbvLandingPage.setVerticalScrollBarEnabled(false);
            wbvLandingPage.setHorizontalScrollBarEnabled(false);


            String landingUrl = SPEnter2.getString(mContext, "landingPageURL", "");
            if (!"".equals(landingUrl)) {
                didSplashShow = true;
                wbvLandingPage.setVisibility(View.VISIBLE);
                log("landing page -> show url = " + landingUrl);
                wbvLandingPage.loadUrl(landingUrl);
                pgrLandingPage.setVisibility(View.VISIBLE);

            }
        }

        if (SharedFunctions.getNoSplashScreen(mContext)) {
            SharedFunctions.setNoSplashScreen(mContext, false);
            disableSplash = true;
            myStartupViewController = (RelativeLayout) findViewById(R.id.startup_view_controller);
            if (myStartupViewController != null) {
                myStartupViewController.setVisibility(View.GONE);
            }
        }
        else {
            myStartupViewController = (RelativeLayout) findViewById(R.id.startup_view_controller);
            myStartupViewController.setBackgroundColor(Color.BLACK);
            myStartupViewController.setVisibility(View.VISIBLE);
        }

        midResView = (RelativeLayout) findViewById(R.id.scene_container);

        myAppProgressBarViewController = new ProgressBarViewController((ProgressBar) findViewById(R.id.app_progress_bar),
                ContextCompat.getDrawable(mContext, R.drawable.progress_bar));
        wbvJavascriptCore.addJavascriptInterface(myAppProgressBarViewController, "IssueProgressBar");


        myScaleGestureDetector = new ScaleGestureDetector(this, new BrasaViaScaleListener());
        myGestureDetector = new GestureDetector(this, new BrasaViaTouchListener() {
            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();

                if (pages != null
                        && pages.length - 1 == pageViewed
                        && containsSpecialSections
                        && actualScale <= minimumScale) {
                    openSpecialSectionsOptionPage();
                }
            }
        });

        // Enable cache and javascript
        WebSettings wbSettings = wbvJavascriptCore.getSettings();

        wbSettings.setJavaScriptEnabled(true);
        wbSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        wbSettings.setAllowFileAccess(true);
        wbSettings.setDomStorageEnabled(true);

        wbSettings.setDatabaseEnabled(true);
        wbSettings.setDatabasePath(getApplicationContext()
                .getDir("database", Context.MODE_PRIVATE)
                .getPath());
        wbSettings.setAppCachePath(getApplicationContext()
                .getDir("cache", Context.MODE_PRIVATE)
                .getPath());

        wbSettings.setAppCacheEnabled(true);
        wbSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        wbSettings.setAllowUniversalAccessFromFileURLs(true);
        wbSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        wbSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        wbSettings.setUseWideViewPort(true);

        // Hide scroll bars
        wbvJavascriptCore.setVerticalScrollBarEnabled(false);
        wbvJavascriptCore.setHorizontalScrollBarEnabled(false);

        userAgent = wbSettings.getUserAgentString();


        myScrollView = (TwoDScrollView) findViewById(R.id.scene_scroller);
        if (myScrollView != null) {
            myScrollView.setOnTouchListener(this);
        }


        webAppUrl = SharedFunctions.getFilesDirPath(this) + File.separator + "exec/" ;

        scrollForwardPageButton = (ImageButton) findViewById(R.id.scroll_forward_page_button);
        if (scrollForwardPageButton != null) {
            scrollForwardPageButton.setAlpha(0);
            scrollForwardPageButton.setVisibility(View.INVISIBLE);
        }

        scrollBackPageButton = (ImageButton) findViewById(R.id.scroll_back_page_button);
        if (scrollBackPageButton != null) {
            scrollBackPageButton.setAlpha(0);
            scrollBackPageButton.setVisibility(View.INVISIBLE);
        }

        scrollForwardSectionButton = (ImageButton) findViewById(R.id.scroll_forward_section_button);
        if (scrollForwardSectionButton != null) {
            scrollForwardSectionButton.setAlpha(0);
            scrollForwardSectionButton.setVisibility(View.INVISIBLE);
        }

        RelativeLayout rssBackButtonContainer = (RelativeLayout) findViewById(R.id.rssBackButtonContainer);
        if(rssBackButtonContainer != null) {
            rssBackButtonContainer.setVisibility(View.INVISIBLE);
        }

        scrollBackSectionButton = (ImageButton) findViewById(R.id.scroll_back_section_button);
        if (scrollBackSectionButton != null) {
            scrollBackSectionButton.setAlpha(0);
            scrollBackSectionButton.setVisibility(View.INVISIBLE);
        }

        wbvJavascriptCore.setWebChromeClient(new BrasaViaWebChromeClient());
        wbvJavascriptCore.setWebViewClient(new BrasaViaWebViewClient(this));

        initVariables();
        initApplication();

        tracker = null;
        if (UA != null) {
            tracker = GoogleAnalyticsTracker.getInstance();
            tracker.start(UA, 10, this);
        }

        if (UAQuadevia != null) {
            trackerQuadevia = GoogleAnalyticsTracker.getInstance();
            trackerQuadevia.start(UAQuadevia, 10, this);
        }

        if (SPEnter2.getBoolean(getApplicationContext(), "isInSpecialSection")) {
            RelativeLayout specialSectionsBackButtonContainer = (RelativeLayout) findViewById(R.id.specialSectionBackButtonContainer);
            if(specialSectionsBackButtonContainer != null) {
                specialSectionsBackButtonContainer.setVisibility(View.VISIBLE);
            }
        }

        checkForAdvertisement(
                new String[] { "top_of_page", "mobile_top_of_page" },
                (LinearLayout) findViewById(R.id.top_advertisement_container));
        checkForAdvertisement(
                new String[] { "bottom" },
                (LinearLayout) findViewById(R.id.footer_advertisement_container));

        Button btnSendDebugInfo = (Button) findViewById(R.id.btn_send_debug_info);
        btnSendDebugInfo.setVisibility(Log.isLogFileEnabled() ? View.VISIBLE : View.INVISIBLE);
        btnSendDebugInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.getInstance().sendLogFile(new CallbackResult() {
                    @Override
                    public void onResult(boolean result) {
                        displayToast(result ? "Sent" : "Error, retry later!");
                    }
                });
            }
        });
    }


    public void initTTS() {
        try {
            textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {

                @Override
                public void onInit(int status) {

                    if (status != TextToSpeech.ERROR) {
                        TTSInitializedCorrectly = true;
                        if (textToSpeech != null) {
                            textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                                @Override public void onStart(String utteranceId) {}
                                @Override public void onError(String utteranceId) {}

                                /** Called when an utterance has been synthesized to a file or speaker. */
                                @Override
                                public void onDone(String utteranceId) {
                                    stopText();
                                    executeJavascript("art_turnTextToSpeechButtonOff();");
                                }
                            });
                        }
                    }
                }


            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
