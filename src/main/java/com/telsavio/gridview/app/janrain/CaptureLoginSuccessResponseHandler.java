/*
 * Listens for the login success event and keeps the access token from the first JSON object of the
 * array it is notified with, so other code can read it through the getter.
 */
package com.telsavio.gridview.app.janrain;

import com.lorsavan.Log;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;

public class CaptureLoginSuccessResponseHandler implements Observer
{
    private String mAccessToken;

    @Override
    public void update(Observable observable, Object data)
    {
        // The cast relies on the observable passing a JSONArray as its notify argument.
        JSONArray jsonArray = (JSONArray)data;
        this.setAccessToken(jsonArray.optJSONObject(0).optString("accessToken"));
        Log.log("D", "1008 Access Token received");
    }

    public String getAccessToken()
    {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken)
    {
        this.mAccessToken = accessToken;
    }
}
