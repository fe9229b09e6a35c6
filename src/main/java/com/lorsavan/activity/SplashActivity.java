/*
 * Runs the app's launch screen. It reads startup values from the launching intent into a
 * StartupManager, sets up the PSetup singleton, downloads the parameter set from the server, and
 * then either opens the reader or shows an exit dialog. Control passes through chained
 * asynchronous Volley callbacks: downloadPsetup, paper-setup validation for add-on builds,
 * defaultParamsCallback, an optional index download, finalStep, the push-permission logic,
 * handleStartup with its notices request, an optional StartupWebActivity round trip, and finally
 * startup. State is shared through PSetup, static MainApplication fields and SPEnter2 preferences,
 * so later steps read values that earlier steps stored.
 */
package com.lorsavan.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorsavan.Log;
import com.lorsavan.MainApplication;
import com.lorsavan.PSetup;
import com.lorsavan.PSetupFunctions;
import com.lorsavan.SharedFunctions;
import com.lorsavan.StartupManager;
import com.lorsavan.listener.Callback;
import com.library.dialog.DialogButton;
import com.library.dialog.DialogUtils;
import com.library.listener.OnAlertButtonClickListener;
import com.library.listener.OnDownloadFinishListener;
import com.library.preferences.SPEnter2;
import com.library.task.VolleyCallback;
import com.library.task.VolleyInstance;
import com.library.utilities.AppUtils;
import com.library.utilities.DateUtils;
import com.library.utilities.FileUtils;
import com.library.utilities.StringUtils;
import com.library.utilities.Utils;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.module.advertisements.AdvertisementParser;
import com.brasavia.android.util.HelperFileUtil;
import com.melvirex.adm.ADMEnableAndRegister;
import com.melvirex.fcm.FCMEnableAndRegister;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.RSSActivity;
import com.telsavio.gridview.app.task.AsyncIndexDownload;

import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each path through its callbacks ends in one of four ways: startup, the exit dialog from abort, a
 * System.exit from add-on validation, or an immediate finish when the intent carries EXIT.
 */
public class SplashActivity extends BaseActivity {

    private static final String TAG = "SplashActivity";

    /**
     * Created in onCreate; setupPSetup does nothing while it is null, and every later step reads
     * startup settings from it.
     */
    private StartupManager startupManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.initInstance(this);
        // A launch with EXIT=true only closes this activity. Android requires super.onCreate on
        // every path, so it is called before finish even here.
        boolean exit = getIntent().getBooleanExtra("EXIT", false);
        if (exit) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        Log.log("START_UP", "application start at " + System.currentTimeMillis()); //$NON-NLS-1$ //$NON-NLS-2$

        // Keeps the display on while the network requests below are pending.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        startupManager = new StartupManager(this);
        // clearAllAfterUpdate runs only when updatePSetupStoredValues returns true, and it runs
        // before initManagerFromIntent reads this launch's intent.
        if (startupManager.updatePSetupStoredValues()) {
            startupManager.clearAllAfterUpdate();
        }

        startupManager.initManagerFromIntent(getIntent());
        //save values in SP
        startupManager.storeMainValuesInMainSharedPreferences();
        // Called before super.onCreate; it initialises PSetup only when isActivityRunning reports
        // true.
        setupPSetup();

        MainApplication.comingFromSplashPage = true;
        MainApplication.isPaywallEnabled = false;
        // a new start opens the RSS reader on its home category, not on the category or search left by an earlier start
        MainApplication.currentCategory = "current";
        MainApplication.lastSortMethodSearched = null;
        // save splashPagePsetup & splashPageMachine
        MainApplication.splashPagePsetup = startupManager.getNewPsetup();
        MainApplication.splashPageMachine = startupManager.getServer();

        super.onCreate(savedInstanceState);
        setContentView(startupManager.isAddon() ? R.layout.activity_splashscreen_sdk : R.layout.activity_splashscreen);
        TextView loadingText = (TextView) findViewById(R.id.loadingTextSplash);
        loadingText.setText(getString(R.string.msg_loading_message));

