/*
 * Builds a Picasso Transformation from settings recorded by the chainable setters. build() copies
 * the settings into final locals, so changing the builder afterwards does not alter a
 * transformation already built. transform paints the source through a BitmapShader onto a new
 * ARGB_8888 bitmap, filling a rounded-rectangle or oval path, then strokes an optional border
 * along an inset path and recycles the source. key() describes every setting that changes the
 * output, and Picasso uses it to cache results.
 */
package com.telsavio.gridview.app.views.transformation;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

import com.squareup.picasso.Transformation;

/**
 * Builds a Picasso transformation that rounds the corners of a bitmap (or cuts it to an oval)
 * and draws an optional border. With CENTER_CROP an oval is cut from the centred square.
 */
public class RoundedTransformationBuilder {

    /**
     * Density from the system display metrics converts dp to pixels in the *Dp setters: 8 dp at
     * density 2.0 becomes 16 px.
     */
    private final float density = Resources.getSystem().getDisplayMetrics().density;
    private float cornerRadius;
    private float borderWidth;
    private int borderColor = Color.BLACK;
    private boolean oval;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    /**
     * There is no top-right flag; build() always gives that corner the full radius.
     */
    private boolean topLeft = true, bottomLeft = true, bottomRight = true;

    public RoundedTransformationBuilder borderColor(int color) {
        borderColor = color;
        return this;
    }

    /**
     * 2 dp at density 3.0 stores 6 px.
     */
    public RoundedTransformationBuilder borderWidthDp(float width) {
        borderWidth = width * density;
        return this;
    }

    public RoundedTransformationBuilder cornerRadiusDp(float radius) {
        cornerRadius = radius * density;
        return this;
    }

    public RoundedTransformationBuilder cornerRadius(float radiusPx) {
        cornerRadius = radiusPx;
        return this;
    }

    public RoundedTransformationBuilder oval(boolean oval) {
        this.oval = oval;
        return this;
    }

    public RoundedTransformationBuilder scaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public RoundedTransformationBuilder roundTopLeft(boolean round) {
        topLeft = round;
        return this;
    }

    public RoundedTransformationBuilder roundBottomLeft(boolean round) {
        bottomLeft = round;
        return this;
    }

    public RoundedTransformationBuilder roundBottomRight(boolean round) {
        bottomRight = round;
        return this;
    }

    public Transformation build() {
        // These snapshots are what both drawing and key() use, so the two always describe the same
        // settings.
        final float r = cornerRadius, bw = borderWidth;
        final int bc = borderColor;
        // Cropping happens only for an oval with CENTER_CROP; every other scale type changes only
        // the key, not the drawing.
        final boolean ov = oval, crop = oval && scaleType == ImageView.ScaleType.CENTER_CROP;
        // Path.addRoundRect reads x/y radius pairs in the order top-left, top-right, bottom-right,
        // bottom-left, so a disabled corner gets the pair 0, 0.
        final float[] radii = {topLeft ? r : 0, topLeft ? r : 0, r, r,
                bottomRight ? r : 0, bottomRight ? r : 0, bottomLeft ? r : 0, bottomLeft ? r : 0};
        // Any setting that changes the output must be in the key, or Picasso could reuse a cached
        // bitmap drawn with other settings; builders with equal settings share cache entries.
        final String key = "rounded r=" + r + " radii=" + java.util.Arrays.toString(radii) + " b=" + bw
                + " c=" + bc + " oval=" + ov + " s=" + scaleType;
        return new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                int w = source.getWidth(), h = source.getHeight(), x = 0, y = 0;
                if (crop) {
                    // A 300x200 source gives side 200, x 50 and y 0, so the output is the centred
                    // 200x200 square.
                    int side = Math.min(w, h);
                    x = (w - side) / 2;
                    y = (h - side) / 2;
                    w = h = side;
                }
                Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(out);
                BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                Matrix matrix = new Matrix();
                // The shader is shifted by (-x, -y) so the source pixel at (x, y) lands at the
                // output origin; CLAMP repeats the edge pixels if the path ever reaches past the
                // source.
                matrix.setTranslate(-x, -y);
                shader.setLocalMatrix(matrix);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setShader(shader);
                // An inset of 0 keeps the full corner radii for the fill.
                canvas.drawPath(shape(new RectF(0, 0, w, h), 0), paint);
                if (bw > 0) {
                    Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
                    border.setStyle(Paint.Style.STROKE);
                    border.setStrokeWidth(bw);
                    border.setColor(bc);
                    // A stroke is centred on its path, so insetting the rectangle by half the
                    // width keeps the whole border inside the bitmap; the radii shrink by the same
                    // amount so the border follows the fill, for example r 16 with width 4 gives
                    // inset 2 and radii 14.
                    canvas.drawPath(shape(new RectF(bw / 2, bw / 2, w - bw / 2, h - bw / 2), bw / 2), border);
                }
                // Picasso expects the input bitmap to be recycled when a transformation returns a
                // different one.
                source.recycle();
                return out;
            }

            private Path shape(RectF rect, float inset) {
                Path path = new Path();
                if (ov) {
                    path.addOval(rect, Path.Direction.CW);
                } else {
                    float[] rr = new float[8];
                    // Math.max keeps radii from going negative, so a square corner with inset 2
                    // stays at 0.
                    for (int i = 0; i < 8; i++) rr[i] = Math.max(0, radii[i] - inset);
                    path.addRoundRect(rect, rr, Path.Direction.CW);
                }
                return path;
            }

            @Override
            public String key() {
                return key;
            }
        };
    }
}
