/*
 * Parses the version-2 banner format: an object whose version is the string "2" and whose items
 * array lists banners with type, screen, position and id, plus optional background and size.
 * isParsable must run first, because for array input it replaces json with a version-2 object from
 * the array. parse then checks each item, fills defaults and builds BannerModelV2 entries, and
 * getBannerByConfiguration returns the first entry whose screen and position equal the
 * configurator's.
 */
package com.telsavio.gridview.app.module.advertisement.parser;

import android.graphics.Color;

import com.lorsavan.Log;
import com.library.utilities.StringUtils;
import com.telsavio.gridview.app.module.advertisement.Configurator;
import com.telsavio.gridview.app.module.advertisement.model.BannerModelV2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerParserV2 extends BannerParserBase<BannerModelV2> {

    private static final String TAG = "BANNER_V2";

    private static final String J_A_ITEMS = "items";

    private static final String J_A_ID = "id";
    private static final String J_A_BACKGROUND = "background";
    private static final String J_A_SCREEN = "screen";
    private static final String J_A_POSITION = "position";

    private static final String REGEX_V_TYPE = "(native|web){1}";
    private static final String REGEX_V_BACKGROUND = "^\\#([a-f|A-F|0-9]{6}|[a-f|A-F|0-9]{3}){1}$"; // VALUES: #XXXXXX OR #XXX
    private static final String REGEX_V_SCREEN = "(grid|article){1}";
    private static final String REGEX_V_POSITION = "(top|bottom){1}";

    public BannerParserV2(String json) {
        super(json);
    }

    @Override
    public void parse() {
        items = new ArrayList<>();

        try {
            // The top level must be an object with an items array; otherwise the outer catch logs
            // the error and items stays empty.
            JSONObject jObject = new JSONObject(json);
            JSONArray jArray = jObject.getJSONArray(J_A_ITEMS);

            for (int i = 0; i < jArray.length(); i++) {
                try {
                    JSONObject bannerItem = jArray.getJSONObject(i);

                    // type, screen, position and id are required; if one is missing, getString
                    // throws and the inner catch skips only this item.
                    String type = bannerItem.getString(J_A_TYPE);
                    String screen = bannerItem.getString(J_A_SCREEN);
                    String position = bannerItem.getString(J_A_POSITION);
                    String androidId = bannerItem.getString(J_A_ID);
                    String background = bannerItem.has(J_A_BACKGROUND) ? bannerItem.getString(J_A_BACKGROUND) : "";
                    // A missing size becomes 0, which fails REGEX_V_W_H below and so takes the
                    // default; a non-numeric w or h throws and the item is skipped.
                    int width = bannerItem.has(J_A_WIDTH) ? bannerItem.getInt(J_A_WIDTH) : 0;
                    int height = bannerItem.has(J_A_HEIGHT) ? bannerItem.getInt(J_A_HEIGHT) : 0;

                    // The id is checked against the form its type needs: a web id must look like a
                    // host or URL, and a native id must start with a slash.
                    boolean isWeb = (type.equals("web") && match(androidId, REGEX_V_WEB));
                    boolean isNative = (type.equals("native") && match(androidId, REGEX_V_AD_UNIT_ID));

                    // With find, a type such as native_inarticle passes REGEX_V_TYPE, but isNative
                    // and isWeb compare type exactly, so only native and web get past this check.
                    if (!match(screen, REGEX_V_SCREEN) ||
                            !match(type, REGEX_V_TYPE) ||
                            !match(position, REGEX_V_POSITION) ||
                            (!isNative && !isWeb)) {
                        continue;
                    }

                    // An absent or invalid background becomes white, and a valid three-digit form
                    // is expanded, so #abc becomes #aabbcc.
                    if (!match(background, REGEX_V_BACKGROUND)) {
                        background = "#FFFFFF";
                    } else if (background.length() == 4) {
                        // Color.parseColor only accepts #RRGGBB, so expand the short #RGB form
                        background = "#" + background.charAt(1) + background.charAt(1)
                                + background.charAt(2) + background.charAt(2)
                                + background.charAt(3) + background.charAt(3);
                    }

                    // For example, a w of 5 or 1000 fails the two-to-three-digit check and is
                    // replaced by a default width.
                    if (!match(String.valueOf(width), REGEX_V_W_H)) {
                        width = position.equals("inside") ? 300 : 320;
                    }

                    if (!match(String.valueOf(height), REGEX_V_W_H)) {
                        height = position.equals("inside") ? 250 : 50;
                    }

                    BannerModelV2 bannerModelV2 = new BannerModelV2();
                    bannerModelV2.setScreen(screen);
                    bannerModelV2.setPosition(position);
                    bannerModelV2.setUnitId(androidId);
                    bannerModelV2.setBackground(Color.parseColor(background));
                    bannerModelV2.setWidth(width);
                    bannerModelV2.setHeight(height);
                    bannerModelV2.setWeb(isWeb);

                    items.add(bannerModelV2);
                } catch (JSONException e) {
                    Log.log(TAG, e.getMessage());
                }
            }
        } catch (JSONException e) {
            Log.log(TAG, e.getMessage());
        }
    }

    private boolean objectHasCorrectVersion(JSONObject object) throws JSONException {
        // Compares the raw value with equals, so only the JSON string "2" qualifies; a numeric 2
        // is read as an Integer and does not equal the String.
        return object.has(J_A_VERSION) && object.get(J_A_VERSION).equals(getVersion());
    }

    @Override
    public boolean isParsable() {
        try {
            if (StringUtils.isJsonObject(json)) {
                return objectHasCorrectVersion(new JSONObject(json));
            }
            else if (StringUtils.isJsonArray(json)) {

                JSONArray array = new JSONArray(json);

                // Scans from the end, so when several objects carry version 2, the last one in the
                // array is chosen.
                for (int i = array.length() - 1; i >= 0; i--) {
                    JSONObject object = array.getJSONObject(i);

                    if (objectHasCorrectVersion(object)) {
                        // Replacing json with the chosen object lets parse, which expects a single
                        // object, handle array input.
                        json = object.toString();
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.log(TAG, e.getMessage());
        }

        return false;
    }

    @Override
    public BannerModelV2 getBannerByConfiguration(Configurator configurator) {
        for (BannerModelV2 item : items) {

            // Both checks require exact equality with grid or article and with top or bottom, so a
            // configurator with any other screen or position never matches.
            boolean isScreenMatched = (configurator.getScreen().equals("grid") && item.getScreen().equals("grid")) ||
                    (configurator.getScreen().equals("article") && item.getScreen().equals("article"));

            boolean isPositionMatched = (configurator.getPosition().equals("bottom") && item.getPosition().equals("bottom")) ||
                    (configurator.getPosition().equals("top") && item.getPosition().equals("top"));

            if (isScreenMatched && isPositionMatched) {
                return item;
            }
        }

        // A missing match is signalled by NullPointerException, as in BannerParserDefault.
        throw new NullPointerException();
    }

    @Override
    public String getVersion() {
        return "2";
    }
}
