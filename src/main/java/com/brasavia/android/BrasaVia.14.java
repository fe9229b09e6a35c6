package com.brasavia.android;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.lorsavan.LoginManager;
import com.lorsavan.MainApplication;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.activity.BaseMainActivity;
import com.lorsavan.listener.CallbackResult;
import com.comscore.analytics.comScore;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.library.listener.OnDownloadFinishListener;
import com.library.preferences.SPEnter2;
import com.library.preferences.SPMainValues;
import com.library.utilities.AppUtils;
import com.library.utilities.StringUtils;
import com.library.views.FontTextView;
import com.brasavia.android.database.SqlHandler;
import com.brasavia.android.module.Share;
import com.brasavia.android.module.articlemode.OnArticleModeCallback;
import com.brasavia.android.module.articlemode.OnIndexCallback;
import com.brasavia.android.module.database.DatabaseHandler;
import com.brasavia.android.module.object.Advertisements;
import com.brasavia.android.module.searchmode.OnSearchCallback;
import com.brasavia.android.module.thumbnailmode.OnThumbnailListener;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.RSSActivity;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Main activity. It takes callbacks from the thumbnail, article, index and search modes, and
 * drives the shared static WebView through executeJavascript.
 */
public class BrasaVia extends BaseMainActivity implements View.OnTouchListener, OnThumbnailListener, OnArticleModeCallback, OnIndexCallback, OnSearchCallback {

    public static TextToSpeech textToSpeech;

    static ImageButton scrollBackSectionButton;
    ImageButton scrollForwardSectionButton;
    ImageButton scrollForwardPageButton;
    ImageButton scrollBackPageButton;

    public static boolean currentlyDownload = false;


    public static WebView wbvJavascriptCore;

    String version = "";
    public int pageViewed = -1;

    public boolean indexLoaded = false;
    public boolean online = true;
    public String applicationId;

    public Boolean killFromOptionPage;

    public boolean startingActivity;

    public SqlHandler sqlHandler;

    public boolean shareDialogOpen;
    public boolean comingFromUpIndexButton;
    public boolean firstIndexOpened;
    public String lastDisplayedLoadingText;

    public boolean resizeFragments;

    public RelativeLayout downloadButtonLayout;
    public FontTextView loadingTextViewPercent;
    public ImageView loadingImageView;
    public RelativeLayout midResView;

    public GoogleAnalyticsTracker tracker;
    public GoogleAnalyticsTracker trackerQuadevia;

    public ProgressBarViewController myAppProgressBarViewController;
    String jsonButtonsMoreMenu;

    /**
     * Each state stores its int in state. keyBack and the mode callbacks compare the constants
     * themselves.
     */
    public enum CurrentState {
        NONE(5),
        THUMB(4),
        SEARCH(3),
        ARTICLE(2),
        BROWSE(1);

        private final int state;

        CurrentState(int i) {
            this.state = i;
        }
    }

    public boolean currentlyFullScreen;
    public boolean articleCurrentlyOpen;
    public CurrentState currentState;

