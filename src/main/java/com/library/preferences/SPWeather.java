/*
 * Accessors for weather-map settings. Each string or integer read or write is forwarded to the
 * inherited four-argument SPUtils helpers, and the WEATHER name is always passed as the store.
 */
package com.library.preferences;

import android.content.Context;

/**
 * Weather map settings, in the "weather" file.
 */
public class SPWeather extends SPUtils {
    private static final String WEATHER = "weather";

    public static String getString(Context context, String key) {
        // A missing key reads as an empty string here, and as 0 in getInteger(context, key).
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getString(context, WEATHER, key, defaultValue);
    }

    public static void setString(Context context, String key, String value) {
        setString(context, WEATHER, key, value);
    }

    public static int getInteger(Context context, String key) {
        return getInteger(context, key, 0);
    }

    public static int getInteger(Context context, String key, int defaultValue) {
        return getInteger(context, WEATHER, key, defaultValue);
    }

    public static void setInteger(Context context, String key, int value) {
        setInteger(context, WEATHER, key, value);
    }
}
