/*
 * Resolves the URL or key a vertical screen needs from two enum values: the vertical (action) and
 * the kind of resource (view). getResource picks a branch for each pair, and most branches call
 * defaultOrExtra. That helper prefers an entry in the caller's override map, then a bundled string
 * resource, then a URL built by SharedFunctions.defaultAndroidCall from the server name, the build
 * setup and the enum tokens. In debug builds a few branches return fixed values instead. A
 * non-empty result that StringUtils accepts as a URL gets "?" or "&" appended and is passed
 * through addProtocolDefault.
 */
package com.telsavio.gridview.app.module.verticals;

import android.content.Context;

import com.lorsavan.Log;
import com.lorsavan.SharedFunctions;
import com.library.utilities.AppUtils;
import com.library.utilities.StringUtils;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.utils.MainUtils;

import java.util.HashMap;

/**
 *
 * It contains the resources specific to the customer that uses this library.
 *
 */
public class VerticalsResources {

    /**
     * Verticals, each carrying the lowercase token that toString returns. That token, not the
     * constant name, goes into the server calls, so changing the string changes the built URL.
     */
    public enum ActionsAvailable {
        AUTO("auto"),
        JOBS("jobs"),
        REAL_ESTATE("real_estate"),
        FAIR("fair"),
        UTILSCITIES("utilscities"),
        UTILSCLOSECITIES("utilsclosestcity");

        ActionsAvailable(String value) {
            this.value = value;
        }

        String value;

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Kinds of resource asked of a vertical. As with ActionsAvailable, toString yields the token
     * passed as the field argument to defaultOrExtra and defaultAndroidCall.
     */
    public enum ViewsAvailable {
        FILTERED("filtered"),
        LOCATION("location"),
        LOGO("logo"),
        BACKGROUND("background"),
        ENDPOINT("endpoint"),
        KEY("key");

        ViewsAvailable(String value) {
            this.value = value;
        }