        // Example: a non-add-on launch whose intent has both the pSetup and machine extras gives
        // true. Missing either extra, or any add-on launch, gives false. When true,
        // defaultParamsCallback records the set and server as externalPSetup and externalMachine.
        boolean isOpenFromWebLink = true;
        if (startupManager.isAddon() || !getIntent().hasExtra("pSetup") || !getIntent().hasExtra("machine")) {
            isOpenFromWebLink = false;
        }
        // Starts the asynchronous chain; onCreate returns before any response arrives, and
        // everything after this runs in Volley callbacks.
        downloadPsetup(startupManager.getNewPsetup(), startupManager.getServer(), startupManager.isAddon(), isOpenFromWebLink);
    }

    private void resetPSetupIfIsValid() {
        // Resets unconditionally, whatever the current PSetup state.
        PSetup.reset();
    }

    /**
     * After the reset, init runs only if no instance exists. It uses the manager's default and new
     * parameter-set names, with the app's files directory as base path.
     */
    @Override
    public void setupPSetup() {
        if (isActivityRunning() && startupManager != null) {
            resetPSetupIfIsValid();
            if (PSetup.getInstance() == null) {
                PSetup.init(startupManager.getDefaultPsetup(), startupManager.getNewPsetup(), getFilesDir().getPath());
                log("psetup default -> " + PSetup.getInstance().getDefault());
                log("psetup active -> " + PSetup.getInstance().active());
            }
        }
    }

    /**
     * Asks the server whether this add-on's build parameter set is valid. A body of exactly "0",
     * or any request failure, ends the whole process with System.exit(0); any other body continues
     * through the callback.
     */
    private void validatePaperSetupForSDK(final OnValidatePaperCallback callback) {
        String url = SharedFunctions.getServerNameWithDefaultProtocol(this)
                + "/default_android.php?action=validate_paper_setup&pSetup=" + SharedFunctions.getBuildPSetup(this)
                + "&isAndroid=" + AppUtils.getAppVersionName() + "&addon=" + getString(R.string.addon);
        VolleyInstance.getInstance().stringRequest(url, new VolleyCallback() {
            @Override
            public void onStringResponse(String response) {
                super.onStringResponse(response);
                if (response.equals("0")) System.exit(0);
                else callback.onValidatePaper();
            }

            @Override
            public void onFailed(VolleyError error) {
                super.onFailed(error);
                System.exit(0);
            }
        });
    }

    /**
     * Fetches notices first. It then either opens StartupWebActivity with request code 12, whose
     * result returns in onActivityResult, or calls startup directly. Every branch of finalStep and
     * of the push-permission code reaches this method.
     */
    private void handleStartup() {
        getNotices(new Callback() {
            @Override
            public void onCall() {
                if (showWebActivityChooseStartup()) {
                    Intent intent = new Intent(SplashActivity.this, StartupWebActivity.class);
                    intent.putExtra("URLTOLOAD", PSetup.getInstance().get("appModeSelectionPageUrl"));
                    startActivityForResult(intent, 12);
                } else {
                    startup();
                }
            }
        });
    }

    /**
     * Loads the advertisement JSON from the URL the parser supplies. Parse errors are only
     * printed, and a failed request calls the callback just as a success does, so startup never
     * stops on notices.
     */
    private void getNotices(final Callback callback) {
        final AdvertisementParser parser = new AdvertisementParser(this);
        String jsonurl = parser.getJSONURL();
        VolleyInstance.getInstance().jsonRequest(jsonurl, new VolleyCallback() {
            @Override
            public void onJsonObjectResponse(JSONObject jsonObject) {
                super.onJsonObjectResponse(jsonObject);
                try {
                    parser.loadAdvertisementJSON(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onCall();
            }

            @Override
            public void onFailed(VolleyError error) {
                super.onFailed(error);
                callback.onCall();
            }
        });
    }

    /**
     * Shows the mode-selection page only when enableAppModeSelectionPage is "1" and a network is
     * available. In addition, either the page version must exceed the one stored in
     * webStartupModeVersion, or the user must have neither a defined startup mode nor the
     * do-not-show flag.
     */
    private boolean showWebActivityChooseStartup() {
        int webStartupModeVersion = SPEnter2.getInteger(this, "webStartupModeVersion", -1);
        // A missing or non-integer appModeSelectionPageVersion counts as 1, and a stored version
        // defaults to -1.
        int newWebStartupModeVersion = StringUtils.isInt(PSetup.getInstance().get("appModeSelectionPageVersion")) ? Integer.parseInt(PSetup.getInstance().get("appModeSelectionPageVersion")) : 1;
        boolean webStartupModeVersionAreConsistent = newWebStartupModeVersion > webStartupModeVersion;

        boolean startupModeDoNotShow = startupManager.isStartupModeDoNotShow();
        boolean startupModeUserDefined = startupManager.isStartupModeUserDefined();

        boolean pSetupAndInternet = "1".equals(PSetup.getInstance().get("enableAppModeSelectionPage")) && Utils.isNetworkAvailable(this);
        boolean showWebStartupMode = pSetupAndInternet && (webStartupModeVersionAreConsistent || (!startupModeUserDefined && !startupModeDoNotShow));
        // Example: stored -1 and page version "2" give 2 > -1, so the page shows and 2 is stored.
        // On the next launch 2 > 2 is false, and only the user-defined and do-not-show test can
        // show it.
        if (showWebStartupMode) {
            SPEnter2.setInteger(this, "webStartupModeVersion", newWebStartupModeVersion);
        }
        return showWebStartupMode;
    }

    /**
     * Reached once the parameter set and any index download are ready. With push enabled,
     * enablePushNotification decides whether to register, preferring FCM over ADM, and calls
     * handleStartup itself; otherwise handleStartup runs directly.
     */
    public void finalStep() {
        if (PSetupFunctions.pushAreEnabled()) {
            enablePushNotification(this, new Callback() {
                @Override
                public void onCall() {
                    if (AppUtils.isDeviceAbleToReceiveFCM(getBaseContext())) startFcmPushTask();
                    else if (AppUtils.isDeviceAbleToReceiveADM(getBaseContext())) startAdmPushTask();
                }
            });
        } else {
            handleStartup();
        }
    }

    /**
     * Sets gaBreakout from the Kindle and tablet checks. For example, a Kindle tablet gives
     * "KindleFire" and a non-Kindle phone gives "AndroidPhone". It then saves startup values,
     * opens the chosen screen and finishes the splash.
     */
    private void startup() {
        if (AppUtils.isKindle()) {
            MainApplication.gaBreakout = MainApplication.isTablet ? "KindleFire" : "KindlePhone";
        } else {
            MainApplication.gaBreakout = MainApplication.isTablet ? "Android" : "AndroidPhone";
        }
        startupManager.saveStartupValuesToSharedPreferences();

        if (startupManager.isAppStartOnRss()) {
            startRssReader();
        } else {
            // Without network access BrasaVia is opened in offline mode.
            startBrasaVia(!Utils.isNetworkAvailable(this));
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 12 is the StartupWebActivity launch. startup runs whatever result code came
        // back, including when that activity finished at once because its URL was invalid.
        if (requestCode == 12) {
            startup();
        }
    }

    /**
     * An empty response, which is how addPSetupRequestToVolley reports a failure, falls back to a
     * file named after the active set under PSetup's base path. That file is read only when the
     * name is plain and the file exists. More than one parsed key/value pair counts as a usable
     * set; one or none leads to abort.
     */
    private void defaultParamsCallback(boolean isOpenFromWebLink, String response) {
        if (StringUtils.isStringNullOrEmpty(response) && isPlainFileName(PSetup.getInstance().active())) {
            File psetup = new File(PSetup.getInstance().getBaseFilePath() + File.separator + PSetup.getInstance().active());
            if (psetup.exists()) {
                response = HelperFileUtil.readFile(PSetup.getInstance().getBaseFilePath() + File.separator + PSetup.getInstance().active());
            }
        }
        if (StringUtils.getParamsNoDecode(response).size() > 1) {
            PSetup.getInstance().puts(StringUtils.getParamsNoDecode(response));
            startupManager.changeSharedPreferencesName(PSetup.getInstance().get("pa1"));

            if (isOpenFromWebLink) {
                PSetup.getInstance().put("externalPSetup", PSetup.getInstance().active());
                PSetup.getInstance().put("externalMachine", SharedFunctions.getServerName(getBaseContext()));
            }

            // The language-list and landing-page requests start here but are not waited for; only
            // the index download below gates finalStep.
            if (shouldDownloadLanguageList()) setupDownloadLanguageList();

            setupDownloadLandingPageJson();

            // The index download is required only when rssIsEnable is a single character from the
            // class [1|3], such as "1" or "3". Its failure aborts; any other value goes straight
            // to finalStep.
            if (PSetup.getInstance().get("rssIsEnable").matches("[1|3]")) {
                new AsyncIndexDownload(new OnDownloadFinishListener() {
                    @Override
                    public void onDownloadFinished(boolean downloaded, Object paramStore) {
                        if (downloaded) finalStep();
                        else abort();
                    }
                }, this).execute();
            } else {
                finalStep();
            }
        } else {
            abort();
        }
    }

    /**
     * Shown when no usable parameter set was obtained or the index download failed. Its only
     * button closes the application, so startup cannot continue from here.
     */
    private void abort() {
        DialogUtils.simpleAlertOneButton(this, "", getString(R.string.error_no_server), new DialogButton(getString(R.string.btn_exit), new OnAlertButtonClickListener() {
            @Override
            public void onClickListener() {
                closeApplication();
            }
        }));
    }

    /**
     * Not yet registered and never asked: the dialog is shown and its buttons call handleStartup,
     * so canStart stays false. Asked before: registration runs unless the user declined. Already
     * registered: re-registration runs when gcmReregisterDate is empty, or when the date checks
     * below pass.
     */
    private void enablePushNotification(Context context, Callback callback) {
        boolean canStart = false;
        if (!SPEnter2.getBoolean(context, "gcmRegistrationResult")) {
            if (!SPEnter2.getBoolean(context, "gcmRegistrationAsked")) {
                canStart = false;
                showPushEnableDialog(callback);
            } else {
                boolean pushDeclined = SPEnter2.getBoolean(getApplicationContext(), "gcmUserDeclined");
                if (!pushDeclined) {
                    callback.onCall();
                }
                canStart = true;
            }
        } else {
            String currentRegDate = DateUtils.formatDateByPattern("yyyyMMdd");
            String newRegDate = PSetup.getInstance().get("gcmReregisterDate");
            if (!StringUtils.isStringNullOrEmpty(newRegDate)) {
                Date currentRegDateD = new Date();
                Date newRegDateD = DateUtils.getDateFromStringByPatter(newRegDate, "yyyyMMdd");
                // When no last registration date is stored, a fixed default stands in; a date that
                // fails to parse gives null and skips re-registration.
                String lastRegDate = SPEnter2.getString(getApplicationContext(), "gsmUserLastRegDate", "20151122");
                Date lastRegDateD = DateUtils.getDateFromStringByPatter(lastRegDate, "yyyyMMdd");
                // Example: a reregister date later than the stored last date but earlier than
                // today triggers registration and stores today's yyyyMMdd. On the next launch the
                // reregister date is no longer after the stored one, so it does not repeat.
                if (newRegDateD != null && lastRegDateD != null && currentRegDateD.after(newRegDateD) && newRegDateD.after(lastRegDateD)) {
                    SPEnter2.setString(getApplicationContext(), "gsmUserLastRegDate", currentRegDate);
                    callback.onCall();
                }
            } else {
                callback.onCall();
            }
            canStart = true;
        }
        if (canStart) {
            handleStartup();
        }
    }

    private void startAdmPushTask() {
        new ADMEnableAndRegister(this).execute();
    }

    private void startFcmPushTask() {
        new FCMEnableAndRegister(this).execute();
    }

    /**
     * Marks the question as asked before the dialog appears, so later launches take the
     * asked-before branch. Yes stores enabled and not declined, runs registration, then continues
     * startup; No stores the opposite and continues without registering.
     */
    public void showPushEnableDialog(final Callback callback) {
        SPEnter2.setBoolean(getApplicationContext(), "gcmRegistrationAsked", true);
        DialogUtils.simpleAlertTwoButton(this, "", getString(R.string.msg_gcm_enable), new DialogButton(getString(R.string.btn_yes), new OnAlertButtonClickListener() {
            @Override
            public void onClickListener() {
                SharedPreferences.Editor editor = getSharedPreferences(SPEnter2.SP_ENTER2, Context.MODE_PRIVATE).edit();
                editor.putBoolean("gcmUserDeclined", false);
                editor.putBoolean("gcmUserEnabled", true);
                editor.apply();
                callback.onCall();
                handleStartup();
            }
        }), new DialogButton(getString(R.string.btn_no), new OnAlertButtonClickListener() {
            @Override
            public void onClickListener() {
                SharedPreferences.Editor editor = getSharedPreferences(SPEnter2.SP_ENTER2, Context.MODE_PRIVATE).edit();
                editor.putBoolean("gcmUserEnabled", false);
                editor.putBoolean("gcmUserDeclined", true);
                editor.apply();
                handleStartup();
            }
        }));
    }

    /**
     * Forwards only three extras from the launch intent to RSSActivity: feedId when non-empty,
     * isStartedFromAnotherApp, and disablePrestitial, which is false when absent. With no extras
     * it starts with an empty bundle.
     */
    public void startRssReader() {
        Bundle intentsBudle = getIntent().getExtras();
        Bundle bundle = new Bundle();
        String feedId = "";
        if (intentsBudle != null) {
            if (intentsBudle.containsKey("feedId")) {
                feedId = intentsBudle.getString("feedId");
            }
            if (!StringUtils.isStringNullOrEmpty(feedId)) bundle.putString("feedId", feedId);
            bundle.putString("isStartedFromAnotherApp", intentsBudle.getString("isStartedFromAnotherApp"));
            bundle.putBoolean("disablePrestitial", intentsBudle.getBoolean("disablePrestitial", false));
        }
        Intent i = new Intent(this, RSSActivity.class);
        i.putExtras(bundle);
        startActivity(i);
    }

    /**
     * Besides the offline flag, only isStartedFromAnotherApp and disablePrestitial are copied from
     * the launch intent.
     */
    public void startBrasaVia(boolean offline) {
        Intent intent = new Intent(this, BrasaVia.class);
        intent.putExtra("offline", offline);
        Intent newsMemIntent = getIntent();
        if (newsMemIntent != null) {
            intent.putExtra("isStartedFromAnotherApp", newsMemIntent.getStringExtra("isStartedFromAnotherApp"));
            Bundle intentsBudle = newsMemIntent.getExtras();
            Bundle bundle = new Bundle();
            if (intentsBudle != null) {
                bundle.putBoolean("disablePrestitial", intentsBudle.getBoolean("disablePrestitial", false));
            }
            intent.putExtras(bundle);
        }

        startActivity(intent);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Hands the parsed JSON or a failure to the callback; nothing in the startup chain waits for
     * it.
     */
    private void downloadLandingPageJson(final OnDownloadLandingPageJsonCallback callback) {
        String url = StringUtils.addProtocolDefault(getLandingPageJsonUrl());
        VolleyInstance.getInstance().jsonRequest(url, new VolleyCallback() {
            @Override
            public void onJsonObjectResponse(JSONObject json) {
                super.onJsonObjectResponse(json);
                callback.onDownloadLandingPageJson(json);
            }

            @Override
            public void onFailed(VolleyError error) {
                super.onFailed(error);
                callback.onDownloadLandingPageJsonError();
            }
        });
    }

    private String getLandingPageJsonUrl() {
        return SharedFunctions.getServerNameWithDefaultProtocol(getBaseContext()) + "/eeLayout/" + PSetup.getInstance().get("layoutStyle") + "/appLandingPageAndroid/landingPage.json";
    }

    /**
     * On success, the remote landingPageVersion replaces the stored one even when it is lower; it
     * counts as 0 if missing or not an integer. Example: stored "2" and remote "3" give 3 > 2, so
     * landingPageVersionIncreased becomes "yes" and showLandingPageAnymore takes
     * showLandingPageOnce. A remote "2" leaves both untouched.
     */
    private void setupDownloadLandingPageJson() {
        downloadLandingPageJson(new OnDownloadLandingPageJsonCallback() {
            @Override
            public void onDownloadLandingPageJson(JSONObject json) {
                String landingPageVersion;
                int remoteLandingPageVersion = 0;
                try {
                    landingPageVersion = json.getString("landingPageVersion");
                    remoteLandingPageVersion = Integer.parseInt(landingPageVersion);
                } catch (JSONException | NumberFormatException e) {
                }
                int localLandingPageVersion = Integer.parseInt(SPEnter2.getString(getApplicationContext(), "landingPageVersion", "0"));
                SPEnter2.setString(getApplicationContext(), "landingPageVersion", String.valueOf(remoteLandingPageVersion));

                if (remoteLandingPageVersion > localLandingPageVersion)
                    SPEnter2.setString(getApplicationContext(), "landingPageVersionIncreased", "yes");

                String openWithAnimation = "";
                try {
                    openWithAnimation = json.getString("openWithAnimation");
                } catch (JSONException e) {
                }
                // A missing openWithAnimation or landingPageURL is stored as an empty string,
                // replacing any earlier value.
                SPEnter2.setString(getApplicationContext(), "openWithAnimation", openWithAnimation);

                String landingPageURL = "";
                try {
                    landingPageURL = json.getString("landingPageURL");
                } catch (JSONException e) {
                }
                SPEnter2.setString(getApplicationContext(), "landingPageURL", landingPageURL);

                String showLandingPageOnce = "";
                try {
                    showLandingPageOnce = json.getString("showLandingPageOnce");
                } catch (JSONException e) {
                }
                // The user's choice (BrasaVia's showLandingPageAnymore) stands until the landing version rises.
                if (remoteLandingPageVersion > localLandingPageVersion)
                    SPEnter2.setString(getApplicationContext(), "showLandingPageAnymore", showLandingPageOnce);
            }

            @Override
            public void onDownloadLandingPageJsonError() {
                // On failure the landing-page keys are removed, so the next successful download
                // compares against a local version of 0; openWithAnimation keeps its old value.
                SPEnter2.remove(getApplicationContext(), "landingPageVersion");
                SPEnter2.remove(getApplicationContext(), "landingPageVersionIncreased");
                SPEnter2.remove(getApplicationContext(), "landingPageURL");
                SPEnter2.remove(getApplicationContext(), "showLandingPageAnymore");
            }
        });
    }

    /**
     * Stores the downloaded text under <udbDatabase>_languages; a failed request leaves the stored
     * list as it was.
     */
    private void setupDownloadLanguageList() {
        downloadLanguageList(new OnDownloadLanguageListCallback() {
            @Override
            public void onDownloadLanguageList(String newStringLanguages) {
                SPEnter2.setString(getApplicationContext(), PSetup.getInstance().get("udbDatabase") + "_languages", newStringLanguages);
            }

        });
    }

    private void downloadLanguageList(final OnDownloadLanguageListCallback callback) {
        final String languageListUrl = getLanguageListUrl();
        VolleyInstance.getInstance().stringRequest(languageListUrl, new VolleyCallback() {
            @Override
            public void onStringResponse(String response) {
                super.onStringResponse(response);
                callback.onDownloadLanguageList(response);
            }

            @Override
            public void onFailed(VolleyError error) {
                super.onFailed(error);
            }
        });
    }

    /**
     * True only when translationAvailable is "1" and a list is already stored under that key, so
     * this refreshes an existing list and never creates the first one.
     */
    private boolean shouldDownloadLanguageList() {
        String translationAvailable = PSetup.getInstance().get("translationAvailable");
        String key = PSetup.getInstance().get("udbDatabase").concat("_languages");
        return translationAvailable != null && translationAvailable.equals("1") && SPEnter2.contains(getApplicationContext(), key);
    }

    /**
     * Example: versionDir "v2" and pSetup "abc" give the site domain followed by
     * /eebrowser/ipad/v2/ajax-request.php?pSetup=abc&action=languages&target=en.
     */
    private String getLanguageListUrl() {
        return SharedFunctions.getSiteDomainWithDefaultProtocol(getApplicationContext()).concat("/eebrowser/ipad/").concat(PSetup.getInstance().get("versionDir")).concat("/ajax-request.php?pSetup=").concat(PSetup.getInstance().get("pSetup")).concat("&action=languages&target=en");
    }

    /**
     * Logs the URL together with the response or the error message. A failed request is passed on
     * as an empty string, which defaultParamsCallback answers by reading the stored file.
     */
    private void addPSetupRequestToVolley(String pSetup, final String server, final OnDownloadDefaultParametersCallback callback) {
        final String url = StringUtils.addProtocolDefault(buildUrlToDownloadPsetup(pSetup, server));
        VolleyInstance.getInstance().stringRequest(url, new VolleyCallback() {
            @Override
            public void onStringResponse(String response) {
                log(url + ": " + response);
                callback.onPSetupDownloaded(response);
            }

            @Override
            public void onFailed(VolleyError error) {
                super.onFailed(error);
                log(url + ": " + error.getMessage());
                callback.onPSetupDownloaded("");
            }
        });
    }

    /**
     * Add-on builds must pass validatePaperSetupForSDK before the response is saved and applied,
     * and they always apply it as not opened from a web link. In both branches setupServices runs
     * after the file is saved and before defaultParamsCallback.
     */
    private void downloadPsetup(final String pSetup, final String server, final boolean isAddon, final boolean isOpenFromWebLink) {
        addPSetupRequestToVolley(pSetup, server, new OnDownloadDefaultParametersCallback() {
            @Override
            public void onPSetupDownloaded(String response) {
                if (isAddon) {
                    validatePaperSetupForSDK(new OnValidatePaperCallback() {
                        @Override
                        public void onValidatePaper() {
                            setupPSetupFile(pSetup, response);
                            MainApplication.setupServices(MainApplication.getInstance());
                            defaultParamsCallback(false, response);
                        }
                    });
                } else {
                    setupPSetupFile(pSetup, response);
                    MainApplication.setupServices(MainApplication.getInstance());
                    defaultParamsCallback(isOpenFromWebLink, response);
                }
            }
        });
    }

    /**
     * The server name already configured in SharedFunctions is used when non-empty. Only otherwise
     * does the server argument, with a default protocol added, become the host; the query always
     * carries the action, app version, package id and machine id.
     */
    private String buildUrlToDownloadPsetup(String pSetup, String server) {

        String completeServerName = SharedFunctions.getServerNameWithDefaultProtocol(getApplicationContext());

        String urlParams =
                "/default_android.php?&pSetup=" +
                        pSetup +
                        "&action=message" +
                        "&isAndroid=" + AppUtils.getAppVersionName() +
                        "&packageId=" + AppUtils.getApplicationId()
                        + "&MACHINEID=" + AppUtils.getMachineId(getApplicationContext()) + "&isXcode=1";
        String retVal =  (StringUtils.isStringNullOrEmpty(completeServerName) ? StringUtils.addProtocolDefault(server) : completeServerName) + urlParams;

        return retVal;
    }

    private void setupPSetupFile(String pSetup, String response) {
        savePSetupFile(pSetup, response);
    }

    private void savePSetupFile(String pSetup, String response) {
        // Writes only non-empty responses under a plain file name; a failed write hard-closes the
        // app rather than continuing with an unsaved set.
        if (!StringUtils.isStringNullOrEmpty(response) && isPlainFileName(pSetup) && !FileUtils.write(PSetup.getInstance().getBaseFilePath() + pSetup, response))
            AppUtils.hardCloseApp();
    }

    /**
     * Rejects null, empty, "." and "..", and any name with directory parts. For example, "sub/x"
     * has getName "x", which differs from the name, so it is refused, while "x" passes.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && name.equals(new File(name).getName());
    }

    private interface OnDownloadDefaultParametersCallback {
        void onPSetupDownloaded(String response);
    }

    /**
     * Called only when the server accepts the add-on's setup; a rejection exits the process before
     * reaching it.
     */
    private interface OnValidatePaperCallback {
        void onValidatePaper();
    }

    private interface OnDownloadLanguageListCallback {
        void onDownloadLanguageList(String newStringLanguages);
    }

    /**
     * Success and failure of the landing-page request map to these two methods.
     */
    private interface OnDownloadLandingPageJsonCallback {
        void onDownloadLandingPageJson(JSONObject json);

        void onDownloadLandingPageJsonError();
    }

}
