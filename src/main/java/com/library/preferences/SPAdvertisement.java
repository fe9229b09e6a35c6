/*
 * Int and long preference access bound to one fixed file name and delegated to SPUtils. Missing
 * keys read as 0 unless a default is given, and values stored under another type are converted by
 * SPUtils.
 */
package com.library.preferences;

import android.content.Context;

/**
 * Advertisement counters and last-shown times, in the "advertisement" file.
 */
public class SPAdvertisement extends SPUtils {
    private static final String ADVERTISEMENT = "advertisement";

    /**
     * A stored string such as "5" still reads as 5 through the SPUtils conversion.
     */
    public static int getInteger(Context context, String key) {
        return getInteger(context, key, 0);
    }

    public static int getInteger(Context context, String key, int defaultValue) {
        return getInteger(context, ADVERTISEMENT, key, defaultValue);
    }

    /**
     * The write is committed synchronously before the call returns.
     */
    public static void setInteger(Context context, String key, int value) {
        setInteger(context, ADVERTISEMENT, key, value);
    }

    public static long getLong(Context context, String key) {
        return getLong(context, key, 0L);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return getLong(context, ADVERTISEMENT, key, defaultValue);
    }

    public static void setLong(Context context, String key, long value) {
        setLong(context, ADVERTISEMENT, key, value);
    }
}
