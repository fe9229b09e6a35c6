/*
 * Carries the values for one analytics hit as string keys and values, and turns them into Google
 * Analytics builders or a screen-name string. It is Serializable so the service can read it back
 * from a message Bundle. getHitBuildersEvent feeds trackEvent, getHitBuildersScreenView feeds the
 * screen senders, and getGoogleAnalyticsString fills a JSON tracker's pattern.
 */
package com.brasavia.android.module.analytics;

import android.os.Build;

import com.google.android.gms.analytics.HitBuilders;

import java.io.Serializable;
import java.util.HashMap;

public class GoogleAnalyticsModel implements Serializable {

    public static final String PAPER = "paper";
    public static final String APPTYPE = "apptype";
    public static final String DEVICETYPE = "devicetype";
    public static final String DATE = "date";
    public static final String CATEGORY = "category";
    public static final String LAYOUT = "layout";
    public static final String SECTION = "section";
    public static final String LABEL = "label";
    public static final String ARTICLE = "article";
    public static final String TYPE = "type";
    public static final String PSETUP = "psetup";
    public static final String DEVICENAME = "devicename";
    public static final String ARTICLETITLE = "articletitle";
    public static final String ACTION = "action";
    public static final String ARTICLEID = "articleid";
    public static final String URL = "url";
    public static final String PAGENUMBER = "pagenumber";
    /**
     * A key's position here fixes its custom dimension number, so inserting or reordering entries
     * renumbers later dimensions; paper is 1 and pagenumber is 17.
     */
    private static final String[] DIMENSIONS = {PAPER, APPTYPE, DEVICETYPE, DATE, CATEGORY, LAYOUT, SECTION, LABEL,
            ARTICLE, TYPE, PSETUP, DEVICENAME, ARTICLETITLE, ACTION, ARTICLEID, URL, PAGENUMBER};
    // Pattern default for Google Analytics
    private static final String GOOGLE_ANALYTICS_STRING = "{apptype}/{devicetype}/{paper}/{category}/{date}/{layout}|{articletitle}";

    private HashMap<String, String> value;

    /**
     * devicename is always set, so size() starts at one.
     */
    public GoogleAnalyticsModel() {
        value = new HashMap<>();
        setValue(DEVICENAME, Build.MODEL);
    }

    /**
     * Throws NullPointerException when category or action is absent, which trackEvent catches;
     * label is optional.
     */
    HitBuilders.EventBuilder getHitBuildersEvent() throws NullPointerException {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();

        if (value.containsKey(CATEGORY) && value.containsKey(ACTION)) {
            builder.setCategory(value.get(CATEGORY));
            builder.setAction(value.get(ACTION));
            if (value.containsKey(LABEL))
                builder.setLabel(value.get(LABEL));
        } else
            throw new NullPointerException("missing category or action that are required");

        return builder;
    }

    HitBuilders.ScreenViewBuilder getHitBuildersScreenView() {
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
        // Each key has its own dimension index, its place in DIMENSIONS plus one, whatever else
        // is set.
        for (int i = 0; i < DIMENSIONS.length; i++)
            if (value.containsKey(DIMENSIONS[i]))
                builder.setCustomDimension(i + 1, value.get(DIMENSIONS[i]));
        return builder;
    }

    /**
     * Only the eight placeholders below are replaced; others such as {section} stay literal, and a
     * key set to null makes replace throw, so an empty string is returned. Runs of slashes and a
     * slash before the pipe collapse to one slash, and a trailing pipe removes every pipe. Example
     * with the default pattern and only apptype phone, paper X and date d: phone//X//d/| becomes
     * phone/X/d/; with layout L added, it ends d/L.
     */
    String getGoogleAnalyticsString(String pattern) {
        if (pattern == null)
            pattern = GOOGLE_ANALYTICS_STRING;
        try {
            pattern = pattern
                    .replace("{" + APPTYPE + "}", value.containsKey(APPTYPE) ? value.get(APPTYPE) : "")
                    .replace("{" + DEVICETYPE + "}", value.containsKey(DEVICETYPE) ? value.get(DEVICETYPE) : "")
                    .replace("{" + PAPER + "}", value.containsKey(PAPER) ? value.get(PAPER) : "")
                    .replace("{" + PSETUP + "}", value.containsKey(PSETUP) ? value.get(PSETUP) : "")
                    .replace("{" + CATEGORY + "}", value.containsKey(CATEGORY) ? value.get(CATEGORY) : "")
                    .replace("{" + DATE + "}", value.containsKey(DATE) ? value.get(DATE) : "")
                    .replace("{" + LAYOUT + "}", value.containsKey(LAYOUT) ? value.get(LAYOUT) : "")
                    .replace("{" + ARTICLETITLE + "}", value.containsKey(ARTICLETITLE) ? value.get(ARTICLETITLE) : "")
                    .replaceAll("/{2,}|/{2,}|/\\|", "/");
            pattern = pattern.lastIndexOf("|") == pattern.length() - 1 ? pattern.replace("|", "") : pattern;
            return pattern;
        } catch (Exception e) {
            return "";
        }
    }

    public String getValue(String key) {
        return value.get(key);
    }

    /**
     * Returns this so calls can be chained; a null value still counts as a key for size() and
     * containsKey.
     */
    public GoogleAnalyticsModel setValue(String key, String _value) {
        this.value.put(key, _value);
        return this;
    }

    public int size() {
        return value.size();
    }

}
