/*
 * String-only preference access on one fixed file, delegating to SPUtils with that name. A missing
 * key reads as an empty string, and a number stored under the key reads as its decimal text.
 */
package com.library.preferences;

import android.content.Context;

/**
 * Last seen version of downloaded files, in the "file_version" file.
 */
public class SPFileVersion extends SPUtils {
    private static final String FILE_VERSION = "file_version";

    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getString(context, FILE_VERSION, key, defaultValue);
    }

    public static void setString(Context context, String key, String value) {
        setString(context, FILE_VERSION, key, value);
    }
}
