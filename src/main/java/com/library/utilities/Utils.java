/*
 * Static device queries: network connectivity, screen size class and physical diagonal,
 * resolution, dp conversion and reflective resource-id lookup. isTenInchTablet combines the layout
 * size class with the diagonal computed from the display metrics.
 */
package com.library.utilities;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

/**
 * Device and screen helpers.
 */
public class Utils {

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network reports false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Large or extra-large screen. */
    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // A plain comparison is enough here because the masked size constants rise from small to
        // extra-large.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isTenInchTablet(Context context) {
        // Both checks must pass: a large layout under 9 inches counts as a tablet but not as a
        // ten-inch one.
        return isTablet(context) && getScreenDiagonalInches(context) >= 9;
    }

    public static double getScreenDiagonalInches(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pixels divided by dpi give inches per side. A 1600x2560 screen at 320 dpi gives 5 x 8,
        // about 9.4 inches on the diagonal.
        double x = dm.widthPixels / (double) dm.xdpi;
        double y = dm.heightPixels / (double) dm.ydpi;
        return Math.sqrt(x * x + y * y);
    }

    /** {width, height} in pixels. */
    public static int[] getScreenResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /** Value of the static int field named name in c (e.g. R.drawable), 0 when absent. */
    public static int getResId(String name, Class<?> c) {
        try {
            // getField finds only public fields, and getInt(null) needs a static one. Any failure
            // gives 0.
            return c.getField(name).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }

    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
