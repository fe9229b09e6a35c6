package com.telsavio.gridview.app.module.externalservices.levedette;

import com.telsavio.gridview.app.module.externalservices.base.models.BaseItem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One event of the search service, read from an object of its "items" array (see
 * LeVedetteResultActivity); the object text is kept as json.
 */
public class LeVedetteItem extends BaseItem {

    private final String info;

    public LeVedetteItem(JSONObject o) {
        id = o.optString("id");
        title = o.optString("title");
        date = o.optString("date");
        category = o.optString("category");
        summary = o.optString("summary");
        info = o.optString("info");
        latitude = o.optDouble("latitude", 0);
        longitude = o.optDouble("longitude", 0);
        JSONArray images = o.optJSONArray("images");
        if (images != null) {
            for (int i = 0; i < images.length(); i++) {
                image.add(images.optString(i));
            }
        }
        json = o.toString();
    }

    public String getInfo() {
        return info;
    }
}
