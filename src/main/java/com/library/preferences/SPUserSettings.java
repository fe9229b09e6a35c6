/*
 * Same string access and clear as SPOptionPage, on a different fixed file. Each call looks the
 * file up by name through SPUtils, so values written here are read back by any code using that
 * file name.
 */
package com.library.preferences;

import android.content.Context;

/**
 * User settings, in the "user_settings" file.
 */
public class SPUserSettings extends SPUtils {
    private static final String USER_SETTINGS = "user_settings";

    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getString(context, USER_SETTINGS, key, defaultValue);
    }

    public static void setString(Context context, String key, String value) {
        setString(context, USER_SETTINGS, key, value);
    }

    public static void clearSharedPreferences(Context context) {
        clearSharedPreferences(context, USER_SETTINGS);
    }
}
