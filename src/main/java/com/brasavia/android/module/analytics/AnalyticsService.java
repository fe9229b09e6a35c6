/*
 * Receives tracking requests as Messages through a Messenger that clients bind to, and forwards
 * them to Google Analytics trackers and a page-view listener. The first message builds the list of
 * destinations from PSetup keys and a stored JSON array. Every later hit walks that list and picks
 * entries by type, name and tracking behavior. Screen and Quadevia hits pass through a three-entry
 * recent-screens filter, so a screen repeated within that window is dropped until a reset message
 * clears it. Every message goes through IncomingMessageHandler on the Looper of the thread that
 * ran onCreate, so the list and the filter are touched from that one thread.
 */
package com.brasavia.android.module.analytics;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.Nullable;
import android.text.Html;

import com.lorsavan.Log;
import com.lorsavan.MainApplication;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.library.preferences.SPEnter2;
import com.library.utilities.AppUtils;
import com.library.utilities.StringUtils;
import com.obbetro.listener.tracker.events.MPageView;
import com.brasavia.android.BrasaVia;
import com.telsavio.gridview.app.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.jsoup.Jsoup;

public class AnalyticsService extends Service {
    /**
     * Values of Message.what understood by handleMessage; screen, Quadevia and feedback messages
     * carry screenName and extras in their data, events only extras.
     */
    public static final int MSG_TRACK_EVENT = 4;
    public static final int MSG_TRACK_SCREEN = 5;
    public static final int MSG_TRACK_QUADEVIA = 6;
    public static final int MSG_TRACK_FEEDBACK = 7;
    public static final int MSG_TRACK_RESET_VISITED = 8;
    private static final String TAG = "ANALYTICS_SERVICE";
    /**
     * An index is appended for each account, e.g. CustomerTracker_0.
     */
    private static final String TRACKER_CUSTOMER = "CustomerTracker_";
    private static final String TRACKER_FEEDBACK = "FeedbackTracker";
    private static final String TRACKER_QUADEVIA = "QuadeviaTracker";
    private static final String TRACKER_MATHER = "MatherTracker";
    private static final String TRACKER_JSON = "JsonTracker";
    private static final String TRACKER_TYPE_GOOGLE = "GoogleAnalytics";
    private static final String TRACKER_TYPE_MATHER = "ObbeTro";
    private static final String TRACKER_BEHAVIOR_STARTUP = "Startup";
    private static final String TRACKER_BEHAVIOR_FEEDBACK = "Feedback";
    private static final String TRACKER_BEHAVIOR_ALL = "all";
    private GoogleAnalytics analytics;
    private ArrayList<AnalyticsObject> analyticsList;//list of trackers to send hits to every time we send one
    private Messenger mMessenger;
    /**
     * The last three distinct screen names, shared by trackScreen and trackQuadevia.
     */
    private List<String> visited = new ArrayList<>();

    public AnalyticsService() {
    }

