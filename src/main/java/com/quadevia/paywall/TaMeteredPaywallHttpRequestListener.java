/*
 * Receives the parsed JSON, or null on failure, from an asynchronous fetch.
 */
package com.quadevia.paywall;

import org.json.JSONObject;

interface TaMeteredPaywallHttpRequestListener {
	void onHttpRequest(JSONObject resultObject);
}
