// Stand-in for the legacy Google Analytics for Android SDK (com.google.android.apps.analytics, not served by any registry): only the members this app calls.
package com.google.android.apps.analytics;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/** One shared tracker: page views are queued and sent every dispatch period to the account last started. */
public class GoogleAnalyticsTracker {
    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();
    private final List<String> pending = new ArrayList<>();
    private final Random random = new Random();
    private String accountId;
    private Timer timer;

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void start(String accountId, int dispatchPeriod, Context context) {
        this.accountId = accountId;
        if (timer != null) timer.cancel();
        timer = null;
        if (dispatchPeriod > 0) {
            timer = new Timer(true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    dispatch();
                }
            }, dispatchPeriod * 1000L, dispatchPeriod * 1000L);
        }
    }

    public synchronized void trackPageView(String page) {
        if (accountId != null) pending.add(page);
    }

    public synchronized void stop() {
        if (accountId == null) throw new IllegalStateException("Tracker not started");
        if (timer != null) timer.cancel();
        timer = null;
        accountId = null;
        pending.clear();
    }

    private void dispatch() {
        List<String> pages;
        String account;
        synchronized (this) {
            pages = new ArrayList<>(pending);
            pending.clear();
            account = accountId;
        }
        if (account == null) return;
        for (String page : pages) {
            try {
                URL url = new URL("https://www.google-analytics.com/__utm.gif?utmwv=4.3&utmn=" + random.nextInt(Integer.MAX_VALUE)
                        + "&utmp=" + URLEncoder.encode(page, "UTF-8") + "&utmac=" + URLEncoder.encode(account, "UTF-8"));
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.getResponseCode();
                c.disconnect();
            } catch (Exception e) {
                synchronized (this) {
                    pending.add(page);
                }
                return;
            }
        }
    }
}
