/*
 * Collects static helpers for an Android app that fall into four groups. The first fills URL
 * placeholders and builds short URLs. The second forwards advertisement and analytics events as
 * Message objects to Messengers held on MainApplication. The third normalizes and increments page
 * labels and picks a readable text color for a background. The fourth is typed accessors over the
 * SPEnter2, SPMainValues and SPOptionPage preference stores. Sharing runs
 * setupShareServiceShortUrl, then setupShortUrl, then recursive Volley requests in
 * setupShareServiceShortUrlStringRequests, and ends in setupShareService, which sets EXTRA_TEXT
 * and starts the intent. Shared state is the lazily built Volley queue in rempQueue and the
 * MainApplication flags and messengers that several methods read.
 */
package com.lorsavan;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.webkit.WebView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.library.preferences.SPEnter2;
import com.library.preferences.SPMainValues;
import com.library.preferences.SPOptionPage;
import com.library.task.VolleyCallback;
import com.library.task.VolleyInstance;
import com.library.utilities.AppUtils;
import com.library.utilities.StringUtils;
import com.library.utilities.Utils;
import com.brasavia.android.module.analytics.GoogleAnalyticsModel;
import com.brasavia.android.module.object.RomanNumeral;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.model.TileItem;
import com.quadevia.paywall.TaMeteredPaywall;
import com.quadevia.paywall.TaPaywallUserModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;

public class SharedFunctions {

    /**
     * Log tag used by the short-URL request callbacks.
     */
    private static final String TAG = "SHARED.FUNCTIONS";

    /**
     * Created on first use by getRempQueue and then reused by every call to
     * sendRempAccountAddressMessage; it is never reset.
     */
    private static RequestQueue rempQueue;

    /**
     * @return the original url with replaced placeholders
     */
    public static String replaceUrlPlaceHolder(String url, Context context) {
        // Each placeholder is either replaced in place or, for subscription type and machine id
        // only, appended as a query parameter. For example "a/feed" becomes
        // "a/feed?&subType=<pv>&MACHINEID=<id>". The token placeholder is never appended when it
        // is absent.
        String replacedUrl = url;

        // Starts from the default subscription, so a value is always inserted even when no metered
        // paywall instance or app id exists.
        String pv = TaPaywallUserModel.getDefaultSubscription();

        // The paywall's per-app subscription replaces the default only when an instance exists and
        // its app id is non-empty.
        if (TaMeteredPaywall.getInstance() != null && !StringUtils.isStringNullOrEmpty(TaMeteredPaywall.getInstance().getApp_id())) {
            pv = TaMeteredPaywall.getInstance().ta_subscription(TaMeteredPaywall.getInstance().getApp_id());
        }

        // Guarantees a "?" so the "&name=value" parameters appended below land in a query string;
        // an existing "?" is kept as is.
        if (!replacedUrl.contains("?")) {
            replacedUrl = replacedUrl + "?";
        }

        // String.replace swaps every occurrence of the placeholder, not just the first.
        if (replacedUrl.contains("##PAYWALL_SUBSCRIPTION_TYPE#")) {
            replacedUrl = replacedUrl.replace("##PAYWALL_SUBSCRIPTION_TYPE#", pv);
        } else {
            replacedUrl = replacedUrl + "&subType=" + pv;
        }

        if (replacedUrl.contains("##MACHINEID#")) {
            replacedUrl = replacedUrl.replace("##MACHINEID#", AppUtils.getMachineId(context));
        } else {
            replacedUrl = replacedUrl + "&MACHINEID=" + AppUtils.getMachineId(context);
        }

        // The token is built only when its placeholder is present, so URLs without it skip the
        // hashing work.
        if (replacedUrl.contains("##WORDPRESS_TOKEN#")) {
            replacedUrl = replacedUrl.replace("##WORDPRESS_TOKEN#", secretTokenForWordpress(context));
        }

        return replacedUrl;
    }

    /**
     * Token format is md5(md5(fixed text) + machineId), an underscore, then the current GMT epoch
     * time in whole seconds passed through StringUtils.getHexOfAsciiOfLong. The result therefore
     * changes every second and differs per device.
     */
    private static String secretTokenForWordpress(Context context) {
        Calendar calendarBuilder = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

        String machineId = AppUtils.getMachineId(context);
        String md5Secret = StringUtils.md5("YOUR_WORDPRESS_SECRET");
        // Dividing the millisecond time by 1000 truncates to whole seconds before encoding.
        String token = StringUtils.md5(md5Secret + machineId) + "_" + StringUtils.getHexOfAsciiOfLong(calendarBuilder.getTimeInMillis() / 1000);

        return token;
    }

    /**
     * Packs the value under "UpdatedValue" and the position under "ArticlePosition" and forwards
     * them with the given message code.
     */
    public static void sendAdvertisementMessage(int messageACTION, String advUpdatedValue, int articlePosition) {
        Bundle bundle = new Bundle();
        bundle.putString("UpdatedValue",advUpdatedValue);
        bundle.putInt("ArticlePosition", articlePosition);
        sendMessage(messageACTION, bundle);
    }

    /**
     * Sends the action code with an empty Bundle, for receivers that need no payload.
     */
    public static void sendAdvertisementMessage(int messageACTION) {
        sendMessage(messageACTION, new Bundle());
    }

    /**
     * Copies every map entry into the Bundle as a string extra; a null map sends an empty Bundle
     * rather than failing.
     */
    public static void sendAdvertisementMessage(int messageACTION, HashMap<String, String> extras) {
        Bundle bundle = new Bundle();

        if(extras != null){
            for(String key : extras.keySet()){
                bundle.putString(key,extras.get(key));
            }
        }

        sendMessage(messageACTION, bundle);
    }

