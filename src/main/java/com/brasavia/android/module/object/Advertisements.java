/*
 * Holds one advertisement entry as plain fields filled through setters, plus a free-form map of
 * timing and placement rules filled by adRule. The rule readers look up fixed keys and return null
 * for absent ones. Two of them also honour an on/off flag. The boolean helpers derive the
 * prestitial, show-over-page and wait-for-local decisions from raw rule values. A later adRule
 * call with the same key replaces the earlier value.
 */
package com.brasavia.android.module.object;

import java.util.HashMap;

/**
 * One advertisement entry of the notice configuration (see AdvertisementParser), with its timing
 * and placement rules.
 */
public class Advertisements {

    /** Configuration used when none was received: one switched-off entry, so no ads. */
    public static String testJson = "{\"result\":{\"noticeconfig.cfg\":{\"bottom_1\":{\"is_disabled\":\"1\",\"name\":\"bottom_1\",\"type\":\"bottom\"}}}}";

    /**
     * Public, and also set through setIsRss and setIsBrasavia. Both start as false.
     */
    public boolean is_rss;
    public boolean is_brasavia;

    /**
     * String fields start as "" rather than null, so their getters return null only if a setter
     * was passed null.
     */
    private String config_name = "";
    private String name = "";
    private String type = "";
    private String width = "";
    private String height = "";
    private String align = "";
    private String bgcolor = "";
    private String is_deleted = "";
    private String pageID = "";
    private String last_modified = "";
    private String adUnitId = "";
    private String ad_url = "";
    private String adHTML = "";
    private String is_device_phoneLandscape_Android = "";
    private String is_device_phonePortrait_Android = "";
    private String is_device_tabletLandscape_Android = "";
    private String is_device_tabletPortrait_Android = "";
    /**
     * Both ids stay 0 until their setters are called.
     */
    private int formatID;
    private int siteID;
    /**
     * Maps a rule key to its raw string value. Because this is a HashMap, a key given twice keeps
     * only the last value, and null keys or values are stored as given.
     */
    private final HashMap<String, String> rules = new HashMap<>();

    public Advertisements() {
    }

    public void adRule(String key, String value) {
        rules.put(key, value);
    }

    public void setConfig_name(String config_name) { this.config_name = config_name; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getWidth() { return width; }
    public void setWidth(String width) { this.width = width; }
    public String getHeight() { return height; }
    public void setHeight(String height) { this.height = height; }
    public void setAlign(String align) { this.align = align; }
    public String getBgcolor() { return bgcolor; }
    public void setBgcolor(String bgcolor) { this.bgcolor = bgcolor; }
    public void setIs_deleted(String is_deleted) { this.is_deleted = is_deleted; }
    public void setPageID(String pageID) { this.pageID = pageID; }
    public void setLast_modified(String last_modified) { this.last_modified = last_modified; }
    public String getAdUnitId() { return adUnitId; }
    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }
    public String getAd_url() { return ad_url; }
    public void setAd_url(String ad_url) { this.ad_url = ad_url; }
    public String getAdHTML() { return adHTML; }
    public void setAdHTML(String adHTML) { this.adHTML = adHTML; }
    public void setFormatID(int formatID) { this.formatID = formatID; }
    public void setSiteID(int siteID) { this.siteID = siteID; }
    public void setIsBrasavia(boolean isBrasavia) { this.is_brasavia = isBrasavia; }
    public void setIsRss(boolean isRss) { this.is_rss = isRss; }

    public String getIs_device_phoneLandscape_Android() { return is_device_phoneLandscape_Android; }
    public void setIs_device_phoneLandscape_Android(String v) { this.is_device_phoneLandscape_Android = v; }
    public String getIs_device_phonePortrait_Android() { return is_device_phonePortrait_Android; }
    public void setIs_device_phonePortrait_Android(String v) { this.is_device_phonePortrait_Android = v; }
    public String getIs_device_tabletLandscape_Android() { return is_device_tabletLandscape_Android; }
    public void setIs_device_tabletLandscape_Android(String v) { this.is_device_tabletLandscape_Android = v; }
    public String getIs_device_tabletPortrait_Android() { return is_device_tabletPortrait_Android; }
    public void setIs_device_tabletPortrait_Android(String v) { this.is_device_tabletPortrait_Android = v; }

    // rule readers: null when the rule was not configured
    public String getTime_to_show_first() { return rules.get("time_to_show_first"); }
    public String getTime_to_show_after_first() { return rules.get("time_to_show_after_first"); }
    public String getShow_after_x_articles() { return rules.get("show_after_x_articles"); }
    public String getShow_after_section() { return rules.get("show_after_section"); }
    public String getShow_after_page() { return rules.get("show_after_page"); }
    public String getShowOverPage() { return rules.get("show_over_page"); }
    /**
     * Returns "" when the flag switches the rule off. Otherwise it returns the raw value, or null
     * if the rule is absent.
     */
    public String getRemove_after_x_seconds() { return enabledRule("is_remove_after_x_seconds", "remove_after_x_seconds"); }
    public String getShow_button_after_x_seconds() { return enabledRule("is_show_button_after_x_seconds", "show_button_after_x_seconds"); }

    // a rule whose on/off flag is present and not "1" is switched off
    private String enabledRule(String flag, String key) {
        // Worked cases: with the flag absent or "1", the result is rules.get(key); with the flag
        // "0" or "", it is "". A flag stored with a null value also counts as off, because
        // "1".equals(null) is false.
        return rules.containsKey(flag) && !"1".equals(rules.get(flag)) ? "" : rules.get(key);
    }

    public boolean getShouldWaitForLocal() {
        String wait = rules.get("should_wait_for_local");
        // Accepts "1", or "true" in any letter case. An absent rule, "0" or "yes" all give false.
        return "1".equals(wait) || "true".equalsIgnoreCase(wait);
    }

    /** A prestitial is shown a while after start: it is the ad with a first-show delay. */
    public boolean isPrestitial() {
        String first = rules.get("time_to_show_first");
        // An empty first-show value counts as no delay, so such an entry is not a prestitial.
        return first != null && !first.isEmpty();
    }

    public boolean isAdShowOverPage() {
        String page = rules.get("show_over_page");
        // An empty page value counts as unset, the same way as a missing rule.
        return page != null && !page.isEmpty();
    }
}
