package com.lorsavan;

import android.content.Context;
import android.webkit.WebView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorsavan.listener.CallbackResult;
import com.library.preferences.SPEnter2;
import com.library.utilities.StringUtils;
import com.library.utilities.Utils;

import org.json.JSONObject;

/**
 * Class that orchestrate all login process, implemented also for paywall.
 */

public class LoginManager {


    /**
     * Method that check if article is protected.
     *
     * @param context Instance of application.
     *
     * @return true if article is protected otherwise false.
     */
    public static boolean mustLoginToViewArticle(Context context){
        // Only the exact string "1" marks articles as protected.
        return "1".equals(SPEnter2.getString(context, "mustLoginToViewArticle"));
    }

    public static boolean mustLoginToViewPaper(){
        if(PSetup.getInstance().has("protectSite")) {
            // Any integer of 1 or more protects the paper. A value that is not an integer throws
            // NumberFormatException to the caller.
            int what = Integer.parseInt(PSetup.getInstance().get("protectSite"));
            return (what >= 1);
        }

        return false;
    }

    /**
     * Method that check if user is logged in or not.
     *
     * @param context Instance of application.
     *
     * @return true if user is logged in otherwise false.
     */
    public static boolean isUserLoggedIn(Context context){
        boolean result = false;

        try{
            // All three stored values must agree. Any exception while reading them is treated as
            // logged out.
            result = SPEnter2.getBoolean(context, "isUserLoggedIn") &&
                    !"-1".equals(SPEnter2.getString(context, "TAUID")) &&
                    !"".equals(SPEnter2.getString(context, "lastActionLoginUrl"));
        }catch (Exception ex){}

        return result;
    }

    /**
     * Calls the URL of the last login action again and stores whether the user is still logged in.
     *
     * @param context Instance of application.
     * @param webView Instance of web view, may be null.
     * @param callback Called with the result of the check, may be null.
     */
    private static void checkIfStillLoggedIn(final Context context, final WebView webView, final CallbackResult callback){
        AQuery aQuery = new AQuery(context);
        String url = SPEnter2.getString(context, "lastActionLoginUrl");
        // When offline or without a stored URL, this returns without calling the callback.
        if (!Utils.isNetworkAvailable(context) || StringUtils.isStringNullOrEmpty(url)) return;

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>(){
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Non-200 responses leave the stored login state unchanged and do not call the
                // callback.
                if (status.getCode() == 200) {
                    boolean userIsLoggedIn = false;
                    try {
                        String TAUID = "-1";
                        String urlOfLastLoginAction = url;

                        // Only a protError of exactly "0" counts as logged in.
                        userIsLoggedIn = (json != null && json.has("protError") && json.getString("protError").equals("0"));

                        if(userIsLoggedIn && json.has("protError"))
                            TAUID = json.getString("userid");

                        // If user is not logged in, the URL of the last login action is cleared
                        if(!userIsLoggedIn)
                            urlOfLastLoginAction = "";

                        SPEnter2.setBoolean(context, "isUserLoggedIn", userIsLoggedIn);
                        SPEnter2.setString(context, "TAUID", TAUID);
                        SPEnter2.setString(context, "lastActionLoginUrl", urlOfLastLoginAction);

                        if (webView != null) {
                            // Quoting makes the id a valid JavaScript string literal, even if it
                            // contains quotes.
                            String quotedTAUID = JSONObject.quote(TAUID);
                            String logoutJs = "( function(){" +
                                    "    localStorageX.setItem('TAUID',"+quotedTAUID+");" +
                                    "   localStorageX.setItem( udbDatabase + '_TAUID',"+quotedTAUID+");" +
                                    "})();";
                            SharedFunctions.executeJS(webView, logoutJs);
                        }

                        // Check successfully, call the callback
                        if(callback != null)
                            callback.onResult(userIsLoggedIn);

                    } catch (Exception ignore) {ignore.printStackTrace();}
                }
            }
        };

