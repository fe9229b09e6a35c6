/*
 * Static helpers for Android int colors: inverting RGB, formatting a color as hex text, converting
 * hex text to an rgb expression string, and recoloring drawables or view backgrounds with color
 * filters. Both drawable helpers call mutate before filtering, so the change stays on that one
 * drawable instance.
 */
package com.telsavio.gridview.app.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.library.utilities.StringUtils;

public class ColorUtils {

    public static int getComplimentColor(Paint paint)
    {
        int origColor = paint.getColor();
        return getComplimentColor(origColor);
    }

    public static int getComplimentColor(int origColor){

        int alpha = Color.alpha(origColor);
        int red = Color.red(origColor);
        int blue = Color.blue(origColor);
        int green = Color.green(origColor);

        // Each channel is inverted within 8 bits while alpha is kept, so 0x10 becomes 0xEF.
        red = (~red) & 0xff;
        blue = (~blue) & 0xff;
        green = (~green) & 0xff;

        return Color.argb(alpha,red,green,blue);
    }

    /**
     * Produces #AARRGGBB with alpha first and each channel as two uppercase hex digits.
     */
    public static String getHexStringForARGB(int color){
        String colorStr = "#";
        colorStr += ARGBToHex(Color.alpha(color));
        colorStr += ARGBToHex(Color.red(color));
        colorStr += ARGBToHex(Color.green(color));
        colorStr += ARGBToHex(Color.blue(color));

        return colorStr;
    }

    /**
     * Reads characters 1-2, 3-4 and 5-6 as hex pairs and returns text with literal quotes and plus
     * signs. For example, #FF8000 gives 'rgb (' + 255 + ',' + 128 + ',' + 0 + ')'. Input shorter
     * than seven characters throws.
     */
    public static String hex2Rgb(String colorStr) {
        return "'rgb (' + " +
                Integer.valueOf(colorStr.substring(1, 3), 16) +
                " + ',' + " +
                Integer.valueOf(colorStr.substring(3, 5), 16) +
                " + ',' + " +
                Integer.valueOf(colorStr.substring(5, 7), 16)+
                " + ')'";
    }

    private static String ARGBToHex(int value)
    {
        String hex = "", s = "0123456789ABCDEF";
        // Clamping to 0-255 keeps the high digit inside the 16-character table. For 171, the
        // remainder 11 and quotient 10 give AB.
        value = Math.min(value,255);
        value = Math.max(value,0);
        value = Math.round(value);
        int d = value % 16;
        int q = (value - d) / 16;
        hex += s.charAt(q);
        hex += s.charAt(d);
        return(hex);
    }

    public static Drawable changeDrawableColor(Context context, int drawableResId, int newColor) {
        // Multiplying by black zeroes every pixel's RGB, and adding newColor then makes each pixel
        // exactly that color while keeping its alpha.
        LightingColorFilter filter = new LightingColorFilter(Color.BLACK, newColor);
        Drawable resultDrawable = ContextCompat.getDrawable(context, drawableResId).mutate();
        resultDrawable.setColorFilter(filter);
        return resultDrawable;
    }

    public static void tintImageButtonColor(View imageButton, String colorStr) {
        if (!StringUtils.isStringNullOrEmpty(colorStr)) {
            imageButton.getBackground().mutate().setColorFilter(Color.parseColor(colorStr), PorterDuff.Mode.MULTIPLY);
        }
    }
}
