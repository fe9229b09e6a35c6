/*
 * Callbacks the host app implements to learn the outcome of paywall initialization, logout and
 * validation, and to react when the paywall closes. Error variants carry an integer id and a
 * description. Most methods carry an extra string array. In the popup activity, ta_onClosePaywall
 * runs from onDestroy whenever the TaMeteredPaywall singleton still exists. ta_killAppFromPaywall
 * runs when the user closes a paywall that does not allow closing without login.
 */
package com.quadevia.paywall;

public interface TaMeteredPaywallCallbacks {
	// ------------------------------------------------------------------------//
	// Init paywall. Callbacks.
	// ------------------------------------------------------------------------//
	void ta_onInitPaywallSuccess(String responseString, String[] others);
	void ta_onInitPaywallError(int errorId, String errorDescription, String[] others);
	
	// ------------------------------------------------------------------------//
	// Logout.
	// ------------------------------------------------------------------------//
	void ta_onLogoutSuccess(String userName, String[] others);
	void ta_onLogoutError(int errorCode, String errorDescription, String[] others);
	
	// ------------------------------------------------------------------------//
	// Validation. Callbacks
	// ------------------------------------------------------------------------//
	void ta_onValidationSuccess(String jsonResponse, String url, String[] others);
	void ta_onValidationFail(String jsonResponse, String url, String[] others);
	/**
	 * Unlike the other error callbacks, this one also receives a notification id.
	 */
	void ta_onValidationError(int errorId, String errorDescription, String notificationId, String[] others);
	
	// ------------------------------------------------------------------------//
	// Close paywall. Close and stop.
	// ------------------------------------------------------------------------//
	void ta_onClosePaywall();
	/**
	 * The popup calls this just before finishing itself, so the app should expect
	 * ta_onClosePaywall to follow from the popup's onDestroy.
	 */
	void ta_killAppFromPaywall();
}
