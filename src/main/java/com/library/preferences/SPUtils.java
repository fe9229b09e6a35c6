/*
 * Static layer over Android SharedPreferences that opens the named file in private mode on each
 * call. Writers store the exact type and commit synchronously. Readers go through raw, which
 * returns the stored object whatever its type, then convert it, using the caller's default only
 * when the key is missing or the value cannot be converted. The per-file subclasses wrap these
 * methods with a fixed name.
 */
package com.library.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Shared preference helpers taking the file name. Getters accept a value stored under another
 * type (the index writes bool/int/string by plist type) and convert it.
 */
public class SPUtils {

    /**
     * The platform caches each named file, so repeated lookups share one instance.
     */
    protected static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    private static Object raw(Context context, String file, String key) {
        SharedPreferences p = prefs(context, file);
        // Checked first so a missing key returns null, which every getter maps to its default.
        if (!p.contains(key)) return null;
        try {
            // getString throws ClassCastException when the stored value is not a string; the
            // fallback then returns the Boolean, Integer, Long or other object from getAll.
            return p.getString(key, null);
        } catch (ClassCastException e) {
            return p.getAll().get(key);
        }
    }

    public static boolean contains(Context context, String file, String key) {
        return prefs(context, file).contains(key);
    }

    public static void remove(Context context, String file, String key) {
        // commit writes synchronously and its boolean result is ignored, as in every writer here.
        prefs(context, file).edit().remove(key).commit();
    }

    public static String getString(Context context, String file, String key, String defaultValue) {
        Object value = raw(context, file, key);
        // Non-string values become their text: a stored true gives "true" and 42 gives "42".
        return value == null ? defaultValue : String.valueOf(value);
    }

    public static void setString(Context context, String file, String key, String value) {
        prefs(context, file).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String file, String key, boolean defaultValue) {
        Object value = raw(context, file, key);
        if (value instanceof Boolean) return (Boolean) value;
        // Any nonzero number is true, e.g. 2; a long is narrowed first, so 4294967296 reads as
        // false.
        if (value instanceof Number) return ((Number) value).intValue() != 0;
        // Strings count as true only for "1" or "true" in any case; other text, such as "yes",
        // gives false rather than the default.
        if (value instanceof String) return "1".equals(value) || "true".equalsIgnoreCase((String) value);
        return defaultValue;
    }

    public static void setBoolean(Context context, String file, String key, boolean value) {
        prefs(context, file).edit().putBoolean(key, value).commit();
    }

    public static int getInteger(Context context, String file, String key, int defaultValue) {
        Object value = raw(context, file, key);
        // Longs and floats are narrowed: a stored 3.7f gives 3.
        if (value instanceof Number) return ((Number) value).intValue();
        if (value instanceof Boolean) return (Boolean) value ? 1 : 0;
        if (value instanceof String) {
            try {
                // Whitespace is trimmed, so " 12 " gives 12, while "12.5" or "" fall back to the
                // default.
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static void setInteger(Context context, String file, String key, int value) {
        prefs(context, file).edit().putInt(key, value).commit();
    }

    public static long getLong(Context context, String file, String key, long defaultValue) {
        Object value = raw(context, file, key);
        // Booleans have no branch here, so a stored true yields the default.
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof String) {
            try {
                // Trimmed as above; " 90000000000 " parses, since it lies beyond the int range but
                // within long.
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static void setLong(Context context, String file, String key, long value) {
        prefs(context, file).edit().putLong(key, value).commit();
    }

    public static void clearSharedPreferences(Context context, String file) {
        // Removes every key of this file only; other files keep their values.
        prefs(context, file).edit().clear().commit();
    }

    public static Map<String, ?> getAll(Context context, String file) {
        // Values keep their stored types, without the conversions the getters apply.
        return prefs(context, file).getAll();
    }
}
