// Stand-in for Google Mobile Ads (not served by any reachable registry): only the members this app calls.
package com.google.android.gms.ads;

/** Receives the load and close events of an ad. */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
