package com.brasavia.android.module.advertisements;

/** Load state reports of one interstitial unit, identified by id. */
interface InterstitialCallback {
    void onAdLoaded(int id);

    void onAdFailed(int id);

    void onAdClosed(int id);

    void onAdReloaded(int id);
}
