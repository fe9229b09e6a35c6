// Stand-in for the comScore Android analytics SDK 2.x (com.comscore.analytics, not served by any registry): only the members this app calls.
// An analytics service is not rebuilt here: the settings are taken and no measurement is sent.
package com.comscore.analytics;

import android.content.Context;

public class comScore {

    public static void setAppContext(Context context) {
    }

    public static void setAppName(String name) {
    }

    public static void setCustomerC2(String c2) {
    }

    public static void setPublisherSecret(String secret) {
    }

    public static void onEnterForeground() {
    }

    public static void onExitForeground() {
    }
}
