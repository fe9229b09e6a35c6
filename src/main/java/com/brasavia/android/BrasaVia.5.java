package com.brasavia.android;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.StrictMode;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.lorsavan.MainApplication;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.activity.BaseMainActivity;
import com.lorsavan.activity.SplashActivity;
import com.library.listener.OnDownloadFinishListener;
import com.library.preferences.SPEnter2;
import com.library.utilities.AppUtils;
import com.library.utilities.StringUtils;
import com.library.utilities.Utils;
import com.library.views.FontTextView;
import com.brasavia.android.database.JavascriptDatabases;
import com.brasavia.android.database.SqlHandler;
import com.brasavia.android.module.Share;
import com.brasavia.android.module.articlemode.OnArticleModeCallback;
import com.brasavia.android.module.articlemode.OnIndexCallback;
import com.brasavia.android.module.database.DatabaseHandler;
import com.brasavia.android.module.searchmode.OnSearchCallback;
import com.brasavia.android.module.thumbnailmode.OnThumbnailListener;
import com.brasavia.android.task.LoadZippedFullPageThread;
import com.brasavia.android.util.HelperFileUtil;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.util.TaskQueue;
import com.brasavia.android.views.PageView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

public class BrasaVia extends BaseMainActivity implements View.OnTouchListener, OnThumbnailListener, OnArticleModeCallback,
        OnIndexCallback, OnSearchCallback {
    public static TextToSpeech textToSpeech;
    public static WebView wbvJavascriptCore;
    public FontTextView pageNumberTextViewRight;
    public static boolean javascriptExecDead = false;
    public SqlHandler sqlHandler;
    public DatabaseHandler mDatabaseHandler;
    public WebView wbvLandingPage;
    public String currentIssuePath;
    public RelativeLayout myStartupViewController = null;
    public TaskQueue[] myTaskQueue = {new TaskQueue(), new TaskQueue()};
    public TaskQueue backgroundQueue = new TaskQueue();
    public LinkedList<String> zippedImagesDownloadQueue;
    public LinkedList<String> multiZippedImagesDownloadQueue;
    Intent optionPageIntent;
    boolean didSplashShow = false;
    public int pageShowed = 0;
    public String UA = null;
    public String UAQuadevia = null;
    String remp = null;
    public Boolean killFromOptionPage;
    Boolean comScoreEnabled = false;
    public float zoomForHR = 1.4f;

    public boolean shareDialogOpen;

    public String issueFromSetIssuePath;

    public String editionFromSetIssuePath;

    public boolean openIndexAfterSplash;
    private int loadImgPointer;
    public String indexURLToLoad;

    private JavascriptDatabases database;
    public boolean openIndexAfterLoading;
    public boolean resizeFragments;
    public boolean articleCurrentlyOpen;
    public boolean fitMode;

    public CurrentState currentState;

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
    }

    public void handleLocal(final String url) {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        HashMap<String, String> params = StringUtils.fetchParams(url);
        log("handleLocal " + url);
        if (url.startsWith("local://xc_sqlLite")) {
            try {
                executeJavascript(sqlHandler.execute(url));
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("local://xc_closeLandingPage")) {
            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -wbvLandingPage.getHeight());
            animation.setDuration(500);// set animation duration
            animation.setFillAfter(false);
            wbvLandingPage.startAnimation(animation);// set animation listener
            animation.setAnimationListener(new TranslateAnimation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    log("landing page -> hide");
                    wbvLandingPage.setVisibility(View.GONE);
                }
            });

            if (openIndexAfterSplash) {
                openIndexAfterSplash = false;
                openIndex(indexURLToLoad);
                resizeFragments = true;
                resizeFragments("open", false);
            }

            if (SPEnter2.getString(mContext, "showLandingPageAnymore", "")
                    .equals("yes")) {
                SPEnter2.setString(mContext, "showLandingPageAnymore", "no");
            }
            confirmJavascriptChannel(params.get("lun"));
            if (didSplashShow) {
                didSplashShow = false;
                startActivity(optionPageIntent);
            }
        } else if (url
                .startsWith("local://xc_initPage_setExternalNewspaper")) {
            OptionPage.HandleLocalUrl.dispatch(wbvJavascriptCore, url);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_initPage_setNewspaperAndRead")) {
            OptionPage.HandleLocalUrl.dispatch(wbvJavascriptCore, url);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://setNewspaperFromSpecialSection")) {
            setNewspaperFromSpecialSection(url);
        } else if (url.startsWith("local://toastXandY")) {
            Toast.makeText(BrasaVia.getInstance(),
                    "x: " + params.get("x") + "& y: " + params.get("y"),
                    Toast.LENGTH_LONG).show();
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://stopDownloading")) {
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://art_getEditorials")) {
            mDatabaseHandler.getEditorials();
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_doNotShowLandingPageAnymore")) {
            if (params.get("doNotShow").equals("true")) {
                SPEnter2.setString(mContext, "showLandingPageAnymore",
                        "no");
            } else {
                SPEnter2.setString(mContext, "showLandingPageAnymore",
                        "yes");
            }
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://storeOffset")) {
            String edition;
            String issue;
            int pageOffset;

            try {
                edition = StringUtils.decode(params.get("edition"));
                issue = StringUtils.decode(params.get("issue"));
                pageOffset = Integer.parseInt(params.get("offset"));
            } catch (Exception e) {
                edition = params.get("edition");
                issue = params.get("issue");
                pageOffset = 0;
            }

            String id = edition + ":" + issue;

            SPEnter2.setInteger(mContext, id, pageOffset);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_setDefaultDb")) {
            database.setDefaultDb(params.get("db"));
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://saveLastIssueAndEdition")) {
            try {
                String issue = StringUtils.decode(params.get("issue"));
                String edition = StringUtils.decode(params.get("edition"));
                issueFromSetIssuePath = issue;
                editionFromSetIssuePath = edition;
                SharedFunctions.setLastIssue(mContext, issue);
                SharedFunctions.setLastEdition(mContext, edition);
                pagesDbFunctions();
            } catch (Exception e) {
                e.printStackTrace();
            }
            containsSpecialSection();
            try {
                containsCustomIndex();
            } catch (Exception e) {
                e.printStackTrace();
            }

            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://unzipHighResImages")) {

            // the archives of a folder are only extracted while its flag is still set
            boolean isZipImagesQty = SPEnter2.getBoolean(mContext,
                    getInstance().currentIssuePath + params.get("filename"),
                    true);


            File zipTextFile = new File(getInstance().currentIssuePath
                    + params.get("filename") + "/archive.ziptext");


            File zipGraphicsFile = new File(getInstance().currentIssuePath
                    + params.get("filename") + "/archive.zipgraph");

            boolean insideIssueFolder = isWithinFolder(getInstance().currentIssuePath,
                    new File(getInstance().currentIssuePath + params.get("filename")));

            if (insideIssueFolder && zipTextFile.exists() && isZipImagesQty) {


                SPEnter2.setBoolean(mContext,
                        getInstance().currentIssuePath + params.get("filename"),
                        false);

                HelperFileUtil
                        .unzip(getInstance().currentIssuePath
                                        + params.get("filename") + "/archive.ziptext",
                                new File(getInstance().currentIssuePath
                                        + params.get("filename")));

            }
            if (insideIssueFolder && zipGraphicsFile.exists() && isZipImagesQty) {


                SPEnter2.setBoolean(mContext,
                        getInstance().currentIssuePath + params.get("filename"),
                        false);

                HelperFileUtil
                        .unzip(getInstance().currentIssuePath
                                        + params.get("filename") + "/archive.zipgraph",
                                new File(getInstance().currentIssuePath
                                        + params.get("filename")));
            }

            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://showArticle")) {
            articleCurrentlyOpen = true;
            currentState = CurrentState.ARTICLE;
            changeButtonIcon();
            queryDatabaseForPageNumber(url);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://toggleFitState")) {
            if (params.containsKey("onOrOff")) {
                if (params.get("onOrOff").equals("on")) {
                    fitMode = true;
                    if (MainApplication.isTablet && !BrasaViaUtil.isPortrait()) {
                        setPageLabelVisibility(pageNumberTextViewRight, View.INVISIBLE);
                    }
                } else {
                    fitMode = false;
                    if (MainApplication.isTablet && !BrasaViaUtil.isPortrait()) {
                        setPageLabelVisibility(pageNumberTextViewRight, View.VISIBLE);
                    }
                }
                changeFitModeButtonState();

            }
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://displayDownloadButton")) {
            handleDownloadButton(true);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://hideDownloadButton")) {
            handleDownloadButton(false);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url
                .startsWith("local://xc_execJavascriptInMainApplication")) {
            String js = params.get("js");
            executeJavascript(js != null ? StringUtils.decode(js) : null);
        } else if (url.startsWith("local://executeSqlQuery")) {
            localexecuteSqlQuery(url);
        } else if (url.startsWith("local://xc_checkIfShouldLoadPaper")) {
            if (MainApplication.comingFromSplashPage && !StringUtils.isStringNullOrEmpty(MainApplication.splashPageMachine)
                    && !StringUtils.isStringNullOrEmpty(MainApplication.splashPagePsetup)) {
                loadPaper(new OnDownloadFinishListener() {
                    @Override
                    public void onDownloadFinished(boolean success,
                                                   Object data) {
                        HashMap<String, String> paramss = StringUtils
                                .getParams((String) data);

                        String paper = paramss.get("xpaper");
                        String paperFiles = paramss.get("paperName");
                        paper = "xc_setNewspaperAndRead('" + MainApplication.splashPagePsetup + "','" +
                                MainApplication.splashPageMachine + "','null','null','" +
                                paperFiles + "','" + paper + "')";

                        SharedFunctions.executeJS(
                                BrasaVia.wbvJavascriptCore, paper);
                        confirmJavascriptChannel(params.get("lun"));
                    }
                });
            } else {
                executeJavascript("continue_st_init();");
                confirmJavascriptChannel(params.get("lun"));
            }
        } else if (url.startsWith("local://showPage")) {
            showPage(url);
        } else if (url.startsWith("local://hideStartupView")) {
            hideStartupView();
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://closeArticleFragment")) {
            closingArticleMode();
            resizeFragments = true;
            resizeFragments("close", false);
            resizeFragments = false;
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://getFromKey")) {
            getFromKey(url.substring(url.indexOf("?") + 1));

        } else if (url.startsWith("local://displayToast")) {
            String message = params.get("message");
            message = message.replace("%20", " ");
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_startTextToSpeech")) {
            String pageId = params.get("pageId");
            String artId = params.get("artId");
            String paper = params.get("paper");
            String issue = params.get("issue");
            String rate = params.get("rate");
            String title = params.get("title");
            String subtitle = params.get("subtitle");

            if (textToSpeech == null) {
                initTTS();
            }

            if (textToSpeech != null) {
                startTextToSpeech(pageId, artId, paper, issue, rate, title,
                        subtitle);
            }
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_stopTextToSpeech")) {
            if (textToSpeech != null && textToSpeech.isSpeaking()) {
                stopText();
            }
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xcj_loadImage")) {
            Thread img = new Thread() {
                public void run() {
                    handleLoadImage(url);
                }
            };

            String pageId = getPageIdFromUrl(url);
            PageView current = getPageView(pageId);

            loadImgPointer = (loadImgPointer + 1) % myTaskQueue.length;
            if (current != null
                    && current
                    .getLocalVisibleRect(new Rect())) {
                myTaskQueue[loadImgPointer].addTaskFirst(img);
            } else {
                myTaskQueue[loadImgPointer].addTask(img);
            }
        } else if (url.startsWith("local://getResultsFromFavorites")) {
            getResultsFromFavorites();
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xcj_loadZippedImages")) {
            zippedImagesDownloadQueue.addLast(url);
            checkIfZippedImagesDownloadQueueIsEmpty();
        } else if (url.startsWith("local://xcj_loadMultiZippedImages")) {
            multiZippedImagesDownloadQueue.addLast(url);
            checkIfMultiZipDownloadQueueIsEmpty();
        } else if (url.startsWith("local://xcj_loadFullPage")) {
            backgroundQueue.addTask(new LoadZippedFullPageThread(url));
        } else if (url.startsWith("local://xc_resetZoomForHR?")) {
            String ZOOM_FOR_HR = params.get("ZOOM_FOR_HR");
            if (Float.parseFloat(params.get("zoomForHR")) > zoomForHR) {
                zoomForHR = Float.parseFloat(ZOOM_FOR_HR);
            }
        } else if (url.startsWith("local://pageloader_window")) {
            handleWindowResize(url);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://openArticle")) {


            // not available in the lite edition
            if (!getInstance().isLiteEdition()) {
                resizeFragments = true;
                log("local://openArticle url = " + url);
                String pageId = params.get("pageId");
                String articleId = params.get("articleId");
                if (!pageId.equals("null") && !articleId.equals("null")) {
                    try {
                        articleCurrentlyOpen = true;
                        currentState = CurrentState.ARTICLE;
                        changeButtonIcon();
                        openArticle(url, false);
                        resizeFragments(
                                "open",
                                SPEnter2.getBoolean(mContext,
                                        "openInFullScreen", false));
                        setupJsonButtons(true, false, false);
                    } catch (Exception e) {
                        articleCurrentlyOpen = false;
                        currentState = CurrentState.BROWSE;
                        changeButtonIcon();
                    }
                }
            }
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://openIndex")) {


            // not available in the lite edition
            if (!getInstance().isLiteEdition()) {
                try {
                    String issue = params.get("issue");
                    String lastSavedIssue = SharedFunctions
                            .getLastIssue(mContext);
                    if (!issue.equals("null")) {
                        openIndex(url);
                        resizeFragments = true;
                        resizeFragments("open", false);
                    } else if ((!lastSavedIssue.equals("") || issue.equals("null"))
                            && MainApplication.isTablet && !BrasaViaUtil.isPortrait()) {
                        openIndexAfterLoading = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fitMode = false;
                changeFitModeButtonState();
            }

            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_getImage_draw")) {
            handleImageDraw(url);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://pageloader_init")) {
            handlePageInit(url);
        } else if (url.startsWith("local://xcj_loadFullpage")) {
            handleFullPage(url);

        } else if (url.startsWith("local://xc_scrollToPage")) {
            try {
                int currentPage = Integer.parseInt(params.get("pageId"));
                if (currentPage == pageShowed || pageShowed == -1 || currentPage == -1) {
                    confirmJavascriptChannel(params.get("lun"));
                } else {
                    scrollToPage(url);
                }
            } catch (Exception e) {
                scrollToPage(url);
            }

        } else if (url.startsWith("local://xc_setZoom")) {
            setZoom(url);
        } else if (url.startsWith("local://xc_highlight")) {
            handleHighlight(url);
        } else if (url.startsWith("local://openSelect")) {
            openSelect(url);
        } else if (url.startsWith("local://xc_openBrowser")) {
            openBrowser(url);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_confirmLatest")) {
            getLatestIssue();
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_confirmLoadLatest")) {
            confirmLoadLatest();
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_WithContent")
                || url.startsWith("local://openEmail")
                || url.startsWith("local://xc_writeEmail")) {

            (new Share(this, getCurrentEditorial(), determineShareType())).share(4);

            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_indexLoaded")) {

            SharedFunctions.executeJS(wbvJavascriptCore,
                    "comingFromSplashPage = " + MainApplication.comingFromSplashPage + ";");

            SharedFunctions.executeJS(wbvJavascriptCore,
                    "splashPagePsetup =  '" + MainApplication.splashPagePsetup + "';");

            SharedFunctions.executeJS(wbvJavascriptCore,
                    "splashPageMachine =  '" + MainApplication.splashPageMachine + "';");

            if (MainApplication.loggedInThroughPaywall) {
                MainApplication.loggedInThroughPaywall = false;
                SharedFunctions.executeJS(wbvJavascriptCore, "xc_localStorageX_setItem('openStore', '"
                        + PSetup.getInstance().active() + "');");
                SharedFunctions.executeJS(wbvJavascriptCore, "xc_localStorageX_setItem('store_"
                        + PSetup.getInstance().active() + "', '"
                        + StringUtils.encode(PSetup.getInstance().toString()) + "');");
                SharedFunctions.executeJS(wbvJavascriptCore, "paywallLogin = '1';");
                SharedFunctions.executeJS(wbvJavascriptCore, "firstTimeValidation = '1';");
                SharedFunctions.executeJS(wbvJavascriptCore, "checkPage('','');");
            }

            loadIndex();
            confirmJavascriptChannel(params.get("lun"));

        } else if (url.startsWith("local://xc_deleteAllIssues")) {
            deleteAllIssues();
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_showAdv")) {
            intentShowAd(url);
        } else if (url.startsWith("local://xc_deleteIssue") || url.startsWith("local://deleteIssue")) {
            deleteIssue(url);
        } else if (url.startsWith("local://xc_openLogin")) {
            confirmJavascriptChannel(params.get("lun"));
            String loginQuery = url.substring(url.indexOf("?") + 1);
            try {
                if (loginQuery.contains("fromButton=1")) {
                    killFromOptionPage = false;
                } else if (getStoredIssues().size() > 0) {
                    killFromOptionPage = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!Utils.isNetworkAvailable(getApplicationContext())) {
                showOfflineMenu();
            } else {

                try {
                    if (params.containsKey("trackStartOfNetmetrix")) {
                        if (params.get("trackStartOfNetmetrix").equals("1")) {
                            getInstance().sendMainThreadMessageDelayed(36, 1000, null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                intentOptionPage(loginQuery);
            }
        } else if (url.startsWith("local://xc_openOptionPage")) {
            confirmJavascriptChannel(params.get("lun"));
            killFromOptionPage = false;
            intentOptionPage(params.get("url"));
        } else if (url.startsWith("local://xc_openSearch")) {

            openSearchPopup(params.get("url"));
            confirmJavascriptChannel(params.get("lun"));

        } else if (url.startsWith("local://xc_openStore")) {
            String decodedUrl = StringUtils.decode(url);
            String version = "&isAndroid=" + AppUtils.getAppVersionName();
            if (MainApplication.isTablet)
                intentOptionPage(decodedUrl.split("\\?")[1] + "?" + decodedUrl.split("\\?")[2] + "&isTablet=1&isPhone=0" + version);
            else
                intentOptionPage(decodedUrl.split("\\?")[1] + "?" + decodedUrl.split("\\?")[2] + "&isPhone=1&isTablet=0" + version);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_fetchNewspaperData")) {

            refreshLayoutForPSetup(params.get("pSetup"),
                    params.get("machine"), new OnDownloadFinishListener() {
                        @Override
                        public void onDownloadFinished(boolean success,
                                                       Object data) {
                            executeJavascript("xc_localStorageX_setItem('store_"
                                    + PSetup.getInstance().active() + "', '"
                                    + StringUtils.encode((String) data) + "');");
                            confirmJavascriptChannel(params.get("lun"));
                        }
                    });

        } else if (url.startsWith("local://xcj_loadDatabase")) {
            downloadDatabase(params);
        } else if (url.startsWith("local://xc_showExtra")) {

            handleExtra(url);
        } else if (url.startsWith("local://update_application")) {
            myStartupViewController.post(new Runnable() {
                @Override
                public void run() {
                    showStartupView();
                }
            });
            log("UPDATE DEBUG 6");
            ApplicationUpdate.downloadJavascript(this);

        } else if (url.startsWith("local://xc_setIssuePath")) {
            setIssuePath(url);
        } else if (url.startsWith("local://xc_playVideo")) {
            playVideo(params);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_sendPathToGoogleAnalytics")) {
            if (UA == null || UA.equals("") || UAQuadevia == null
                    || UAQuadevia.equals("")) {
                UA = PSetup.getInstance().get("googleAnalyticsAccount");
                UAQuadevia = PSetup.getInstance().get(
                        "googleAnalyticsAccountQuadevia");
            }
            if (UA != null || remp != null || comScoreEnabled) {
                sendPathToGoogleAnalytics(url);
            }
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_closeApp")) {
            System.exit(0);
        } else if (url.startsWith("local://savedIssueResults")) {
            OptionPage optionPage = (OptionPage) Registry.getInstance().get(
                    OptionPage.class.getName());
            if (optionPage != null) {
                optionPage.loadUrlFromBrasaVia(url);
            }
        } else if (url.startsWith("local://alert")) {
            localAlert(url);
        } else if (url.startsWith("local://confirm")) {
            localConfirm(url);
        } else if (url.startsWith("local://xc_printContent")) {
            String html = url.split("html=")[1].split("&title")[0];
            String title = StringUtils.decode(url.split("&title=")[1].split("&lun=")[0]);
            File file = null;
            try {
                file = File.createTempFile("tempPrintFile", ".html");
                BufferedWriter wr = new BufferedWriter(new FileWriter(file));
                wr.write(StringUtils.decode(html));
                wr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            Intent printIntent = new Intent(this, PrintDialogActivity.class);
            printIntent.setDataAndType(Uri.fromFile(file), "text/html");
            if (!title.equals("")) {
                printIntent.putExtra("title", title);
            } else {
                printIntent.putExtra("title", new Date().toString());
            }
            startActivity(printIntent);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://nativeLocalConfirm")) {
            nativeLocalConfirm(url);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_trackComScore")) {
            confirmJavascriptChannel(params.get("lun"));
        } else if(url.startsWith("local://showOfflineMenu")) {
            showOfflineMenu();
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://showLoading")){
            showLoading();
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://hideLoading")){
            hideLoading();
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://shareDialogOpened")) {
            shareDialogOpen = true;
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://shareDialogClosed")) {
            shareDialogOpen = false;
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://hideMidResView")) {
            handleMidResView(View.GONE);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://showMidResView")) {
            handleMidResView(View.VISIBLE);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_heartbeat")) {
            // the javascript channel is alive
            javascriptExecDead = false;
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://closeBrasaVia")) {

            MainApplication.comingFromBrasaVia = true;
            if (MainApplication.isRSSRunning) {
                (BrasaVia.getInstance()).sendMainThreadMessage(29, null);
                finish();
            } else {
                Intent i = new Intent(mContext, SplashActivity.class);
                startActivity(i);
                finish();
            }

        } else {
            confirmJavascriptChannel(params.get("lun"));
        }

    }

    private static boolean isWithinFolder(String basePath, File target) {
        try {
            String base = new File(basePath == null ? "" : basePath).getCanonicalPath();
            String path = target.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.equals(base) || path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

}
