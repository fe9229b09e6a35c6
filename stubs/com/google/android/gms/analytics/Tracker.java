// Stand-in for Google Analytics (play-services-analytics-impl is not served): only the members this app calls.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** A tracker for one property; hits are kept as the last one and not sent. */
public class Tracker {
    private final String trackingId;
    private String appId;
    private String screenName;
    private Map<String, String> lastHit;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("tid", trackingId);
        if (screenName != null) hit.put("cd", screenName);
        lastHit = hit;
    }
}
