/*
 * Implements the metered paywall callbacks by logging each event under one tag. Two events do more
 * than log. A successful logout sets the shared static MainApplication.executeLogout flag. A kill
 * request finishes the activity held in the static MainApplication.readingActivity field.
 * Initialisation, validation, close and error events take no other action.
 */
package com.telsavio.gridview.app.callbacks;

import com.lorsavan.Log;
import com.lorsavan.MainApplication;
import com.quadevia.paywall.TaMeteredPaywallCallbacks;

public class RSSReaderPaywallCallbacks implements TaMeteredPaywallCallbacks {

    private static final String TAG = "RSS_READER_PAYWALL";

    public RSSReaderPaywallCallbacks(){

    }

    @Override
    public void ta_onInitPaywallSuccess(String myUserId, String[] segments) {
        Log.log(TAG,"PaywallDebug ta_onInitPaywallSuccess reached");
    }

    @Override
    public void ta_onInitPaywallError(int myErrorStatus, String myUserId, String[] segments) {
        Log.log(TAG,"PaywallDebug ta_onInitPaywallError reached");
    }

    @Override
    public void ta_onValidationSuccess(String myUserId, String myUser, String[] segments) {
        Log.log(TAG,"PaywallDebug ta_onValidationSuccess reached");
    }

    @Override
    public void ta_onValidationFail(String myUserId, String myUser, String[] segments) {
        Log.log(TAG,"PaywallDebug ta_onValidationFail reached");
    }

    @Override
    public void ta_onValidationError(int myErrorStatus, String myUserId, String myUser, String[] segments) {
        Log.log(TAG,"PaywallDebug ta_onValidationError reached");
    }

    @Override
    public void ta_onLogoutSuccess(String myUserId, String[] segments) {
        Log.log(TAG,"PaywallDebug ta_onLogoutSuccess reached");
        // This sets a static flag instead of tearing anything down here; nothing in this class
        // resets it to false.
        MainApplication.executeLogout = true;
    }

    @Override
    public void ta_onLogoutError(int myErrorStatus, String myUserId, String[] segments) {
        Log.log(TAG,"PaywallDebug ta_onLogoutError reached");
    }

    @Override
    public void ta_onClosePaywall() {
        Log.log(TAG,"PaywallDebug ta_onClosePaywall reached");
    }

    @Override
    public void ta_killAppFromPaywall() {
        Log.log(TAG,"PaywallDebug ta_killAppFromPaywall reached");
        // The catch covers a null readingActivity or a failing finish() call. It logs the problem
        // instead of letting the exception leave the paywall callback.
        try{
            MainApplication.readingActivity.finish();
        }catch (Exception e){
            Log.log(TAG,"Not in reading activity "+e);
        }
    }
}
