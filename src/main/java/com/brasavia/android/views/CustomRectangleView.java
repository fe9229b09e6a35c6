/*
 * Builds a fill paint from the colour components at construction, keeps a fixed rectangle, and
 * draws that rectangle on every onDraw.
 */
package com.brasavia.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Fills the rectangle (x, y, w, h), in its own coordinates, with the given colour.
 */
public class CustomRectangleView extends View {
    private final Paint paint = new Paint();
    private final float x, y, w, h;

    public CustomRectangleView(Context context, int red, int green, int blue, int alpha, float x, float y, float w, float h) {
        super(context);
        // Color.argb takes alpha first, so the constructor's red, green, blue, alpha order is
        // rearranged here.
        paint.setColor(Color.argb(alpha, red, green, blue));
        paint.setStyle(Paint.Style.FILL);
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The right and bottom edges are x + w and y + h.
        canvas.drawRect(x, y, x + w, y + h, paint);
    }
}
