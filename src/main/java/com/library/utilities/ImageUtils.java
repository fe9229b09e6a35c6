/*
 * Makes a rounded-corner copy of a bitmap by painting it through a BitmapShader onto a new
 * ARGB_8888 bitmap of the same size.
 */
package com.library.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Bitmap helpers.
 */
public class ImageUtils {

    /** Copy of bitmap with corners rounded by radius pixels. */
    public static Bitmap getRoundedBitmap(Bitmap bitmap, int radius) {
        // A null bitmap or a radius of 0 or less returns the same object, not a copy.
        if (bitmap == null || radius <= 0) return bitmap;
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The rectangle matches the bitmap's size exactly, so the shader maps each pixel one to
        // one.
        new Canvas(output).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return output;
    }
}
