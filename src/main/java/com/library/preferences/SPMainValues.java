package com.library.preferences;

import android.content.Context;

/**
 * Stores all of its keys in the single "main_values" preference file.
 */
public class SPMainValues extends SPUtils {
    /**
     * Variable used to collect the main values in one shared preference file
     */
    private static final String MAIN_VALUES = "main_values";

    /**
     * Last default presentation setup value. Used to detect changes in the default presentation setup.
     */
    public static final String LAST_DEFAULT_PSETUP = "lastDefaultPsetup";

    /**
     * Last default server value. Used to detect changes in the default server.
     * Compared with {@link #MAIN_SERVER}.
     */
    public static final String LAST_DEFAULT_SERVER = "lastDefaultServer";

    /**
     * Main language of the current Application.
     * Empty string means main language.
     */
    public static final String MAIN_LANGUAGE = "mainLanguage";

    /**
     * Single active (visible) presentation setup database cube used by the application
     */
    public static final String MAIN_LAST_ACTIVE_PSETUP = "activePSetup";

    /**
     * Main server file path address
     */
    public static final String MAIN_SERVER = "mainServer";

    /**
     * The last saved android version.
     */
    public static final String LAST_ANDROID_VERSION = "lastAndroidVersion";
    /**
     * With first load of the new version of the application this boolean is set to true.
     * This boolean is used to indicate that databases has to be copied once again from
     * the 'assets' folder.
     */
    public static final String IS_APPLICATION_UPDATED = "isApplicationUpdated";

    /**
     * Kept in the same "main_values" file as the other keys here.
     */
    public static final String DEFAULT_PSETUP_CHANGED = "defaultPSetupChanged";

    /**
     * true if the current apk/app is an add-on, meaning
     * its cube is a modified clone of another cube.
     */
    public static final String MAIN_IS_ADDON = "isAddon";

    /**
     * Only checks the "main_values" file, never another preference file.
     */
    public static boolean contains(Context context, String key) {
        return contains(context, MAIN_VALUES, key);
    }

    public static void remove(Context context, String key) {
        remove(context, MAIN_VALUES, key);
    }

    /**
     * When the key is missing, the one-argument getters return "", false or 0. A stored default
     * therefore looks the same as an absent key, so use contains to tell them apart.
     */
    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getString(context, MAIN_VALUES, key, defaultValue);
    }

    public static void setString(Context context, String key, String value) {
        setString(context, MAIN_VALUES, key, value);
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getBoolean(context, MAIN_VALUES, key, defaultValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        setBoolean(context, MAIN_VALUES, key, value);
    }

    public static int getInteger(Context context, String key) {
        return getInteger(context, key, 0);
    }

    public static int getInteger(Context context, String key, int defaultValue) {
        return getInteger(context, MAIN_VALUES, key, defaultValue);
    }

    public static void setInteger(Context context, String key, int value) {
        setInteger(context, MAIN_VALUES, key, value);
    }

    /**
     * Removes every key in "main_values", including the change-detection values
     * LAST_DEFAULT_PSETUP and LAST_DEFAULT_SERVER.
     */
    public static void clearSharedPreferences(Context context) {
        clearSharedPreferences(context, MAIN_VALUES);
    }
}
