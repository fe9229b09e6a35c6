/*
 * String get and set plus a full clear on one fixed file, each handing that file name to SPUtils.
 * Missing keys read as an empty string; clear removes every key in that file only, leaving other
 * preference files untouched.
 */
package com.library.preferences;

import android.content.Context;

/**
 * Values chosen in the option page, in the "option_page" file.
 */
public class SPOptionPage extends SPUtils {
    private static final String OPTION_PAGE = "option_page";

    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getString(context, OPTION_PAGE, key, defaultValue);
    }

    public static void setString(Context context, String key, String value) {
        setString(context, OPTION_PAGE, key, value);
    }

    public static void clearSharedPreferences(Context context) {
        clearSharedPreferences(context, OPTION_PAGE);
    }
}
