/*
 * Callback that receives a GET's parsed JSON object together with its URL.
 */
package com.library.task;

import org.json.JSONObject;

public interface HttpJsonGetFinishListener {
    void onFinish(JSONObject json, String url);
}
