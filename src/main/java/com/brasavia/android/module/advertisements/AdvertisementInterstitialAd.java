/*
 * Wraps a single interstitial ad unit and keeps it loaded. Each close triggers a new load, and
 * each load failure triggers another request until MAX_RETRY failures. Every event is reported to
 * the callback tagged with this instance's id. Building the object attaches the listener but loads
 * nothing, so the owner must call requestInterstitial() first.
 */
package com.brasavia.android.module.advertisements;

import android.content.Context;

import com.lorsavan.Log;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.library.utilities.AppUtils;

public class AdvertisementInterstitialAd {

	private static final int MAX_RETRY = 3;
	private static final String TAG = "INTERSTITIAL_AD";

	/**
	 * Counts consecutive load failures. It is cleared only by resetInterstitialAttempts(), not by
	 * a successful load.
	 */
	private int attempts = 0;
	private String adUnitId;
	private InterstitialAd interstitial;
	private Context context;
	private InterstitialCallback callback;
	private int id;

	{
		adUnitId = "";
	}

	/**
	 * Package-private; the instance is created with an id the owner uses to tell the callbacks
	 * apart.
	 */
	AdvertisementInterstitialAd(Context context, String adUnitId, int id, InterstitialCallback callback) {
		this.adUnitId = adUnitId;
		this.context = context;
		this.callback = callback;
		this.id = id;
		initAd();
	}

	private void initAd() {
		interstitial = new InterstitialAd(context);
		interstitial.setAdUnitId(adUnitId);
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				Log.log(TAG, "closed: adUnitId = " + adUnitId + " id = " + id);
				// Requests the next ad right after a close, so the unit is refilled before its
				// next show.
				requestInterstitial();
				if (callback != null) {
					callback.onAdClosed(id);
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				// The log shows the count before it is incremented.
				Log.log(TAG, "failed: adUnitId = " + adUnitId + " attempt = " + attempts + " errorCode = " + errorCode + " id = " + id);
				attempts++;
				// Trace: the first failure makes attempts 1, so it reloads and reports
				// onAdReloaded. The third failure makes attempts 3, so it reports onAdFailed and
				// stops requesting.
				if (attempts >= MAX_RETRY) {
					if (callback != null) {
						callback.onAdFailed(id);
					}
				} else {
					requestInterstitial();
					if (callback != null) {
						callback.onAdReloaded(id);
					}
				}
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				Log.log(TAG, "loaded: adUnitId = " + adUnitId + " attempt = " + attempts + " id = " + id);
				if (callback != null) {
					callback.onAdLoaded(id);
				}
			}
		});
	}

	public boolean isValid() {
		// Turns false after three failures and stays false until the attempts are reset.
		return attempts < MAX_RETRY;
	}

	void resetInterstitialAttempts() {
		attempts = 0;
	}

	void requestInterstitial() {
		if (interstitial != null) {
			AdRequest.Builder adRequestBuilder = AdvertisementTestDevice.getAdRequestBuildWithTestDevices(AppUtils.isDebug());
			interstitial.loadAd(adRequestBuilder.build());
		}
	}

	void showAdvertisement() {
		// Shows only while the ad is loaded or loading and the retry limit has not been reached.
		// Otherwise the call does nothing.
		if (interstitial != null && (interstitial.isLoaded() || interstitial.isLoading()) && isValid()) {
			interstitial.show();
		}
	}
}
