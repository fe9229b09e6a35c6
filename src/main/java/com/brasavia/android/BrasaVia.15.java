package com.brasavia.android;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import com.bumptech.glide.Glide;
import com.lorsavan.CustomWebViewClient;
import com.lorsavan.MainApplication;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.activity.BaseMainActivity;
import com.library.utilities.DateUtils;
import com.library.utilities.StringUtils;
import com.library.views.FontTextView;
import com.brasavia.android.model.EditionItem;
import com.brasavia.android.module.articlemode.OnArticleModeCallback;
import com.brasavia.android.module.articlemode.OnIndexCallback;
import com.brasavia.android.module.database.DatabaseHandler;
import com.brasavia.android.module.searchmode.OnSearchCallback;
import com.brasavia.android.module.thumbnailmode.OnThumbnailListener;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.views.PageView;
import com.brasavia.android.views.TwoDScrollView;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.RSSActivity;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BrasaVia extends BaseMainActivity implements View.OnTouchListener, OnThumbnailListener, OnArticleModeCallback, OnIndexCallback, OnSearchCallback {

    public TwoDScrollView myScrollView;

    public static Context mContext2;

    public static boolean currentlyDownload = false;
    public static boolean javascriptExecDead;
    static String lastLoadedUrlForSearch = "";
    public static WebView wbvJavascriptCore;
    public Boolean killFromOptionPage;

    /**
     * RelativeLayout of the central view containing the fullRes HD pages
     */
    public RelativeLayout midResView;
    public boolean firstIndexOpened;

    public RelativeLayout downloadButtonLayout;
    public ImageView loadingImageView;
    public FontTextView loadingTextViewPercent;
    public FontTextView pageNumberTextViewLeft;
    public int screenWidth = 0;

    public DatabaseHandler mDatabaseHandler;
    public String lastDisplayedLoadingText;
    public boolean resizeFragments;
    String remp = null;
    boolean searchPopupIsShowing = false;
    public boolean articleCurrentlyOpen;
    public boolean fitMode;

    ProgressBar pgrLandingPage;

    /**
     * The numbers match the listing in the currentState comment below.
     */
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

    /**
     * <pre>
     * Keeping track of which views are hidden or visible
     * 1 = Browse, 2 = Article, 3 = Search, 4 = Thumb, 5 = None
     * </pre>
     */
    public CurrentState currentState;
    /**
     * Whether a pending dismissal should still be carried out
     */
    public boolean dismissAlreadyScheduled;

    @Override
    public void onIndexClose() {
        firstIndexOpened = false;
        resizeFragments = true;
        resizeFragments("close", false);
        resizeFragments = false;
        executeJavascript("art_closeTextArticle()");
        currentState = CurrentState.BROWSE;
        setupJsonButtons(false, false, false);
        changeButtonIcon();

        // Each call flips fitMode and sends the matching xc_fitPage value before toggling, so the
        // JavaScript side follows the new flag.
        if (!fitMode) {
            fitMode = true;
            executeJavascript("xc_fitPage=1;xc_fitPageWidthToggle();");
        } else {
            fitMode = false;
            executeJavascript("xc_fitPage=0;xc_fitPageWidthToggle();");
        }

        if (!MainApplication.isTablet) {
            checkIfRotationHappenedAndResizeWindows();
        }
    }

    @Override
    public void onThumbnailPageClick(int pgid) {
        resizeFragments = true;
        if (firstIndexOpened) {
            currentState = CurrentState.ARTICLE;
            changeButtonIcon();
            resizeFragments("open", false);
            // Editorials are keyed as "0,<pageid>". The section comes from the entry for the
            // clicked page.
            String redirectstring = SharedFunctions.getLastIssue(mContext) + "&openSecondIndexInstead=1&sectionToOpen=" + MainApplication.editorialsHash.get("0," + pgid).getSection();
            openIndex("local://openIndex?issue=" + redirectstring);
        } else {
            // When article fragment is open and user clicks on any page from gallery fragment
            if (articleCurrentlyOpen) {
                firstIndexOpened = false;
                articleCurrentlyOpen = false;
                currentState = CurrentState.BROWSE;
                changeButtonIcon();
                executeJavascript("graphicModeAction();lastHighlightedArticle = 0;lastHighlightedPage = 0;");
                resizeFragments("close", false);
            } else {
                currentState = CurrentState.BROWSE;
                changeButtonIcon();
                resizeFragments("close", false);
            }
        }
        // The scroll is sent after the layout change on every path, so it lands in the resized
        // view.
        executeJavascript("xcj_scrollToPageS(" + pgid + ");");
    }

    @Override
    public void onThumbnailHandleLocal(String src) {
        handleLocal(src);
    }

    public void clearHighlight() {
        if (midResView != null) {
            // Walks children from the top down. getChildAt returns null for an index outside the
            // range, and the null check skips it.
            for (int childIndex = midResView.getChildCount(); childIndex >= 0; childIndex--) {
                PageView pageView = (PageView) midResView.getChildAt(childIndex);
                if (pageView != null) {
                    pageView.deleteHighlight();
                }
            }
        }
    }

    /**
     * Holds the activity only weakly, so queued messages do not keep it alive. Messages that
     * arrive after it has been collected are dropped.
     */
    private static class MainViewThreadHandler extends Handler {
        private final WeakReference<BrasaVia> mActivity;

        MainViewThreadHandler(BrasaVia activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BrasaVia activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case 1:
                        activity.checkFullPage();
                        break;

                    case 2:
                        try {
                            // obj must be a HashMap. A different type is logged and the message
                            // ignored.
                            activity.performZoomToScale((HashMap<String, Float>) msg.obj);
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                        break;

                    case 3:
                        activity.showSlotsAt(activity.getActualPageId(activity.myScrollView.getAbsScrollX()));
                        activity.checkFullPage();
                        activity.setMidResBorder();
                        break;

                    case 4:
                        // Ajoute/modifie la view du téléchargement d'un numéro
                        if (!msg.obj.equals("") && !msg.obj.equals("100%") && !msg.obj.equals("0%") && !msg.obj.equals("hideBar")) {
                            if (MainApplication.isTablet) {
                                if (activity.downloadButtonLayout != null) {
                                    activity.downloadButtonLayout.setVisibility(View.VISIBLE);
                                }
                                if (activity.loadingImageView != null) {
                                    activity.loadingImageView.setVisibility(View.VISIBLE);
                                    currentlyDownload = true;
                                    if (activity.isActivityRunning()) {
                                        Glide.with(activity).asGif().load("file:///android_asset/waitwhite.gif").into(activity.loadingImageView);
                                    }
                                }
                                if (activity.loadingTextViewPercent != null) {
                                    activity.loadingTextViewPercent.setVisibility(View.VISIBLE);
                                    activity.lastDisplayedLoadingText = msg.obj + "";
                                    activity.loadingTextViewPercent.setText(activity.lastDisplayedLoadingText);
                                }
                            }
                            executeJavascript("$('#OfflineActionDownloadText').html('" + msg.obj + "');");
                        }
                        break;

                    case 8:
                        // obj must print as a decimal integer.
                        activity.clearPageViewsOnLowMemory(Integer.valueOf(msg.obj.toString()));
                        break;

                    case 9:
                        // Rebuilds the last option page URL to point at the subscribe page with
                        // the same parameters.
                        String paperName = SharedFunctions.getLastOptionPageUrl(mContext2);
                        String[] url = paperName.split("/");
                        String buildUrl = "";
                        // Any segment containing ".php" becomes ipad_subscribe.php and keeps its
                        // query string, including the '?'. For example, a/b/page.php?x=1 is
                        // rebuilt as a/b/ipad_subscribe.php?x=1. String.split drops trailing empty
                        // segments, so a trailing '/' is not rebuilt.
                        for (int i = 0; i < url.length; i++) {
                            if (url[i].contains(".php")) {
                                // Replace the page with ipad_subscribe.php, keeping the query parameters of lastOptionPageUrl
                                String uu = "ipad_subscribe.php";
                                uu = uu + url[i].substring(url[i].indexOf("?"));
                                url[i] = uu;
                            }
                            buildUrl = buildUrl.concat(url[i]);
                            if (i < url.length - 1) {
                                buildUrl = buildUrl.concat("/");
                            }
                        }
                        // Set before opening the option page so that page can tell it was started
                        // from here.
                        activity.killFromOptionPage = true;
                        activity.intentOptionPage(buildUrl);
                        break;

                    case 10:
                        javascriptExecDead = true;
                        executeJavascript("xc_send_heartbeat()");
                        break;

                    case 11:
                        try {
                            ProgressDialog pDialog = new ProgressDialog(activity.mContext);
                            pDialog.setIndeterminate(true);
                            pDialog.setMessage(activity.getString(R.string.msg_loading_message));
                            pDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case 28:
                        // Here we importing all params adding in open article from search results.
                        HashMap<String, String> paramsHash;
                        paramsHash = StringUtils.getParams((String) msg.obj);
                        String gPageid = paramsHash.get("pageid");
                        String gIssue = paramsHash.get("issue");
                        String gXmlid = paramsHash.get("xmlid");
                        String gSearch = paramsHash.get("search");
                        String gFilename = paramsHash.get("filename");

                        // pageid and xmlid must be numeric because they go into the call unquoted.
                        // The string values are escaped because they sit inside quotes.
                        int pgId = Integer.parseInt(gPageid);
                        long xmlId = Long.parseLong(gXmlid);
                        executeJavascript("xc_showArticleFromSearch('" + escapeJsString(gIssue) + "'," + pgId + ",'" + escapeJsString(gFilename) + "'," + xmlId + ",'" + escapeJsString(gSearch) + "');");
                        break;

                    case 29:
                        BrasaVia.getInstance().finish();
                        break;

                    case 30:
                        break;

                    case 34:
                        if (activity.searchPopupIsShowing) {
                            activity.searchPopupIsShowing = false;
                            activity.openSearchPopup(lastLoadedUrlForSearch);
                        }
                        break;

                    case 35:
                        int orientation = BrasaViaUtil.getOrientation();
                        // Sends the measured size of the JavaScript WebView together with the
                        // current orientation.
                        int width = wbvJavascriptCore.getMeasuredWidth();
                        int height = wbvJavascriptCore.getMeasuredHeight();
                        executeJavascript("xc_configurationChanged(" + width + ", " + height + ", \"" + orientation + "\");");
                        break;

                    case 36:
                        if (activity.remp != null) {
                            // The date is sent as eight digits: year, month, day.
                            executeJavascript("xc_statisticsStartup('startup','" + DateUtils.formatDateByPattern("yyyyMMdd") + "');");
                        }
                        break;

                    case 38:
                        // Lays out views for the screen width and mid-resolution height before the
                        // mode is shown.
                        String strtemp = "computeViews1(" + activity.screenWidth + "," + activity.getMidResHeight() + ");";
                        executeJavascript(strtemp + "pl_showMode(eval('views.iphone_notext_portrait'));");
                        break;

                    case 39:
                        // The flag is cleared before the visibility change, so a second message 39
                        // does nothing until the flag is set again.
                        if (activity.dismissAlreadyScheduled) {
                            activity.dismissAlreadyScheduled = false;
                            try {
                                activity.changeVisibility();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;

                    case 40:
                        // The left page label is shown only on tablets in landscape.
                        if (!BrasaViaUtil.isPortrait() && MainApplication.isTablet) {
                            activity.setPageLabelVisibility(activity.pageNumberTextViewLeft, View.VISIBLE);
                        }
                        activity.browseButtonFunction();
                        activity.removeViewsFromNewspaperFragment();
                        if (!activity.fitMode) {
                            activity.fitMode = true;
                            executeJavascript("xc_fitPage=1;xc_fitPageWidthToggle();");
                        } else {
                            activity.fitMode = false;
                            executeJavascript("xc_fitPage=0;xc_fitPageWidthToggle();");
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }

    public List<EditionItem> getStoredIssues() {
        return mDatabaseHandler.getStoredIssues(this, PSetup.getInstance().getPaperNamesFromStoredPsetup());
    }

    EditionItem offlineMenuClickedItem;

    public void showOfflineMenu() {
        AlertDialog.Builder builder = getAlertDialogStoredIssuesExist();
        // Shows nothing when the activity is not running, since a dialog cannot be attached to a
        // finishing window.
        if (builder != null && isActivityRunning()) {
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    private CharSequence[] getFormattedIssuesFromStoredIssuesList(List<EditionItem> issuesList) {
        List<CharSequence> formattedDates = new ArrayList<>();
        // Labels keep the list order, so the dialog index maps straight back to storedIssues.
        for (EditionItem issue : issuesList) {
            formattedDates.add(issue.getFormattedDate(this));
        }
        return formattedDates.toArray(new CharSequence[0]);
    }

    /**
     * Both edition and issue must match. With no match, the first stored issue is preselected.
     */
    private int getIndexOfCurrentStoredIssue(List<EditionItem> issuesList) {
        String currentIssue = SharedFunctions.getLastIssue(this);
        String currentEdition = SharedFunctions.getLastEdition(this);
        int selection = 0;

        for (int i = 0; i < issuesList.size(); i++) {
            if (issuesList.get(i).getDbEdition().equals(currentEdition) && issuesList.get(i).getDbIssue().equals(currentIssue)) {
                selection = i;
                break;
            }
        }
        return selection;
    }

    /**
     * Never returns null. With no stored issues the dialog offers only an exit button, which
     * finishes this activity.
     */
    private AlertDialog.Builder getAlertDialogStoredIssuesExist() {
        final List<EditionItem> storedIssues = getStoredIssues();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (storedIssues.size() > 0) {

            int selection = getIndexOfCurrentStoredIssue(storedIssues);

            // Seeded with the preselected issue, so pressing OK without touching the list opens
            // it.
            offlineMenuClickedItem = storedIssues.get(selection);
            builder.setCancelable(true);
            builder.setTitle(getString(R.string.prompt_offline_issues));
            builder.setSingleChoiceItems(getFormattedIssuesFromStoredIssuesList(storedIssues), selection, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    offlineMenuClickedItem = storedIssues.get(which);
                }
            });

            builder.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The setup is switched before building the call, so siteDomain is read from
                    // the newly selected paper.
                    PSetup.getInstance().change(offlineMenuClickedItem.getpSetup());
                    executeJavascript("xc_setNewspaperAndRead('" + offlineMenuClickedItem.getpSetup()
                            + "','" + PSetup.getInstance().get("siteDomain")
                            + "','" + offlineMenuClickedItem.getDbIssue()
                            + "','" + offlineMenuClickedItem.getDbEdition() + "'"
                            + ",'" + offlineMenuClickedItem.getXpaper() + "','" + offlineMenuClickedItem.getXpaper() + "');" +
                            "art_closeTextArticle();");
                }
            });

            builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Do nothing
                }
            });
        } else {
            builder.setMessage(getString(R.string.offline_no_issues));
            builder.setPositiveButton(getString(R.string.btn_exit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BrasaVia.this.finish();
                }
            });
        }
        return builder;
    }

    /**
     * Returns true also when RSS is not enabled. It returns false only if opening it throws.
     */
    public boolean openRss() {
        try {
            if ("3".equals(PSetup.getInstance().get("rssIsEnable"))) {
                Intent intent = new Intent(BrasaVia.getInstance(), RSSActivity.class);
                MainApplication.triggerCheck = false;
                MainApplication.shouldSetTriggerFlag = false;
                // Brings an existing RSSActivity forward instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    protected String getAppSide() {
        return "epaper";
    }

    @Override
    public String getTag() {
        return "NEWS_MEMORY";
    }

    private void setPageLabelVisibility(View pageNumberTextViewLeft, int visibleMode) {
        if (pageNumberTextViewLeft != null) {
            // "1" forces INVISIBLE whatever visibleMode asks for. The label keeps its layout
            // space.
            if (PSetup.getInstance().get("hidePageLabel").equals("1")) {
                pageNumberTextViewLeft.setVisibility(View.INVISIBLE);
            } else {
                pageNumberTextViewLeft.setVisibility(visibleMode);
            }
        }
    }

    private class SplashPageWebViewClient extends CustomWebViewClient {

        public SplashPageWebViewClient(Context context) {
            super(context);
        }

        @Override
        public void onPageFinished(WebView view, String currentPage) {
            try {
                String origin = view.getOriginalUrl();
                // The spinner is hidden only when the finished page is the one originally
                // requested, so an intermediate redirect page does not hide it early.
                if (origin.equals(currentPage)) {
                    pgrLandingPage.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                // Links starting with "local" are handled in the app and never loaded by the
                // WebView. Any other navigation hides the spinner and loads normally.
                if (url.startsWith("local")) {
                    BrasaVia.getInstance().handleLocal(url);
                    return true;
                }
                pgrLandingPage.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // Resource requests using the "local" scheme are routed to the same handler as links.
            if (url != null && url.startsWith("local")) {
                BrasaVia.getInstance().handleLocal(url);
            }
        }
    }

    private static String escapeJsString(String value) {
        if (value == null) {
            return "";
        }
        // The extra 16 characters leave room for a few six-character escapes before the builder
        // grows.
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&'
                    || c < 0x20 || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