    /**
     * Every entry whose id matches gets its function called, not only the first one. A JSON error
     * stops the loop and is only printed.
     */
    private void getMoreMenuIdFunction(JSONArray jArrayMenuItems, int menuItem) {
        try {
            for (int i = 0; i < jArrayMenuItems.length(); i++) {
                JSONObject jObj = jArrayMenuItems.getJSONObject(i);
                if (menuItem == jObj.getInt("id")) {
                    parseAndCallFunction(jObj.getString("function"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void parseAndCallFunction(String function) {
        String functionType = function;
        log("parseAndCallFunction = " + functionType);
        // Prefixed commands such as "openLink:<url>" collapse to a bare case name so the switch
        // can match them. The full string stays in function for the later split. A string that
        // matches no case does nothing.
        if (function.startsWith("openLink"))
            functionType = "openLink";
        if (function.startsWith("openAktuell"))
            functionType = "openAktuell";

        switch (functionType) {
            case "openIndex":
                try {
                    currentState = CurrentState.ARTICLE;
                    changeButtonIcon();

                    String lastIssue = SharedFunctions.getLastIssue(mContext);
                    // With an empty last issue no index opens, but the state and button icon have
                    // already changed.
                    if (!lastIssue.equals("")) {
                        resizeFragments = true;
                        openIndex("local://openIndex?issue=" + lastIssue);
                        resizeFragments("open", false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "openIndexAlt":
                try {
                    // Once the first index has been opened, this button goes to the home option
                    // page instead of reopening the index.
                    if (firstIndexOpened)
                        executeJavascript("optionPageAction('home');");
                    else {
                        currentState = CurrentState.ARTICLE;
                        changeButtonIcon();

                        comingFromUpIndexButton = true;

                        String lastIssue = SharedFunctions.getLastIssue(mContext);
                        if (!lastIssue.equals("")) {
                            String sectionToOpen = getCurrentArticleSection();
                            resizeFragments = true;
                            openIndex("local://openIndex?issue=" + lastIssue + "&openSecondIndexInstead=1&sectionToOpen=" + sectionToOpen);
                            resizeFragments("open", false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "openThumbnail":
                openThumbnail(pageViewed);
                break;
            case "openBrowse":
                browseButtonFunction();
                break;
            case "openOptionPageContact":
                executeJavascript("optionPageAction('contact');");
                break;
            case "openLiveNews":
                openRss();
                break;
            case "openMore":
                // The menu JSON is loaded once, from the tablet or phone file, and reused on later
                // calls.
                if (jsonButtonsMoreMenu.equals(""))
                    if (MainApplication.isTablet)
                        jsonButtonsMoreMenu = getButtonBarContentFromFile("moreMenuTablet.json");
                    else
                        jsonButtonsMoreMenu = getButtonBarContentFromFile("moreMenuPhone.json");

                parseAndDisplaySheet(jsonButtonsMoreMenu);
                break;
            case "fitPageToggle":
                executeJavascript("xc_fitPageWidthToggle();");
                break;
            case "openOptionPageEditions":
                MainApplication.backToRssAfterClose = false;
                executeJavascript("optionPageAction('home');");
                break;
            case "openOptionPageSettings":
                if (!online) {
                    resizeFragments = true;
                    resizeFragments("open", true);
                    openOptionPageOfflineNative();
                } else {
                    MainApplication.backToRssAfterClose = false;
                    executeJavascript("optionPageAction('conn');");
                }
                break;
            case "openSearch":
                resizeFragments = true;
                resizeFragments("openSearch", false);

                // The second resize call sets the final flag: true for the lite edition, false
                // otherwise.
                if (isLiteEdition())
                    resizeFragments("openSearch", true);
                else
                    resizeFragments("openSearch", false);

                openSearchPageOffline();

                break;
            case "openOptionPageHelp":
                openHelp();
                break;
            case "previousArticle":
                changeArticle(-1);
                break;
            case "nextArticle":
                changeArticle(1);
                break;
            case "shareAlt":
                new Share(this, getCurrentEditorial(), determineShareType()).share(0);
                break;
            case "downloadEdition":
                executeJavascript("openOfflineDialog();");
                break;
            case "openSpecialSections":
                openSpecialSectionsOptionPage();
                break;
            case "openStore":
                String storeURL = SPEnter2.getString(getBaseContext(), "customStoreURl");

                // An empty custom store URL means the button does nothing.
                if (!storeURL.isEmpty())
                    intentOptionPage(storeURL + "?pSetup=" + PSetup.getInstance().active());
                break;
            case "openAktuell":
                try {
                    String[] split = function.split("openAktuell:", 2);
                    String url = split[split.length - 1];

                    killFromOptionPage = false;
                    intentOptionPage(url + "?pSetup=" + PSetup.getInstance().active());
                } catch (Exception e) {
                }
                break;
            case "openLink":
                try {
                    String[] split = function.split("openLink:", 2);
                    String url = split[split.length - 1];

                    openLink(url);
                } catch (Exception e) {
                }
                break;
        }
    }

    private void openLink(String url) {
        // The default protocol is added before the empty check, so the check sees the completed
        // URL.
        url = StringUtils.addProtocolDefault(url);

        if (!StringUtils.isStringNullOrEmpty(url)) {
            try {
                // Only the exact value "1" selects the in-app browser. A missing or other value
                // opens an ACTION_VIEW intent. If no app can handle it, the exception is printed.
                if ("1".equals(PSetup.getInstance().get("openLinksInAppBrowser"))) {
                    Intent intent = new Intent(getApplicationContext(), InAppBrowser.class);
                    intent.putExtra("URLTOLOAD", url);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public String getIndexSpecialUrl(String sectionsParam) {
        // Inside a special section, the main issue and edition stored in local storage replace the
        // last ones, but only when they are non-empty. A database failure leaves them empty, so
        // the last issue and edition are used.
        boolean currentlyInSpecialSection = SPEnter2.getBoolean(getApplicationContext(), "isInSpecialSection");
        String main_issue = "";
        String main_edition = "";
        try {
            main_issue = sqlHandler.getValueFromKeyFromLocalStorageDB("last_main_issue");
            main_edition = sqlHandler.getValueFromKeyFromLocalStorageDB("last_main_edition");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String edition = SharedFunctions.getLastEdition(mContext);
        String issue = SharedFunctions.getLastIssue(mContext);
        if (currentlyInSpecialSection) {
            if(!StringUtils.isStringNullOrEmpty(main_edition))
                edition = main_edition;

            if(!StringUtils.isStringNullOrEmpty(main_issue))
                issue = main_issue;
        }

        // Values are appended as they are, without URL encoding. A missing TAUID or TOKEN is sent
        // as "-1".
        String url = "".concat(SharedFunctions.getServerNameWithDefaultProtocol(getBaseContext()))
                .concat("/" + version).concat("/ajax-request.php")
                .concat("?action=indexspecial")
                .concat("&issue=" + issue)
                .concat("&edition=" + edition)
                .concat("&TAUID=" + SPEnter2.getString(mContext, "TAUID", "-1"))
                .concat("&TOKEN=" + SPEnter2.getString(mContext, "TOKEN", "-1"))
                .concat("&MACHINEID=" + AppUtils.getMachineId(mContext))
                .concat("&receipt=null")
                .concat("&showSections=" + sectionsParam)
                .concat("&remote=1")
                .concat("&packageId=" + applicationId)
                .concat("&useDB=1");

        // editionfromcalling is sent only while inside a special section.
        if (currentlyInSpecialSection) {
            url = url.concat("&editionfromcalling=" + SPEnter2.getString(getApplicationContext(), "editionfromcalling"));
        }

        url = url.concat("&pSetup=" + PSetup.getInstance().active());

        // the session token is masked in the log
        log("getIndexSpecialUrl " + url.replaceAll("&TOKEN=[^&]*", "&TOKEN=***"));

        return url;
    }

    /**
     * Only the first non-null advertisement whose type is in mAdvertisementName is set up. If
     * setup reports no results, the layout is hidden. A null or empty list returns with the layout
     * untouched.
     */
    public void checkForAdvertisement(String[] mAdvertisementName, LinearLayout bottomAdvertisementLayout) {
        ArrayList<Advertisements> allAdvertisements = MainApplication.allAdvertisements;
        if (allAdvertisements == null || allAdvertisements.size() <= 0) {
            return;
        }
        for (Advertisements item : allAdvertisements) {
            if (item != null && Arrays.asList(mAdvertisementName).contains(item.getType())) {
                boolean hasResults = setupAdvertisement(item, bottomAdvertisementLayout);
                if (!hasResults)
                    hideAdvertisement(bottomAdvertisementLayout);
                break;
            }
        }
    }

    public void displayAdvPageFromPSetup() {
        if (PSetup.getInstance().has("adv")) {
            String advImage = PSetup.getInstance().get("adv");
            String advUrl = PSetup.getInstance().get("advUrl");

            // The duration value is multiplied by 1000 for the DURATION extra, so "7" becomes
            // 7000. A value that fails to parse keeps 5000, which is multiplied the same way.
            int advDuration = 5000;
            try {
                if (PSetup.getInstance().has("advduration")) {
                    advDuration = Integer.parseInt(PSetup.getInstance().get("advduration"));
                }
            } catch (Exception e) {
            }

            Intent i = new Intent(this, SplashAdvActivity.class);
            i.putExtra("DURATION", advDuration * 1000);
            i.putExtra("URLTOLOAD", advUrl);
            i.putExtra("IMAGETOLOAD", advImage);
            startActivity(i);
        }
    }

    private void handleDownloadButton(boolean show) {
        // Status is read from database.db in the files directory for the last issue and edition.
        String databasePath = SharedFunctions.getFilesDirPath(this) + File.separator + "database.db";
        DatabaseHandler databaseHandler = new DatabaseHandler("");
        databaseHandler.setPath(databasePath);
        int currentDatabaseStatus = databaseHandler.getCurrentDatabaseStatus(this, SharedFunctions.getLastIssue(this), SharedFunctions.getLastEdition(this));
        int selectedNetwork = SharedFunctions.getSelectedNetwork(this);
        // the button stays hidden for network 2 and database states 5 and 13
        boolean visible = show && selectedNetwork != 2 && currentDatabaseStatus != 5 && currentDatabaseStatus != 13;

        log("Download Button: show = " + show + " | visible = " + visible + " | currentlyDownload = " + (show && !visible));
        // This is true exactly when showing was requested but suppressed. The else branch relies
        // on it: the image and percent text stay visible while it is true.
        currentlyDownload = show && !visible;
        if (visible) {
            if (downloadButtonLayout != null)
                downloadButtonLayout.setVisibility(View.VISIBLE);

            if (loadingImageView != null) {
                loadingImageView.setVisibility(View.VISIBLE);
                loadingImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_action_download_nam));
                loadingImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BrasaVia.executeJavascript("openOfflineDialog();");
                    }
                });
            }

            if (loadingTextViewPercent != null) {
                loadingTextViewPercent.setVisibility(View.VISIBLE);
                loadingTextViewPercent.setText(getString(R.string.btn_offline));
            }
        } else {
            lastDisplayedLoadingText = "";
            if (downloadButtonLayout != null)
                downloadButtonLayout.setVisibility(View.INVISIBLE);

            // Because currentlyDownload was just assigned, the image and text are hidden only when
            // show was false.
            if (BrasaVia.currentlyDownload == false) {
                if (loadingImageView != null)
                    loadingImageView.setVisibility(View.INVISIBLE);
                if (loadingTextViewPercent != null)
                    loadingTextViewPercent.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * On phones the bar flags decide first, in the order offline 4, search 5, news 6. After that
     * come hybrid 7, lite 8, otherwise 9. Tablets ignore the bar flags: hybrid 0, lite 1, ten-inch
     * 2, otherwise 3.
     */
    public void setupJsonButtons(boolean hasOfflineBar, boolean hasSearchBar, boolean hasNewsBar) {
        int screenSizePath = 0;
        if (!MainApplication.isTablet) {
            if (hasOfflineBar) {
                screenSizePath = 4;
            } else if (hasSearchBar) {
                screenSizePath = 5;
            } else if (hasNewsBar) {
                screenSizePath = 6;
            } else {
                if (isHybridEnabled()) {
                    screenSizePath = 7;
                } else {
                    if (!isLiteEdition()) {
                        screenSizePath = 9;
                    } else {
                        screenSizePath = 8;
                    }
                }
            }
        } else {
            if (isHybridEnabled()) {
                screenSizePath = 0;
            } else {
                if (isLiteEdition())
                    screenSizePath = 1;
                else {
                    if (MainApplication.isTenInchesTablet) {
                        screenSizePath = 2;
                    } else {
                        screenSizePath = 3;
                    }
                }
            }
        }
        parseButtons(screenSizePath);
    }

    /**
     * visBool is a View visibility constant. The mid-res view and all four scroll buttons must
     * already be set.
     */
    private void handleMidResView(int visBool) {
        midResView.setVisibility(visBool);
        scrollForwardSectionButton.setVisibility(visBool);
        scrollForwardPageButton.setVisibility(visBool);
        scrollBackPageButton.setVisibility(visBool);
        scrollBackSectionButton.setVisibility(visBool);
    }

    @Override
    protected boolean isStartupModeActivity() {
        // Comparing from the literal gives false for a null startup mode.
        return "brasavia".equals(MainApplication.startUpMode);
    }

    @Override
    protected void openStartupActivity() {
        Intent intent = new Intent(this, RSSActivity.class);
        // REORDER_TO_FRONT brings an existing RSSActivity forward instead of stacking a new one.
        // finish then removes this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCloseActions() {
        // Pending data is flushed in the page before the WebView cache is cleared.
        BrasaVia.executeJavascript("cp_flush();");

        if (wbvJavascriptCore != null)
            wbvJavascriptCore.clearCache(true);
    }

    @Override
    public boolean keyBack() {
        // Back is handled in this order: share dialog, bottom sheet, then the current state.
        // BROWSE, NONE or a null state return false, so the caller handles back itself.
        boolean executed = false;
        if (shareDialogOpen) {
            if (wbvJavascriptCore != null)
                SharedFunctions.executeJS(wbvJavascriptCore, "closeShareWin();");
            shareDialogOpen = false;
            executed = true;
        } else if (isBottomSheetVisible()) {
            hideBottomSheet();
            executed = true;
        } else if (currentState == CurrentState.ARTICLE) {
            executed = true;
            if (articleCurrentlyOpen)
                onArticleClose();
            else
                onIndexClose();
        } else if (currentState == CurrentState.THUMB) {
            executed = true;
            browseButtonFunction();
        } else if (currentState == CurrentState.SEARCH) {
            executed = true;
            onSearchClose();
        }
        return executed;
    }

    @Override
    public void onPause() {
        comScore.onExitForeground();
        // The trigger flag set here is passed to LoginManager.checkLogin on the next run of
        // executeJavascriptAfterJsLoaded.
        if (MainApplication.shouldSetTriggerFlag)
            MainApplication.triggerCheckBrasavia = true;
        try {
            stopText();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        PSetup.getInstance().useDefault(false);
        System.gc();

        // Login checks run only after the index has loaded, since they call into the page.
        if (indexLoaded)
            executeJavascriptAfterJsLoaded();
    }

    @Override
    public void onAppForegrounded() {
        log("onAppForegrounded");
        comScore.onEnterForeground();

        // A null active setup is passed through as null. A non-empty response is merged into
        // PSetup before the JavaScript variables are replaced. xc_applicationRestarted runs even
        // when the response is empty, with lastIssue inserted unquoted.
        refreshLayoutForPSetup(PSetup.getInstance() != null ? PSetup.getInstance().active() : null, SPMainValues.getString(this, "mainServer", ""), new OnDownloadFinishListener() {
            @Override
            public void onDownloadFinished(boolean value, Object result) {
                String response = (String) result;
                if (!StringUtils.isStringNullOrEmpty(response)) {
                    PSetup.getInstance().puts(StringUtils.fetchParams(response));
                    BrasaVia.this.replaceJavascriptVariable();
                }
                if (BrasaVia.wbvJavascriptCore != null)
                    SharedFunctions.executeJS(BrasaVia.wbvJavascriptCore, "xc_applicationRestarted(" + PSetup.getInstance().get("lastIssue") + ")");
            }
        });
    }

    public void executeJavascriptAfterJsLoaded() {
        if (MainApplication.executeLogout) {
            logoutAndOpenOptionPage();
        } else if ((!isStartedUp() && isOnResumeAfterAnotherActivityIsClosed()) || LoginManager.rememberMeIsValid(this, BrasaVia.wbvJavascriptCore, PSetup.getInstance().get("timeLimitNotRememberLoginOnRestart"))) {
            LoginManager.checkLogin(getApplicationContext(), BrasaVia.wbvJavascriptCore, MainApplication.triggerCheckBrasavia, new CallbackResult() {
                @Override
                public void onResult(boolean succeeded) {
                    if (!succeeded)
                        logoutAndOpenOptionPage();
                }
            });
        } else {
            logoutAndOpenOptionPage();
        }
    }

    private void logoutAndOpenOptionPage() {
        // The flag is cleared first so a pending logout runs only once.
        MainApplication.executeLogout = false;
        BrasaVia.executeJavascript("lgn_logout();");
        BrasaVia.executeJavascript("optionPageAction('login');");
    }

    @Override
    protected void onDestroy() {
        try {
            if (tracker != null)
                tracker.stop();
        } catch (RuntimeException e) {
            log(e.getMessage());
        }

        try {
            if (trackerQuadevia != null)
                trackerQuadevia.stop();
        } catch (RuntimeException e) {
            log(e.getMessage());
        }

        try {
            // textToSpeech is static. If it is null, the exception is caught and printed, and the
            // field is left as it is.
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (MainApplication.iabGooglePlayHelper != null) {
            try {
                MainApplication.iabGooglePlayHelper.dispose();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The selected language is dropped when the activity is destroyed.
        SPEnter2.remove(mContext, "languageCurrentlySelected");
        super.onDestroy();
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (startingActivity) {
            startingActivity = false;
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Every start, including internal ones, sets the flag. onUserLeaveHint resets it.
        startingActivity = true;
        super.startActivity(intent);
    }

    @Override
    public void onNetworkChangeListener(boolean isConnected) {
        super.onNetworkChangeListener(isConnected);
        online = isConnected;

        if (myAppProgressBarViewController != null) {
            if (!isConnected) {
                myAppProgressBarViewController.hideBar();
            }
        }

        // Sets the page's global online variable to 1 or 0.
        executeJavascript("online = " + (isConnected ? "1" : "0") + ";");
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Every menu preparation opens the connection option page. Returning true keeps the menu
        // shown.
        BrasaVia.executeJavascript("optionPageAction('conn')");
        return true;
    }

    @Override
    public void onSearchClose() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    View view = BrasaVia.getInstance().getCurrentFocus();

                    InputMethodManager imm = (InputMethodManager) BrasaVia.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (view != null && imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Message 40 is sent 500 ms after the keyboard is hidden.
                sendMainThreadMessageDelayed(40, 500, null);
            }
        });
    }

    @Override
    public void onArticleClose() {
        // The ids are read before they are removed, because xc_alignPageToArticle needs them
        // below.
        int pageId = SharedFunctions.getLastPageId(mContext);
        int articleId = SharedFunctions.getLastArticleId(mContext);
        SharedFunctions.removeLastPageId(mContext);
        SharedFunctions.removeLastArticleId(mContext);

        currentState = CurrentState.BROWSE;
        articleCurrentlyOpen = false;
        currentlyFullScreen = false;

        // The highlight globals are reset before the text article closes and the page is aligned
        // to the closed article.
        executeJavascript("lastHighlightedArticle = 0;lastHighlightedPage = 0;art_closeTextArticle();xc_alignPageToArticle(" + pageId + ", " + articleId + ", false);");
        closingArticleMode();
        changeButtonIcon();
        resizeFragments = true;
        resizeFragments("close", false);

        if (!MainApplication.isTablet)
            checkIfRotationHappenedAndResizeWindows();

        // On phones, a search fragment left in the newspaper slot is removed. It is detected by a
        // substring of its class name.
        if(!MainApplication.isTablet && BrasaVia.getInstance().getSupportFragmentManager().findFragmentById(R.id.newspaperFragment) != null && BrasaVia.getInstance().getSupportFragmentManager().findFragmentById(R.id.newspaperFragment).getClass().toString().contains("SearchModeOffline"))
            removeViewsFromNewspaperFragment();
    }


}
