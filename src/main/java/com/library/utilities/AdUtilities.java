package com.library.utilities;

import java.util.HashMap;

/**
 * Sizing of advertisement boxes.
 */
public class AdUtilities {

    /** Size of a view of width x height pixels in CSS pixels, under "w" and "h". */
    public static HashMap<String, Integer> getAdvertisementSizeParams(int width, int height, float density) {
        HashMap<String, Integer> size = new HashMap<>();
        if (density <= 0) density = 1;
        size.put("w", Math.round(width / density));
        size.put("h", Math.round(height / density));
        return size;
    }

    /** WebView initial scale (percent) that fits an adWidth x adHeight ad in the view. */
    public static int getScaleAboutSize(int adWidth, int adHeight, int viewWidth, int viewHeight) {
        if (adWidth <= 0 || adHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) return 0;
        return (int) (Math.min(viewWidth / (double) adWidth, viewHeight / (double) adHeight) * 100);
    }
}
