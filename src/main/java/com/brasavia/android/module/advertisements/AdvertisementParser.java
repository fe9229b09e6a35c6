/*
 * Turns an advertisement configuration JSON response into a list of Advertisements objects, stores
 * that list in MainApplication.allAdvertisements, and builds the URL the response is fetched from.
 * loadAdvertisementJSON reads result → "noticeconfig.cfg", where each key is a config name whose
 * object holds that advertisement's fields and display rules. Entries marked disabled are skipped,
 * and the shared list is replaced only once every entry has been read. getJSONURL asks for the
 * same "noticeconfig.cfg" file, using PSetup layout values and the server name taken from the
 * Context given at construction. On a JSONException the shared list is left untouched, and
 * AdvertisementService is bound through MainApplication.mServiceConnection and then unbound.
 */
package com.brasavia.android.module.advertisements;

import android.content.Context;
import android.content.Intent;

import com.lorsavan.MainApplication;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.library.utilities.AppUtils;
import com.library.utilities.StringUtils;
import com.brasavia.android.module.object.Advertisements;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertisementParser {
    /**
     * Used both to resolve the server name for URLs and to bind AdvertisementService when parsing
     * fails.
     */
    private Context mContext;

    public AdvertisementParser(Context context) {
        this.mContext = context;
    }

    /**
     * Builds the whole list locally first, so a JSONException partway through discards all entries
     * parsed so far, and the previously published list stays in place.
     */
    public void loadAdvertisementJSON(JSONObject json_results) {
        ArrayList<Advertisements> arAllAdvertisements = new ArrayList<>();
        try {
            JSONObject resultJSONObject = json_results;
            // A null argument falls back to the bundled Advertisements.testJson. If that also
            // fails to parse, resultJSONObject stays null and nothing is published.
            if (json_results == null) {
                try {
                    resultJSONObject = new JSONObject(Advertisements.testJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (resultJSONObject != null) {
                // A missing "result" or "noticeconfig.cfg" object throws JSONException here, which
                // goes straight to the catch block below.
                JSONObject multiplejson = resultJSONObject.getJSONObject("result");
                JSONObject config = multiplejson.getJSONObject("noticeconfig.cfg");
                JSONArray configKeys= config.names();
                // names() returns null for an empty object, so the null check ends the loop at
                // once. An empty config then publishes an empty list.
                for (int i = 0; configKeys != null && i < configKeys.length(); i++) {
                    JSONObject singleConfig = (JSONObject) config.get(configKeys.get(i).toString());
                    // Only the exact string "1" disables an entry. Any other value, or no key at
                    // all, keeps it.
                    if (singleConfig.has("is_disabled") && "1".equals(singleConfig.getString("is_disabled"))) continue;
                    
                    Advertisements advertisement = new Advertisements();
                    advertisement.setConfig_name(configKeys.getString(i));
                    // populate attributes from json object
                    if (singleConfig.has("name")) {
                        advertisement.setName(singleConfig.getString("name"));
                    }
                    if (singleConfig.has("type")) {
                        advertisement.setType(singleConfig.getString("type"));
                    }
                    if (singleConfig.has("width")) {
                        advertisement.setWidth(singleConfig.getString("width"));
                    }
                    if (singleConfig.has("height")) {
                        advertisement.setHeight(singleConfig.getString("height"));
                    }
                    if (singleConfig.has("align")) {
                        advertisement.setAlign(singleConfig.getString("align"));
                    }
                    if (singleConfig.has("bgcolor")) {
                        advertisement.setBgcolor(singleConfig.getString("bgcolor"));
                    }
                    if (singleConfig.has("is_deleted")) {
                        advertisement.setIs_deleted(singleConfig.getString("is_deleted"));
                    }

                    // The format id is parsed only when StringUtils.isInt accepts the text, e.g.
                    // "12" becomes 12. A missing key or text such as "abc" gives 0.
                    if (singleConfig.has("formatId") && StringUtils.isInt(singleConfig.getString("formatId"))) {
                        advertisement.setFormatID(Integer.parseInt(singleConfig.getString("formatId")));
                    } else {
                        advertisement.setFormatID(0);
                    }

                    // The page id stays a string, and an absent key gives "" rather than leaving
                    // the field unset.
                    if (singleConfig.has("pageId")) {
                        advertisement.setPageID(singleConfig.getString("pageId"));
                    } else {
                        advertisement.setPageID("");
                    }

                    if (singleConfig.has("siteId") && StringUtils.isInt(singleConfig.getString("siteId"))) {
                        advertisement.setSiteID(Integer.parseInt(singleConfig.getString("siteId")));
                    } else {
                        advertisement.setSiteID(0);
                    }
                    if (singleConfig.has("last_modified")) {
                        advertisement.setLast_modified(singleConfig.getString("last_modified"));
                    }

                    // Ad source precedence: unit_id first, then custom_url when use_custom_url is
                    // "1", otherwise the numbered splash template. With use_custom_url "1" but no
                    // custom_url, getString throws and the whole load ends in the catch block.
                    if (singleConfig.has("unit_id")) {
                        advertisement.setAdUnitId(singleConfig.getString("unit_id"));
                    } else {
                        if (singleConfig.has("use_custom_url") && singleConfig.getString("use_custom_url").equals("1")) {
                            advertisement.setAd_url(singleConfig.getString("custom_url"));
                        } else {
                            // fall back to the splash template numbered by the config name's suffix
                            int index = configKeys.getString(i).indexOf("_") + 1;
                            // Trace: key "splash_3" gives indexOf 6, so index 7 and suffix "3". A
                            // key without "_" gives indexOf -1, so index 0 and the suffix is the
                            // whole key.
                            String suffix = "";
                            // When "_" is the last character, index equals the length and suffix
                            // stays "", which then fails the isInt check.
                            if (index < configKeys.getString(i).length()) {
                                suffix = configKeys.getString(i).substring(index);
                            }
                            // A non-numeric suffix leaves both the ad URL and the HTML unset for
                            // this entry. For suffix "3" the page requested is
                            // optionspage/template/splash3.html under the current layoutStyle and
                            // layoutSubStyle.
                            if (StringUtils.isInt(suffix)) {
                                String url = SharedFunctions.getServerNameWithDefaultProtocol(mContext).concat(
                                        "/eeLayout/" + PSetup.getInstance().get("layoutStyle") +
                                                "/" + PSetup.getInstance().get("layoutSubStyle") + "/optionspage/template/splash" + Integer.parseInt(suffix) + ".html");
                                // Sizes the object element from the height and width set earlier
                                // in this loop, so those must be read before this step.
                                String tempHTML = "<object " + "type=\"text/html\" id=\"frame_articleAds_top\" data=\"" + url + "\" style=\"overflow:hidden; border:0px;height:" + advertisement.getHeight() + "px;width:" + advertisement.getWidth() + "px;\"" + ">" + "<" + "/object" + ">";
                                advertisement.setAd_url(url);
                                advertisement.setAdHTML(tempHTML);
                            }
                        }
                    }

                    // Timing and placement rules are stored through adRule under their JSON key
                    // names, as raw strings with no conversion here.
                    if (singleConfig.has("is_remove_after_x_seconds")) {
                        advertisement.adRule("is_remove_after_x_seconds", singleConfig.getString("is_remove_after_x_seconds"));
                    }
                    if (singleConfig.has("remove_after_x_seconds")) {
                        advertisement.adRule("remove_after_x_seconds", singleConfig.getString("remove_after_x_seconds"));
                    }
                    if (singleConfig.has("is_show_button_after_x_seconds")) {
                        advertisement.adRule("is_show_button_after_x_seconds", singleConfig.getString("is_show_button_after_x_seconds"));
                    }
                    if (singleConfig.has("show_button_after_x_seconds")) {
                        advertisement.adRule("show_button_after_x_seconds", singleConfig.getString("show_button_after_x_seconds"));
                    }
                    if (singleConfig.has("time_to_show_first")) {
                        advertisement.adRule("time_to_show_first", singleConfig.getString("time_to_show_first"));
                    }
                    if (singleConfig.has("time_to_show_after_first")) {
                        advertisement.adRule("time_to_show_after_first", singleConfig.getString("time_to_show_after_first"));
                    }

                    if (singleConfig.has("show_over_page")) {
                        advertisement.adRule("show_over_page", singleConfig.getString("show_over_page"));
                    }
                    if (singleConfig.has("show_after_page")) {
                        advertisement.adRule("show_after_page", singleConfig.getString("show_after_page"));
                    }
                    if (singleConfig.has("show_after_section")) {
                        advertisement.adRule("show_after_section", singleConfig.getString("show_after_section"));
                    }
                    if (singleConfig.has("show_after_x_articles")) {
                        advertisement.adRule("show_after_x_articles", singleConfig.getString("show_after_x_articles"));
                    }
                    if (singleConfig.has("should_wait_for_local")) {
                        advertisement.adRule("should_wait_for_local", singleConfig.getString("should_wait_for_local"));
                    }
                    // Device orientation flags are kept as raw strings, unlike the app type flags
                    // below.
                    if (singleConfig.has("is_device_phoneLandscape_Android")) {
                        advertisement.setIs_device_phoneLandscape_Android(singleConfig.getString("is_device_phoneLandscape_Android"));
                    }
                    if (singleConfig.has("is_device_phonePortrait_Android")) {
                        advertisement.setIs_device_phonePortrait_Android(singleConfig.getString("is_device_phonePortrait_Android"));
                    }
                    if (singleConfig.has("is_device_tabletLandscape_Android")) {
                        advertisement.setIs_device_tabletLandscape_Android(singleConfig.getString("is_device_tabletLandscape_Android"));
                    }
                    if (singleConfig.has("is_device_tabletPortrait_Android")) {
                        advertisement.setIs_device_tabletPortrait_Android(singleConfig.getString("is_device_tabletPortrait_Android"));
                    }
                    if (singleConfig.has("display_on_app_type_newspaper")) {
                        // Becomes true only for "1". When the key is absent, the object's default
                        // value is left as it is.
                        advertisement.setIsBrasavia(singleConfig.getString("display_on_app_type_newspaper").equals("1"));
                    }
                    if (singleConfig.has("display_on_app_type_livenews")) {
                        advertisement.setIsRss(singleConfig.getString("display_on_app_type_livenews").equals("1"));
                    }
                    arAllAdvertisements.add(advertisement);
                }
                // Replaces the shared static list in a single assignment, so readers never see a
                // half-built list.
                MainApplication.allAdvertisements = arAllAdvertisements;
            }
        } catch (JSONException e) {
            // Binds with BIND_AUTO_CREATE, and unbinds at once only when bindService reported
            // success.
            Intent advertisementIntentService = new Intent(mContext, AdvertisementService.class);
            if (mContext.bindService(advertisementIntentService, MainApplication.mServiceConnection, Context.BIND_AUTO_CREATE)) {
                mContext.unbindService(MainApplication.mServiceConnection);
            }
        }
    }

    /**
     * Returns "" when PSetup is empty or any exception occurs, so callers must handle an empty
     * URL.
     */
    public String getJSONURL() {
        String jsonURl = "";
        try {
            if (!PSetup.getInstance().isEmpty()) {
                // Requests the listed notice types and the noticeconfig.cfg file that
                // loadAdvertisementJSON parses. isAndroid carries the app version name, and t is
                // the current time in milliseconds, so each call yields a distinct URL.
                jsonURl = SharedFunctions.getServerNameWithDefaultProtocol(mContext) + "/default_android.php?action=advertisements" + "&pSetup=" + PSetup.getInstance().get("pSetup")
                        + "&papername=" + PSetup.getInstance().get("layoutStyle") + "&sublayout=" + PSetup.getInstance().get("layoutSubStyle") + "&notice_types[]=bottom&notice_types[]=instory_top&notice_types[]=instory_middle&notice_types[]=instory_bottom&notice_types[]=between_pages&notice_types[]=above_index" +
                        "&notice_types[]=top_of_page&notice_types[]=mobile_top_of_page&config_file_list[]=noticeconfig.cfg&device_family=android&isAndroid="
                        + AppUtils.getAppVersionName()
                        + "&t=" + (new Date().getTime());
            }
        } catch (Exception e) {
            // The exception is only logged, and the URL built so far is discarded because the
            // assignment never completed.
            e.printStackTrace();
        }
        return jsonURl;
    }
}
