// Stand-in for Google Analytics (play-services-analytics-impl is not served): only the members this app calls.
package com.google.android.gms.analytics;

import android.content.Context;

/** Makes trackers; the stand-in sends no hits anywhere. */
public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
