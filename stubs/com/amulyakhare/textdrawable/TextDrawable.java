// Stand-in for TextDrawable (com.amulyakhare.textdrawable, not served by any registry): only the members this app calls.
// A filled round or rounded-rectangle shape with a short white text centred on it.
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;

import java.util.Arrays;

public class TextDrawable extends ShapeDrawable {
    private final String text;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private TextDrawable(Shape shape, String text, int color) {
        super(shape);
        this.text = text;
        getPaint().setColor(color);
        textPaint.setColor(Color.WHITE);
        // This stub always draws the text in the bold default typeface, while the library by
        // default uses a light sans-serif face that is not bold.
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();
        textPaint.setTextSize(Math.min(r.width(), r.height()) / 2f);
        canvas.drawText(text, r.exactCenterX(), r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }

    public static class Builder {
        public TextDrawable buildRoundRect(String text, int color, int radius) {
            float[] radii = new float[8];
            Arrays.fill(radii, radius);
            return new TextDrawable(new RoundRectShape(radii, null, null), text, color);
        }

        public TextDrawable buildRound(String text, int color) {
            return new TextDrawable(new OvalShape(), text, color);
        }
    }
}
