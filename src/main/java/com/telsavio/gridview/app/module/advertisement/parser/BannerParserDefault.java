/*
 * Parses the default banner format, which is one JSON object or an array of them, each with a type
 * and either an ad unit id or a url. parse turns each valid object into a BannerModelV1 with a
 * fixed 320x50 size and drops the rest. getBannerByConfiguration then maps a screen and position
 * onto those types, so parse must run before it.
 */
package com.telsavio.gridview.app.module.advertisement.parser;

import com.lorsavan.Log;
import com.library.utilities.StringUtils;
import com.telsavio.gridview.app.module.advertisement.Configurator;
import com.telsavio.gridview.app.module.advertisement.model.BannerModelV1;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerParserDefault extends BannerParserBase<BannerModelV1> {

    private static final String TAG = "BANNER_V1";

    private static final String J_A_URL = "url";
    private static final String J_A_AD_UNIT_ID = "ad_unit_id";

    /**
     * Checked with find, so any type containing one of these words passes; the switch below
     * applies the field rules for the four exact names.
     */
    private static final String REGEX_V_TYPE = "(native|native_inarticle|top_banner|bottom_banner){1}";

    public BannerParserDefault(String json) {
        super(json);
    }

    @Override
    public void parse() {
        // A fresh list on each call keeps a repeated parse from adding duplicate entries.
        items = new ArrayList<>();

        try {
            // An array gives one model per valid element, an object gives at most one, and any
            // other input leaves items empty.
            if (StringUtils.isJsonArray(json)) {

                JSONArray jArray = new JSONArray(json);

                for (int i = 0; i < jArray.length(); i++) {
                    // The inner catch stops one bad element, such as a missing type or a
                    // non-object entry, from discarding the rest of the array.
                    try {
                        JSONObject jObject = jArray.getJSONObject(i);
                        BannerModelV1 bannerModelV1 = getModelFromJsonObject(jObject);

                        if (bannerModelV1 != null) {
                            items.add(bannerModelV1);
                        }
                    } catch(JSONException e) {
                        Log.log(TAG, e.getMessage());
                    }
                }
            }
            else if (StringUtils.isJsonObject(json)) {
                try {
                    JSONObject jObject = new JSONObject(json);
                    BannerModelV1 bannerModelV1 = getModelFromJsonObject(jObject);
                    if (bannerModelV1 != null) {
                        items.add(bannerModelV1);
                    }
                } catch(JSONException e) {
                    Log.log(TAG, e.getMessage());
                }
            }
        } catch (JSONException e) {
            Log.log(TAG, e.getMessage());
        }
    }

    /**
     * Returns null when the type or its id or url fails validation, so the caller can skip the
     * object; a missing required key still throws JSONException.
     */
    private BannerModelV1 getModelFromJsonObject(JSONObject jObject) throws JSONException {
        String type = jObject.getString(J_A_TYPE);

        if (!match(type, REGEX_V_TYPE)) {
            return null;
        }

        BannerModelV1 bannerModelV1 = new BannerModelV1();
        bannerModelV1.setPosition(type);

        // Setup default height and width
        bannerModelV1.setHeight(50);
        bannerModelV1.setWidth(320);

        // Native types need an ad_unit_id that starts with a slash and are marked non-web; banner
        // types need a url, which is stored as the unit id and marked web.
        switch (type) {
            case "native":
            case "native_inarticle":
                String adUnitId = jObject.getString(J_A_AD_UNIT_ID);

                if (match(adUnitId, REGEX_V_AD_UNIT_ID)) {
                    bannerModelV1.setUnitId(adUnitId);
                    bannerModelV1.setWeb(false);
                } else {
                    return null;
                }

                break;
            case "top_banner":
            case "bottom_banner":
                String url = jObject.getString(J_A_URL);

                if (match(url, REGEX_V_WEB)) {
                    bannerModelV1.setWeb(true);
                    bannerModelV1.setUnitId(url);
                }
                else {
                    return null;
                }

                break;
        }

        return bannerModelV1;
    }

    @Override
    public boolean isParsable() {
        return StringUtils.isJson(json);
    }

    @Override
    public BannerModelV1 getBannerByConfiguration(Configurator configurator) {
        // Returns the first item in list order that fits any rule below: with config grid/top and
        // items [top_banner, native], top_banner is returned.
        for (BannerModelV1 item : items) {
            // Native items serve both grid positions and native_inarticle items both article
            // positions; top_banner and bottom_banner serve only their own position, on either
            // screen.
            boolean result = (configurator.getScreen().equals("grid") &&
                    (configurator.getPosition().equals("top") || configurator.getPosition().equals("bottom")) &&
                    item.getPosition().equals("native"));

            if (!result) {
                result = (configurator.getScreen().equals("grid") &&
                        configurator.getPosition().equals("top") &&
                        item.getPosition().equals("top_banner"));
            }

            if (!result) {
                result = (configurator.getScreen().equals("grid") &&
                        configurator.getPosition().equals("bottom") &&
                        item.getPosition().equals("bottom_banner"));
            }

            if (!result) {
                result = (configurator.getScreen().equals("article") &&
                        (configurator.getPosition().equals("top") || configurator.getPosition().equals("bottom")) &&
                        item.getPosition().equals("native_inarticle"));
            }

            if (!result) {
                result = (configurator.getScreen().equals("article") &&
                        configurator.getPosition().equals("top") &&
                        item.getPosition().equals("top_banner"));
            }

            if (!result) {
                result = (configurator.getScreen().equals("article") &&
                        configurator.getPosition().equals("bottom") &&
                        item.getPosition().equals("bottom_banner"));
            }

            if (result) {
                return item;
            }
        }

        // A missing match is signalled by NullPointerException, which the base class declares in
        // its throws clause.
        throw new NullPointerException();
    }

    @Override
    public String getVersion() {
        return "default";
    }

}
