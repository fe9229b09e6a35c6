/*
 * Holds one analytics destination for the service: a name, a type, an id, a tracking behavior, and
 * either a Google Analytics Tracker or a listener built from PSetup values. The five-argument
 * constructor takes a ready Tracker and gives it the same id as its app id. For JSON entries, the
 * three-argument constructor leaves the tracker empty, and setAnalyticsModelFromJsonObj must then
 * fill id, pattern, OS and device family and create the tracker. The service reads type, name,
 * behavior and pattern to decide which hits each entry receives.
 */
package com.brasavia.android.module.analytics;

import com.lorsavan.PSetup;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.obbetro.listener.tracker.MConstants;
import com.obbetro.listener.tracker.MListener;
import com.obbetro.listener.tracker.MLogger;
import com.brasavia.android.BrasaVia;
import com.telsavio.gridview.app.R;

import org.json.JSONException;
import org.json.JSONObject;

class AnalyticsObject {
    public String name;
    public String type;
    public String id;
    private String pattern;
    private String os;
    private String deviceFamily;
    private String trackingBehavior;
    private Tracker trackerObject;
    public MListener listener;

    /**
     * Used for Mather entries and as the blank start of JSON entries, so trackerObject stays null
     * here. The listener is built only when type is ObbeTro and both Mather ids are in
     * PSetup; otherwise it stays null.
     */
    AnalyticsObject(String name, String type, String tracking) {
        this.name = name;
        this.type = type;
        this.trackingBehavior = tracking;
        if (PSetup.getInstance().has("matherCustomerId") && PSetup.getInstance().has("matherSiteId") && type.equals("ObbeTro")) {
            listener = new MListener.Builder(BrasaVia.getInstance(), PSetup.getInstance().get("matherCustomerId"), PSetup.getInstance().get("matherSiteId"))
                    .collectorUrl(BrasaVia.getInstance().getString(R.string.obbetro_collector_url))
                    .requestSecurity(MConstants.RequestSecurity.valueOf(BrasaVia.getInstance().getString(R.string.obbetro_request_security)))
                    .logLevel(MLogger.LogLevel.DEBUG)
                    .enableActivityTracking(true)
                    .build();
        }
    }

    /**
     * Used for the PSetup accounts, where the caller builds the tracker from the same account
     * string it passes as id, so the tracker and its app id name one account.
     */
    AnalyticsObject(String name, String type, String id, String tracking, Tracker tracker) {
        this.name = name;
        this.type = type;
        this.id = id;
        this.trackingBehavior = tracking;
        this.trackerObject = tracker;
        this.trackerObject.setAppId(this.id);
    }

    /**
     * Returns this filled in, or null when OS is present and is not android (ignoring case), or
     * when googleAccount or pattern is missing and getString throws JSONException. A missing OS or
     * deviceFamily is stored as an empty string. The tracker is made only after both required keys
     * are read, so a rejected entry creates none. Example: {"OS":"iOS"} gives null;
     * {"googleAccount":"a","pattern":"p"} gives id a, pattern p and an empty os.
     */
    AnalyticsObject setAnalyticsModelFromJsonObj(JSONObject obj, GoogleAnalytics analytics) {
        try {
            if (obj.has("OS") && !obj.getString("OS").equalsIgnoreCase("android"))
                return null;
            this.id = obj.getString("googleAccount");
            this.pattern = obj.getString("pattern");

            this.os = obj.has("OS") ? obj.getString("OS") : "";
            this.deviceFamily = obj.has("deviceFamily") ? obj.getString("deviceFamily") : "";
            this.trackerObject = analytics.newTracker(this.id);
            this.trackerObject.setAppId(this.id);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return this;
    }

    public MListener getListener() {
        return listener;
    }

    public void setListener(MListener listener) {
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Compared by the service against Startup, Feedback and all to decide which hits this entry
     * gets.
     */
    String getTrackingBehavior() {
        return trackingBehavior;
    }

    Tracker getTrackerObject() {
        return trackerObject;
    }

    /**
     * Null unless filled from JSON, in which case getGoogleAnalyticsString falls back to its
     * default pattern.
     */
    public String getPattern() {
        return pattern;
    }

    public String getOs() {
        return os;
    }
}
