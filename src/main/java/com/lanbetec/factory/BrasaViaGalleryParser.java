/*
 * Turns a JSON gallery payload into image items plus a map of the payload's other top-level
 * fields. The payload may be a single object or an array; for an array, only its first element is
 * read. Each entry of its "media" array becomes an ImageItem that shares the object's title and
 * takes its caption, thumbnail and image URL from the entry. The url, title and summary arguments
 * are not read, and any parse failure is printed and leaves whatever was collected before it.
 */
package com.lanbetec.factory;

import com.lanbetec.model.ImageItem;
import com.library.utilities.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrasaViaGalleryParser extends GalleryParser {
    @Override
    public void parse(String data, String url, String title, String summary) {
        // Both collections are replaced on each call, so the parser holds only the latest result.
        items = new ArrayList<>();
        extras = new HashMap<>();
        try {
            JSONObject jsonObject = null;
            // Data that is neither a JSON array nor a JSON object leaves jsonObject null and both
            // collections empty.
            if (StringUtils.isJsonArray(data)) {
                JSONArray jsonArray = new JSONArray(data);
                jsonObject = jsonArray.optJSONObject(0);
            } else if (StringUtils.isJsonObject(data)) {
                jsonObject = new JSONObject(data);
            }
            if (jsonObject != null) {
                String itemTitle = getTitle(jsonObject);
                if (jsonObject.has("media")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("media");
                    for (int x = 0; x < jsonArray.length(); ++x) {
                        JSONObject item = jsonArray.getJSONObject(x);
                        ImageItem imageItem = new ImageItem();
                        imageItem.setTitle(itemTitle);
                        imageItem.setType("image");
                        // The index is the position in the media array, so the third entry gets 2.
                        imageItem.setIndex(x);
                        imageItem.setExtension("jpg");
                        imageItem.setCaption(getCaption(item));
                        imageItem.setUrlThumbnail(getThumbnail(item));
                        imageItem.setUrl(getImage(item));
                        items.add(imageItem);
                    }
                }

                // Every top-level key except the media list is kept as an extra
                Iterator<String> iterator = jsonObject.keys();

                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (!key.equals("media")) {
                        Object value = jsonObject.get(key);
                        extras.put(key, value);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * "image" may be a plain URL string or an object holding it under "src". For example,
     * {"image":{"src":"a.jpg"}} gives "a.jpg", and any other shape gives an empty string.
     */
    private String getImage(JSONObject item) throws JSONException {
        String url = "";
        if (item.has("image")) {
            Object object = item.get("image");
            if (object instanceof String) {
                url = (String) object;
            } else if (object instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) object;
                url = jsonObject.optString("src");
            }
        }
        return url;
    }

    /**
     * Reads "thumb" with the same string-or-object rule as getImage.
     */
    private String getThumbnail(JSONObject item) throws JSONException {
        String url = "";
        if (item.has("thumb")) {
            Object object = item.get("thumb");
            if (object instanceof String) {
                url = (String) object;
            } else if (object instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) object;
                url = jsonObject.optString("src");
            }
        }
        return url;
    }

    private String getTitle(JSONObject item) throws JSONException {
        String title = "";
        if (item.has("title")) {
            title = item.getString("title");
        }
        return title;
    }

    private String getCaption(JSONObject item) throws JSONException {
        String summary = "";
        if (item.has("hd_summary")) {
            summary = item.getString("hd_summary");
        }
        return summary;
    }
}
