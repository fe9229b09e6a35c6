package com.telsavio.gridview.app.janrain;

import java.util.Observable;

import org.json.JSONArray;

/**
 * Notifies all observers about a user login event.
 */
public class CaptureLoginSuccessEvent extends Observable
{
    private JSONArray mJsonArray;

    public void setEventData(JSONArray jArray)
    {
        this.mJsonArray = jArray;
    }

    /**
     * Fires the login event.
     */
    public void fireEvent()
    {
        // setChanged must come first; without it notifyObservers returns without calling any
        // observer.
        this.setChanged();
        this.notifyObservers(this.mJsonArray);
    }
}
