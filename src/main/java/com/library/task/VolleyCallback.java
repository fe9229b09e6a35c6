package com.library.task;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Callback of VolleyInstance requests; override the ones needed.
 */
public class VolleyCallback {

    public void onStringResponse(String response) {
    }

    public void onJsonObjectResponse(JSONObject response) {
    }

    public void onFailed(VolleyError error) {
    }
}
