// Stand-in for material-menu (com.balysv:material-menu, not served by any registry): only the members this app calls.
package com.balysv.materialmenu;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Menu icon that morphs from three bars (burger) to an arrow pointing left. The transformation
 * value runs 0 (burger) .. 1 (arrow) .. 2 (burger again, one full turn later).
 */
public class MaterialMenuDrawable extends Drawable {

    public enum IconState { BURGER, ARROW }

    public enum AnimationState { BURGER_ARROW }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;
    private float value;

    MaterialMenuDrawable(float density, int color) {
        dp = density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * dp);
        paint.setColor(color);
    }

    void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    void setIconState(IconState state) {
        setTransformationValue(state == IconState.ARROW ? 1f : 0f);
    }

    void setTransformationValue(float value) {
        this.value = Math.max(0f, Math.min(2f, value));
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float p = value <= 1f ? value : 2f - value;
        float w = 18 * dp, s = 6 * dp, h = 7 * dp, half = w / 2;
        canvas.save();
        canvas.translate(b.exactCenterX(), b.exactCenterY());
        // Drawn pointing right, then turned half a turn per unit of value: the arrow points left.
        canvas.rotate(180f * value);
        canvas.drawLine(-half + (w - h) * p, -s + (s - h) * p, half, -s + s * p, paint);
        canvas.drawLine(-half, 0, half, 0, paint);
        canvas.drawLine(-half + (w - h) * p, s - (s - h) * p, half, s - s * p, paint);
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return Math.round(24 * dp);
    }

    @Override
    public int getIntrinsicHeight() {
        return Math.round(24 * dp);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
