package com.telsavio.gridview.app.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.library.views.FontTextView;

/**
 * AdaptingTextView.java: Text view class that can set the ellipsize automatically based on height of the view.
 */
public class AdaptingTextView extends FontTextView {

    // Specified max lines to show.
    private int maxLines = -1;

    public AdaptingTextView(Context context) {
        super(context);
    }

    public AdaptingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdaptingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Set ellipsize based on the height of the text view.
        int height = h - getPaddingTop() - getPaddingBottom();
        // Only whole lines count. For example, 100 px of usable height at a 30 px line height
        // gives 3 lines.
        int availableLines = (int) ((float) height / (float) getLineHeight());
        // If padding exceeds the height, the count is negative and the current ellipsize and max
        // lines are left unchanged.
        if (availableLines >= 0) {
            setEllipsize(TextUtils.TruncateAt.END);
            // A value of -1 means no override, and an override applies only when it is smaller
            // than what fits.
            setMaxLines((maxLines != -1 && maxLines < availableLines) ? maxLines : availableLines);
        }
        // Setting the text again makes the new line limit apply to the current text.
        setText(getText());
    }

    /**
     * This takes effect at the next size change.
     */
    public void overrideMaxLines(int maxLinesOverride) {
        maxLines = maxLinesOverride;
    }

}
