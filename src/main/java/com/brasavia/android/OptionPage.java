package com.brasavia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lorsavan.CustomWebViewClient;
import com.lorsavan.Log;
import com.lorsavan.LoginManager;
import com.lorsavan.MainApplication;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.activity.BaseActivity;
import com.lorsavan.activity.SplashActivity;
import com.lorsavan.listener.CallbackResult;
import com.library.dialog.DialogButton;
import com.library.dialog.DialogUtils;
import com.library.listener.OnAlertButtonClickListener;
import com.library.listener.OnDownloadFinishListener;
import com.library.model.UserAgentChanger;
import com.library.preferences.SPEnter2;
import com.library.preferences.SPMainValues;
import com.library.preferences.SPMeteredPaywall;
import com.library.preferences.SPOptionPage;
import com.library.utilities.AppUtils;
import com.library.utilities.FileUtils;
import com.library.utilities.StringUtils;
import com.library.utilities.Utils;
import com.brasavia.android.iab.googleplay.IabHelper;
import com.brasavia.android.iab.googleplay.IabResult;
import com.brasavia.android.iab.googleplay.Purchase;
import com.brasavia.android.module.database.DatabaseHandler;
import com.brasavia.android.module.object.JsonKeys;
import com.brasavia.android.util.AndroidBug5497Workaround;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.util.WebUtil;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.RSSActivity;
import com.quadevia.paywall.TaMeteredPaywall;
import com.quadevia.paywall.TaPaywallUserModel;

import java.text.SimpleDateFormat;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate must run before any static HandleLocalUrl or billing helper is used, because those
 * helpers read mContext, packageName and the intent-derived statics that are set there.
 */
public class OptionPage extends BaseActivity {

