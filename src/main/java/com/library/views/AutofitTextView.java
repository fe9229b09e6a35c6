/*
 * Shrinks a FontTextView's text size until its widest line fits the content width, never going
 * below 8sp. The size last set from outside is kept as maxTextSize, and each refit starts from it,
 * so the text can grow back when it gets shorter or the view gets wider. A refit runs on text
 * changes, width changes and outside size changes.
 */
package com.library.views;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * FontTextView that shrinks its text size (down to 8sp) so each line fits the width.
 */
public class AutofitTextView extends FontTextView {
    private static final float MIN_TEXT_SIZE_SP = 8;
    private float maxTextSize;
    private boolean fitting;

    public AutofitTextView(Context context) {
        super(context);
        // Captures the size after the super constructor, font scale included, as the upper bound.
        maxTextSize = getTextSize();
    }

    public AutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    public AutofitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        maxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // fitting marks the refit's own call, so shrinking does not overwrite the upper bound with
        // the shrunk size.
        if (!fitting) {
            maxTextSize = getTextSize();
            refit(getWidth());
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refit(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) refit(w);
    }

    private void refit(int width) {
        int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (available <= 0 || maxTextSize <= 0) return;
        // The 8sp floor converted to pixels for this display.
        float min = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics());
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        String text = getText().toString();
        while (size > min) {
            paint.setTextSize(size);
            float widest = 0;
            // Each explicit line is measured, and wrapping is not considered, so the longest line
            // decides the size.
            for (String line : text.split("\n")) widest = Math.max(widest, paint.measureText(line));
            if (widest <= available) break;
            // The size steps down 1 px at a time, clamped to the floor, so the loop stops at min
            // even when nothing fits.
            size = Math.max(min, size - 1);
        }
        if (size != getTextSize()) {
            fitting = true;
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            fitting = false;
        }
    }
}