        String value;

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Returns the url depending on the setup, each url contains the Logo/Background url or API endpoint.
     */
    public static String getResource(Context context, ActionsAvailable actionsAvailable, ViewsAvailable viewsAvailable, HashMap<String, String> extraResource) {

        // Stays empty when a pair has no branch, for example FAIR with LOGO, AUTO with FILTERED,
        // or any vertical case with a null view. Callers then get "" and the query-separator step
        // below is skipped.
        String toReturn = "";

        // actionsAvailable must not be null, because switching on a null enum throws
        // NullPointerException. A null viewsAvailable is tolerated by the inner guards.
        switch (actionsAvailable) {

            case AUTO:

                if (viewsAvailable != null)
                    switch (viewsAvailable) {

                        case LOGO:

                            // -1 means there is no bundled default. Without a logoImageUrl
                            // override, the logo URL is built from the server with the tokens
                            // "auto" and "logo".
                            toReturn = defaultOrExtra(context, extraResource, "logoImageUrl", actionsAvailable.toString(), viewsAvailable.toString(), -1);

                            break;

                        case BACKGROUND:

                            toReturn = defaultOrExtra(context, extraResource, "backgroundImageUrl", actionsAvailable.toString(), viewsAvailable.toString(), R.string.url_background_image_auto);

                            break;

                        case ENDPOINT:

                            // In debug builds the endpoint and key ignore both the override map
                            // and the server lookup.
                            if (AppUtils.isDebug()) {
                                // DEBUG and TEST
                                toReturn = "https://api.autoconx.com/public/search/";
                            } else {
                                toReturn = defaultOrExtra(context, extraResource, "externalAPISearchBaseUrl", actionsAvailable.toString(), viewsAvailable.toString(), -1);
                            }

                            break;

                        case KEY:

                            if (AppUtils.isDebug()) {
                                // DEBUG and TEST
                                toReturn = "YOUR_API_KEY";
                            } else {
                                toReturn = defaultOrExtra(context, extraResource, "externalAPIKey", actionsAvailable.toString(), viewsAvailable.toString(), -1);

                            }

                            break;

                    }

                break;

            case JOBS:

                if (viewsAvailable != null)
                    switch (viewsAvailable) {

                        case LOGO:

                            toReturn = defaultOrExtra(context, extraResource, "logoImageUrl", actionsAvailable.toString(), viewsAvailable.toString(), -1);

                            break;

                        case BACKGROUND:

                            toReturn = defaultOrExtra(context, extraResource, "backgroundImageUrl", actionsAvailable.toString(), viewsAvailable.toString(), R.string.url_background_image_job);

                            break;

                        case ENDPOINT:

                            toReturn = defaultOrExtra(context, extraResource, "externalAPISearchBaseUrl", actionsAvailable.toString(), viewsAvailable.toString(), -1);

                            break;

                        case KEY:

                            toReturn = defaultOrExtra(context, extraResource, "externalAPIKey", actionsAvailable.toString(), viewsAvailable.toString(), -1);

                            break;

                        // FILTERED and LOCATION exist only for JOBS. They ignore extraResource and
                        // build the server URL directly, except for the debug FILTERED value.
                        case FILTERED:

                            if (AppUtils.isDebug()) {
                                // DEBUG and TEST
                                toReturn = "http://dev.example/jobs/RestController.php?action=jobs&view=filtered";
                            } else {
                                toReturn = SharedFunctions.defaultAndroidCall(MainUtils.getServerNameWithDefaultProtocol(context), MainUtils.getBuildPSetup(context), actionsAvailable.toString(), viewsAvailable.toString());
                            }

                            break;

                        case LOCATION:

                            toReturn = SharedFunctions.defaultAndroidCall(MainUtils.getServerNameWithDefaultProtocol(context), MainUtils.getBuildPSetup(context), actionsAvailable.toString(), viewsAvailable.toString());

                            break;

                        default:

                            break;

                    }

                break;

            case REAL_ESTATE:

                if (viewsAvailable != null)
                    switch (viewsAvailable) {

                        case LOGO:

                            // Real estate is the only vertical with a bundled default logo; the
                            // other logos fall back to the server-built URL.
                            toReturn = defaultOrExtra(context, extraResource, "logoImageUrl", actionsAvailable.toString(), viewsAvailable.toString(), R.string.url_logo_home);

                            break;

                        case BACKGROUND:

                            toReturn = defaultOrExtra(context, extraResource, "backgroundImageUrl", actionsAvailable.toString(), viewsAvailable.toString(), R.string.url_background_image_home);

                            break;

                        case ENDPOINT:

                            toReturn = defaultOrExtra(context, extraResource, "externalAPISearchBaseUrl", actionsAvailable.toString(), viewsAvailable.toString(), -1);

                            break;

                        case KEY:

                            toReturn = defaultOrExtra(context, extraResource, "externalAPIKey", actionsAvailable.toString(), viewsAvailable.toString(), -1);

                            break;

                    }

                break;

            case FAIR:

                if (viewsAvailable != null)
                    switch (viewsAvailable) {

                        case BACKGROUND:

                            toReturn = defaultOrExtra(context, extraResource, "backgroundImageUrl", actionsAvailable.toString(), viewsAvailable.toString(), R.string.url_background_image_fair);

                            break;

                        case ENDPOINT:

                            // Fair has a bundled default for its endpoint, so that endpoint never
                            // reaches the server-built fallback in defaultOrExtra.
                            toReturn = defaultOrExtra(context, extraResource, "externalAPISearchBaseUrl", actionsAvailable.toString(), viewsAvailable.toString(), R.string.url_base_fair_search);

                            break;

                    }

                break;

            case UTILSCITIES:

                // City utilities ignore viewsAvailable and extraResource and build the URL from
                // the action token alone, like the three-argument branch in defaultOrExtra.
                toReturn = SharedFunctions.defaultAndroidCall(MainUtils.getServerNameWithDefaultProtocol(context), MainUtils.getBuildPSetup(context), actionsAvailable.toString());

                break;

            case UTILSCLOSECITIES:

                toReturn = SharedFunctions.defaultAndroidCall(MainUtils.getServerNameWithDefaultProtocol(context), MainUtils.getBuildPSetup(context), actionsAvailable.toString());

                break;

        }

        // Example: "host/search" has no "?" and becomes "host/search?", while "host/search?a=1"
        // gets "&". Either way a caller can append key=value pairs next. Values that fail the
        // isUrl check come back unchanged.
        if (!StringUtils.isStringNullOrEmpty(toReturn) && StringUtils.isUrl(toReturn))
            toReturn = StringUtils.addProtocolDefault((toReturn.lastIndexOf("?") == -1 ? toReturn + "?" : toReturn + "&"));

        Log.log("D", "toReturn from VerticalsResources = " + toReturn);

        return toReturn;

    }

    /**
     * Uses a fixed order of precedence. An entry under key in extraResource wins whenever the key
     * is present, even if its value is null or empty. Otherwise the string resource
     * resurceIDDefault is used, unless it is the -1 sentinel, and failing that the server-built
     * URL. Example: with key "backgroundImageUrl", no map and url_background_image_fair, the
     * result is that string resource.
     */
    private static String defaultOrExtra(Context context, HashMap<String, String> extraResource, String key, String actionsAvailable, String field2checkNull, int resurceIDDefault) {

        String toReturn;

        if (extraResource != null && extraResource.containsKey(key)) {

            toReturn = extraResource.get(key);

        } else {

            if (resurceIDDefault != -1)
                toReturn = context.getString(resurceIDDefault);
            else {

                // Every caller in this class passes a non-empty view token, so the four-argument
                // call is the one taken here. The three-argument form covers an empty field.
                if (StringUtils.isStringNullOrEmpty(field2checkNull)) {
                    toReturn = SharedFunctions.defaultAndroidCall(MainUtils.getServerNameWithDefaultProtocol(context), MainUtils.getBuildPSetup(context), actionsAvailable);
                } else {
                    toReturn = SharedFunctions.defaultAndroidCall(MainUtils.getServerNameWithDefaultProtocol(context), MainUtils.getBuildPSetup(context), actionsAvailable, field2checkNull);
                }

            }

        }

        return toReturn;
    }

}
