// Stand-in for the legacy Google Analytics for Android SDK (com.google.android.apps.analytics, not served by any registry): only the members this app calls.
// An analytics service is not rebuilt here: the tracker takes page views and sends them nowhere.
package com.google.android.apps.analytics;

import android.content.Context;

/** One shared tracker, started for an account and stopped again. */
public class GoogleAnalyticsTracker {
    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();
    private String accountId;

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void start(String accountId, int dispatchPeriod, Context context) {
        this.accountId = accountId;
    }

    public void trackPageView(String page) {
    }

    public synchronized void stop() {
        if (accountId == null) throw new IllegalStateException("Tracker not started");
        accountId = null;
    }
}
