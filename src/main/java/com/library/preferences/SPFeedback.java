/*
 * String, boolean, int and long access plus contains on one fixed file, each handing that name to
 * SPUtils. Short overloads default to an empty string, false, 0 or 0L when the key is missing.
 */
package com.library.preferences;

import android.content.Context;

/**
 * Counters of the rating/feedback prompt, in the "feedback" file.
 */
public class SPFeedback extends SPUtils {
    private static final String FEEDBACK = "feedback";

    public static boolean contains(Context context, String key) {
        return contains(context, FEEDBACK, key);
    }

    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getString(context, FEEDBACK, key, defaultValue);
    }

    public static void setString(Context context, String key, String value) {
        setString(context, FEEDBACK, key, value);
    }

    public static boolean getBoolean(Context context, String key) {
        // A stored string "1" or "true" reads as true; any other string reads as false, not as the
        // default.
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getBoolean(context, FEEDBACK, key, defaultValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        setBoolean(context, FEEDBACK, key, value);
    }

    public static int getInteger(Context context, String key) {
        // Falls back to 0; a stored boolean reads as 1 or 0.
        return getInteger(context, key, 0);
    }

    public static int getInteger(Context context, String key, int defaultValue) {
        return getInteger(context, FEEDBACK, key, defaultValue);
    }

    public static void setInteger(Context context, String key, int value) {
        setInteger(context, FEEDBACK, key, value);
    }

    public static long getLong(Context context, String key) {
        // A stored boolean is not converted to a long and yields the default 0.
        return getLong(context, key, 0L);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return getLong(context, FEEDBACK, key, defaultValue);
    }

    public static void setLong(Context context, String key, long value) {
        setLong(context, FEEDBACK, key, value);
    }
}
