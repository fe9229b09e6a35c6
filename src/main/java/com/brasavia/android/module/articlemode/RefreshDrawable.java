/*
 * Draws the pull progress of the library's PullRefreshLayout as a stroked arc. The layout reports
 * progress through setPercent, which stores it and asks for a redraw, and draw then sweeps the arc
 * clockwise from the top by that fraction of a full turn. Alpha and colour filter go to the one
 * Paint used for every draw.
 */
package com.brasavia.android.module.articlemode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;

import com.baoyz.widget.PullRefreshLayout;

/**
 * Pull indicator of the article pager (pulling opens the section index): an arc that closes into
 * a circle as the pull reaches the refresh distance.
 */
public class RefreshDrawable extends com.baoyz.widget.RefreshDrawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float percent;

    public RefreshDrawable(Context context, PullRefreshLayout layout) {
        super(context, layout);
        paint.setStyle(Paint.Style.STROKE);
        // Stroke is 3 density-independent pixels, so it keeps the same visual width on any screen
        // density.
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        paint.setColor(0xFF808080);
    }

    @Override
    public void setPercent(float percent) {
        this.percent = percent;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // Circle diameter is half the smaller side of the bounds: bounds of 200x120 give a 60 px
        // circle centred in them. Empty bounds draw nothing.
        float size = Math.min(getBounds().height(), getBounds().width()) * 0.5f;
        if (size <= 0) return;
        float cx = getBounds().exactCenterX();
        float cy = getBounds().exactCenterY();
        oval.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        // Starts at -90 degrees, the 12 o'clock position. A percent of 0.5 sweeps 180 degrees, and
        // 1.0 closes the full circle.
        canvas.drawArc(oval, -90, 360 * percent, false, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