    /**
     * Tag values that setImageOnCloseButton stores on the close button; onBackPressed reads the
     * tag to choose between sending the web flow home and closing the page.
     */
    public static final String BTN_TAG_CLOSE = "close";
    public static final String BTN_TAG_BACK_FROM_THIRD_PARTY = "backFromThirdParty";
    private static final String TAG = "OPTION_PAGE";
    /**
     * Set when the page hands the user to another app or to the in-app browser, so onRestart skips
     * its reload on return. onResume clears it, and since onRestart runs before onResume the flag
     * covers exactly one return.
     */
    private static boolean disablePageReload = false;
    /**
     * Title for the next JavaScript confirm dialog; it is reset to empty right after a dialog is
     * shown, so each value applies to one dialog only.
     */
    private static String confirmTitle = "";
    /**
     * Title for the next JavaScript alert, reset to empty after the alert dialog is shown in the
     * same way as confirmTitle.
     */
    private static String alertTitle = "";
    /**
     * The most recently created OptionPage. The static helpers use it as their Context and
     * closeOptionPage finishes it; nothing here clears it, so it keeps pointing at the last
     * instance.
     */
    private static Context mContext;
    /**
     * Copied from getPackageName() in onCreate so that static billing helpers such as
     * xc_resumeTransaction and getGooglePlayToken can query purchases without an instance.
     */
    public static String packageName;
    /**
     * Invoice id from the latest xc_buy request; buy() also persists it per product so that
     * xc_resumeTransaction can report it once the purchase is consumed.
     */
    public static String invoiceID;
    /**
     * Intent extra captured in onCreate and sent back unchanged to the page by getPackageId; a
     * missing extra leaves it null.
     */
    static String applicationId = "";
    /**
     * Directory prefix from the intent; getSavedIssues joins it with database.db and with the file
     * names stored in that database.
     */
    static String localStorage = "";
    /**
     * Store name chosen by iabSetup(); buy() only starts a purchase flow when it equals "Google
     * Play" and otherwise reports billing unavailable.
     */
    static String iabSystem = "";
    /**
     * Set together with purchaseInformation by the purchase listener after a successful in-app
     * purchase; setNewspaperAndRead consumes that purchase only when both are set and the billing
     * helper exists.
     */
    public static IabHelper.OnConsumeFinishedListener onConsumeFinished;
    public static Purchase purchaseInformation;
    /**
     * Taken from the iabEnabled intent extra; buy() needs it and iabSetup to both be true before
     * it starts a flow.
     */
    static boolean iabEnabled;
    /**
     * Becomes true only in onCreate when iabEnabled is set; it is static, so it keeps that value
     * for later pages.
     */
    static boolean iabSetup;
    /**
     * SKU of the last buy request, used by the purchase listener when the billing result arrives
     * with no purchase or with a purchase that has no SKU.
     */
    static String lastIabPurchaseSKU = "";
    /**
     * Replaced by a new handler on every issue switch in storeLastIssueInformation and
     * setNewspaperAndRead.
     */
    public static DatabaseHandler mDatabaseHandler;
    public WebView webView;
    /**
     * Shown when a navigation starts loading in the WebView and hidden again in onPageFinished.
     */
    ProgressBar loadingBar;
    /**
     * URL captured in onSaveInstanceState and onConfigurationChanged; after recreation onCreate
     * loads a saved non-empty URL instead of the intent URL.
     */
    String currentUrlBeforeRotation = "";
    /**
     * Handed to consumeAsync through onConsumeFinished; its callback body is empty, so the outcome
     * of consuming is not reported to the page.
     */
    static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.option_page);
        AndroidBug5497Workaround.assistActivity(this);
        // Publishes this instance for the static helpers; it has to happen before any web view
        // callback can reach HandleLocalUrl.
        mContext = this;
        packageName = getPackageName();

        /* finish if the main activity is gone */
        if (BrasaVia.getInstance() == null) {
            // finish() only schedules the close, so the remaining setup below still runs after
            // this call.
            finish();
        }

        /* init */
        Registry.getInstance().put(this.getClass().getName(), this);

        /* loading bar */
        loadingBar = findViewById(R.id.progressBarOptionpage);
        // Stays visible until the first onPageFinished hides it.
        loadingBar.setVisibility(View.VISIBLE);

        /* Tablet fix */
        RelativeLayout rl = findViewById(R.id.optionPageLinearLayout);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rl.getLayoutParams();
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        // Both applicationId and localStorage are static, so they keep the values from the most
        // recently created page; a missing extra makes them null.
        applicationId = intent.getStringExtra("applicationId");
        localStorage = intent.getStringExtra("localStorage");
        iabEnabled = intent.getBooleanExtra("iabEnabled", false);

        /* get screen size */
        if (MainApplication.isTablet && !intent.getBooleanExtra("storePage", false)) {
            // Tablet sizing, skipped for store pages. In landscape the container width becomes the
            // screen height plus the soft-button bar height; in portrait its height becomes the
            // screen width. For a 1600 by 2560 portrait tablet the height is set to 1600, giving a
            // box close to square.
            DisplayMetrics metrics = getResources().getDisplayMetrics();

            Configuration config = getResources().getConfiguration();
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) { /* Landscape */
                lp.width = metrics.heightPixels + AppUtils.getSoftButtonsBarHeight(this);
            } else { /* Portrait */
                lp.height = metrics.widthPixels;
            }
        }

        webView = findViewById(R.id.option_view);
        // Clients and settings are installed before restoreState and loadUrl, so the very first
        // navigation already passes through OptionPageWebViewClient and the custom user agent.
        configureWebView(webView);
        if (savedInstanceState != null) {
            // The WebView state is restored here and again in onRestoreInstanceState; the loadUrl
            // call below still runs in either case.
            webView.restoreState(savedInstanceState);
        }

        /* close hybrid button */
        ImageView closeHybrid = findViewById(R.id.closeHybrid);
        // The close button behaves exactly like the system back key, so the tag rules in
        // onBackPressed apply to both.
        closeHybrid.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // iabSetup is set only here, so buy() stays inactive on pages opened without the
        // iabEnabled extra.
        if (iabEnabled) {
            iabSetup = true;
            iabSetup();
        }

        // A saved non-empty URL wins over the intent URL, so after rotation or recreation the page
        // reopens where the user was rather than at its start page.
        if (savedInstanceState == null || StringUtils.isStringNullOrEmpty(savedInstanceState.getString("url", ""))) {
            webView.loadUrl(url);
        } else {
            currentUrlBeforeRotation = savedInstanceState.getString("url", "");
            webView.loadUrl(currentUrlBeforeRotation);
        }

        Button sendDebugInfoButton = findViewById(R.id.btn_send_debug_info);
        // INVISIBLE rather than GONE, so the button keeps its space in the layout whether or not
        // log files are enabled.
        sendDebugInfoButton.setVisibility(Log.isLogFileEnabled() ? View.VISIBLE : View.INVISIBLE);
        sendDebugInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sendLogFile reports success or failure through the callback, which shows a short
                // toast either way.
                Log.getInstance().sendLogFile(new CallbackResult() {
                    @Override
                    public void onResult(boolean isSuccessful) {
                        OptionPage.this.displayToast(isSuccessful ? "Sent" : "Error, retry later!");
                    }
                });
            }
        });
    }

    /**
     * Chooses the close button icon and tag for the page just loaded. With loginInModalMode "0"
     * the button is hidden. Otherwise a page on the own host gets a close icon, the older one when
     * isNNB is "1", tagged close, while a third-party page gets a back icon tagged
     * backFromThirdParty. A null button is ignored.
     */
    private void setImageOnCloseButton(final ImageView closeButton, boolean isPageHost) {
        if (closeButton != null) {
            if ("0".equals(PSetup.getInstance().get("loginInModalMode"))) {
                closeButton.setVisibility(View.GONE);
            } else {
                if (isPageHost) {
                    if ("1".equals(PSetup.getInstance().get("isNNB"))) {
                        closeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_close_web_old));
                    } else {
                        closeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_close));
                    }
                    closeButton.setTag(BTN_TAG_CLOSE);
                } else {
                    closeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
                    closeButton.setTag(BTN_TAG_BACK_FROM_THIRD_PARTY);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Raises MainApplication.shouldSetTriggerFlag each time an option page is destroyed,
        // before the base class tears the activity down.
        MainApplication.shouldSetTriggerFlag = true;
        Message msg = Message.obtain();
        msg.what = 10;
        super.onDestroy();
    }

    private void configureWebView(WebView view) {
        // OptionPageWebViewClient decides which navigations stay in the WebView; the chrome client
        // below takes over JavaScript alert, confirm and console handling.
        view.setWebViewClient(new OptionPageWebViewClient(this));
        view.setWebChromeClient(new WebChromeClient() {

            // Shows page alerts as a native dialog with the pending alertTitle. When the activity
            // is not running the alert is confirmed at once, so the page script never waits on a
            // dialog that cannot appear. Returning true tells the WebView the alert was handled.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                if (isActivityRunning()) {
                    new AlertDialog.Builder(OptionPage.this).setTitle(StringEscapeUtils.unescapeHtml(alertTitle))
                            .setMessage(StringEscapeUtils.unescapeHtml(message)).setPositiveButton(R.string.btn_ok, new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    }).setCancelable(false).create().show();
                    // Clearing after show makes alertTitle a one-shot value for the next alert
                    // only.
                    alertTitle = "";
                } else {
                    result.confirm();
                }
                return true;
            }

            // Native confirm dialog: OK confirms, while Cancel or dismissing with back cancels, so
            // the script always gets exactly one answer. When the activity is not running the
            // confirm is cancelled at once.
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                if (isActivityRunning()) {
                    new AlertDialog.Builder(OptionPage.this).setTitle(confirmTitle).setMessage(message)
                            .setPositiveButton(R.string.btn_ok, new AlertDialog.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            }).setNegativeButton(R.string.btn_cancel, new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            result.cancel();
                        }
                    }).setCancelable(true).create().show();
                    confirmTitle = "";
                } else {
                    result.cancel();
                }
                return true;
            }

            // Forwards page console output to the log. An OutOfMemoryError while logging a large
            // message is caught and only triggers a garbage collection hint; returning true keeps
            // the WebView from logging the message itself.
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                try {
                    Log.log("WEB_OPTION_PAGE", cm.message());
                } catch (OutOfMemoryError e) {
                    System.gc();
                }
                return true;
            }
        });
        view.setVerticalScrollBarEnabled(true);
        view.setHorizontalScrollBarEnabled(false);

        /* Enable JavaScript */
        WebSettings webSettings = view.getSettings();
        // Every callback that native code sends into the page needs JavaScript; window opening,
        // database, DOM storage and app cache are enabled alongside it.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        /* settings useragent */
        boolean canChangeUserAgentForPaywall = "1".equals(PSetup.getInstance().get("changeUserAgentForOAuth"));
        String customString = StringUtils.decode(PSetup.getInstance().get("customStringToAppendToUserAgentForOAuth"));
        // UserAgentChanger gets the default agent, the changeUserAgentForOAuth flag (true only for
        // "1") and the decoded suffix from PSetup; its result replaces the WebView's user agent.
        UserAgentChanger userAgentChanger = new UserAgentChanger(webSettings.getUserAgentString(), canChangeUserAgentForPaywall, customString, "");
        webSettings.setUserAgentString(userAgentChanger.getUserAgent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag here, after onRestart has already read it, limits a skipped reload to
        // the single return from an external app.
        disablePageReload = false;
        // When offline the page is blanked and a one-button dialog finishes the activity once
        // confirmed.
        if (!Utils.isNetworkAvailable(this)) {
            webView.loadUrl("about:blank");
            DialogUtils.simpleAlertOneButton(this, "", getString(R.string.offline),
                    new DialogButton(getString(R.string.btn_ok), new OnAlertButtonClickListener() {
                        @Override
                        public void onClickListener() {
                            OptionPage.this.finish();
                        }
                    }));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the page when the user comes back, unless the page itself sent them to a mail
        // app, browser or native app.
        if (!disablePageReload) {
            webView.reload();
        }
    }

    @Override
    public void onBackPressed() {
        /* back is ignored in modal login mode */
        if (!"0".equals(PSetup.getInstance().get("loginInModalMode"))) {
            // With loginInModalMode "0" back does nothing at all. Otherwise: a third-party page
            // asks the main page's optionPageAction to go home; a pending backToRssAfterClose
            // returns to the RSS list and closes; else the closeOptionPage dispatch, which returns
            // true, leads to closing, with an exit confirmation first when BrasaVia is flagged for
            // teardown or has no newspaper loaded.
            try {
                ImageView closeButton = findViewById(R.id.closeHybrid);
                // Reads the tag that setImageOnCloseButton set when the current page finished
                // loading.
                if (closeButton != null && BTN_TAG_BACK_FROM_THIRD_PARTY.equals(closeButton.getTag())) {
                    BrasaVia.executeJavascript("optionPageAction('home');");
                } else if (MainApplication.backToRssAfterClose) {
                    // Sets positionOfClickedItem to -1 and clears the one-shot flag before
                    // switching, so the flag does not carry over to the next close.
                    MainApplication.positionOfClickedItem = -1;
                    MainApplication.backToRssAfterClose = false;
                    // REORDER_TO_FRONT brings an existing RSSActivity forward instead of stacking
                    // a new one on top.
                    Intent intent = new Intent(BrasaVia.getInstance(), RSSActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    closeOptionPage();
                } else if (HandleLocalUrl.dispatch(webView, "local://closeOptionPage")) {
                    // killFromOptionPage is set by logout; with it, or with no newspaper loaded,
                    // the user is asked first, and OK sends main-thread message 29 to BrasaVia
                    // before this page closes.
                    if (BrasaVia.getInstance().killFromOptionPage || BrasaVia.getInstance().isNewspaperNotLoaded()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(R.string.msg_exit).setCancelable(false).setPositiveButton(R.string.btn_ok, new AlertDialog.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                BrasaVia.getInstance().sendMainThreadMessage(29, null);
                                closeOptionPage();
                            }
                        }).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        closeOptionPage();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // When anything above throws, for example because BrasaVia.getInstance() is null,
                // the base class back handling runs instead.
                super.onBackPressed();
            }
        }
    }

    public boolean isPageThirdParty(String url) {
        if (StringUtils.isStringNullOrEmpty(url)) {
            return false;
        }

        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (Exception ignored) {
        }

        if (uri != null && uri.getHost() != null) {
            return !uri.getHost().contains("epaper.example");
        } else {
            return false;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing helper sees the result first; super only receives it when the helper exists
        // and reports that the result is not its own.
        if (MainApplication.iabGooglePlayHelper != null && !MainApplication.iabGooglePlayHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        /* save the current url */
        currentUrlBeforeRotation = webView.getUrl();

        // Saves the URL under "url" for onCreate and the WebView history for restoreState.
        // getUrl() can be null before anything loaded, and onCreate then reads the empty default
        // and falls back to the intent URL.
        outState.putString("url", currentUrlBeforeRotation);
        webView.saveState(outState);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // This runs only when the activity handles the configuration change itself; it just
        // records the current URL.
        super.onConfigurationChanged(newConfig);

        /* save the current url */
        currentUrlBeforeRotation = webView.getUrl();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // onRestoreInstanceState runs after onStart, so this restore comes after the one in
        // onCreate and after the URL load issued there.
        super.onRestoreInstanceState(savedInstanceState);
        /* no need to reload, call webView.restoreState(...) */
        webView.restoreState(savedInstanceState);
    }

    /**
     * Closes whichever OptionPage mContext holds and does nothing if none was created.
     * backToRssAfterClose is cleared first so it does not carry over. On one specific device
     * product and manufacturer pair the WebView is destroyed before finishing.
     */
    public static void closeOptionPage() {
        if (mContext != null && mContext instanceof Activity) {
            MainApplication.backToRssAfterClose = false;
            if (Build.PRODUCT.toLowerCase().contains("epad") && Build.MANUFACTURER.toLowerCase().contains("asus")) {
                ((OptionPage) mContext).webView.destroy();
            }
            ((Activity) mContext).finish();
        }
    }

    public void loadUrlFromBrasaVia(String url) {
        log("321654879 in loadUrlFromBrasaVia");
        if (url.startsWith("local://")) {
            HandleLocalUrl.dispatch(webView, url);
        } else if (url.startsWith("confirmLoadLast")) {

            // Looked up before the dialog is built so the OK handler can run deleted(true) in
            // BrasaVia's main WebView.
            final WebView myWebView = (WebView) BrasaVia.getInstance().findViewById(R.id.webview);

            try {
                // With isNNB "1" only an operation-completed notice with an inert OK is shown, and
                // nothing is reloaded.
                if ("1".equals(PSetup.getInstance().get("isNNB"))) {
                    new AlertDialog.Builder(this).setMessage(R.string.msg_operation_completed)
                            .setPositiveButton(R.string.btn_ok, new AlertDialog.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).create().show();
                } else {
                    new AlertDialog.Builder(this).setTitle(confirmTitle).setMessage(R.string.msg_load_last_issue)
                            .setPositiveButton(R.string.btn_ok, new AlertDialog.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // On OK the close button is clicked, which runs onBackPressed,
                                    // then the main page runs deleted(true), SplashActivity starts
                                    // and BrasaVia finishes, so the app continues from the splash
                                    // screen.
                                    ImageView closeButton = findViewById(R.id.closeHybrid);
                                    if (closeButton != null) {
                                        closeButton.performClick();
                                    }

                                    log("321654879 launching deleted function");
                                    SharedFunctions.executeJS(myWebView, "deleted(true);");
                                    Intent intent = new Intent(mContext, SplashActivity.class);
                                    startActivity(intent);

                                    log("DEBUG CALLING HERE 5757");
                                    BrasaVia.getInstance().finish();
                                }
                            }).setNegativeButton(R.string.btn_cancel, new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setCancelable(true).create().show();
                }
            } catch (Exception e) {
                // If building the first dialog throws, the same confirmation is shown with a fixed
                // English message instead of the string resource.
                new AlertDialog.Builder(this).setTitle(confirmTitle).setMessage("Load last issue?")
                        .setPositiveButton(R.string.btn_ok, new AlertDialog.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ImageView closeButton = findViewById(R.id.closeHybrid);
                                if (closeButton != null) {
                                    closeButton.performClick();
                                }

                                log("321654879 launching deleted function");
                                SharedFunctions.executeJS(myWebView, "deleted(true);");
                                Intent intent = new Intent(mContext, SplashActivity.class);
                                startActivity(intent);

                                log("DEBUG CALLING HERE 5757");
                                BrasaVia.getInstance().finish();
                            }
                        }).setNegativeButton(R.string.btn_cancel, new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setCancelable(true).create().show();
            }
        }
    }

    public static void saveReceiptForRecurringPayment(String query) {
        try {
            // Needs non-empty productID and receipt in the query and BrasaVia's main WebView,
            // otherwise nothing happens. The reset runs before the restore, then the receipt is
            // kept in SPOptionPage under "receipt". Exceptions, including a missing BrasaVia
            // instance, are printed and swallowed.
            HashMap<String, String> options = StringUtils.getParams(query);
            WebView myWebView = (WebView) BrasaVia.getInstance().findViewById(R.id.webview);

            String productID = options.get("productID");
            String receipt = options.get("receipt");

            if (productID != null && !productID.equals("") && receipt != null && !receipt.equals("") && myWebView != null) {
                /* Before doing anything else clear this receipt so it can be restored again */
                SharedFunctions.executeJS(myWebView, "xc_resetReceipt('" + productID + "');");

                /* make call to restore it again */
                SharedFunctions.executeJS(myWebView, "xc_restoreTransaction('" + productID + "','','','" + receipt + "');");

                /* save receipt */
                SPOptionPage.setString(mContext, "receipt", receipt);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackComScore(String query, String LUN) {
        // Nothing happens without a non-empty url parameter. LUN is inserted unquoted, so LUN 12
        // runs xc_msg_process_finished(12,false); the second argument is true only when the first
        // attempt threw. Both calls are skipped while BrasaVia's haltJSConfirm is set, and an
        // empty LUN skips the normal call.
        HashMap<String, String> options = StringUtils.getParams(query);
        String URL = options.get("url");

        if (URL != null && !URL.equals("")) {
            try {
                if (!BrasaVia.getInstance().haltJSConfirm && LUN != null && !LUN.equals("")) {
                    String ret = String.format("xc_msg_process_finished(%s,false);", LUN);
                    WebView myWebView = (WebView) BrasaVia.getInstance().findViewById(R.id.webview);
                    HandleLocalUrl.execJavascript(myWebView, ret);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (!BrasaVia.getInstance().haltJSConfirm) {
                    String ret = String.format("xc_msg_process_finished(%s,true);", LUN);
                    WebView myWebView = (WebView) BrasaVia.getInstance().findViewById(R.id.webview);
                    HandleLocalUrl.execJavascript(myWebView, ret);
                }
            }
        }
    }

    /**
     * Only assigns iabSystem: when the AppUtils device check is false the store becomes Google
     * Play; otherwise it keeps its earlier value, empty at first, and buy() reports billing
     * unavailable.
     */
    private void iabSetup() {
        /* Google Play IAB Values */
        if (!AppUtils.isKindle()) {
            /* Google Play */
            iabSystem = "Google Play";
        }
    }

    public static void storePurchasedSku(String sku) {
        // Keeps a 1-based list of purchased SKUs in default shared preferences: a count under
        // amountOfSkusStoredThatUserHasAlreadyPurchased and entries with suffixes _1 to _N. A SKU
        // already listed is not added again. Afterwards today is marked validated if the SKU is
        // among the saved subscription SKUs. The stored counts must parse as integers, and this
        // code only writes decimal counts.
        boolean skusToPurchaseWasAlreadyOneThatTheUserOwned = false;
        String skuThatUserOwns = PreferenceManager.getDefaultSharedPreferences(mContext).getString("amountOfSkusStoredThatUserHasAlreadyPurchased", "0");

        //loop through all the skus already saved to see if this sku is one the user had already purchased
        for (int i = 0; i < Integer.parseInt(skuThatUserOwns); i++) {
            String storedSkuToCheck = PreferenceManager.getDefaultSharedPreferences(mContext).getString("sub_sku_that_user_has_already_purchased_" + (i + 1), "0");
            if (sku.equals(storedSkuToCheck)) {
                skusToPurchaseWasAlreadyOneThatTheUserOwned = true;
            }
        }

        //if it was not already found then store it now
        if (!skusToPurchaseWasAlreadyOneThatTheUserOwned) {
            // Appends at position N+1: with a stored count of "2" the new SKU goes to the key
            // ending in _3 and the count becomes "3".
            Integer currentAmountOfSkusSavedThatUserPurchased = Integer.parseInt(skuThatUserOwns) + 1;
            PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("amountOfSkusStoredThatUserHasAlreadyPurchased", currentAmountOfSkusSavedThatUserPurchased + "").apply();
            PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("sub_sku_that_user_has_already_purchased_" + currentAmountOfSkusSavedThatUserPurchased, sku).apply();
            sLog("123456789 LOGGING SKU TO SAVE THAT IS PURCHASED sub_sku_that_user_has_already_purchased_" + currentAmountOfSkusSavedThatUserPurchased + " STORED AS + sku");
        }


        //get number of skus saved
        String skus = PreferenceManager.getDefaultSharedPreferences(mContext).getString("amountOfSkusStored", "0");

        //loop through saved skus to see if this sku is saved, if so get the date and save it
        for (int i = 0; i < Integer.parseInt(skus) + 1; i++) {
            // The loop runs from index 0 through the stored count inclusive, so with
            // amountOfSkusStored "2" it checks sub_sku_0, sub_sku_1 and sub_sku_2; keys that were
            // never written read as "0".
            String storedSkuToCheck = PreferenceManager.getDefaultSharedPreferences(mContext).getString("sub_sku_" + i, "0");
            if (sku.equals(storedSkuToCheck)) {
                // The key carries today's date as yyyyMMdd from the device clock, so the flag is
                // set per calendar day.
                String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
                sLog("123456789 STORING VALIDATION BOOLEAN");
                PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("validatedUserOnThisDay:" + day, "true").apply();
            }
        }
    }

    /* Consumes an in-app item the user already owns and completes its transaction */
    void consumeAlreadyPurchasedSingleItem(String sku) {
        // Queries owned in-app items with billing API version 3; a response other than 0 is only
        // logged, and all three list keys must be present. The first entry whose productId equals
        // sku is consumed; if consuming returns 0, xc_completeTransaction gets the listed SKU, the
        // token and the purchase JSON. The loop stops at that entry either way, and every
        // exception, including JSON errors, is printed and swallowed.
        try {
            Bundle ownedItems = MainApplication.iabGooglePlayHelper.mService.getPurchases(3, this.getPackageName(), "inapp", null);
            int response = IabHelper.getResponseCodeFromBundle(ownedItems);

            log("consumeAlreadyPurchasedSingleItemDebug with response = " + response);

            if (response != 0) {
                log("consumeAlreadyPurchasedSingleItemDebug with IabHelper.getResponseDesc(response) = " + IabHelper.getResponseDesc(response));
                log("IABDebug getPurchases() failed: " + IabHelper.getResponseDesc(response));
            } else {
                log("consumeAlreadyPurchasedSingleItemDebug with everything a-okay IabHelper.getResponseDesc(response) = " + IabHelper.getResponseDesc(response));
                if (ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST") && ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST") && ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {

                    log("consumeAlreadyPurchasedSingleItemDebug with everything in first if ");

                    ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                    for (int i = 0; purchaseDataList != null && i < purchaseDataList.size(); i++) {
                        String purchaseData = purchaseDataList.get(i);

                        String purchaseSku = "";
                        // The item list is read at the same index as the data list, so both lists
                        // must line up; without an item list the reported SKU is empty.
                        if (ownedSkus != null)
                            purchaseSku = ownedSkus.get(i);

                        log("consumeAlreadyPurchasedSingleItemDebug sku =  " + purchaseSku);
                        log("consumeAlreadyPurchasedSingleItemDebug purchaseData =  " + purchaseData);

                        JSONObject purchaseDataJs = new JSONObject(purchaseData);

                        String actualSku = purchaseDataJs.getString("productId");
                        String purchaseToken = purchaseDataJs.getString("purchaseToken");

                        log("consumeAlreadyPurchasedSingleItemDebug purchaseSku =  " + actualSku);
                        log("consumeAlreadyPurchasedSingleItemDebug purchaseToken =  " + purchaseToken);
                        log("consumeAlreadyPurchasedSingleItemDebug skuToCheck =  " + sku);

                        if (actualSku.equals(sku)) {
                            log("consumeAlreadyPurchasedSingleItemDebug purchasesku did equal skutocheck  ");
                            int consumeResponse = MainApplication.iabGooglePlayHelper.mService.consumePurchase(3, this.getPackageName(), purchaseToken);
                            log("consumeAlreadyPurchasedSingleItemDebug response = " + consumeResponse);

                            if (consumeResponse == 0) {
                                // The purchase token takes the place of the order id in this
                                // callback.
                                String calback = "xc_completeTransaction('" + purchaseSku + "','" + purchaseToken + "','" + purchaseDataJs.toString() + "');";
                                log("consumeAlreadyPurchasedSingleItemDebug calling " + calback);
                                SharedFunctions.executeJS(webView, calback);
                            }

                            break;
                        }

                    }


                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* Consumes all owned in-app items and completes their transactions */
    public static boolean xc_resumeTransaction(WebView myWebView) {
        try {
            Bundle ownedItems = MainApplication.iabGooglePlayHelper.mService.getPurchases(3, packageName, "inapp", null);
            int response = IabHelper.getResponseCodeFromBundle(ownedItems);

            sLog("consumeAlreadyPurchasedSingleItemDebug xc_resumeTransaction with response = " + response);

            if (response != 0) {
                sLog("consumeAlreadyPurchasedSingleItemDebug xc_resumeTransaction with IabHelper.getResponseDesc(response) = " + IabHelper.getResponseDesc(response));

                sLog("IABDebug getPurchases() failed: " + IabHelper.getResponseDesc(response));

            } else {


                sLog("consumeAlreadyPurchasedSingleItemDebug xc_resumeTransaction with everything a-okay IabHelper.getResponseDesc(response) = " + IabHelper.getResponseDesc(response));

                if (ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST") && ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST") && ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {

                    ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                    for (int i = 0; purchaseDataList != null && i < purchaseDataList.size(); i++) {
                        String purchaseData = purchaseDataList.get(i);

                        String purchaseSku = "";
                        if (ownedSkus != null)
                            purchaseSku = ownedSkus.get(i);

                        sLog("consumeAlreadyPurchasedSingleItemDebug xc_resumeTransaction sku =  " + purchaseSku);

                        sLog("consumeAlreadyPurchasedSingleItemDebug xc_resumeTransaction purchaseData =  " + purchaseData);
                        JSONObject purchaseDataJs = new JSONObject(purchaseData);

                        String actualSku = purchaseDataJs.getString("productId");
                        String purchaseToken = purchaseDataJs.getString("purchaseToken");
                        /* fall back to the purchase token when there is no order id */
                        String orderID = "";
                        if (purchaseDataJs.has("orderId")) {
                            orderID = purchaseDataJs.getString("orderId");
                        }
                        if (orderID.equals("")) {
                            orderID = purchaseToken;

                        }

                        sLog("consumeAlreadyPurchasedSingleItemDebug xc_resumeTransaction purchaseSku =  " + actualSku);
                        sLog("consumeAlreadyPurchasedSingleItemDebug xc_resumeTransaction purchaseToken =  " + purchaseToken);
                        sLog("consumeAlreadyPurchasedSingleItemDebug xc_resumeTransaction orderId =  " + orderID);

                        sLog("consumeAlreadyPurchasedSingleItemDebug xc_resumeTransaction purchasesku did equal skutocheck  ");

                        int consumeResponse = MainApplication.iabGooglePlayHelper.mService.consumePurchase(3, packageName, purchaseToken);
                        sLog("consumeAlreadyPurchasedSingleItemDebug xc_resumeTransaction response = " + consumeResponse);

                        if (consumeResponse == 0) {


                            sLog("invoiceIdDebug trying to retreive invoice with key =  purchase_" + purchaseSku + "_invoiceID");

                            // A stored invoice id from buy() changes the callback: without one the
                            // order id, or the token, is sent; with one the token and invoice id
                            // are sent and the stored id is removed, so it is reported only once.
                            String invoiceId = SPEnter2.getString(mContext, "purchase_" + purchaseSku + "_invoiceID", "");
                            // Runs once per consumed item, so several owned items show several
                            // dialogs in a row.
                            displayMessage();

                            String calback = "";
                            if (invoiceId.equals("")) {
                                sLog("invoiceIdDebug invoice was blank");
                                calback = "xc_completeTransaction('" + purchaseSku + "','" + orderID + "','" + purchaseDataJs.toString() + "');";
                            } else {
                                sLog("invoiceIdDebug invoice was not blank and is = " + invoiceId);
                                calback = "xc_completeTransaction('" + purchaseSku + "','" + purchaseToken + "','" + purchaseDataJs.toString() + "','" + invoiceId + "');";
                                SPEnter2.remove(mContext, "purchase_" + purchaseSku + "_invoiceID");
                            }

                            SharedFunctions.executeJS(myWebView, calback);
                        }

                    }


                } else {
                    sLog("consumeAlreadyPurchasedSingleItemDebug xc_resumeTransaction with everything in first if ");
                }


            }
        } catch (Exception e) {
            sLog("consumeAlreadyPurchasedSingleItemDebug CATCH WITH EXCEPTION =  " + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    public static void displayMessage() {

        // Shows PSetup's resumingTransactionMessage in a non-cancelable dialog with an inert OK,
        // and nothing when the key is absent. mContext, the current option page, provides the
        // window for the dialog.
        if (PSetup.getInstance().has("resumingTransactionMessage")) {
            String message = PSetup.getInstance().get("resumingTransactionMessage");

            new AlertDialog.Builder(mContext).setMessage(message)
                    .setPositiveButton("OK", new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setCancelable(false).create().show();


        }


    }


    String getGooglePlaySubscriptionReceipt(String sku) {

        // Returns the purchase token of the first owned subscription whose productId equals sku,
        // or "" when billing answers with an error, a list key is missing, nothing matches or
        // anything throws.
        String result = "";

        try {

            Bundle ownedItems = MainApplication.iabGooglePlayHelper.mService.getPurchases(3, this.getPackageName(), "subs", null);
            int response = IabHelper.getResponseCodeFromBundle(ownedItems);

            if (response != 0) {
                log("IABDebugSubscription getPurchases() failed: " + IabHelper.getResponseDesc(response));
            } else if (ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST") && ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST") && ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                for (int i = 0; purchaseDataList != null && i < purchaseDataList.size(); i++) {
                    String purchaseData = purchaseDataList.get(i);

                    JSONObject purchaseDataJs = new JSONObject(purchaseData);

                    String actualSku = purchaseDataJs.getString("productId");
                    String purchaseToken = purchaseDataJs.getString("purchaseToken");

                    if (actualSku.equals(sku)) {
                        result = purchaseToken;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    String getGooglePlaySubscriptionReceiptAndToken(String sku) {

        // Same subscription lookup, but returns the whole purchase JSON of the match; buy() treats
        // a non-empty result as proof the subscription is already owned.
        String result = "";

        try {

            Bundle ownedItems = MainApplication.iabGooglePlayHelper.mService.getPurchases(3, this.getPackageName(), "subs", null);
            int response = IabHelper.getResponseCodeFromBundle(ownedItems);

            if (response != 0) {
                log("IABDebugSubscription getPurchases() failed: " + IabHelper.getResponseDesc(response));
            } else if (ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST") && ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST") && ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                for (int i = 0; purchaseDataList != null && i < purchaseDataList.size(); i++) {
                    String purchaseData = purchaseDataList.get(i);

                    JSONObject purchaseDataJs = new JSONObject(purchaseData);

                    String actualSku = purchaseDataJs.getString("productId");

                    log("getGooglePlaySubscriptionReceiptAndTokenDebug with purchaseDataJson = " + purchaseDataJs.toString());

                    if (actualSku.equals(sku)) {
                        result = purchaseDataJs.toString();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            log("getGooglePlaySubscriptionReceiptAndTokenDebug with exception =  = " + e.getMessage());
        }

        return result;
    }

    String getGooglePlayPurchaseJson(String sku) {

        // Also searches the owned subscriptions and returns the purchase JSON of the match;
        // restoreCompletedTransactions sends that JSON to the page as the receipt.
        String result = "";

        try {

            Bundle ownedItems = MainApplication.iabGooglePlayHelper.mService.getPurchases(3, this.getPackageName(), "subs", null);
            int response = IabHelper.getResponseCodeFromBundle(ownedItems);

            if (response != 0) {
                log("IABDebugSubscription getPurchases() failed: " + IabHelper.getResponseDesc(response));
            } else if (ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST") && ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST") && ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                for (int i = 0; purchaseDataList != null && i < purchaseDataList.size(); i++) {
                    String purchaseData = purchaseDataList.get(i);

                    JSONObject purchaseDataJs = new JSONObject(purchaseData);

                    String actualSku = purchaseDataJs.getString("productId");

                    log("getGooglePlaySubscriptionReceiptAndTokenDebug with purchaseDataJson = " + purchaseDataJs.toString());

                    if (actualSku.equals(sku)) {
                        result = purchaseDataJs.toString();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            log("getGooglePlaySubscriptionReceiptAndTokenDebug with exception =  = " + e.getMessage());
        }

        return result;
    }

    /* returns the order id, or the purchase token when there is none, of the owned subscription with the given sku */
    public static String getGooglePlayToken(String sku) {

        // The order id or token is read for every entry before the SKU check, so an entry lacking
        // both keys throws JSONException, ends the search, and the method returns "".
        String result = "";

        try {

            Bundle ownedItems = MainApplication.iabGooglePlayHelper.mService.getPurchases(3, packageName, "subs", null);
            int response = IabHelper.getResponseCodeFromBundle(ownedItems);

            if (response != 0) {
                sLog("IABDebugSubscription getPurchases() failed: " + IabHelper.getResponseDesc(response));

            } else if (ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST") && ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST") && ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {

                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                for (int i = 0; purchaseDataList != null && i < purchaseDataList.size(); i++) {
                    String purchaseData = purchaseDataList.get(i);

                    JSONObject purchaseDataJs = new JSONObject(purchaseData);

                    String actualSku = purchaseDataJs.getString("productId");

                    // Example: {"productId":"p","purchaseToken":"t"} has no orderId and yields
                    // "t".
                    String orderIdOrToken = purchaseDataJs.getString(purchaseDataJs.has("orderId") ? "orderId" : "purchaseToken");

                    sLog("getGooglePlaySubscriptionReceiptAndTokenDebug with purchaseDataJson = " + purchaseDataJs.toString());


                    if (actualSku.equals(sku)) {
                        return orderIdOrToken;
                    }
                }
            }
        } catch (Exception e) {
            sLog("getGooglePlaySubscriptionReceiptAndTokenDebug with exception =  = " + e.getMessage());

        }

        return result;
    }

    /**
     * Static logging under TAG for the static helpers, which have no instance log() to call.
     */
    private static void sLog(String message) {
        Log.log(TAG, message);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    public static class HandleLocalUrl {

        public static boolean dispatch(WebView myWebView, String url) {
            // Runs the handler whose prefix matches, tested in the order below, and returns true
            // when the caller should close the option page; unmatched URLs return false.
            // urlComponents is everything after the first "?", or the whole URL when there is
            // none, since indexOf gives -1 and -1 + 1 is 0.
            String urlComponents = url.substring(url.indexOf("?") + 1);
            String LUN = "";

            sLog(url);

            if (url.contains("lun=")) {
                LUN = url.substring(url.indexOf("lun=") + 4).split("&")[0];
            }

            // returnFromLogin works asynchronously and dispatch returns false at once; the login
            // callback closes the page itself when asked to.
            if (url.startsWith("local://returnFromLogin"))
                returnFromLogin(myWebView, urlComponents);
            else if (url.startsWith("local://getIssuesUsedSpace")) {
                // Reports storage use to xcj_getIssuesUsedSpaceResult: the byte size of
                // newsmemvol, the number of volume entries, newspaper folders inside them, and
                // sub-folders of those. For newsmemvol/v1/paperA holding i1, i2 and notes.txt that
                // is the size, 1, 1 and 2. A missing newsmemvol folder gives zero counts.
                try {
                    File newsmemvolFolder = new File(mContext.getFilesDir() + File.separator + "newsmemvol");
                    File[] volumes = newsmemvolFolder.listFiles();
                    if (volumes == null) {
                        volumes = new File[0];
                    }
                    int newspaperCounter = 0;
                    int fileCounter = 0;

                    //Loop volumes
                    for (File volume : volumes) {
                        // listFiles returns null for an entry that is not a directory; the
                        // resulting NullPointerException is caught below and no result is sent to
                        // the page.
                        File[] files = volume.listFiles();
                        //Loop newspapers
                        for (File newspaper : files) {
                            if (newspaper.isDirectory()) {
                                newspaperCounter++;
                                File[] newspapersFiles = newspaper.listFiles();
                                for (File file : newspapersFiles) {
                                    if (file.isDirectory()) {
                                        fileCounter++;
                                    }
                                }
                            }
                        }
                    }

                    long size = 0;
                    size = FileUtils.getSizeOfDirectory(newsmemvolFolder);


                    String js = "xcj_getIssuesUsedSpaceResult(" + size + "," + volumes.length + "," + newspaperCounter + "," + fileCounter + ")";
                    sLog(js);
                    SharedFunctions.executeJS(myWebView, js);
                } catch (NullPointerException | SecurityException e) {
                    e.printStackTrace();
                }
            } else if (url.startsWith("local://showDebugInfo")) {
                DialogUtils.simpleAlertOneButton(mContext, mContext.getString(R.string.title_debug), SharedFunctions.getTextVersionHiddenValues(mContext),
                        new DialogButton(mContext.getString(R.string.btn_ok), new OnAlertButtonClickListener() {
                            @Override
                            public void onClickListener() {

                            }
                        }));
            } else if (url.startsWith("local://xc_initPage_setNewspaperAndRead")) {
                // The chosen pSetup and optional machine become the active values, and PSetup is
                // switched before branching, so both branches already see the new setup.
                final HashMap<String, String> options = StringUtils.fetchParams(urlComponents);

                //It checks if the pSetup is a magazine.
                boolean isMagazine = StringUtils.isPSetupSpecialSection(options.get("pSetup"), PSetup.getInstance().get("initpageXpaperNotView")); /* Check in setting if the paper is just a webcontainer and not list of newspaper */
                SPMainValues.setString(BrasaVia.getInstance().getApplicationContext(), "activePSetup", options.get("pSetup"));

                if (options.containsKey("machine")) {
                    SPMainValues.setString(BrasaVia.getInstance().getApplicationContext(), "mainServer", options.get("machine"));
                }

                PSetup.getInstance().change(options.get("pSetup"));
                /* action for xpaper set active */
                if (isMagazine) { //is magazine
                    // Special-section setups go to BrasaVia, and its boolean result becomes
                    // dispatch's result; newspapers go through setNewspaperAndRead, which closes
                    // the page itself, so dispatch returns false.
                    SPEnter2.setBoolean(BrasaVia.getInstance().getApplicationContext(), "isInSpecialSection", true);
                    return BrasaVia.getInstance().setNewspaperFromSpecialSection("local://setNewspaperFromSpecialSection?" + urlComponents);
                } else { //is newspaper
                    SPEnter2.setBoolean(BrasaVia.getInstance().getApplicationContext(), "isInSpecialSection", false);
                    setNewspaperAndRead(urlComponents);
                }
            } else if (url.startsWith("local://xc_initPage_setExternalNewspaper")) {
                setExternalNewspaper(url);
            } else if (url.startsWith("local://xc_initPage_logout")) {
                logout();
            } else if (url.startsWith("local://closeWindow")) {
                // closeWindow and closeOptionPage do no work here; returning true makes the caller
                // close the page.
                return true;
            } else if (url.startsWith("local://storeUserInfo")) {
                return storeUserInfo(myWebView, urlComponents);
            } else if (url.startsWith("local://setPublication")) {
                return setPublication(urlComponents);
            } else if (url.startsWith("local://getUserInfo")) {
                return getUserInfo(myWebView, urlComponents);
            } else if (url.startsWith("local://resumeTransactions")) {
                return OptionPage.xc_resumeTransaction(myWebView);
            } else if (url.startsWith("local://xc_execJavascriptInMainApplication")) {
                // The decoded script runs in BrasaVia's main WebView rather than in the calling
                // one.
                WebView mainWebView = (WebView) BrasaVia.getInstance().findViewById(R.id.webview);
                return execJavascript(mainWebView, urlComponents);
            } else if (url.startsWith("local://setPrefEdi")) {
                return setPrefEdi(urlComponents);
            } else if (url.startsWith("local://showArticle")) {
                return showArticle(urlComponents);
            } else if (url.startsWith("local://closeOptionPage")) {
                return true;
            } else if (url.startsWith("local://getFromKey")) {
                return getFromKey(myWebView, urlComponents);
            } else if (url.startsWith("local://setFromKey")) {
                return setFromKey(myWebView, urlComponents);
            } else if (url.startsWith("local://deleteIssue") || url.startsWith("local://xc_deleteIssue")) {
                return deleteIssue(url);
            } else if (url.startsWith("local://getLanguage")) {
                return getLanguage(myWebView);
            } else if (url.startsWith("local://getPublicationStored")) {
                // Delegates to BrasaVia.getResultsFromFavorites; dispatch then returns false.
                BrasaVia.getInstance().getResultsFromFavorites();
            } else if (url.startsWith("local://getSavedIssues")) {
                return getSavedIssues(myWebView);
            } else if (url.startsWith("local://savedIssueResults")) {
                return returnSavedIssues(myWebView, urlComponents);
            } else if (url.startsWith("local://alert")) {
                return dialogAlert(urlComponents);
            } else if (url.startsWith("local://xc_buy") || url.startsWith("local://restoreCompletedTransactions")) {
                /* handled by the option page web view client */
            } else if (url.startsWith("local://saveReceiptForRecurringPayment")) {
                OptionPage.saveReceiptForRecurringPayment(urlComponents);
            } else if (url.startsWith("local://xc_trackComScore")) {
                OptionPage.trackComScore(urlComponents, LUN);
            } else if (url.startsWith("local://getAndroidPackageId")) {
                return getPackageId(myWebView);
            } else if (url.startsWith("local://deletePublication")) {
                return deletePublication(url);
            } else if (url.startsWith("local://loadDemo")) {
                return loadDemo(urlComponents);
            } else if (url.startsWith("local://xc_openBrowser")) {
                // fetchParams gets the full URL here, unlike the handlers that receive
                // urlComponents.
                final HashMap<String, String> options = StringUtils.fetchParams(url);

                if (options.containsKey("url") && !StringUtils.isStringNullOrEmpty(options.get("url"))) {
                    openBrowser(options.get("url"));
                }
            } else if (url.startsWith("local://xc_save_subscription_sku")) {
                // The sku parameter may hold several SKUs separated by commas, each saved in turn;
                // without a sku parameter get returns null and split throws.
                String[] skusArray = StringUtils.getParams(urlComponents).get("sku").split(",");

                boolean result = false;
                for(String str : skusArray)
                    result = xc_save_subscription_sku(str);

                return result;
            } else if (url.startsWith("local://xc_openRSSReader")) {
                // When the RSS reader already runs, message 29 is sent to BrasaVia instead of
                // starting it; either way true closes the option page.
                if (MainApplication.isRSSRunning) {
                    BrasaVia.getInstance().sendMainThreadMessage(29, null);
                    return true;
                } else {
                    return openRss();
                }
            }
            return false;
        }

        /**
         * Opens the URL in InAppBrowser and sets disablePageReload so this page is not reloaded on
         * return; without mContext nothing happens.
         */
        private static void openBrowser(final String url) {
            try {
                if (mContext != null) {
                    final Intent inAppBrowser = new Intent(mContext, InAppBrowser.class);
                    inAppBrowser.putExtra("URLTOLOAD", url);
                    mContext.startActivity(inAppBrowser);
                    disablePageReload = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Started from BrasaVia rather than from this page; REORDER_TO_FRONT reuses an existing
         * RSSActivity. Always returns true, so dispatch closes the page.
         */
        private static boolean openRss() {
            final Intent openPage = new Intent(BrasaVia.getInstance(), RSSActivity.class);
            openPage.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            BrasaVia.getInstance().startActivity(openPage);
            return true;
        }

        private static boolean getPackageId(WebView myWebView) {
            // Replies with the applicationId intent extra; a missing extra is concatenated as the
            // text null.
            String js = "xcj_getAndroidPackageId('" + applicationId + "');";
            SharedFunctions.executeJS(myWebView, js);
            return false;
        }

        private static boolean setPublication(String urlComponents) {

            HashMap<String, String> options = StringUtils.getParams(urlComponents);

            String psetup = options.get("pSetup");
            String machine = options.get("machine");
            String name = options.get("name");
            String st = options.get("st");
            String sub = options.get("subsc");
            String icon = options.get("icon");

            String nscreate = "CREATE TABLE IF NOT EXISTS favorites (psetup TEXT, machine TEXT, name TEXT, st TEXT, subsc TEXT, icon TEXT);";
            String nsupdate = "INSERT INTO favorites (psetup, machine, name, st, subsc, icon) VALUES ('" + sqlEscape(psetup) + "', '" + sqlEscape(machine) + "', '" + sqlEscape(name) + "', '" + sqlEscape(st) + "', '" + sqlEscape(sub) + "', '" + sqlEscape(icon) + "');";

            BrasaVia.getInstance().sqlHandler.executeReturningRows("local://xc_getFavorites?query=" + StringUtils.encode(nscreate) + "&databaseName=database.db");
            BrasaVia.getInstance().sqlHandler.executeReturningRows("local://xc_getFavorites?query=" + StringUtils.encode(nsupdate) + "&databaseName=database.db");

            SPMainValues.setString(mContext, "mainServer", machine);
            SPMainValues.setString(mContext, "activePSetup", psetup);

            BrasaVia.getInstance().getResultsFromFavorites();

            return false;
        }

        /* doubles single quotes so a value stays inside its sql string literal */
        private static String sqlEscape(String value) {
            // A null value becomes the text "null" through String.valueOf. Example: O'Hara becomes
            // O''Hara, so 'O''Hara' stays one SQL literal.
            return String.valueOf(value).replace("'", "''");
        }

        /**
         * Finishes a login started in the option page. A TAUID in the request is stored at once.
         * After BrasaVia refreshes the layout for pSetup and machine, the callback calls the
         * server's login action, stores the outcome, informs the main page through
         * xc_returnFromLoginEx and the option page through xcj_loginResults, updates the paywall
         * user, and closes the page when close=1 unless it returns to RSS.
         */
        private static void returnFromLogin(final WebView myWebView, String urlComponents) {

            final HashMap<String, String> params = StringUtils.getParams(urlComponents);

            if (params.get("TAUID") != null) {
                WebView mainWebView = (WebView) BrasaVia.getInstance().findViewById(R.id.webview);
                sLog("TAUID " + params.get("TAUID"));
                // The TAUID goes under two localStorageX keys in the main page, one prefixed by
                // the page's udbDatabase value and one plain, and into SPEnter2.
                SharedFunctions.executeJS(mainWebView, "localStorageX.setItem(udbDatabase+'_TAUID','" + params.get("TAUID") + "')");
                SPEnter2.setString(mContext, "TAUID", params.get("TAUID"));
                SharedFunctions.executeJS(mainWebView, "localStorageX.setItem('TAUID','" + params.get("TAUID") + "')");
            }

            refreshLayoutForPSetup(params.get("pSetup"), params.get("machine"), new OnDownloadFinishListener() {
                @Override
                public void onDownloadFinished(boolean isSuccessful, Object object) {
                    boolean isUserLoggedIn;
                    String TAUID = params.get("TAUID");
                    String TOKEN = params.get("TOKEN");
                    // Whole seconds since the epoch, sent to the server as timepc.
                    long timepc = new Date().getTime() / 1000;
                    String machineID = params.get("MACHINEID");
                    boolean closeAfterLogin = false;

                    try {
                        // object is the downloaded setup as a query string; its machine and
                        // versionDir values build the login address.
                        HashMap<String, String> parametersHashMap = StringUtils.getParams((String) object);
                        String url;
                        JSONObject login;
                        String userAgent = "";
                        if (myWebView != null) {
                            userAgent = myWebView.getSettings().getUserAgentString();
                        }
                        // username, password, TOKEN and the user agent are URL-encoded; pSetup,
                        // MACHINEID, challenge and TAUID are inserted as received.
                        url = "http://" + parametersHashMap.get("machine") + "/eebrowser/ipad/" + parametersHashMap.get("versionDir") + "/ajax-request.php?action=login&pSetup=" + params.get("pSetup") + "&timepc=" + timepc + "&username=" + StringUtils.encode(params.get("username")) + "&password=" + StringUtils.encode(params.get("password")) + "&MACHINEID=" + params.get("MACHINEID") + ("&challenge=") + params.get("challenge") + "&TAUID=" + params.get("TAUID") + "&TOKEN=" + StringUtils.encode(params.get("TOKEN")) + "&LocalUA=" + StringUtils.encode(userAgent);

                        /* login - get json with user info */
                        login = new JSONObject(WebUtil.readUrl(url));

                        // getString throws JSONException for any missing key such as protError,
                        // token or username, which skips every later step including the close, so
                        // the page stays open.
                        sLog(login.toString());

                        // Check if protError = 0, if so, you are logged in, otherwise not logged in.
                        if (login.getString("protError").equals("0")) {
                            // Yes, logged in
                            TAUID = login.getString("userid");
                            isUserLoggedIn = true;
                        } else {
                            // Not logged in
                            TAUID = "-1";
                            isUserLoggedIn = false;
                        }

                        // Save the token
                        if (login.getString("token") != null && !login.getString("token").equals("")) {
                            // A blank token from the server keeps the TOKEN that came with the
                            // request.
                            TOKEN = login.getString("token");
                        }

                        // Assign TAUID and TOKEN to the webview where it came from
                        WebView mainWebView = (WebView) BrasaVia.getInstance().findViewById(R.id.webview);

                        boolean rememberFlag;
                        if (params.containsKey("remember")) {
                            // remember "0" or empty turns remembering off; any other value, or no
                            // parameter at all, keeps it on. Example: remember=1 gives true.
                            rememberFlag = !(params.get("remember").equals("0") || params.get("remember").equals(""));
                        } else {
                            rememberFlag = true; /* Default value is true */
                        }
                        SPEnter2.setBoolean(mContext, "rememberFlag", rememberFlag);

                        SPEnter2.setBoolean(mContext, "isUserLoggedIn", isUserLoggedIn);
                        SPEnter2.setString(mContext, "TAUID", TAUID);
                        // TOKEN is stored URL-encoded and is also passed encoded to
                        // xc_returnFromLoginEx.
                        SPEnter2.setString(mContext, "TOKEN", StringUtils.encode(TOKEN));
                        SPEnter2.setString(mContext, "lastActionLoginUrl", url);

                        // The server's username, when non-empty, replaces the one typed into the
                        // form.
                        String username = params.get("username");
                        if (!StringUtils.isStringNullOrEmpty(login.getString("username"))) {
                            username = login.getString("username");
                        }

                        if (mainWebView != null) {
                            // Single quotes in the username are backslash-escaped for the
                            // JavaScript string; the last argument is !rememberFlag, so it is true
                            // when the user chose not to be remembered.
                            String js = "xc_returnFromLoginEx('" + params.get("pSetup") + "','" + params.get("machine") + "','" + params.get("issue") + "','" + params.get("edition") + "','" + params.get("paperName") + "','" + TAUID + "','" + StringUtils.encode(TOKEN) + "','" + params.get("close") + "','" + params.get("challenge") + "','" + String.valueOf(username).replace("'", "\\'") + "','" + params.get("password") + "'," + !rememberFlag + ")";
                            sLog("xc_returnFromLoginEx for " + params.get("pSetup"));
                            SharedFunctions.executeJS(mainWebView, js); /* to return from login for the page from where it was called */
                        }

                        if (myWebView != null) {
                            String callback = "xcj_loginResults('" + TAUID + "','" + login.toString().replace("'", "\\'") + "');";
                            /* single quotes, as in "la d'amitié", are escaped above */
                            SharedFunctions.executeJS(myWebView, callback); /* to return from login for the option page */
                        }

                        if (BrasaVia.getInstance().wegenerMediaApp) {
                            SPOptionPage.setString(mContext, "udb_dg_test_TOKEN", TOKEN);
                        }

                        // close=1 asks for the page to close after login, but the RSS branch below
                        // can still cancel that.
                        if (params.get("close") != null && params.get("close").equals("1")) {
                            closeAfterLogin = true; /* may still not close when going back to rss */
                        }

                        if (login.has("extid")) {
                            MainApplication.externalId = login.getString("extid");
                        }

                        if (isUserLoggedIn) {
                            if (MainApplication.isPaywallEnabled) {
                                try {
                                    // The paywall machine id becomes MACHINEID,TAUID, for example
                                    // m1,42. A missing MACHINEID makes concat throw inside this
                                    // try, so the paywall update is skipped.
                                    TaMeteredPaywall.ta_setMACHINE_ID(mContext, machineID.concat("," + TAUID)); /* Update MACHINE_ID with new logged in user */
                                    String rssIsEnabled = PSetup.getInstance().get("rssIsEnable");
                                    String paywallId = PSetup.getInstance().get("paywallAppId");

                                    // A saved paywall user record is refreshed with the username,
                                    // plus password and token when present, only when rssIsEnable
                                    // is "1" or "3" and a paywallAppId is set.
                                    if ((rssIsEnabled.equals("1") || rssIsEnabled.equals("3")) && !StringUtils.isStringNullOrEmpty(paywallId)) {
                                        String ta_userStringFromPrefs = SPMeteredPaywall.getString(mContext, "ta_user_login_" + paywallId);
                                        if (!StringUtils.isStringNullOrEmpty(ta_userStringFromPrefs)) {
                                            TaPaywallUserModel paywallUser = new TaPaywallUserModel();
                                            paywallUser.fromJson(ta_userStringFromPrefs);

                                            /* Assign user information here */
                                            paywallUser.setUser(username);

                                            if (!StringUtils.isStringNullOrEmpty(params.get("password"))) {
                                                paywallUser.setPwdEncrypt(params.get("password"));
                                            }

                                            if (!StringUtils.isStringNullOrEmpty(TOKEN)) {
                                                paywallUser.setToken(TOKEN);
                                            }

                                            SPMeteredPaywall.setString(mContext, "ta_user_login_" + paywallId, paywallUser.toString());
                                        }

                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }


                            // Returning to RSS wins over close=1: the reader opens and the option
                            // page stays open.
                            if (MainApplication.backToRssAfterLogin) {
                                MainApplication.backToRssAfterLogin = false;
                                openRss();
                                closeAfterLogin = false;
                            }

                        }

                    } catch (JSONException e) {
                        // Only JSON errors are caught; the close check below still runs with
                        // closeAfterLogin as it stood when the error happened, which is false
                        // unless the close parameter had already been processed.
                        e.printStackTrace();
                    }

                    /* CLOSE OPTION PAGE */
                    if (closeAfterLogin) {
                        closeOptionPage();
                    }
                }
            });
        }

        /**
         * Switches BrasaVia to another newspaper chosen in the option page. Download state, last
         * page and article ids and shared variables are reset, and the current setup is saved.
         * After the layout refresh the new setup is applied and saved the same way, and the main
         * page gets xc_setExternalNewspaper or its Ex form. The page closes even when the new
         * setup is empty.
         */
        public static void setExternalNewspaper(String url) {
            Log.log(TAG, "setExternalNewspaper");
            final Context context = OptionPage.mContext;

            BrasaVia.getInstance().currentlyDownloadingPagesDb = false;
            BrasaVia.getInstance().myAppProgressBarViewController.hideBar();
            BrasaVia.getInstance().killFromOptionPage = false;

            SharedFunctions.removeLastPageId(context);
            SharedFunctions.removeLastArticleId(context);
            MainApplication.customIndexHTML = "";
            BrasaVia.getInstance().clearSharedVariables();

            final HashMap<String, String> options = StringUtils.fetchParams(url);
            final String pSetup = options.get("pSetup");
            final String machine = options.get("machine");
            final String edition = options.get("edition");
            final String newIssueFromExternalNewspaper = options.get("issue");
            final String isAssociated = options.get("isAssociated");

            String PSetupActive = PSetup.getInstance().active();
            String PSetupString = PSetup.getInstance().toString();

            // Saved as store_<active pSetup> in both the main page's localStorageX and
            // sqlHandler's local storage before PSetup changes, so this copy holds the outgoing
            // paper's setup.
            BrasaVia.executeJavascript("localStorageX.setItem( 'store_" + PSetupActive + "','" + PSetupString + "')");
            BrasaVia.getInstance().sqlHandler.putValueIntoLocalStorageDB("store_" + PSetupActive, PSetupString);

            try {
                refreshLayoutForPSetup(pSetup, machine, new OnDownloadFinishListener() {
                    @Override
                    public void onDownloadFinished(boolean isSuccessful, Object object) {
                        /* register changes in PSetup */
                        PSetup.getInstance().change(pSetup);
                        String result = (String) object;
                        // Values from the download are merged into the setup without URL-decoding.
                        PSetup.getInstance().puts(StringUtils.getParamsNoDecode(result));

                        String PSetupActive = PSetup.getInstance().active();
                        String PSetupString = PSetup.getInstance().toString();
                        BrasaVia.executeJavascript("localStorageX.setItem( 'store_" + PSetupActive + "','" + PSetupString + "')");
                        BrasaVia.getInstance().sqlHandler.putValueIntoLocalStorageDB("store_" + PSetupActive, PSetupString);

                        if (!PSetup.getInstance().isEmpty()) {
                            String title = SharedFunctions.getPaperName();
                            String js = "xc_setExternalNewspaper('" + pSetup + "','" + machine + "','" + newIssueFromExternalNewspaper + "','" + edition + "','" + title + "');";

                            // With an isAssociated parameter the Ex call is used, and it passes
                            // "true" only for "1"; any other value gives "false".
                            if (isAssociated != null) { //is associated
                                js = "xc_setExternalNewspaperEx('" + pSetup + "','" + machine + "','" + newIssueFromExternalNewspaper + "','" + edition + "','" + title + "','" + (isAssociated.equals("1") ? "true" : "false") + "');";
                            }

                            BrasaVia.getInstance().resizeFragments = true;
                            BrasaVia.getInstance().resizeFragments("close", false);
                            BrasaVia.getInstance().browseButtonFunction();
                            BrasaVia.executeJavascript(js);
                            // If there is a confirmation callback provided, add it to the handler to be executed
                            BrasaVia.getInstance().confirmJavascriptChannel(options.get("lun"));
                            BrasaVia.getInstance().hideShowBackButtonFromSpecilaSection();
                        }

                        // Runs whether or not a setup was loaded, so the page always closes once
                        // the refresh callback fires.
                        closeOptionPage();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Opens a newspaper in the main page. It resets BrasaVia's download state like
         * setExternalNewspaper and refreshes the layout for pSetup at paperDomain, falling back to
         * machine. The callback merges the downloaded setup, stores issue and edition, tells the
         * main page through xc_setNewspaperAndRead, consumes a pending in-app purchase and closes
         * the option page.
         */
        private static void setNewspaperAndRead(String urlComponents) {
            sLog("setNewspaperAndRead url = " + urlComponents);
            try {

                final Context context = OptionPage.mContext;

                BrasaVia.getInstance().currentlyDownloadingPagesDb = false;
                BrasaVia.getInstance().myAppProgressBarViewController.hideBar();
                BrasaVia.getInstance().killFromOptionPage = false;

                SharedFunctions.removeLastPageId(context);
                SharedFunctions.removeLastArticleId(context);
                MainApplication.customIndexHTML = "";
                BrasaVia.getInstance().clearSharedVariables();

                sLog("XCSETNEWSPAPER DEBUG in op page setNewspaperAndRead with url  = " + urlComponents);

                final WebView myWebView = (android.webkit.WebView) BrasaVia.getInstance().findViewById(R.id.webview);

                final HashMap<String, String> params = StringUtils.getParams(urlComponents);
                String paperDomain = params.get("paperDomain");

                if (paperDomain == null) {
                    paperDomain = params.get("machine");
                    sLog("XCSETNEWSPAPER DEBUG in op page setNewspaperAndRead setting paper domain  = " + paperDomain);
                }

                refreshLayoutForPSetup(params.get("pSetup"), paperDomain, new OnDownloadFinishListener() {
                    @Override
                    public void onDownloadFinished(boolean isSuccessful, Object object) {
                        /* register changes in PSetup */
                        PSetup.getInstance().puts(StringUtils.getParamsNoDecode((String) object));
                        String xpaper;

                        if (params.get("xpaper") == null) {
                            /* Xpapers not available */
                            xpaper = PSetup.getInstance().get("xpaper");
                        } else {
                            xpaper = params.get("xpaper");
                        }

                        // xpaper goes out as a quoted string or as a bare JavaScript null: abc
                        // gives 'abc', and no value gives null.
                        String xpaperString;
                        if (xpaper == null) {
                            xpaperString = "null";
                        } else {
                            xpaperString = "'" + xpaper + "'";
                        }

                        if (params.get("TAUID") != null && myWebView != null) {
                            sLog("TAUID -> " + params.get("TAUID"));
                            String js = "localStorageX.setItem(udbDatabase+'_TAUID','" + params.get("TAUID") + "');localStorageX.setItem('TAUID','" + params.get("TAUID") + "');";
                            SharedFunctions.executeJS(myWebView, js);
                        }

                        // edition is URL-encoded here; storeLastIssueInformation decodes it again
                        // before storing it.
                        String edition;
                        if (params.get("edition") == null) {
                            edition = StringUtils.encode(PSetup.getInstance().get("edition"));
                        } else {
                            edition = StringUtils.encode(params.get("edition"));
                        }
                        // Without an issue parameter the setup's own issue is used; iabLastIssue
                        // is written only for an explicit issue on an IAB-enabled page.
                        if (params.get("issue") == null) {
                            storeLastIssueInformation(PSetup.getInstance().get("issue"), edition);
                            MainApplication.mCurrentIssuePagesDbPath = PSetup.getInstance().get("issue");
                        } else {
                            storeLastIssueInformation(params.get("issue"), edition);
                            MainApplication.mCurrentIssuePagesDbPath = params.get("issue");
                            if (iabEnabled) {
                                SPEnter2.setString(mContext, "iabLastIssue", params.get("issue"));
                            }
                        }
                        try {
                            mDatabaseHandler = new DatabaseHandler("");

                            // Recomputed from the raw issue parameter, replacing the path set
                            // above; if this throws, the earlier path stays in place.
                            MainApplication.mCurrentIssuePagesDbPath = mDatabaseHandler.getCurrentPagesDb(mContext, params.get("issue"), edition, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The downloaded setup is saved in the main page as store_<pSetup> before
                        // xc_setNewspaperAndRead runs there.
                        String js = "xc_localStorageX_setItem('store_" + params.get("pSetup") + "', '" + StringUtils.encode((String) object) + "');";
                        String js2 = "xc_setNewspaperAndRead('" + params.get("pSetup") + "','" + params.get("machine") + "','" + params.get("issue") + "','" + edition + "','" + PSetup.getInstance().get("paperName") + "'," + xpaperString + ")";
                        if (myWebView != null) {
                            SharedFunctions.executeJS(myWebView, js);
                            SharedFunctions.executeJS(myWebView, js2);
                        }
                        // A successful in-app purchase stored by mPurchaseFinishedListener is
                        // consumed now; an async billing operation already in progress is only
                        // printed.
                        if (MainApplication.iabGooglePlayHelper != null && purchaseInformation != null && onConsumeFinished != null) {
                            try {
                                MainApplication.iabGooglePlayHelper.consumeAsync(purchaseInformation, onConsumeFinished);
                            } catch (IabHelper.IabAsyncInProgressException e) {
                                e.printStackTrace();
                            }
                        }
                        BrasaVia.getInstance().killFromOptionPage = false;
                        BrasaVia.getInstance().containsSpecialSection();
                        BrasaVia.getInstance().hideShowBackButtonFromSpecilaSection();

                        OptionPage.closeOptionPage();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Persists the issue and the decoded edition as the last ones read, points MainApplication
         * at the issue's pages database and loads its editorials and page objects. If the issue's
         * status is neither 5 nor 13 the download button is shown. Exceptions in these steps are
         * swallowed, and the calendar icon update below still runs.
         */
        static void storeLastIssueInformation(String issue, String edition) {
            try {
                String tempIssue = StringUtils.decode(issue);
                String tempEdition = StringUtils.decode(edition);
                SharedFunctions.setLastIssue(mContext, tempIssue);
                SharedFunctions.setLastEdition(mContext, tempEdition);

                mDatabaseHandler = new DatabaseHandler("");

                String finishedDatabase = mDatabaseHandler.getCurrentPagesDb(mContext, tempIssue, tempEdition, false);

                MainApplication.mCurrentIssuePagesDbPath = finishedDatabase;

                sLog("pages db -> " + finishedDatabase);

                mDatabaseHandler.setPath(finishedDatabase);
                mDatabaseHandler.getEditorials();
                mDatabaseHandler.getPageObjects();

                // The status is read for getLastIssue and getLastEdition, which are the values
                // stored a few steps above.
                int status = mDatabaseHandler.getCurrentDatabaseStatus(mContext, SharedFunctions.getLastIssue(mContext), SharedFunctions.getLastEdition(mContext));

                if (status != 5 && status != 13) { /* If it's not partially downloaded or not downloaded at all */
                    if (BrasaVia.getInstance().downloadButtonLayout != null) { /* At startup downloadButtonLayout can be null */
                        BrasaVia.getInstance().downloadButtonLayout.setVisibility(View.VISIBLE); /* Show the download button because issue can be downloaded */
                    }
                }
            } catch (Exception e) {
            }

            if (BrasaVia.getInstance().shouldUseDefaultCalendarIcon) {
                JsonKeys.setupCalendarIcon(BrasaVia.getInstance().calendarImage, BrasaVia.getInstance());
            }
        }

        /**
         * Clears the main WebView's cache and the cookies, runs lgn_logout in the main page and
         * sets killFromOptionPage, so a later back press asks before exiting. The paywall user is
         * logged out and given a new machine id, with failures only logged, then LoginManager
         * deletes the stored login. Returns false, so the page stays open.
         */
        private static boolean logout() {
            try {
                WebView webView = (WebView) BrasaVia.getInstance().findViewById(R.id.webview);
                if (webView != null) {
                    webView.clearCache(true);
                }

                AppUtils.clearCookies(BrasaVia.getInstance());

                SharedFunctions.executeJS(webView, "lgn_logout()");

                BrasaVia.getInstance().killFromOptionPage = true;

                try { /* Reset user also in Metered Paywall */
                    TaMeteredPaywall.getInstance().ta_logout(TaMeteredPaywall.getInstance().getApp_id(), null, false); /* try to logout user */
                    TaMeteredPaywall.getInstance().ta_createMACHINE_ID(); /* Create new machine id and reset user */
                } catch (Exception e) {
                    sLog("No Metered Paywall e = " + e);
                }

                /* clear all user information */
                LoginManager.deleteLoginInformation(mContext, webView, true);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Decodes and runs a script in the given WebView, then mirrors simple storage writes into
         * SPEnter2 and SPOptionPage. Two forms are recognised: localStorageX.setItem('key','d');
         * with a single-digit value, and localSetValues("key","value"). A key of "network" with an
         * integer value is also passed to BrasaVia.changeNetwork.
         */
        private static boolean execJavascript(WebView myWebView, String urlComponents) {
            try {
                // Decoding first lets callers send URL-encoded text; setPrefEdi relies on it,
                // since its %2B becomes + before the script runs.
                String js = StringUtils.decode(urlComponents);
                SharedFunctions.executeJS(myWebView, js);

                String key = "";
                String value = "";
                // Example: localStorageX.setItem('network','1'); gives key network and value 1,
                // which reaches changeNetwork(1). A value of two or more digits does not fit the
                // pattern and is not mirrored.
                Matcher x = StringUtils.matchRegEx(js, "localStorageX.setItem\\('([a-zA-Z0-9\\-_\\.]*)','([0-9])'\\);");
                if (x == null) {
                } else {
                    if (x.groupCount() == 2) {
                        key = x.group(1);
                        value = x.group(2);
                    }
                }

                /* localSetValues calls carry the key and the value as quoted arguments */
                if (js.startsWith("localSetValues")) { /* localSetValues(\"udbDatabase\",\"udbDatabase\",\"{\"storage\":\"local\",\"imgdir\":\"./\"}"); */
                    // For localSetValues("k","v") the key lies between the first quote and the
                    // first quote-comma, and the value between the first quote-comma-quote and the
                    // first quote-parenthesis, giving k and v.
                    key = js.substring(js.indexOf("\"") + 1, js.indexOf("\","));
                    value = js.substring(js.indexOf("\",\"") + 3, js.indexOf("\")"));
                }

                if (!StringUtils.isStringNullOrEmpty(key)) {
                    SPEnter2.setString(mContext, key, value);
                    SPOptionPage.setString(mContext, key, value);
                }

                /* check connection and if changed, inform webcontroller */
                if ("network".equals(key) && StringUtils.isInt(value)) {
                    BrasaVia.changeNetwork(Integer.valueOf(value));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        /**
         * Stores value both as prefEdi and under the given key in SPOptionPage, then sets the main
         * page's udbDatabase-prefixed _prefEdi entry. Nothing happens when key or value is
         * missing.
         */
        private static boolean setPrefEdi(String urlComponents) {
            HashMap<String, String> options = StringUtils.getParams(urlComponents);

            String key = options.get("key");
            String value = options.get("value");

            if (key != null && value != null) {
                try {
                    SPOptionPage.setString(mContext, "prefEdi", value);
                    SPOptionPage.setString(mContext, key, value);
                    // execJavascript decodes %2B to +, so the script becomes udbDatabase +
                    // '_prefEdi'.
                    String js = "localStorageX.setItem(udbDatabase %2B '_prefEdi', '" + value + "');";
                    WebView mainWebView = (WebView) BrasaVia.getInstance().findViewById(R.id.webview);

                    execJavascript(mainWebView, js);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }


        /**
         * Adds a subscription SKU to the 1-based list sub_sku_1 to sub_sku_N counted by
         * amountOfSkusStored, unless it is already present. Example: with count "2" a new SKU is
         * stored as sub_sku_3 and the count becomes "3". Always returns false.
         */
        private static boolean xc_save_subscription_sku(String urlComponents) {
            sLog("123456789 LOGGING SKU TO SAVE " + urlComponents);

            String skus = PreferenceManager.getDefaultSharedPreferences(mContext).getString("amountOfSkusStored", "0");
            boolean skusToPurchaseWasAlreadyOneSaved = false;

            for (int i = 0; i < Integer.parseInt(skus); i++) {
                String storedSkuToCheck = PreferenceManager.getDefaultSharedPreferences(mContext).getString("sub_sku_" + (i + 1), "0");
                if (urlComponents.equals(storedSkuToCheck)) {
                    skusToPurchaseWasAlreadyOneSaved = true;
                }
            }

            if (!skusToPurchaseWasAlreadyOneSaved) {
                sLog("123456789 GETTING PREVIOUS SKU " + skus);

                Integer skusInt = Integer.parseInt(skus) + 1;

                PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("amountOfSkusStored", skusInt + "").apply();

                PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("sub_sku_" + skusInt, urlComponents).apply();
                sLog("123456789 CHECKING WHAT THE SKU WAS SAVED AS sub_sku_" + skusInt);
            }

            //mark today as validated if the user already owns this sku
            checkSkuToSeeIfAlreadyOwned(urlComponents);

            return false;
        }


        /**
         * Marks today validated when the SKU appears among the purchased SKUs stored by
         * storePurchasedSku. The bound comes from the subscription count: with amountOfSkusStored
         * "3" it reads the purchased keys ending _0 through _3, whatever the purchased count is.
         */
        private static void checkSkuToSeeIfAlreadyOwned(String urlComponents) {
            String skus = PreferenceManager.getDefaultSharedPreferences(mContext).getString("amountOfSkusStored", "0");
            //loop through all the skus already saved to see if this sku is one the user had already purchased

            for (int i = 0; i < Integer.parseInt(skus) + 1; i++) {
                String storedSkuToCheck = PreferenceManager.getDefaultSharedPreferences(mContext).getString("sub_sku_that_user_has_already_purchased_" + i, "0");

                if (urlComponents.equals(storedSkuToCheck)) {
                    String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
                    sLog("123456789 STORING VALIDATION BOOLEAN");
                    PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("validatedUserOnThisDay:" + day, "true").apply();
                }
            }
        }


        /**
         * Forwards pSetup, machine, issue, edition and TAUID, each empty when absent, to the main
         * page's xc_returnFromLogin, and returns true so the option page closes.
         */
        private static boolean loadDemo(String urlComponents) {
            HashMap<String, String> options = StringUtils.getParams(urlComponents);

            String pSetup = "";
            String machine = "";
            String issue = "";
            String edition = "";
            String TAUID = "";

            if (options.get("pSetup") != null) {
                pSetup = options.get("pSetup");
            }
            if (options.get("machine") != null) {
                machine = options.get("machine");
            }
            if (options.get("issue") != null) {
                issue = options.get("issue");
            }
            if (options.get("edition") != null) {
                edition = options.get("edition");
            }
            if (options.get("TAUID") != null) {
                TAUID = options.get("TAUID");
            }
            String js = "xc_returnFromLogin('" + pSetup + "','" + machine + "','" + issue + "','" + edition + "','" + TAUID + "');";
            WebView mainWebView = (WebView) BrasaVia.getInstance().findViewById(R.id.webview);

            if (mainWebView != null) {
                SharedFunctions.executeJS(mainWebView, js);
            }
            return true;
        }


        /**
         * Removes the pSetup from BrasaVia's favorites; parameters come from the full URL through
         * BrasaViaUtil.fetchParams.
         */
        static boolean deletePublication(String url) {
            HashMap<String, String> options = BrasaViaUtil.fetchParams(url);
            BrasaVia.getInstance().deleteResultFromFavorite(options.get("pSetup"));
            return false;
        }

        /* store login related into in app */
        private static boolean storeUserInfo(WebView myWebView, String urlComponents) {
            // Saves username, password and extra for a paper under paperName_username,
            // paperName_password and paperName_extra, both in SPEnter2 and in the main page's
            // localStorageX, then tells the option page through xcj_storeUserInfo. A missing
            // paperName gives keys starting with null_.
            try {
                WebView mainWebView = (WebView) BrasaVia.getInstance().findViewById(R.id.webview);
                HashMap<String, String> options = StringUtils.getParams(urlComponents);
                SPEnter2.setString(mContext, options.get("paperName") + "_username", options.get("username"));
                SPEnter2.setString(mContext, options.get("paperName") + "_password", options.get("password"));
                SPEnter2.setString(mContext, options.get("paperName") + "_extra", options.get("extra"));

                if (mainWebView != null) {
                    SharedFunctions.executeJS(mainWebView, "localStorageX.setItem('" + options.get("paperName") + "_username', '" + options.get("username") + "');");
                    SharedFunctions.executeJS(mainWebView, "localStorageX.setItem('" + options.get("paperName") + "_password', '" + options.get("password") + "');");
                    SharedFunctions.executeJS(mainWebView, "localStorageX.setItem('" + options.get("paperName") + "_extra', '" + options.get("extra") + "');");
                }

                String js = "xcj_storeUserInfo();";
                SharedFunctions.executeJS(myWebView, js);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /* get login related from in app */
        private static boolean getUserInfo(WebView myWebView, String urlComponents) {
            // Sends the stored username, password and extra for paperName to xcj_getUserInfo, with
            // empty strings for absent values. No reply is sent when the option page shows a
            // third-party host whose URL, without protocol, does not start with the configured
            // server name followed by a slash.
            HashMap<String, String> options = StringUtils.getParams(urlComponents);

            try {
                if (mContext instanceof OptionPage && ((OptionPage) mContext).isPageThirdParty(myWebView.getUrl())
                        && !StringUtils.removeProtocol(myWebView.getUrl()).startsWith(SharedFunctions.getServerName(mContext) + "/")) {
                    return false;
                }
                String js = "xcj_getUserInfo('" + SPEnter2.getString(mContext, options.get("paperName") + "_username", "") + "', '" + SPEnter2.getString(mContext, options.get("paperName") + "_password", "") + "', '" + SPEnter2.getString(mContext, options.get("paperName") + "_extra", "") + "');";
                SharedFunctions.executeJS(myWebView, js);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Passes urlComponents to BrasaVia as main-thread message 28 and returns true, so the
         * option page closes.
         */
        private static boolean showArticle(String url) {
            try {
                BrasaVia.getInstance().sendMainThreadMessage(28, url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        /**
         * Looks the key up in SPOptionPage, then in sqlHandler's local storage when that is empty,
         * and answers with xcj_getFromKey(value, key). Without a key parameter no answer is sent.
         */
        private static boolean getFromKey(WebView myWebView, String url) {
            String key = StringUtils.getParams(url).get("key"); /* need to get key from urlComponents */
            if (key != null) {
                String val;

                try {
                    val = SPOptionPage.getString(mContext, key);

                    /* If the value is empty, fall back to the SQLite local storage */
                    if (StringUtils.isStringNullOrEmpty(val) && BrasaVia.getInstance() != null) {
                        val = BrasaVia.getInstance().sqlHandler.getValueFromKeyFromLocalStorageDB(key);
                    }

                    String js = "xcj_getFromKey('" + val + "','" + key + "');";
                    execJavascriptOnOptionPage(myWebView, js);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        /**
         * Writes key and value to SPEnter2, SPOptionPage and the main page's localStorageX, and
         * with refresh=1 also runs hybrid_refresh_settings_variables there. A callback parameter
         * is called as name() on the calling WebView even when key or value is missing.
         */
        private static boolean setFromKey(WebView myWebView, String urlComponents) {
            HashMap<String, String> options = StringUtils.getParams(urlComponents);
            String key = null;
            String value = null;
            if (options.containsKey("key")) {
                key = options.get("key");
            }
            if (options.containsKey("value")) {
                value = options.get("value");
            }

            if (key != null && value != null) {
                try {
                    SPEnter2.setString(mContext, key, value);
                    SPOptionPage.setString(mContext, key, value);
                    String js = "localStorageX.setItem('" + key + "','" + value + "');";
                    WebView mainWebView = (WebView) BrasaVia.getInstance().findViewById(R.id.webview);

                    // Passing through execJavascript decodes the script first, and for a
                    // single-digit value the key is written to both preference stores once more.
                    execJavascript(mainWebView, js);

                    if (options.containsKey("refresh") && options.get("refresh").equals("1")) {
                        js = "hybrid_refresh_settings_variables();";
                        execJavascript(mainWebView, js);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (options.containsKey("callback")) {
                String js = options.get("callback") + "();";
                execJavascript(myWebView, js);
            }
            return false;
        }

        /**
         * Returns the stored lang or, the first time, derives one from the device locale: "it"
         * becomes "ita", and anything other than en, fr, ita or de becomes "en", so es gives en
         * while de stays de. A derived value is saved and set in the main page before the option
         * page receives xcj_getLanguageResult.
         */
        private static boolean getLanguage(WebView myWebView) {
            String lang = "";
            try {
                lang = SPOptionPage.getString(mContext, "lang");
                if (lang.equals("")) {
                    lang = Locale.getDefault().getLanguage();
                    if (lang.equals("it")) {
                        lang = "ita";
                    }
                    if (!lang.equals("en") && !lang.equals("fr") && !lang.equals("ita") && !lang.equals("de")) /* French, Italian and German available */ {
                        lang = "en"; /* for the rest English is forced */
                    }
                    SPOptionPage.setString(mContext, "lang", lang);
                    String js = "localStorageX.setItem('lang','" + lang + "');";
                    WebView mainWebView = (WebView) BrasaVia.getInstance().findViewById(R.id.webview);

                    execJavascript(mainWebView, js);
                }
                String js = "xcj_getLanguageResult('" + lang + "');";
                execJavascriptOnOptionPage(myWebView, js);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        private static boolean deleteIssue(String url) {
            try {
                // Delegates the whole URL to BrasaVia.deleteIssue and always returns false, so the
                // page stays open.
                BrasaVia.getInstance().deleteIssue(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Lists downloaded issues from the databases table of localStorage + "database.db" as a
         * JSON array of edition, issue, paper, status and filename for xcj_getSavedIssues. Missing
         * columns give "" or status "0". filename is the first page file of the issue's own pages
         * database, ordered by edition and page, or "" when that database cannot be read. If the
         * main database cannot be opened, [] is sent.
         */
        private static boolean getSavedIssues(WebView myWebView) {

            JSONArray issuesSaved = new JSONArray();
            JSONObject item;
            String databaseFilePath = localStorage + "database.db";

            String edition = "";
            String issue = "";
            String paper = "";
            String status = "0";
            String filename = "";

            // Both databases are opened read-only and closed by try-with-resources, including each
            // per-row pages database.
            try (SQLiteDatabase localStorage = SQLiteDatabase.openDatabase(databaseFilePath, null, SQLiteDatabase.OPEN_READONLY); Cursor c = localStorage.rawQuery("SELECT * FROM databases", null)) {
                if (c.moveToFirst()) {
                    int dbFileCol = c.getColumnIndex("db_filename");
                    int dbEdition = c.getColumnIndex("db_edition");
                    int dbIssue = c.getColumnIndex("db_issue");
                    int dbPaper = c.getColumnIndex("db_paper");
                    int dbStatus = c.getColumnIndex("db_status");
                    do {
                        item = new JSONObject();
                        filename = "";
                        edition = (dbEdition == -1 ? "" : c.getString(dbEdition));
                        issue = (dbIssue == -1 ? "" : c.getString(dbIssue));
                        paper = (dbPaper == -1 ? "" : c.getString(dbPaper));
                        status = (dbStatus == -1 ? "0" : c.getString(dbStatus));

                        if (dbFileCol != -1) {
                            // Qualified with OptionPage because the database variable named
                            // localStorage hides the static path inside this try block.
                            String pagesDbPath = OptionPage.localStorage + c.getString(dbFileCol);

                            try (SQLiteDatabase pageStorage = SQLiteDatabase.openDatabase(pagesDbPath, null, SQLiteDatabase.OPEN_READONLY); Cursor c2 = pageStorage.rawQuery("SELECT filename FROM pages WHERE 1 ORDER BY pages.edition,pages.page limit 1", null)) {
                                if (c2.moveToFirst()) {
                                    filename = c2.getString(0);
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        item.put("edition", edition);
                        item.put("issue", issue);
                        item.put("paper", paper);
                        item.put("status", status);
                        item.put("filename", filename);
                        issuesSaved.put(item);
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The JSON array is placed inside single quotes, so the page receives it as a string
            // argument.
            String js = "xcj_getSavedIssues('" + issuesSaved.toString() + "');";
            execJavascriptOnOptionPage(myWebView, js);
            return false;
        }

        /**
         * Echoes the json parameter back to xcj_getSavedIssues after Html.fromHtml turns HTML
         * entities into characters and each %22 becomes a double quote.
         */
        private static boolean returnSavedIssues(WebView myWebView, String urlComponents) {
            try {
                HashMap<String, String> options = StringUtils.getParams(urlComponents);
                String myString = options.get("json");
                CharSequence charsequence = Html.fromHtml(myString);
                String string2 = charsequence.toString();
                // retrieve html encoded string, decode it and pass it to the webview
                String js = "xcj_getSavedIssues('" + string2.replaceAll("%22", "\"") + "');";
                execJavascriptOnOptionPage(myWebView, js);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Shows title and message from the URL in a cancelable dialog with an inert OK; missing
         * values show as empty. mContext, the current option page, provides the window.
         */
        private static boolean dialogAlert(String urlComponents) {
            HashMap<String, String> options = StringUtils.getParams(urlComponents);
            String message = options.get("message");
            String title = options.get("title");

            String text = message == null ? "" : message;
            String stitle = title == null ? "" : title;

            new AlertDialog.Builder(mContext).setTitle(stitle).setMessage(text).setPositiveButton("OK", new AlertDialog.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // do nothing
                }
            }).setCancelable(true).create().show();
            return false;
        }


        private static void refreshLayoutForPSetup(String pSetup, String machine, OnDownloadFinishListener listener) {
            try {
                // Exceptions are printed and swallowed; the listener may then never run, and
                // callers that close only inside the listener leave the page open.
                BrasaVia.getInstance().refreshLayoutForPSetup(pSetup, machine, listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Runs a callback script in the calling WebView, printing any exception instead of letting
         * it reach dispatch.
         */
        private static void execJavascriptOnOptionPage(WebView myWebView, String js) {
            try {
                SharedFunctions.executeJS(myWebView, js);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Web view client for this page; callingActivity is the activity the Google Play purchase flow
     * is launched from.
     */
    private class OptionPageWebViewClient extends CustomWebViewClient {
        Activity callingActivity = null;

        OptionPageWebViewClient(Activity activity) {
            super(activity);
            callingActivity = activity;
        }

        /**
         * Returns true for every URL handled natively so the WebView does not load it; only the
         * final branch shows the loading bar and returns false, letting the WebView load the page.
         * Checks run in order, so any URL containing dwnfunc_clearStorage opens DeleteActivity
         * before the scheme tests.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            log(url);

            if (url.contains("dwnfunc_clearStorage")) {
                try {
                    Intent intent = new Intent(OptionPage.this, DeleteActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                }

                return true;
            }

            if (url.startsWith("local://xc_buy")) {
                String urlComponents = url.substring(url.indexOf("?") + 1);

                buy(urlComponents);
            } else if (url.startsWith("local://restoreCompletedTransactions")) {
                String urlComponents = url.substring(url.indexOf("?") + 1);
                restoreCompletedTransactions(urlComponents);
            } else if (url.startsWith("local://backButtonClicked")) {
                onBackPressed();
            } else if (url.startsWith("local://confirm")) {
                String urlComponents = url.substring(url.indexOf("?") + 1);

                localConfirm(urlComponents);
            } else if (url.startsWith("local://")) {
                if (HandleLocalUrl.dispatch(view, url)) {
                    closeOptionPage();
                }
            } else if (url.startsWith("mailto:")) { /* Try to open mail scheme outside of the webview */
                // The address after mailto: is re-wrapped in an ACTION_SENDTO intent for a mail
                // app; disablePageReload keeps the page from reloading when the user returns.
                try {
                    String address = url.replaceFirst("mailto:", "");

                    Intent email = new Intent(Intent.ACTION_SENDTO);
                    email.setData(Uri.parse("mailto:" + address));

                    OptionPage.this.startActivity(email);

                    disablePageReload = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else if (AppUtils.openUrlInExternalBrowser(url)) {
                try {
                    AppUtils.openExternalUrlInNativeApp(OptionPage.mContext, url);
                    disablePageReload = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else if (StringUtils.containsNativeProtocol(url)) { /* Try to open native protocol urls outside of the webview */
                try {
                    AppUtils.openNativeBrowserOrApp(OptionPage.mContext, StringUtils.decode(url));
                    disablePageReload = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else if (url.startsWith("com.quadevia:")) { /* Magazine case */
                log("COMTECNAVIA CATCHING COMTECNAVIA WITH URL = " + url);
                HashMap<String, String> params = BrasaViaUtil.fetchParams(url);
                String paperTitle = params.get("pSetup");
                String paperDomain = params.get("machine");
                String xcins = "local://xc_initPage_setNewspaperAndRead?pSetup=" + paperTitle + "&paperDomain=" + paperDomain + "&machine=" + paperDomain;

                log("COMTECNAVIA DEBUG CALLING Xc_INIT PAGE WITH THIS URL = " + xcins);
                HandleLocalUrl.dispatch(view, "local://setPublication?pSetup=" + paperTitle + "&machine=" + paperDomain + "&name=" + paperDomain + "&st=null&subsc=1&icon=null");
                HandleLocalUrl.dispatch(view, xcins);
                closeOptionPage();

                return true;
            } else {
                loadingBar.setVisibility(View.VISIBLE);

                /* load all the other pages */
                return false;
            }

            return true;
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
            // The base client decides on the certificate error; a negative result finishes both
            // this page and BrasaVia.
            onReceivedSslErrorHandler(handler, error, new CallbackResult() {
                @Override
                public void onResult(boolean isSuccessful) {
                    if (!isSuccessful) {
                        OptionPage.this.finish();
                        BrasaVia.getInstance().finish();
                    }
                }
            });
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Shows the error description under the connection-error title with an OK that does
            // nothing; the page itself stays open.
            super.onReceivedError(view, errorCode, description, failingUrl);
            log(errorCode + " " + description);
            DialogUtils.simpleAlertOneButton(OptionPage.this, getString(R.string.error_internet_connection), description,
                    new DialogButton(getString(R.string.btn_ok), new OnAlertButtonClickListener() {
                        @Override
                        public void onClickListener() {
                        }
                    }));
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The close button is updated for the finished URL before the loading bar hides, so
            // the back key already matches the page the user sees.
            ImageView closeButton = findViewById(R.id.closeHybrid);
            setImageOnCloseButton(closeButton, !isPageThirdParty(url));
            log("Original URL = " + view.getOriginalUrl() + " New URL = " + url);
            loadingBar.setVisibility(View.GONE);
        }

        /**
         * Looks up the purchase JSON for productID among owned subscriptions. Without one, or
         * without a WebView, an error dialog appears and xc_restoreTransactionFinishedNoReceipt
         * runs; with one, xc_restoreTransactionAndroid receives it only when PSetup's
         * validStartDate equals "99999999", and otherwise nothing is sent. No productID means
         * nothing happens.
         */
        void restoreCompletedTransactions(String urlComponents) {
            HashMap<String, String> options = StringUtils.getParams(urlComponents);
            String productID = options.get("productID");

            if (productID != null) {
                String receipt = getGooglePlayPurchaseJson(productID);

                if (receipt == null || receipt.equals("") || OptionPage.this.webView == null) {
                    new AlertDialog.Builder(OptionPage.this).setTitle("Error").setMessage("It appears you don't have a valid subscription for this item").setPositiveButton(R.string.btn_ok, new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setCancelable(true).create().show();
                    String js2 = "xc_restoreTransactionFinishedNoReceipt();";
                    SharedFunctions.executeJS(OptionPage.this.webView, js2);
                } else {
                    try {

                        if("99999999".equals(PSetup.getInstance().get("validStartDate"))){
                            String js = "xc_restoreTransactionAndroid('" + receipt + "');";
                            SharedFunctions.executeJS(OptionPage.this.webView, js);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


        }

        /**
         * Starts a purchase for productID. A non-empty invoiceID is saved as
         * purchase_<productID>_invoiceID for xc_resumeTransaction. Type A, empty or missing means
         * an in-app item and R a subscription; other values start nothing. A subscription already
         * owned is completed at once with its order id or token and purchase JSON instead of
         * opening the store.
         */
        private void buy(String urlComponents) {


            HashMap<String, String> options = StringUtils.getParams(urlComponents);
            String productID = options.get("productID");
            String type = options.get("type");
            invoiceID = options.get("invoiceID");

            if (invoiceID != null && !invoiceID.equals("")) {
                //Storing using context
                SPEnter2.setString(getApplicationContext(), "purchase_" + productID + "_invoiceID", invoiceID);
            }

            // Recorded before any check so the purchase listener can name the product even when no
            // flow starts.
            lastIabPurchaseSKU = productID;
            if (iabEnabled && iabSetup) {
                boolean buyIsValid = false;

                if (productID != null) {
                    if (!productID.equals("")) {
                        buyIsValid = true;
                    }

                    if (buyIsValid) {
                        switch (iabSystem) {
                            /* Amazon */
                            case "Amazon":
                                break;
                            /* Google Play */
                            case "Google Play":
                                try {

                                    if (type == null || type.equals("") || type.equals("A")) {
                                        type = "inapp";
                                    } else if (type.equals("R")) {
                                        type = "subs";
                                    }

                                    if (type.equals("subs")) {

                                        String receipt = getGooglePlaySubscriptionReceiptAndToken(productID);
                                        // Removes receipt_for_validation before a fresh
                                        // subscription flow; request code 0 and an empty payload
                                        // are passed to launchPurchaseFlow.
                                        if (receipt.equals("")) {
                                            SPEnter2.remove(getApplicationContext(), "receipt_for_validation");

                                            MainApplication.iabGooglePlayHelper.launchPurchaseFlow(callingActivity, productID, type, null, 0, mPurchaseFinishedListener, "");
                                        } else {
                                            //Already owned, so complete the transaction with the stored data

                                            String js = "xc_completeTransaction('" + productID + "','" + getGooglePlayToken(productID) + "','" + receipt + "');";
                                            SharedFunctions.executeJS(webView, js);
                                        }
                                    } else if (type.equals("inapp")) {
                                        MainApplication.iabGooglePlayHelper.launchPurchaseFlow(callingActivity, productID, type, null, 0, mPurchaseFinishedListener, "");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                }
            }
            // Without Google Play billing no purchase flow starts: the page gets the failed-transaction answer.
            if (!iabEnabled || !iabSetup || !"Google Play".equals(iabSystem)) {
                // Here purchase is null, so the listener removes the stored invoice id and calls
                // xc_failedTransaction with lastIabPurchaseSKU. With Google Play active, an empty
                // productID or an unrecognised type reaches neither this call nor a flow, and no
                // answer is sent.
                mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null), null);
            }
        }

        /**
         * Shows a confirm dialog with the decoded message and the raw title; OK calls
         * callback(true) and Cancel callback(false) on this page. Dismissing with back calls
         * neither, and an empty callback means no call at all.
         */
        private void localConfirm(String urlComponents) {
            HashMap<String, String> options = StringUtils.getParams(urlComponents);
            String callback = "";
            if (options.get("callback") != null) {
                callback = options.get("callback");
            }
            String message = options.get("message");
            String title = options.get("title");

            String text = message == null ? "" : message;
            String stitle = title == null ? "" : title;

            text = StringUtils.decode(text);
            final String callback2 = callback;
            new AlertDialog.Builder(OptionPage.this).setTitle(stitle).setMessage(text).setPositiveButton(R.string.btn_ok, new AlertDialog.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (!callback2.equals("")) {
                        SharedFunctions.executeJS(webView, callback2 + "(true);");
                    }
                }
            }).setNegativeButton(R.string.btn_cancel, new AlertDialog.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (!callback2.equals("")) {
                        SharedFunctions.executeJS(webView, callback2 + "(false);");
                    }
                }
            }).setCancelable(true).create().show();
        }
    }

    public static final String OP_TAB_LOGIN = "ipad_login.php";

    /* Handles the result of a Google Play purchase flow */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Reports a purchase result to the page. On failure with a purchase, subscriptions
        // answering 7 or 1 are checked for an owned subscription, and in-app items answering 7 are
        // consumed and completed; everything else gets xc_failedTransaction. A failure without a
        // purchase drops the stored invoice id and handles 7 the same way. Successes report the
        // order id, or the token, and keep data for later use.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            log("purchaseFlowDebug in onIabPurchaseFinished");
            // The SKU comes from the purchase when it has one, otherwise from lastIabPurchaseSKU.
            String sku;
            if (purchase == null || purchase.getSku() == null)
                sku = lastIabPurchaseSKU;
            else
                sku = purchase.getSku();

            try {
                if (!result.isSuccess()) {
                    if (purchase != null) {

                        switch (purchase.getItemType()) {
                            case "subs":

                                // An owned subscription is completed with order 0 and its token,
                                // and the SKU is recorded through storePurchasedSku; otherwise the
                                // page gets xc_failedTransaction.
                                if (result.getResponse() == 7 || result.getResponse() == 1) {
                                    /* the user may already own the subscription */
                                    String receipt = getGooglePlaySubscriptionReceipt(sku);

                                    if (receipt != null && !receipt.equals("")) {

                                        String js = "xc_completeTransaction('" + sku + "',0,'" + receipt + "');";

                                        SharedFunctions.executeJS(webView, js);

                                        storePurchasedSku(sku);
                                    } else {
                                        String js = "xc_failedTransaction('" + sku + "',0);";
                                        SharedFunctions.executeJS(webView, js);

                                    }

                                } else {
                                    String js = "xc_failedTransaction('" + sku + "',0);";
                                    SharedFunctions.executeJS(webView, js);
                                }

                                break;
                            case "inapp":

                                if (result.getResponse() == 7) { /* item already owned */
                                    consumeAlreadyPurchasedSingleItem(sku);
                                } else {
                                    String js = "xc_failedTransaction('" + sku + "',0);";
                                    SharedFunctions.executeJS(webView, js);
                                }

                                break;
                            default:
                                String js = "xc_failedTransaction('" + sku + "',0);";
                                SharedFunctions.executeJS(webView, js);
                                break;
                        }


                    } else {
                        SPEnter2.remove(mContext, "purchase_" + sku + "_invoiceID");

                        if (result.getResponse() == 7) { /* item already owned */
                            consumeAlreadyPurchasedSingleItem(sku);
                        } else {
                            String js = "xc_failedTransaction('" + sku + "',0);";
                            SharedFunctions.executeJS(webView, js);
                        }
                    }

                } else if (purchase != null && purchase.getItemType().equals("inapp")) {

                    // Kept so setNewspaperAndRead can consume the item after the newspaper opens;
                    // the consume listener is set at the same time.
                    purchaseInformation = purchase;
                    onConsumeFinished = mConsumeFinishedListener;
                    if (result.isSuccess()) {
                        String orderId;
                        // An empty order id is replaced by the purchase token in the completion
                        // callback.
                        if (!purchase.getOrderId().equals(""))
                            orderId = purchase.getOrderId();
                        else {
                            orderId = purchase.getToken();
                        }


                        String js = "xc_completeTransaction('" + sku + "','" + orderId + "','" + purchase.getOriginalJson() + "');";

                        SharedFunctions.executeJS(webView, js);
                    }

                } else if (purchase != null && purchase.getItemType().equals("subs")) {

                    //Default to purchase token which is always there
                    String orderID = purchase.getToken();

                    if (!purchase.getOrderId().equals("")) {
                        orderID = purchase.getOrderId();

                    }

                    // For subscriptions the third argument is the token, not the purchase JSON;
                    // the JSON and order id are then saved per SKU as json_user_owned_sub_<sku>
                    // and last_order_id_user_owned_sub_<sku>.
                    String js = "xc_completeTransaction('" + sku + "','" + orderID + "','" + purchase.getToken() + "');";
                    SharedFunctions.executeJS(webView, js);


                    SPEnter2.setString(mContext, "json_user_owned_sub_" + sku, purchase.getOriginalJson());
                    SPEnter2.setString(mContext, "last_order_id_user_owned_sub_" + sku, orderID);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
}