    @Override
    public void onCreate() {
        // The Messenger wraps a handler that holds this service weakly, and onBind hands its
        // binder to every client.
        analytics = GoogleAnalytics.getInstance(this);
        mMessenger = new Messenger(new IncomingMessageHandler(this));
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Builds analyticsList in this order: one entry per comma-separated googleAnalyticsAccount,
     * then the feedback and Quadevia accounts, then the JSON entries, then the ObbeTro entry. The
     * list is assigned before anything can throw, so handleMessage sees it non-null afterwards and
     * does not call this again, even after a failure partway. Example: googleAnalyticsAccount "a,
     * b" gives CustomerTracker_0 with id a and CustomerTracker_1 with id b.
     */
    private void setUpAdTags() {
        try {
            String[] adTags;
            analyticsList = new ArrayList<>();
            // The recent-screens filter starts empty together with the new list.
            resetRecentlyVisited();
            if (PSetup.getInstance().has("googleAnalyticsAccount")) {
                adTags = PSetup.getInstance().get("googleAnalyticsAccount").split(",");
                for (int i = 0; i < adTags.length; i++) {
                    String analyticsName = adTags[i].trim();
                    analyticsList.add(new AnalyticsObject(TRACKER_CUSTOMER + i, TRACKER_TYPE_GOOGLE, analyticsName, TRACKER_BEHAVIOR_ALL, analytics.newTracker(analyticsName)));
                }
            }

            if (PSetup.getInstance().has("googleAnalyticsAccountFeedback")) {
                String analyticsName = PSetup.getInstance().get("googleAnalyticsAccountFeedback").trim();
                analyticsList.add(new AnalyticsObject(TRACKER_FEEDBACK, TRACKER_TYPE_GOOGLE, analyticsName, TRACKER_BEHAVIOR_FEEDBACK, analytics.newTracker(analyticsName)));
            }

            if (PSetup.getInstance().has("googleAnalyticsAccountQuadevia")) {
                String analyticsName = PSetup.getInstance().get("googleAnalyticsAccountQuadevia").trim();
                analyticsList.add(new AnalyticsObject(TRACKER_QUADEVIA, TRACKER_TYPE_GOOGLE, analyticsName, TRACKER_BEHAVIOR_STARTUP, analytics.newTracker(analyticsName)));
            }

            analyticsList.addAll(getAnalyticsListFromJsonConfig());

            if (BrasaVia.getInstance() != null) {
                if (PSetup.getInstance().has("obbeTroEnable")) {
                    if ("1".equals(PSetup.getInstance().get("obbeTroEnable"))) {
                        // This entry has no Google tracker; trackScreen reaches it only through
                        // its listener.
                        analyticsList.add(new AnalyticsObject(TRACKER_MATHER, TRACKER_TYPE_MATHER, TRACKER_BEHAVIOR_ALL));
                    }
                }
            }
            // trackStartup then removes the entries whose behavior is Startup, which here is the
            // Quadevia one.
            if (analyticsList.size() > 0)
                trackStartup();
        } catch (Exception e) {
            // On any failure the service binds itself through the application's connection and, if
            // binding succeeds, unbinds that connection at once.
            if (getApplicationContext()
                    .bindService(new Intent(getApplicationContext(), AnalyticsService.class), MainApplication.mAnalyticsServiceConnection, Context.BIND_AUTO_CREATE)) {
                getApplicationContext().unbindService(MainApplication.mAnalyticsServiceConnection);
            }
        }
    }

    /**
     * Walks by index and steps i back after each removal, so the element shifted into slot i is
     * still checked. Only Google entries with Startup behavior are removed.
     */
    private void trackStartup() {
        for (int i = 0; i < analyticsList.size(); i++) {
            if (analyticsList.get(i).getType().equals(TRACKER_TYPE_GOOGLE))
                if (analyticsList.get(i).getTrackingBehavior().equals(TRACKER_BEHAVIOR_STARTUP))
                    analyticsList.remove(i--);
        }
    }

    /**
     * The stored ga_json value is decoded, stripped of markup by Jsoup and read again through
     * Html.fromHtml before JSON parsing. An empty result yields an empty list. A JSONException
     * stops the loop but keeps the entries already added, and entries rejected by
     * setAnalyticsModelFromJsonObj are skipped.
     */
    private List<AnalyticsObject> getAnalyticsListFromJsonConfig() {
        String message = Jsoup.parse(StringUtils.decode(SPEnter2.getString(getApplicationContext(), "ga_json"))).text();
        List<AnalyticsObject> analyticsList = new ArrayList<>();
        if (!"".equals(message)) {
            try {
                JSONArray jsonArray = new JSONArray(Html.fromHtml(message).toString());
                AnalyticsObject obj;
                for (int i = 0; i < jsonArray.length(); i++) {
                    // The three-argument constructor builds no listener here because the type is
                    // GoogleAnalytics, not ObbeTro.
                    obj = new AnalyticsObject(TRACKER_JSON, TRACKER_TYPE_GOOGLE, TRACKER_BEHAVIOR_ALL)
                            .setAnalyticsModelFromJsonObj(jsonArray.getJSONObject(i), analytics);
                    if (obj != null)
                        analyticsList.add(obj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return analyticsList;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    /**
     * Sends only to the entry named FeedbackTracker, with the decoded screen name and every set
     * key as a custom dimension. It bypasses the recent-screens filter, so a repeated feedback
     * screen is sent each time.
     */
    private void trackFeedback(String screenName, GoogleAnalyticsModel extras) {
        for (int i = 0; i < analyticsList.size(); i++) {
            if (TRACKER_TYPE_GOOGLE.equals(analyticsList.get(i).getType())) {

                if (TRACKER_FEEDBACK.equals(analyticsList.get(i).getName())) {
                    analyticsList.get(i).getTrackerObject().setScreenName(StringUtils.decode(screenName));
                    HitBuilders.ScreenViewBuilder builder = extras.getHitBuildersScreenView();
                    analyticsList.get(i).getTrackerObject().send(builder.build());
                }

            }
        }
    }

    /**
     * Runs the recent-screens filter first, so the name is recorded even when no entry matches,
     * and a later trackScreen for the same screen is then dropped. Only the entry named
     * QuadeviaTracker is sent to, while the log line fires for every entry.
     */
    private void trackQuadevia(String screenName, GoogleAnalyticsModel extras) {
        if (isNotRecentlyVisited(screenName)) {
            for (int i = 0; i < analyticsList.size(); i++) {
                Log.log(TAG, "send to " + analyticsList.get(i).getId());
                if (TRACKER_TYPE_GOOGLE.equals(analyticsList.get(i).getType())) {

                    if (TRACKER_QUADEVIA.equals(analyticsList.get(i).getName())) {
                        analyticsList.get(i).getTrackerObject().setScreenName(StringUtils.decode(screenName));
                        HitBuilders.ScreenViewBuilder builder = extras.getHitBuildersScreenView();
                        analyticsList.get(i).getTrackerObject().send(builder.build());
                    }

                }
            }
        }
    }

    /**
     * Returns true and records the screen when it is not among the last three; otherwise returns
     * false and leaves the list as it is. Example: with visited [A, B, C], D gives true and [B, C,
     * D]; then B gives false. A null screen name is stored and matched like any other value.
     */
    private boolean isNotRecentlyVisited(String screenName) {
        boolean investedToo_ = false;
        try {
            if (!visited.contains(screenName)) {
                if (visited.size() == 3)
                    visited.remove(0);
                visited.add(screenName);
                investedToo_ = false;
            } else
                investedToo_ = true;

            return !investedToo_;
        } catch (StackOverflowError error) {
            return false;
        }
    }

    private void resetRecentlyVisited() {
        visited.clear();
    }

    /**
     * Needs CATEGORY and ACTION in extras; without them getHitBuildersEvent throws
     * NullPointerException, which is logged, and no tracker gets the event. The hit map is built
     * once and sent to every Google entry whose behavior is not Feedback. Null extras send
     * nothing.
     */
    private void trackEvent(GoogleAnalyticsModel extras) {
        HitBuilders.EventBuilder builder;
        try {
            if (extras != null) {
                builder = extras.getHitBuildersEvent();
                Map<String, String> map = builder.build();
                for (int i = 0; i < analyticsList.size(); i++) {
                    if (!TRACKER_BEHAVIOR_FEEDBACK.equals(analyticsList.get(i).getTrackingBehavior()))
                        if (analyticsList.get(i).getType().equals(TRACKER_TYPE_GOOGLE)) {
                            analyticsList.get(i).getTrackerObject().send(map);
                        }
                }
            }
        } catch (NullPointerException e) {
            Log.log(TAG, "trackEvent: " + e);
        }
    }

    /**
     * Covers each entry not marked Feedback. When extras exist and the app type is not ePaper,
     * JSON entries get a screen name built from their own pattern plus the custom dimensions.
     * Other Google entries get the raw decoded name and a bare screen view, and ObbeTro entries
     * get a page view built from extras. Any exception ends the loop, so entries later in the list
     * get nothing for that screen.
     */
    private void trackScreen(String screenName, GoogleAnalyticsModel extras) {
        try {
            if (isNotRecentlyVisited(screenName)) {
                for (int i = 0; i < analyticsList.size(); i++) {
                    if (!TRACKER_BEHAVIOR_FEEDBACK.equals(analyticsList.get(i).getTrackingBehavior())) {
                        Log.log(TAG, "send to " + analyticsList.get(i).getId());
                        if (analyticsList.get(i).getType().equals(TRACKER_TYPE_GOOGLE)) {
                            HitBuilders.ScreenViewBuilder builder;
                            if (extras != null && analyticsList.get(i).getName().equalsIgnoreCase(TRACKER_JSON) && !"ePaper".equalsIgnoreCase(extras.getValue(GoogleAnalyticsModel.APPTYPE))) {
                                analyticsList.get(i).getTrackerObject().setScreenName(StringUtils.decode(extras.getGoogleAnalyticsString(analyticsList.get(i).getPattern())));
                                builder = extras.getHitBuildersScreenView();
                            } else {
                                analyticsList.get(i).getTrackerObject().setScreenName(StringUtils.decode(screenName));
                                builder = new HitBuilders.ScreenViewBuilder();//extra callback disable
                            }
                            analyticsList.get(i).getTrackerObject().send(builder.build());
                        } else if (extras != null && analyticsList.get(i).getType().equals(TRACKER_TYPE_MATHER)) {
                            // Spaces are removed and colons become dashes, e.g. section "Sport:
                            // Local" becomes "Sport-Local"; without a section, the category is
                            // used instead.
                            String section = ((extras.getValue(GoogleAnalyticsModel.SECTION) != null) ?
                                    extras.getValue(GoogleAnalyticsModel.SECTION) : "no_section").replace(" ", "").replace(":", "-");
                            if (section.equals("no_section"))
                                section = extras.getValue(GoogleAnalyticsModel.CATEGORY);
                            // size() counts every key, including the devicename set by the model's
                            // constructor. Nine or more keys pick the long
                            // date/paper/section/label/type path, and fewer keys pick the
                            // date/paper/article path.
                            String context = extras.size() > 8 ? "{" +
                                    "\"category\":{" +
                                    "\"categories\":[[" +
                                    "\"/android/" +
                                    extras.getValue(GoogleAnalyticsModel.DATE) + "/" +
                                    extras.getValue(GoogleAnalyticsModel.PAPER) + "/" +
                                    section + "/" +
                                    extras.getValue(GoogleAnalyticsModel.LABEL) + "/" +
                                    extras.getValue(GoogleAnalyticsModel.TYPE) + "\"" +
                                    "]]" +
                                    "}}" :
                                    "{" +
                                            "\"category\":{" +
                                            "\"categories\":[[" +
                                            "\"/android/" +
                                            extras.getValue(GoogleAnalyticsModel.DATE) + "/" +
                                            extras.getValue(GoogleAnalyticsModel.PAPER) + "/" +
                                            extras.getValue(GoogleAnalyticsModel.ARTICLE) + "/\"" +
                                            "]]" +
                                            "}}";

                            String uPageType;
                            // The article title, with / : ? & turned into underscores, names the
                            // page, e.g. "A/B?" becomes "A_B_"; without a title, the type is used.
                            if (!StringUtils.isStringNullOrEmpty(extras.getValue(GoogleAnalyticsModel.ARTICLETITLE)))
                                uPageType = extras.getValue(GoogleAnalyticsModel.ARTICLETITLE).replaceAll("[/:?&]", "_");
                            else
                                uPageType = extras.getValue(GoogleAnalyticsModel.TYPE);
                            String serverDomain;
                            serverDomain = SharedFunctions.getServerNameWithDefaultProtocol(getBaseContext());
                            // Uses the same size test as context; the short form puts label where
                            // the long form has section and label.
                            String url_s = extras.size() > 8 ?
                                    StringUtils.addProtocolDefault(serverDomain + "/android/" +
                                            extras.getValue(GoogleAnalyticsModel.DATE) + "/" +
                                            extras.getValue(GoogleAnalyticsModel.PAPER) + "/" +
                                            section + "/" +
                                            extras.getValue(GoogleAnalyticsModel.LABEL) + "/" +
                                            uPageType + "/") :
                                    StringUtils.addProtocolDefault(serverDomain + "/android/" +
                                            extras.getValue(GoogleAnalyticsModel.DATE) + "/" +
                                            extras.getValue(GoogleAnalyticsModel.PAPER) + "/" +
                                            extras.getValue(GoogleAnalyticsModel.LABEL) + "/" +
                                            uPageType + "/");

                            // The page view carries section, URL, context JSON, title, page type
                            // and the application's externalId as user id.
                            MPageView event = new MPageView.Builder()
                                    .section(section)
                                    .pageUrl(url_s)
                                    .context(context)
                                    .pageTitle(uPageType)
                                    .userId(MainApplication.externalId)
                                    .pageType(extras.getValue(GoogleAnalyticsModel.TYPE))
                                    .build();
                            analyticsList.get(i).getListener().track(event);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isAnalyticsEnable() {
        // Tracking is on in non-debug builds, and in debug builds only when the
        // force_tracking_debug string is "true".
        return !AppUtils.isDebug() || getResources().getString(R.string.force_tracking_debug).equals("true");
    }

    /**
     * When tracking is off, messages are ignored and no setup happens. Otherwise setup runs first
     * on any message, including a reset, and unknown what values do nothing after it.
     */
    private void handleMessage(Message msg) {
        if (isAnalyticsEnable()) {
            if (analyticsList == null)
                setUpAdTags();
            switch (msg.what) {
                case MSG_TRACK_EVENT:
                    if (msg.getData() != null) {
                        trackEvent((GoogleAnalyticsModel) msg.getData().getSerializable("extras"));
                    }
                    break;
                case MSG_TRACK_SCREEN:
                    if (msg.getData() != null) {
                        trackScreen(msg.getData().getString("screenName"), (GoogleAnalyticsModel) msg.getData().getSerializable("extras"));
                    }
                    break;
                case MSG_TRACK_QUADEVIA:
                    if (msg.getData() != null) {
                        trackQuadevia(msg.getData().getString("screenName"), (GoogleAnalyticsModel) msg.getData().getSerializable("extras"));
                    }
                    break;
                case MSG_TRACK_FEEDBACK:
                    if (msg.getData() != null) {
                        trackFeedback(msg.getData().getString("screenName"), (GoogleAnalyticsModel) msg.getData().getSerializable("extras"));
                    }
                    break;
                case MSG_TRACK_RESET_VISITED:
                    resetRecentlyVisited();
                    break;
            }
        }
    }

    /**
     * Holds the service weakly, so a pending message does not keep a destroyed service alive; once
     * the service is gone, messages fall to the default Handler handling, which does nothing.
     */
    private static class IncomingMessageHandler extends Handler {
        private final WeakReference<AnalyticsService> mService;

        IncomingMessageHandler(AnalyticsService service) {
            super();
            mService = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            final AnalyticsService service = mService.get();
            if (service != null) {
                service.handleMessage(msg);
            } else {
                super.handleMessage(msg);
            }
        }
    }
}