    /**
     * Synchronized so concurrent callers obtain and send messages one at a time on the shared
     * advertisement Messenger.
     */
    private synchronized static void sendMessage(int messageACTION, Bundle bundle) {

        try {
            // Message.obtain draws from the platform's pooled messages; the action code becomes
            // the message's what field.
            Message msg = Message.obtain(null, messageACTION);
            msg.setData(bundle);
            // When the Messenger is not yet set the message is silently dropped; a failed send,
            // for example a RemoteException, is only printed.
            if (MainApplication.mAdvertisementMessenger != null) {
                MainApplication.mAdvertisementMessenger.send(msg);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Bundle carries only "extras", with no "screenName" key, which distinguishes event
     * messages from screen messages.
     */
    public static void sendAnalyticsEvent(GoogleAnalyticsModel extras)
    {
        Bundle bundle = new Bundle();
        bundle.putSerializable("extras", extras);
        // 4: tracking event message
        sendAnalytics(4, bundle);
    }

    public static void sendAnalyticsScreen(String screenName, GoogleAnalyticsModel extras)
    {
        // 5: tracking screen message
        sendAnalyticsMessage(5, screenName, extras);
    }

    /**
     * Puts the serializable analytics model under "extras" and the screen name under "screenName"
     * before sending with the given code.
     */
    public static void sendAnalyticsMessage(int messageACTION, String screenName, GoogleAnalyticsModel extras)
    {
        Bundle bundle= new Bundle();
        bundle.putSerializable("extras", extras);
        bundle.putString("screenName", screenName);
        sendAnalytics(messageACTION, bundle);
    }

    /**
     * Same delivery as sendMessage but on the analytics Messenger; it is not synchronized, and a
     * null Messenger drops the message.
     */
    private static void sendAnalytics(int messageACTION, Bundle bundle)
    {
        try {
            Message msg = Message.obtain(null, messageACTION);
            msg.setData(bundle);
            if (MainApplication.mAnalyticsMessenger != null) {
                MainApplication.mAnalyticsMessenger.send(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the application context so the long-lived queue does not hold on to an Activity;
     * synchronized so two first calls cannot create two queues.
     */
    private static synchronized RequestQueue getRempQueue(Context context) {
        if (rempQueue == null) {
            rempQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return rempQueue;
    }

    /**
     * Fires a GET and ignores the result apart from logging. Only responses longer than 500
     * characters are logged, and only their first 500 characters, while shorter responses produce
     * no log line.
     */
    public static void sendRempAccountAddressMessage(String url, Context context) {
        // One shared request queue is reused across calls.
        RequestQueue queue = getRempQueue(context);

        StringRequest weblibrariesRequest = new StringRequest(Request.Method.GET,url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null && response.length() > 500) {
                            Log.log("D", "SharedFunctionsDebug sendRempAccountAddressMessage error = " + response.substring(0,500));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.log("D", "SharedFunctionsDebug sendRempAccountAddressMessage error = " + error.getMessage());
                    }
                });

        queue.add(weblibrariesRequest);
    }

    /**
     * Moves every letter to the front and keeps all other characters after them, with leading
     * zeros removed from that second part. For example "A0012" gives "A12" and "12B" gives "B12".
     * "000" keeps no digits at all, so "P000" gives "P".
     */
    public static String normalizePage(String page) {

        try {
            StringBuilder pageLetters = new StringBuilder();
            StringBuilder pageNumbers = new StringBuilder();

            // Character.isLetter also accepts non-Latin letters; digits, spaces and punctuation
            // all go to the number part.
            for (int i = 0; i < page.length(); i++) {
                if (isLetter(page.charAt(i))) {
                    pageLetters.append(page.charAt(i));
                } else
                    pageNumbers.append(page.charAt(i));
            }

            StringBuilder normalizedNumber = new StringBuilder();
            String pn = pageNumbers.toString();

            boolean visitednoZero = false;
            // Zeros are dropped until the first non-zero character is seen, after which every zero
            // is kept, so "0100" becomes "100".
            for (int i = 0; i < pn.length(); i++) {
                if (pn.charAt(i) == '0') {
                    if (visitednoZero)
                        normalizedNumber.append(pn.charAt(i));
                } else {
                    normalizedNumber.append(pn.charAt(i));
                    visitednoZero = true;
                }
            }

            String normalizedPage = pageLetters + normalizedNumber.toString();
            return normalizedPage;
        } catch (Exception e) {
            // Any exception, such as a NullPointerException on a null page, returns the input
            // unchanged.
            return page;
        }

    }

    private static boolean isLetter(char c) {
        return Character.isLetter(c);
    }

    /**
     * Tries two strategies in order: increment the first Arabic number, then treat the label as a
     * Roman numeral. It returns "" when neither produces a value.
     */
    public static String getNextShownPage(String shownPage) {

        try {
            // Matches the first run of digits that starts with 1–9, so leading zeros are skipped.
            // For "A012" the match begins at index 2.
            Pattern pattern = Pattern.compile("[1-9][0-9]*");
            Matcher matcher = pattern.matcher(shownPage);
            if (matcher.find()) {
                // Parses everything from the match start to the end of the string and keeps the
                // prefix before it. "A12" gives 12 + 1, so the result is "A13". A label with
                // trailing non-digits makes parseInt throw, which falls through to the Roman
                // attempt.
                int pn = Integer.parseInt(shownPage.substring(matcher.start()));
                String _pn = shownPage.substring(0, matcher.start()).concat(String.valueOf(pn + 1));
                Log.log("D", "GetNextShownPage Normal shownPage " + shownPage + " increment = " + _pn);
                return _pn;
            }
        } catch (Exception e) {
            Log.log("D", "GetNextShownPage error method 1 " + e);
        }

        try {

            // Anchored at the start of the label, so the whole label from index 0 is handed to
            // RomanNumeral. The result is only the next numeral, built from toInt() + 1, with no
            // prefix carried over.
            Pattern pattern = Pattern.compile("^M{0,4}(CM|CD|D?C{0,3})(XC|XL|L?X{0,3})(IX|IV|V?I{0,3})");
            Matcher matcher = pattern.matcher(shownPage);
            if(matcher.find())
            {
                String romanRepresentation = shownPage.substring(matcher.start());
                RomanNumeral rNumeral = new RomanNumeral(romanRepresentation);
                int pn = rNumeral.toInt();
                RomanNumeral nextnNumeral = new RomanNumeral(pn+1);
                Log.log("D","GetNextShownPage Roman Numeral shownPage " + shownPage + " rNumeral = " + nextnNumeral.toString());
                return nextnNumeral.toString();
            }
        } catch (Exception e) {
            Log.log("D", "GetNextShownPage error method 2 " + e);
        }


        // Reached when both attempts fail or throw; callers get an empty string rather than null.
        return "";
    }

    /**
     * Returns a darkness score from 0.0 for white to 1.0 for black, using luminance weights
     * 0.299/0.587/0.114 on R/G/B. It returns -1 when the text is not hexadecimal. For example
     * "#FFFFFF" scores 0.0, "#000000" scores 1.0 and "#FF0000" scores 1 − 0.299 = 0.701.
     */
    private static double getDarknessScore(String color) {

        String pColor = color;

        long longColor;

        try {
            if (pColor.contains("#"))
                pColor = pColor.replaceAll("#", "");

            // Parsing as long lets eight-digit ARGB values such as "80FF0000" fit without
            // overflow.
            longColor = Long.parseLong(pColor, 16);
        } catch (java.lang.Exception e) {
            return -1;
        }

        // Casting keeps the low 32 bits, and the shifts below read only the red, green and blue
        // bytes, so any alpha byte is ignored.
        int intColor = (int) longColor;

        return 1.0 - (0.299 * ((intColor >> 16) & 0xFF) + 0.587 * ((intColor >> 8) & 0xFF) + 0.114 * (intColor & 0xFF)) / 255;
    }

    /**
     * this method tries to detect, based on the textColor @param, if we should use a white or grey/black font.
     *
     * @return the color that is ok for that highlight color
     */
    public static int determineTextColor(String textColor) {

        // An unparseable color yields white text; otherwise a background scoring below 0.5 gets
        // dark grey rgb(38,38,38) and one at 0.5 or above gets light grey rgb(242,242,242).
        // "#FF0000" scores 0.701, so it gets light text.
        double score = getDarknessScore(textColor);

        if (score == -1)
            return Color.rgb(255, 255, 255);

        // A score of exactly 0.5 counts as dark and takes the light text color.
        if (score < 0.50) {
            return Color.rgb(38, 38, 38);
        } else
            return Color.rgb(242, 242, 242);
    }

    /**
     * this method uses darknessScore to detect, based on the textColor @param, if we should use a white or grey/black font;
     * the only difference with determineTextColor is what we return is the Bool (true for white text)
     *
     * @return true if the text should be white
     */

    public static boolean isWhiteText(String textColor) {

        // Uses the same threshold as determineTextColor, so it returns true exactly when that
        // method returns the light color or the white fallback.
        double score = getDarknessScore(textColor);

        if (score == -1)
            return true;

        if (score < 0.50) {
            return false;
        } else
            return true;
    }

    /**
     * Jsoup's text() strips the HTML markup from the item title before it is placed in a <title>
     * tag ahead of the script. position must be a valid index in the list.
     */
    public static String setupChromeInspectJSTitleTag(List<TileItem> rssNewsList, int position, String javascriptToExecute)
    {
        String title = "";
        // A null list leaves the title empty, which still produces an empty "<title></title>"
        // prefix.
        if(rssNewsList != null)
            title = Jsoup.parse(rssNewsList.get(position).getTitle()).text();
        return "<title>" + title + "</title>" + javascriptToExecute;
    }

    /**
     * True only for ConnectionResult.SUCCESS; states that need an update or are disabled count as
     * unavailable.
     */
    public static boolean areGooglePlayServicesAvailable(Context context)
    {
        return (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS);
    }

    /**
     * Maps a category and a favorite flag to one of six table names. It returns "" for null or
     * unrecognized categories.
     */
    public static String getTableString(String category, boolean isFavorite) {
        String table = "";

        // A missing category is taken from the MainApplication flags. They are checked in order,
        // so if several are true the last one, Home, wins. If none is true an empty category stays
        // empty and matches no case below.
        if(category == null || category.equals(""))
        {
            if(MainApplication.isAuto) category = "Auto";
            if(MainApplication.isJob) category = "Job";
            if(MainApplication.isHome) category = "Home";
        }

        // Only a null category can reach this branch, and it returns "".
        if(category == null)
            return table;
        else if(isFavorite)
        {
            switch (category) {
                case "Auto":
                    table = "auto_favorites";
                    break;
                case "Job":
                    table = "job_favorites";
                    break;
                case "Home":
                    table = "home_favorites";
                    break;
            }
        }
        else
        {
            switch (category) {
                case "Auto":
                    table = "auto_searches";
                    break;
                case "Job":
                    table = "job_searches";
                    break;
                case "Home":
                    table = "home_searches";
                    break;
            }
        }

        return table;
    }

    /**
     * These style checks compare one stored key against a fixed version string. The default "null"
     * matches none of them, so an unset style makes every check false.
     */
    public static boolean is1_0(Context context)
    {
        return SPEnter2.getString(context,"app_template_style","null").equals("1.0");
    }

    public static boolean is1_1_lvrj(Context context) {
        return SPEnter2.getString(context,"app_template_style","null").equals("1.1_lvrj");
    }

    public static boolean is1_1(Context context) {
        return SPEnter2.getString(context,"app_template_style","null").equals("1.1");
    }

    public static boolean is2_0(Context context) {
        return SPEnter2.getString(context,"app_template_style","null").equals("2.0");
    }

    public static boolean is2_1(Context context) {
        return SPEnter2.getString(context,"app_template_style","null").equals("2.1");
    }

    public static boolean is2_2(Context context) {
        return SPEnter2.getString(context,"app_template_style","null").equals("2.2");
    }


    /**
     * Color.parseColor throws IllegalArgumentException if the stored text is not a valid color;
     * these color getters only fall back when the key is absent.
     */
    public static int getSupportColor(Context context) {
        return Color.parseColor(SPEnter2.getString(context, "SupportColor", "#000000"));
    }

    public static int getFullScreenPhoneSupportColor(Context context) {
        return Color.parseColor(SPEnter2.getString(context, "FullScreenPhoneSupportColor", "#000000"));
    }

    public static int getFullScreenPhoneBackgroundColor(Context context) {
        return Color.parseColor(SPEnter2.getString(context, "FullScreenPhoneBGColor", "#000000"));
    }

    public static String getAdsBackgroundColor(Context context) {
        return SPEnter2.getString(context, "AdsBackgroundColor", "#ffffff");
    }

    public static String getAdsDefaultAdUnitId(Context context) {
        return SPEnter2.getString(context, "adUnitId");
    }

    /**
     * Writing the literal first makes a missing (null) preference simply return false.
     */
    public static boolean isDefaultTopAdEnabled(Context context) {
        return "atf".equals(SPEnter2.getString(context, "topAdParam"));
    }

    public static boolean isDefaultBottomAdEnabled(Context context) {
        return "btf".equals(SPEnter2.getString(context, "bottomAdParam"));
    }

    public static int getArticleTopColor(Context context) {
        return Color.parseColor(SPEnter2.getString(context, "ArticleTopColor", "#000000"));
    }

    public static int getArticleTopColorWithDarknessScore(Context context) {
        return determineTextColor(SPEnter2.getString(context, "ArticleTopColor", "#000000"));
    }

    /**
     * True for any of the three 2.x template styles.
     */
    public static boolean isSecondSeries(Context context) {
        return is2_0(context) || is2_1(context) || is2_2(context);
    }

    public static boolean shouldDisplayCommentButton(Context context) {
        return SPEnter2.getString(context, "shouldDisplayCommentButton", "0").equals("1");
    }

    public static int getDefaultWebSize(Context context, int defaultValue) {
        return SPEnter2.getInteger(context, "defaultWebSize", defaultValue);
    }

    public static int getBackgroundColor(Context context){
        return Color.parseColor(SPEnter2.getString(context, "BgColor", "#FFFFFF"));
    }

    public static int getMenuBackgroundColor(Context context){
        return Color.parseColor(SPEnter2.getString(context, "MenuBGColor", "#FFFFFF"));
    }

    public static String getHomeCategoryName(Context context)
    {
        return SPEnter2.getString(context,"homeCategoryName","Home");
    }

    /**
     * Copies the item's source, title, summary, subtitle and image into intent extras.
     * setupShareService later reads "title" and "summary" back from these, and
     * setupShareServiceShortUrl reads "source".
     */
    private static void setupShareIntentExtras(Intent sharingIntent, TileItem rssItem)
    {
        sharingIntent.putExtra("source", rssItem.getSource());
        sharingIntent.putExtra("title", rssItem.getTitle());
        sharingIntent.putExtra("summary", rssItem.getSummary());
        sharingIntent.putExtra("subtitle", rssItem.getSubtitle());
        sharingIntent.putExtra("image",rssItem.getImage());
    }

    /**
     * Builds an activity picker whose base intent is the text/plain send intent carrying the item
     * extras. It adds one extra package-targeted send intent per installed handler. context must
     * be an Activity because of the cast below, and the result comes back with request code 1.
     */
    public static void setupSocialShare(Context context, TileItem rssItem) {
        List<Intent> targetedShareIntents = new ArrayList<>();
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        setupShareIntentExtras(share, rssItem);
        final PackageManager pm = context.getPackageManager();
        // Lists every activity that can handle a text/plain send; an empty list leaves the initial
        // intents array empty.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(share, 0);
        for (ResolveInfo resolveInfo : resInfo) {
            Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
            targetedShare.setType("text/plain");
            // Each targeted intent only has its type and package set; the item extras stay on the
            // base intent passed as EXTRA_INTENT.
            targetedShare.setPackage(resolveInfo.activityInfo.packageName.toLowerCase());
            targetedShareIntents.add(targetedShare);
            Log.log("D", "resolveInfo package name = " + resolveInfo.activityInfo.packageName);
        }
        // ACTION_PICK_ACTIVITY returns the chosen activity to the caller instead of launching it
        // directly.
        android.content.Intent chooserIntent = new android.content.Intent(android.content.Intent.ACTION_PICK_ACTIVITY);
        chooserIntent.putExtra(android.content.Intent.EXTRA_TITLE, "Share");
        chooserIntent.putExtra(android.content.Intent.EXTRA_INTENT, share);
        chooserIntent.putExtra(android.content.Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Intent[0]));
        ((Activity) context).startActivityForResult(chooserIntent, 1);
    }

    public static String getEmailSubjectCustomText(Context context) {
        return SPEnter2.getString(context, "emailSubjectCustomText", "");
    }

    /**
     * Sets EXTRA_TEXT according to the named service and starts the intent. The title comes from
     * the "title" extra, which must be present, and the Email case also needs "summary".
     * serviceToShare must be non-null, since a switch on a null String throws. A missing target
     * activity is silently ignored.
     */
    public static void setupShareService(Activity activity, Intent intent, String serviceToShare, String urlToShare) {
        int serviceNumber = -1;
        try {
            // Translates the service name into a number so the second switch can pick the text
            // format. An unrecognized name keeps -1, which sets no EXTRA_TEXT but still starts the
            // intent.
            switch (serviceToShare) {
                case "Twitter":
                    serviceNumber = 0;
                    break;
                case "Facebook":
                    serviceNumber = 1;
                    break;
                case "Email":
                    serviceNumber = 2;
                    break;
                case "Messenger":
                    serviceNumber = 3;
                    break;
                case "Default":
                    serviceNumber = 4;
                    break;
            }
            // Every service except case 1 shares the title and the URL on separate lines; case 1
            // shares only the URL.
            switch (serviceNumber) {
                case 0: //Twitter
                    intent.putExtra(Intent.EXTRA_TEXT, intent.getStringExtra("title").concat("\n").concat(urlToShare));
                    break;
                case 1: //Facebook
                    intent.putExtra(Intent.EXTRA_TEXT, urlToShare);
                    break;
                case 2: //Email
                    // Email puts three lines in order: title, summary, URL.
                    intent.putExtra(Intent.EXTRA_TEXT, intent.getStringExtra("title")
                            .concat("\n").concat(intent.getStringExtra("summary"))
                            .concat("\n").concat(urlToShare));
                    break;
                case 3: //Messenger
                    intent.putExtra(Intent.EXTRA_TEXT, intent.getStringExtra("title").concat("\n").concat(urlToShare));
                    break;
                case 4: //Default
                    intent.putExtra(Intent.EXTRA_TEXT, intent.getStringExtra("title").concat("\n").concat(urlToShare));
                    break;
            }
            // Starting the intent is inside the try, so an ActivityNotFoundException is swallowed
            // and nothing is shared.
            activity.startActivity(intent);

        } catch (android.content.ActivityNotFoundException ex) {
        }
    }

    /**
     * First stage of the short-URL flow: it builds the shortener request for the item's "source"
     * and allows both one success follow-up and one fallback on error.
     */
    public static void setupShareServiceShortUrl(final Activity activity, final Intent intent, final String serviceToShare) {
        String originalUrl = setupShortUrl(activity, intent.getStringExtra("source"));
        setupShareServiceShortUrlStringRequests(activity, intent, serviceToShare, originalUrl, true, true, false);
    }

    /**
     * Recursive request step. onResponse says whether a successful body is a short URL still to be
     * fetched. onErrorResponse says whether a failure may fall back to shortening the home page.
     * protocolSwitched limits the redirect retry to one per stage. Trace: the shortener returns S,
     * S is fetched, and on success S is shared. If the shortener fails, the home-page shortener is
     * tried. If that also fails, the raw source is shared.
     */
    private static void setupShareServiceShortUrlStringRequests(final Activity activity, final Intent intent, final String serviceToShare, final String requestUrl, final boolean onResponse, final boolean onErrorResponse, final boolean protocolSwitched) {
        VolleyInstance.getInstance().stringRequest(requestUrl, new VolleyCallback() {
            @Override
            public void onStringResponse(String result) {
                super.onStringResponse(result);
                Log.log(TAG, "onResponse with requestUrl - " + requestUrl + " | response = " + result);
                // When set, the response body becomes the next URL to fetch with onResponse false,
                // which checks that the short URL answers before it is shared.
                if (onResponse) {
                    setupShareServiceShortUrlStringRequests(activity, intent, serviceToShare, result, false, onErrorResponse, false);
                } else {
                    setupShareService(activity, intent, serviceToShare, requestUrl);
                }
            }

            @Override
            public void onFailed(VolleyError error) {
                super.onFailed(error);
                // A null error ends the chain without sharing anything.
                if (error != null) {
                    String log = "onErrorResponse with ";

                    if (error instanceof AuthFailureError) {
                        log += "Authentication Failure Error";
                    } else if (error instanceof NetworkError) {
                        log += "Network Error";
                    } else if (error instanceof ParseError) {
                        log += "Parse Error";
                    } else if (error instanceof ServerError) {
                        log += "Server Error";
                    } else if (error instanceof TimeoutError) {
                        log += "Timeout Error";
                    } else {
                        log += "Unknown Error";
                    }

                    if (error.networkResponse != null) {
                        log += " | status code = ".concat(Integer.toString(error.networkResponse.statusCode));
                    }
                    log += " | with message = ";

                    if (error.getMessage() != null) {
                        log += error.getMessage();
                    } else {
                        log += "No message found";
                    }

                    // On a 301 or 302 the same URL is retried once with http and https swapped,
                    // keeping the current stage flags. protocolSwitched true stops a second swap.
                    if (error.networkResponse != null && (error.networkResponse.statusCode == 301 || error.networkResponse.statusCode == 302) && !protocolSwitched) {
                        // redirect: retry once with the other protocol
                        String protocol_one;
                        String protocol_two;
                        String url_without_protocol = requestUrl;
                        if (url_without_protocol.contains("https://")) {
                            protocol_one = "https://";
                            protocol_two = "http://";
                        } else {
                            protocol_one = "http://";
                            protocol_two = "https://";
                        }
                        url_without_protocol = url_without_protocol.replace(protocol_one, protocol_two);
                        setupShareServiceShortUrlStringRequests(activity, intent, serviceToShare, url_without_protocol, onResponse, onErrorResponse, true);
                    } else if (onErrorResponse) {
                        setupShareServiceShortUrlStringRequests(activity, intent, serviceToShare, getHomePageShortUrl(activity, intent.getStringExtra("source")), true, false, false);
                    } else {
                        // Final fallback: the unshortened source URL is shared.
                        setupShareService(activity, intent, serviceToShare, intent.getStringExtra("source"));
                    }

                    Log.log(TAG, log);
                }
            }
        });
    }

    private static String getHomePageShortUrl(Context context, String sourceUrl) {
        String result;
        int wwwIndex = sourceUrl.indexOf("www.");
        int comIndex = sourceUrl.indexOf(".com");
        String host = Uri.parse(sourceUrl).getHost();
        String homePageUrl = (wwwIndex >= 0 && comIndex >= wwwIndex) ? sourceUrl.substring(wwwIndex, comIndex + 4) : (host != null ? host : sourceUrl);
        result = setupShortUrl(context, homePageUrl);
        return result;
    }

    public static boolean areShortUrlsEnabled(Context context) {
        return SPEnter2.getString(context, "EnableShortUrls", "0").equals("1");
    }

    private static String setupShortUrl(Context context, String newsUrl) {
        String result;
        String shortUrl = SPEnter2.getString(context, "ShortUrlPath", "");
        // The empty-string default marks "no custom shortener configured".
        if (!shortUrl.equals("")) {
            if (!newsUrl.startsWith("http://") && !newsUrl.startsWith("https://"))
                newsUrl = "https://".concat(newsUrl);
            result = StringUtils.addProtocolDefault(shortUrl.concat("?").concat("url=").concat(Uri.encode(newsUrl)));
        } else {
            if (!newsUrl.startsWith("http://") && !newsUrl.startsWith("https://"))
                newsUrl = "https://".concat(newsUrl);
            // Uri.encode below escapes the whole target URL, including its "://" and "?", so it
            // can travel as a single query value.
            String defaultOneCall = SharedFunctions.defaultAndroidCall(SharedFunctions.getServerNameWithDefaultProtocol(context), SharedFunctions.getBuildPSetup(context), "makeShortUrl");
            String urlRequest = defaultOneCall.concat("&url=");
            result = urlRequest.concat(Uri.encode(newsUrl));
        }
        return result;
    }

    public static String defaultAndroidCall(String serverName, String pSetup, String action, String view) {
        return defaultAndroidCall(serverName, pSetup, action) + "&view=" + view;
    }

    /**
     * Produces "<server>/default_android.php?pSetup=<p>&isAndroid=<versionName>&action=<a>"; the
     * four-argument overload adds "&view=<v>". No parameter is URL-encoded here.
     */
    public static String defaultAndroidCall(String serverName, String pSetup, String action) {
        return serverName + "/default_android.php?pSetup=" + pSetup + "&isAndroid=" + AppUtils.getAppVersionName() + "&action=" + action;
    }

    /**
     * Unlike the other color getters, this one also treats a stored empty string as unset and
     * falls back to white.
     */
    public static int getNavigationBarColor(Context context) {
        String navBarSetting = SPEnter2.getString(context, "NavigationBarColor", "#FFFFFF");
        if (StringUtils.isStringNullOrEmpty(navBarSetting)) {
            navBarSetting = "#FFFFFF";
        }
        return Color.parseColor(navBarSetting);
    }

    public static boolean isReadingActivityImageSquared(Context context) {
        return SPEnter2.getString(context, "squaredImage", "0").equals("1");
    }

    /**
     * Extracts a segment shaped like "opt.<letters or digits>.<digits>" from the configured option
     * page URL, and returns "n/a" when StringUtils.matchRegEx gives null.
     */
    private static String getOptionPageVersion() {
        Matcher optMatcher = StringUtils.matchRegEx(PSetup.getInstance().get("optionPageUrl"), "opt\\.[a-zA-Z0-9]+\\.[0-9]+");
        if (optMatcher != null) {
            return optMatcher.group(0);
        }
        return "n/a";
    }

    /**
     * Assembles a multi-line diagnostic report that covers configuration, screen, OS, device and
     * push state.
     */
    public static String getTextVersionHiddenValues(Context context) {
        int[] dimensions;
        String subLayout;
        String androidVersion = "n/a";
        String SubstyleStatus;

        dimensions = Utils.getScreenResolution(context);
        try {
            // Any reflection failure leaves androidVersion at "n/a" rather than aborting the
            // report.
            androidVersion = Build.VERSION_CODES.class.getFields()[Build.VERSION.SDK_INT + 1].getName();
        } catch (Exception e) {
        }

        // Devices below API 21 are always reported as 32bit, because SUPPORTED_64_BIT_ABIS only
        // exists from that level.
        String cpuBits = (Build.VERSION.SDK_INT >= 21 && Build.SUPPORTED_64_BIT_ABIS.length > 0) ? "64bit" : "32bit";

        String notificationStatus = (SPEnter2.getBoolean(context, "gcmUserEnabled")) ? "enabled" : "declined";
        String pushLastServerMessage = SPEnter2.getString(context, "pushLastServerMessage", "no message");

        subLayout = PSetup.getInstance().get("layoutSubStyle");

        // The DEVICE line shows Utils.isTablet first and the R.bool.isTablet resource in
        // parentheses, so the two tablet checks can be compared.
        SubstyleStatus = "PSETUP: " + PSetup.getInstance().active() +
                "\nSUB LAYOUT: " + subLayout +
                "\nDOMAIN: " + getServerName(context) +
                "\nOPTION PAGE: " + getOptionPageVersion() +
                "\nAPP VERSION: " + AppUtils.getAppVersionName() +
                "\nINCHES: " + Utils.getScreenDiagonalInches(context) +
                "\nDEVICE: " + (Utils.isTablet(context) ? "tablet" : "smartphone") + " (" + (context.getResources().getBoolean(R.bool.isTablet) ? "tablet" : "smartphone") + ")" +
                "\nCPU ABI: " + cpuBits +
                "\nRESOLUTION: " + dimensions[0] + " x " + dimensions[1] +
                "\nRESOLUTION DPI: " + context.getResources().getDisplayMetrics().xdpi + " x " + context.getResources().getDisplayMetrics().ydpi +
                "\nDENSITY: " + context.getResources().getDisplayMetrics().densityDpi +
                "\nSCALE DENSITY: " + context.getResources().getDisplayMetrics().density +
                "\nANDROID SDK: " + Build.VERSION.SDK_INT +
                "\nANDROID VERSION: " + androidVersion +
                "\nBRAND: " + Build.MANUFACTURER +
                "\nMODEL: " + Build.MODEL +
                "\nMACHINEID: " + AppUtils.getMachineId(context) +
                "\nPUSH NOTIFICATION: " + notificationStatus + " \"" + pushLastServerMessage + "\"";

        return SubstyleStatus;
    }

    /*
     * returns the selected network type; only tablets read the configured or persisted value
     */
    public static int getSelectedNetwork(Context context) {
        // Defaults to 1. Phones always get 1; tablets take the configured "defaultConnectivity" if
        // it is an integer, then let a persisted integer override it.
        int network = 1;
        if (MainApplication.isTablet) {
            if (StringUtils.isInt(PSetup.getInstance().get("defaultConnectivity"))) {
                network = Integer.parseInt(PSetup.getInstance().get("defaultConnectivity"));
            }
            String persistedNetwork = SPEnter2.getString(context, "network");
            if (StringUtils.isInt(persistedNetwork)) {
                network = Integer.parseInt(persistedNetwork);
            }
        }
        return network;
    }

    /**
     * Only tablets persist the choice, which matches getSelectedNetwork ignoring stored values on
     * phones.
     */
    public static void setSelectedNetwork(Context context, int network) {
        if (MainApplication.isTablet) {
            SPEnter2.setString(context, "network", String.valueOf(network));
        }
    }

    /**
     * @return ACI which is the unique url based on the 'feed_id' when the item has no source.
     */
    public static String getACI(TileItem rssItem, String server) {
        // Items with a source use it directly; the fallback form is "<server without
        // slashes>/news/fullstory/<category>/<feed_id>", for example "host/" plus category
        // "Sports" and feed id 42 gives "host/news/fullstory/Sports/42".
        String aci = "";
        if (rssItem.hasSource()) {
            aci = rssItem.getSource();
        } else {
            // replaceAll removes every "/" in the server string, including any inside a protocol
            // prefix.
            String fixedServerName = server.replaceAll("/", "");
            aci = fixedServerName + "/" + "news" + "/" + "fullstory" + "/" + rssItem.getCategoryName() + "/" + rssItem.getFeed_id();
        }
        return aci;
    }

    public static String getServerNameWithDefaultProtocol(@NonNull Context context) {
        return StringUtils.addProtocolDefault(getServerName(context));
    }

    /**
     * @return the url of the site domain with default addProtocolDefault
     */
    public static String getSiteDomainWithDefaultProtocol(Context context) {
        return StringUtils.addProtocolDefault(getSiteDomain(context));
    }

    /**
     * This variable will be populated, by default, with the premote 'siteDomain' variable
     * If not set, then the value will be the domain that is set in the MainValues table
     */
    private static String getSiteDomain(Context context) {
        // Prefers the remote "siteDomain" setting, falls back to getServerName when it is empty or
        // PSetup has no instance, and always returns the domain without a protocol.
        String siteDomain = "";
        if (PSetup.getInstance() != null) {
            siteDomain = PSetup.getInstance().get("siteDomain");
        }
        if (StringUtils.isStringNullOrEmpty(siteDomain)) {
            siteDomain = getServerName(context);
        }
        siteDomain = StringUtils.removeProtocol(siteDomain);
        return siteDomain;
    }

    /**
     * Stored value first, then the R.string.pSetup resource when it is null or empty.
     */
    public static String getBuildPSetup(Context context) {
        String activePSetup = SPMainValues.getString(context, "activePSetup");
        if (StringUtils.isStringNullOrEmpty(activePSetup)) {
            activePSetup = context.getString(R.string.pSetup);
        }
        return activePSetup;
    }

    /**
     * Same fallback as getBuildPSetup, using R.string.serverName; the protocol is always stripped,
     * and getServerNameWithDefaultProtocol adds a default one back.
     */
    public static String getServerName(Context context) {
        String serverName = SPMainValues.getString(context, "mainServer");
        if (StringUtils.isStringNullOrEmpty(serverName)) {
            serverName = context.getString(R.string.serverName);
        }
        serverName = StringUtils.removeProtocol(serverName);
        return serverName;
    }

    public static void setLastEdition(Context context, String value) {
        SPEnter2.setString(context, "last_edition", value);
    }

    public static String getLastEdition(Context context) {
        return SPEnter2.getString(context, "last_edition", "");
    }

    public static void setLastIssue(Context context, String value) {
        SPEnter2.setString(context, "last_issue", value);
    }

    public static String getLastIssue(Context context) {
        return SPEnter2.getString(context, "last_issue", "");
    }

    /**
     * -1 is returned when no page id has been stored.
     */
    public static int getLastPageId(Context context) {
        return SPEnter2.getInteger(context, "lastPageId", -1);
    }

    public static void removeLastPageId(Context context) {
        SPEnter2.remove(context, "lastPageId");
    }

    public static void setLastPageId(Context context, int lastPageId) {
        SPEnter2.setInteger(context, "lastPageId", lastPageId);
    }

    public static int getLastArticleId(Context context) {
        return SPEnter2.getInteger(context, "lastArtId", -1);
    }

    public static void removeLastArticleId(Context context) {
        SPEnter2.remove(context, "lastArtId");
    }

    public static void setLastArticleId(Context context, int lastArtId) {
        SPEnter2.setInteger(context, "lastArtId", lastArtId);
    }

    public static String getLastSearch(Context context) {
        return SPEnter2.getString(context, "lastSearch", "");
    }

    public static void removeLastSearch(Context context) {
        SPEnter2.remove(context, "lastSearch");
    }

    public static String getLanguageCurrentlySelected(Context context) {
        return SPEnter2.getString(context, "languageCurrentlySelected", "");
    }

    public static void setLanguageCurrentlySelected(Context context, String language) {
        SPEnter2.setString(context, "languageCurrentlySelected", language);
    }

    public static void setOpenInFullScreen(Context context, boolean value) {
        SPEnter2.setBoolean(context, "openInFullScreen", value);
    }

    /**
     * Keys are the caller's key plus "_languages", so get, set and contains all read the same
     * entry.
     */
    public static String getUdbLanguages(Context context, String key) {
        return SPEnter2.getString(context, key + "_languages", "");
    }

    public static void setUdbLanguages(Context context, String key, String languages) {
        SPEnter2.setString(context, key + "_languages", languages);
    }

    public static boolean containsUdbLanguages(Context context, String key) {
        return SPEnter2.contains(context, key + "_languages");
    }

    public static String getLastOptionPageUrl(Context context) {
        return SPEnter2.getString(context, "lastOptionPageUrl", "");
    }

    public static void setLastOptionPageUrl(Context context, String optionPageUrl) {
        SPEnter2.setString(context, "lastOptionPageUrl", optionPageUrl);
    }

    public static String getLastBuildTime(Context context) {
        return SPEnter2.getString(context, "lastBuildTime", "");
    }

    public static void setLastBuildTime(Context context, String buildTime) {
        SPEnter2.setString(context, "lastBuildTime", buildTime);
    }

    public static boolean getNoSplashScreen(Context context) {
        return SPEnter2.getBoolean(context, "noSplashScreen", false);
    }

    public static void setNoSplashScreen(Context context, boolean noSplashScreen) {
        SPEnter2.setBoolean(context, "noSplashScreen", noSplashScreen);
    }

    /**
     * Resolves a font in this order: configured comma-separated names searched in the system fonts
     * directory, then in assets/fonts, then the bundled Nunito file for the style, then the
     * platform default for the style. A null style skips every lookup and returns SANS_SERIF.
     */
    public static Typeface getTypefaceFromConfiguration(Context context, Fontstyle fontstyle) {
        Typeface typefaceFromConfiguration = null;
        Typeface defaultFont = null;

        String systemFontNames = "";
        // Each style reads its own preference key; MEDIUM gets Typeface.DEFAULT as a last resort
        // because no medium platform default is used.
        if (fontstyle != null) {
            switch (fontstyle) {
                case REGULAR:
                    systemFontNames = SPEnter2.getString(context, "androidRegular");
                    defaultFont = Typeface.DEFAULT;
                    break;
                case MEDIUM:
                    systemFontNames = SPEnter2.getString(context, "androidMedium");
                    defaultFont = Typeface.DEFAULT;
                    break;
                case BOLD:
                    systemFontNames = SPEnter2.getString(context, "androidBold");
                    defaultFont = Typeface.DEFAULT_BOLD;
                    break;
                default:
                    break;
            }
        }

        String[] systemFallbackFontStrings = null;
        // An empty or missing preference leaves the array null, so only the bundled and platform
        // fallbacks are tried.
        if (!StringUtils.isStringNullOrEmpty(systemFontNames)) {
            systemFallbackFontStrings = systemFontNames.split(",");
        }

        // System fonts are searched before assets, so an installed system font shadows an asset
        // with the same base name.
        if (systemFallbackFontStrings != null) {
            typefaceFromConfiguration = getTypeFaceFromSystem(systemFallbackFontStrings);
            if (typefaceFromConfiguration == null) {
                typefaceFromConfiguration = getTypeFaceFromAsset(context, systemFallbackFontStrings);
            }
        }

        // Runs only when no configured name matched anywhere and a style is known.
        if (typefaceFromConfiguration == null && fontstyle != null) {
            switch (fontstyle) {
                case REGULAR:
                    String[] template_2_0_fonts = new String[]{"Nunito-Regular"};
                    typefaceFromConfiguration = getTypeFaceFromAsset(context, template_2_0_fonts);
                    break;
                case MEDIUM:
                    String[] template_1_0_fonts = new String[]{"Nunito-Medium"};
                    typefaceFromConfiguration = getTypeFaceFromAsset(context, template_1_0_fonts);
                    break;
                case BOLD:
                    String[] ebm_1_0_fonts = new String[]{"Nunito-Bold"};
                    typefaceFromConfiguration = getTypeFaceFromAsset(context, ebm_1_0_fonts);
                    break;
                default:
                    break;
            }
        }

        if (typefaceFromConfiguration != null) {
            return typefaceFromConfiguration;
        }

        if (defaultFont != null) {
            return defaultFont;
        }

        // Reached only when fontstyle is null, because every listed style sets defaultFont.
        return Typeface.SANS_SERIF;
    }

    /**
     * Names are compared without their file extension, so "Nunito-Bold" matches "Nunito-Bold.ttf".
     * The first asset in listing order wins, and any exception returns null.
     */
    private static Typeface getTypeFaceFromAsset(Context context, String[] fontList) {
        Typeface typefaceFromAssets = null;
        try {
            String[] assetFonts = context.getAssets().list("fonts");
            if(assetFonts!=null)
                for (String assetFont : assetFonts) {
                    // A file name with no "." makes substring throw, which ends the scan and
                    // returns null.
                    if (StringUtils.isItemInArray(fontList, assetFont.substring(0, assetFont.lastIndexOf(".")))) {
                        typefaceFromAssets = Typeface.createFromAsset(context.getAssets(), "fonts/" + assetFont);
                        break;
                    }
                }
        } catch (Exception e) {
        }

        return typefaceFromAssets;
    }

    /**
     * Same base-name matching as getTypeFaceFromAsset, applied to the files of the "system/fonts"
     * directory; a missing or unreadable directory returns null.
     */
    private static Typeface getTypeFaceFromSystem(String[] fontList) {
        Typeface typefaceFromSystem = null;
        try {
            File systemFonts = new File("system/fonts");
            if (systemFonts.exists() && systemFonts.isDirectory()) {
                File[] systemFontFiles = systemFonts.listFiles();
                if (systemFontFiles != null) {
                    for (File systemFont : systemFontFiles) {
                        // The first listed file whose name minus extension is in fontList is
                        // loaded; later names in fontList do not take priority.
                        if (StringUtils.isItemInArray(fontList, systemFont.getName().substring(0, systemFont.getName().lastIndexOf(".")))) {
                            typefaceFromSystem = Typeface.createFromFile(systemFont.getPath());
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return typefaceFromSystem;
    }

    /**
     * Always ends with "weblibrary/", so callers can append file names directly.
     */
    public static String getWebLibraryFolder(Context context) {
        return context.getCacheDir() + File.separator + "weblibrary/";
    }

    /**
     * Accepts exactly 32 hex characters, optionally preceded by digits and an underscore, such as
     * "12_" followed by 32 hex digits. Null is rejected and the check is case-insensitive for hex
     * letters.
     */
    public static boolean isRssFeedId(String id) {
        return id != null && id.matches("^(([0-9]+)_)?([a-fA-F0-9]{32}){1}$");
    }

    /**
     * Does nothing when either argument is null.
     */
    public static void executeJS(WebView webView, String javascript) {
        if (webView != null && javascript != null) {
            // Every "javascript:" occurrence is removed and the script is wrapped in try/catch, so
            // a thrown JavaScript error is logged to the console instead of escaping.
            String jsToAdd = javascript.replace("javascript:", "");
            jsToAdd = "try{ " + jsToAdd + "}catch(e){console.log(e);}";

            // API 19 and above use evaluateJavascript with no result callback; older versions fall
            // back to loading a javascript: URL.
            if (Build.VERSION.SDK_INT >= 19) {
                webView.evaluateJavascript(jsToAdd, null);
            } else {
                webView.loadUrl("javascript: " + jsToAdd);
            }
        }
    }

    /**
     * Add-on builds get a subfolder named after SPEnter2's "activePSetup"; the returned path
     * always ends with "/".
     */
    public static String getFilesDirPath(Context context) {
        String pathName;
        if (SPMainValues.getBoolean(context, "isAddon")) {
            pathName = context.getFilesDir().getPath() + "/" + SPEnter2.getString(context, "activePSetup") + "/";
        } else {
            pathName = context.getFilesDir().getPath() + "/";
        }
        return pathName;
    }

    public static String getBuildLanguage(Context context) {
        String language = SPMainValues.getString(context, "mainLanguage");
        if (StringUtils.isStringNullOrEmpty(language)) {
            language = context.getString(R.string.language);
        }
        return language;
    }

    /**
     * The paper name is decoded by StringUtils.decode only when the key exists; otherwise the
     * literal "NoPaperName" is returned.
     */
    public static String getPaperName() {
        return PSetup.getInstance().has("paperName") ? StringUtils.decode(PSetup.getInstance().get("paperName")) : "NoPaperName";
    }

    /**
     * The default is 4; a stored non-numeric value makes Integer.valueOf throw
     * NumberFormatException.
     */
    public static int getMaxNumberOfEditionToStore(Context context) {
        return Integer.valueOf(SPOptionPage.getString(context, "limit", "4"));
    }

    /**
     * Empty category or feed title segments are omitted together with their slash. "{index}",
     * "{type}" and "{lastSegment}" stay as literal tokens. For category "Sports" and no title the
     * result is "/rssapp/<gaBreakout>/<xpaper>/Sports/gallery/{index}/{type}/{lastSegment}".
     */
    public static String getBaseRssGalleryAnalyticsPath(String category, String feedTitle) {
        return "/rssapp/"
                + MainApplication.gaBreakout + "/"
                + PSetup.getInstance().get("xpaper") + "/"
                + (StringUtils.isStringNullOrEmpty(category) ? "" : category + "/")
                + "gallery/"
                + (StringUtils.isStringNullOrEmpty(feedTitle) ? "" : feedTitle + "/")
                + "{index}" + "/"
                + "{type}" + "/"
                + "{lastSegment}";
    }

    /**
     * Selects the preference key, the bundled font and the platform default in
     * getTypefaceFromConfiguration.
     */
    public enum Fontstyle {
        BOLD, MEDIUM, REGULAR
    }
}
