// Stand-in for the comScore Android analytics SDK 2.x (com.comscore.analytics, not served by any registry): only the members this app calls.
package com.comscore.analytics;

import android.content.Context;
import android.provider.Settings;

import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;

/** Application measurement: a beacon is sent when the app comes to the foreground and when it leaves it. */
public class comScore {
    private static Context appContext;
    private static String appName = "";
    private static String customerC2;
    private static String publisherSecret = "";
    private static int foregroundCount;
    private static long foregroundSince;

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static void setAppName(String name) {
        appName = name;
    }

    public static void setCustomerC2(String c2) {
        customerC2 = c2;
    }

    public static void setPublisherSecret(String secret) {
        publisherSecret = secret;
    }

    public static synchronized void onEnterForeground() {
        if (foregroundCount++ == 0) {
            foregroundSince = System.currentTimeMillis();
            send("start", 0);
        }
    }

    public static synchronized void onExitForeground() {
        if (foregroundCount > 0 && --foregroundCount == 0) {
            send("close", System.currentTimeMillis() - foregroundSince);
        }
    }

    private static void send(final String event, final long foregroundMillis) {
        if (customerC2 == null || appContext == null) return;
        final String c2 = customerC2, name = appName == null ? "" : appName;
        final String visitor = visitorId();
        new Thread() {
            @Override
            public void run() {
                try {
                    URL url = new URL("https://b.scorecardresearch.com/p?c1=19&c2=" + URLEncoder.encode(c2, "UTF-8")
                            + "&ns_ap_an=" + URLEncoder.encode(name, "UTF-8") + "&ns_ap_ev=" + event
                            + "&ns_ap_fg=" + foregroundMillis + "&c12=" + visitor + "&ns_ts=" + System.currentTimeMillis());
                    HttpURLConnection c = (HttpURLConnection) url.openConnection();
                    c.getResponseCode();
                    c.disconnect();
                } catch (Exception e) {
                    // measurement is best effort
                }
            }
        }.start();
    }

    /** Device id salted with the publisher secret, so the raw id never leaves the device. */
    private static String visitorId() {
        try {
            String id = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            byte[] md5 = MessageDigest.getInstance("MD5").digest((id + publisherSecret).getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            return "";
        }
    }
}
