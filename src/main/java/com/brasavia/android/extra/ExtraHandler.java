/*
 * Base for handlers that act on a link from a page, with shared analytics helpers. sendAnalytics
 * records a page view only when a path is given and the tracker's UA is set. It records a screen
 * view only when a screen path is given, and it prints and swallows any exception.
 */
package com.brasavia.android.extra;

import com.lorsavan.MainApplication;
import com.lorsavan.SharedFunctions;
import com.brasavia.android.BrasaVia;

public abstract class ExtraHandler {

    public abstract void handle(String anUrl);

    String getDeviceType() {
        return MainApplication.gaBreakout;
    }

    void sendAnalytics(String path) {
        sendAnalytics(path, null);
    }

    void sendAnalytics(String path, String screenPath) {
        try {
            if (path != null && BrasaVia.getInstance().UA != null) {
                BrasaVia.getInstance().tracker.trackPageView(path);
            }
            if (screenPath != null) {
                SharedFunctions.sendAnalyticsScreen(screenPath, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subclasses override this. The base version returns an empty string.
     */
    String getScreenPath(String param) {
        return "";
    }
}
