/*
 * Rotates through several interstitial ad units taken from one ';'-separated ad unit id string.
 * Each unit gets its list index as its callback id. Only the unit at the current position is
 * requested at construction. Each showAdvertisement() shows the current unit, moves to the next
 * one round-robin, clears its failure count and requests it, so the next show has a preloaded ad.
 * Load events from the units are recorded per index as a true/false flag.
 */
package com.brasavia.android.module.advertisements;

import android.content.Context;

import com.brasavia.android.module.object.Advertisements;

import java.util.ArrayList;
import java.util.List;

class AdvertisementNativeInterstitial implements InterstitialCallback {

    private static final String AD_UNIT_ID_SEPARATOR = ";";

    /**
     * Built in the same loop as the status list, so list index, callback id and status index
     * always match.
     */
    private List<AdvertisementInterstitialAd> mInterstitialAds;
    private List<Boolean> mInterstitialAdsStatus;
    private int positionOfCurrentInterstitialToShow = 0;

    AdvertisementNativeInterstitial(Context context, Advertisements advertisements) {
        String[] adUnitIds = advertisements.getAdUnitId().split(AD_UNIT_ID_SEPARATOR);
        if (adUnitIds.length > 0) {
            mInterstitialAds = new ArrayList<>(adUnitIds.length);
            mInterstitialAdsStatus = new ArrayList<>(adUnitIds.length);
            for (int i = 0; i < adUnitIds.length; i++) {
                // The loop index becomes the id that the callbacks later use to index
                // mInterstitialAdsStatus.
                mInterstitialAds.add(new AdvertisementInterstitialAd(context, adUnitIds[i], i, this));
                mInterstitialAdsStatus.add(false);
            }
            // Only position 0 is requested here. Each later unit is first requested when the
            // rotation reaches it.
            requestNewInterstitial();
        }
    }

    private void goToNextAdvertisement() {
        if (mInterstitialAds != null) {
            ++positionOfCurrentInterstitialToShow;
            // Wraps at the list size. With three units the position goes 0, 1, 2, 0.
            if (positionOfCurrentInterstitialToShow == mInterstitialAds.size()) {
                positionOfCurrentInterstitialToShow = 0;
            }
        }
    }

    private void requestNewInterstitial() {
        if (mInterstitialAds != null) {
            mInterstitialAds.get(positionOfCurrentInterstitialToShow).requestInterstitial();
        }
    }

    private void resetInterstitialAttempts() {
        if (mInterstitialAds != null) {
            mInterstitialAds.get(positionOfCurrentInterstitialToShow).resetInterstitialAttempts();
        }
    }

    /**
     * Order matters: show the current ad first, then advance, reset and request the next one.
     * Example with units A and B: the first call shows A and loads B, the second shows B and loads
     * A again.
     */
    void showAdvertisement() {
        if (mInterstitialAds != null) {
            mInterstitialAds.get(positionOfCurrentInterstitialToShow).showAdvertisement();
        }
        goToNextAdvertisement();
        resetInterstitialAttempts();
        requestNewInterstitial();
    }

    @Override
    public void onAdLoaded(int id) {
        // A unit is marked true only here. Failure, close and reload all set it back to false.
        mInterstitialAdsStatus.set(id, true);
    }

    @Override
    public void onAdFailed(int id) {
        mInterstitialAdsStatus.set(id, false);
    }

    @Override
    public void onAdClosed(int id) {
        mInterstitialAdsStatus.set(id, false);
    }

    @Override
    public void onAdReloaded(int id) {
        mInterstitialAdsStatus.set(id, false);
    }
}
