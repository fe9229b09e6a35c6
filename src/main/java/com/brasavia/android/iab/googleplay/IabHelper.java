package com.brasavia.android.iab.googleplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorsavan.Log;

import java.util.List;

/**
 * In-app billing helper. The store's in-app billing service is not available to this build, so the
 * helper never gets set up: setup, purchase and consume report "billing unavailable" and mService
 * answers every query with that code and no purchases. Every purchase check therefore answers
 * unpaid.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    private static final String TAG = "IAB_HELPER";
    private static final String[] RESPONSE_DESCRIPTIONS = {"OK", "User canceled", "Service unavailable",
            "Billing unavailable", "Item unavailable", "Developer error", "Error", "Item already owned", "Item not owned"};

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * The store's billing calls this app makes.
     */
    public interface BillingService {
        Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken);

        int consumePurchase(int apiVersion, String packageName, String purchaseToken);
    }

    /**
     * Answers "billing unavailable", with no purchases.
     */
    private static class UnavailableBillingService implements BillingService {
        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
        }
    }

    public BillingService mService = new UnavailableBillingService();

    /**
     * The public key would verify purchase signatures; no purchase ever arrives here.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        Log.log(TAG, "in-app billing service not available");
        if (listener != null) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    // nothing is bound, so nothing to release
    public void dispose() {
    }

    /**
     * No purchase flow can be pending, so no result belongs to this helper.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void launchPurchaseFlow(Activity activity, String sku, String itemType, List<String> oldSkus, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        if (listener != null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."), null);
        }
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        if (listener != null) {
            listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /**
     * The RESPONSE_CODE of a billing bundle; a bundle without one counts as OK, anything that is
     * not a number as an error.
     */
    public static int getResponseCodeFromBundle(Bundle bundle) {
        if (bundle == null) {
            return BILLING_RESPONSE_RESULT_ERROR;
        }
        Object code = bundle.get("RESPONSE_CODE");
        if (code == null) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        return code instanceof Number ? ((Number) code).intValue() : BILLING_RESPONSE_RESULT_ERROR;
    }

    public static String getResponseDesc(int code) {
        return code >= 0 && code < RESPONSE_DESCRIPTIONS.length ? code + ":" + RESPONSE_DESCRIPTIONS[code] : code + ":Unknown response";
    }
}