        aQuery.ajax(url, JSONObject.class, cb);
    }

    /**
     * Checks whether the login is still valid when the "Remember Me" flag is disabled.
     *
     * @param context Instance of application
     * @param webView Instance of web view, may be null.
     * @param ignoreStrict Maximum time in minutes between two checks.
     *
     * @return false if the login information has been deleted, otherwise true.
     */
    public static boolean rememberMeIsValid(Context context, WebView webView, String ignoreStrict){

        boolean isValid = true;

        try {
            // Only an explicitly stored false "Remember Me" flag leads to the checks below.
            if (!SPEnter2.contains(context, "rememberFlag") || SPEnter2.getBoolean(context, "rememberFlag"))
                return true;

            String lastTimeChecked = SPEnter2.getString(context, "lastTimeChecked");
            int currentTaskId = android.os.Process.myPid();

            // Despite the name, this holds seconds since the epoch, the same unit stored in
            // lastTimeChecked.
            long currentTimeMillis = System.currentTimeMillis() / 1000L;

            if (!StringUtils.isStringNullOrEmpty(lastTimeChecked) && !StringUtils.isStringNullOrEmpty(ignoreStrict) &&
                    StringUtils.isInt(ignoreStrict)) {
                // Example: stored 1000 and now 1900 give 900 s, which is 15 minutes. With
                // ignoreStrict "15" the login is deleted. A non-numeric stored value throws, so
                // the method returns true without updating the timestamps.
                long duration = currentTimeMillis - Long.valueOf(lastTimeChecked);
                long durationInMinutes = duration / 60L;
                if (durationInMinutes >= Integer.valueOf(ignoreStrict)) {
                    LoginManager.deleteLoginInformation(context, webView, false);
                    isValid = false;
                }
            }

            // When the flag "rememberFlag" is disabled and app is fully closed or is close and reopen from Back-Stack the cookie is eliminated
            if (currentTaskId != SPEnter2.getInteger(context, "appTaskId")) {
                LoginManager.deleteLoginInformation(context, webView, false);
                isValid = false ;
            }

            // Both values are refreshed on every check, so the interval is measured from the
            // previous check, not from the login.
            SPEnter2.setString(context, "lastTimeChecked", Long.toString(System.currentTimeMillis() / 1000L));
            SPEnter2.setInteger(context, "appTaskId", android.os.Process.myPid());

        } catch(Exception ignore){ignore.printStackTrace();}

        return isValid;
    }

    /**
     * Method that check the login of user.
     *
     * if no login is required, it returns true.
     * if user is not logged in and backToRssAfterLogin is set, it returns false.
     * otherwise it checks if the credentials are still valid.
     */
    public static void checkLogin(Context context, final WebView webView, boolean strongCheck, final CallbackResult callback){
        String userId = SPEnter2.getString(context, "TAUID");

        if(LoginManager.mustLoginToViewArticle(context) || LoginManager.mustLoginToViewPaper()) {
            if(userId.equals("-1") || StringUtils.isStringNullOrEmpty(userId)) {
                if(MainApplication.backToRssAfterLogin) {
                    // The callback is used without a null check in this method.
                    callback.onResult(false);
                    return;
                }
            }
            // Also reached with no user id when backToRssAfterLogin is false, so the server
            // decides.
            checkIfStillLoggedIn(context, webView,  callback);
        } else {
            callback.onResult(true);
        }
    }

    /**
     * Method that remove login information.
     *
     * Note: Before deleting the login cookie, it check the "Remember Me" flag.
     *
     * @param context Instance of application.
     * @param webView Instance of web view.
     * @param strongDelete If true, the information is deleted regardless of the "Remember Me" flag.
     */
    public static void deleteLoginInformation(Context context, WebView webView, boolean strongDelete){
        try {
            // A non-strong delete does nothing while "Remember Me" is set.
            if(!strongDelete && SPEnter2.getBoolean(context, "rememberFlag")) return;

            if(webView != null) {
                String logoutJs =
                        "( function(){" +
                                "    localStorageX.setItem('TAUID','-1');" +
                                "   localStorageX.setItem( udbDatabase + '_TAUID','-1');" +
                                "   localStorageX.removeItem('TOKEN');" +
                                "   localStorageX.removeItem( udbDatabase + '_TOKEN');" +
                                "})();";

                SharedFunctions.executeJS(webView, logoutJs);
            }

            // These are the values isUserLoggedIn checks, so it returns false afterwards.
            SPEnter2.setBoolean(context, "isUserLoggedIn", false);
            SPEnter2.setString(context, "TAUID", "-1");
            SPEnter2.setString(context, "lastActionLoginUrl", "");
            SPEnter2.remove(context, "TOKEN");


        } catch(Exception ignore){}

    }
}
