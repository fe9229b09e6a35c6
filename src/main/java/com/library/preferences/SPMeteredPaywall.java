/*
 * Static accessors for the metered paywall preferences file. Each method passes TA_METERED_PAYWALL
 * as the file name to the matching inherited SPUtils helper, so callers only supply a key. The key
 * constants ending in an underscore are prefixes that callers complete, while TA_PREF_MACHINE_ID
 * is a whole key. The short getters fill in defaults of an empty string, false or 0 before
 * delegating.
 */
package com.library.preferences;

import android.content.Context;

import java.util.Map;

public class SPMeteredPaywall extends SPUtils {
    /*
     * SharedPreferences file that stores values of user's last accessed products
     */
    public static final String TA_METERED_PAYWALL = "ta_metered_paywall";

    /**
     * Key prefix for accessed products
     */
    public static final String TA_PREF_ACCESSED_PROD = "ta_accessed_products_";

    /**
     * Key prefix for the expire date of accessed products
     */
    public static final String TA_PREF_ACCESSED_EXPIRE_DATE = "ta_accessed_products_expire_date_";

    public static final String TA_PREF_PROD_LEFT = "ta_products_left_";

    public static final String TA_PREF_PROD_LEFT_EXPIRE_DATE = "ta_products_left_expire_date_";

    public static final String TA_PREF_USER_LOGIN = "ta_user_login_";

    public static final String TA_PREF_CONFIG = "ta_paywall_config_";

    /**
     * A complete key with no trailing underscore, unlike the prefixes above, so it is used as is.
     */
    public static final String TA_PREF_MACHINE_ID = "ta_MACHINE_ID";

    public static boolean contains(Context context, String key) {
        return contains(context, TA_METERED_PAYWALL, key);
    }

    public static void remove(Context context, String key) {
        remove(context, TA_METERED_PAYWALL, key);
    }

    public static String getString(Context context, String key) {
        // Falls back to an empty string, so a missing key and a stored empty value read the same.
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getString(context, TA_METERED_PAYWALL, key, defaultValue);
    }

    public static void setString(Context context, String key, String value) {
        setString(context, TA_METERED_PAYWALL, key, value);
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getBoolean(context, TA_METERED_PAYWALL, key, defaultValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        setBoolean(context, TA_METERED_PAYWALL, key, value);
    }

    public static int getInteger(Context context, String key) {
        // Missing keys read as 0, which cannot be told apart from a stored 0 without calling
        // contains first.
        return getInteger(context, key, 0);
    }

    public static int getInteger(Context context, String key, int defaultValue) {
        return getInteger(context, TA_METERED_PAYWALL, key, defaultValue);
    }

    public static void setInteger(Context context, String key, int value) {
        setInteger(context, TA_METERED_PAYWALL, key, value);
    }

    /**
     * Returns the entries of this one file only, letting callers scan the keys by the prefixes
     * above.
     */
    public static Map<String, ?> getAll(Context context) {
        return getAll(context, TA_METERED_PAYWALL);
    }
}
