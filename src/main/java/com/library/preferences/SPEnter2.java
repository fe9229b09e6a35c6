/*
 * Full set of preference wrappers (contains, remove, string, boolean, int and long access, and
 * clear), each passing SP_ENTER2 as the file name to SPUtils. The short overloads default to an
 * empty string, false, 0 or 0L for a missing key, and the typed getters convert values stored
 * under another type.
 */
package com.library.preferences;

import android.content.Context;

/**
 * Main settings file of the app. An add-on renames it (to its "pa1" value) through SP_ENTER2, so the name is read on every call.
 */
public class SPEnter2 extends SPUtils {
    /**
     * Data written before a rename stays in the old file; reads after the rename see only the new
     * one.
     */
    public static String SP_ENTER2 = "enter2";

    public static boolean contains(Context context, String key) {
        return contains(context, SP_ENTER2, key);
    }

    public static void remove(Context context, String key) {
        // Commits at once; removing an absent key changes nothing.
        remove(context, SP_ENTER2, key);
    }

    public static String getString(Context context, String key) {
        // A missing key gives an empty string, but a stored int 7 gives "7" through the SPUtils
        // conversion.
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getString(context, SP_ENTER2, key, defaultValue);
    }

    public static void setString(Context context, String key, String value) {
        setString(context, SP_ENTER2, key, value);
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getBoolean(context, SP_ENTER2, key, defaultValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        setBoolean(context, SP_ENTER2, key, value);
    }

    public static int getInteger(Context context, String key) {
        return getInteger(context, key, 0);
    }

    public static int getInteger(Context context, String key, int defaultValue) {
        return getInteger(context, SP_ENTER2, key, defaultValue);
    }

    public static void setInteger(Context context, String key, int value) {
        setInteger(context, SP_ENTER2, key, value);
    }

    public static long getLong(Context context, String key) {
        return getLong(context, key, 0L);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return getLong(context, SP_ENTER2, key, defaultValue);
    }

    public static void setLong(Context context, String key, long value) {
        setLong(context, SP_ENTER2, key, value);
    }

    public static void clearSharedPreferences(Context context) {
        // Wipes every key in the file named by SP_ENTER2 at the time of the call.
        clearSharedPreferences(context, SP_ENTER2);
    }
}
