package com.telsavio.gridview.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import com.lorsavan.MainApplication;

/**
 * SegmentedControlButton.java: Class that extends AppCompat Radio Button and imitates a segmented feature for radio buttons in two adjacent elements.
 */
public class SegmentedControlButton extends AppCompatRadioButton{

    // Variable to store the x coordinate of the center of the segmented control.
    private float mX;

    public SegmentedControlButton(Context context) {
        super(context);
    }

    public SegmentedControlButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SegmentedControlButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Set the segmented control color based on the color scheme.
        int segmentBackgroundColor = 0xFF3399FF;
        // The default color is replaced only when isJob is set and isAuto is not.
        if (!MainApplication.isAuto && MainApplication.isJob) {
                segmentBackgroundColor = 0xFF6A1B9A;
        }

        String string = this.getText().toString();

        // Configure paint and text.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(getTextSize());
        float stringLength = paint.measureText(string);
        // The width of "x" at the button's text size, used below as the baseline offset.
        float y = paint.measureText("x");
        // With center alignment, the x passed to drawText is the middle of the string, so mX (half
        // the width) centers it.
        paint.setTextAlign(Paint.Align.CENTER);

        // Check if the segment is selected.
        if (isChecked()) {
            // Draw the radio button.
            GradientDrawable shadedBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                    segmentBackgroundColor, segmentBackgroundColor});
            // The fill covers the whole button on every draw, in the accent color when checked and
            // in white otherwise.
            shadedBackground.setBounds(0, 0, getWidth(), getHeight());
            shadedBackground.draw(canvas);

            // Draw the text color.
            paint.setColor(Color.WHITE);
        } else {
            // Fill in the rest of the segment if the button is not selected.
            GradientDrawable shadedBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.WHITE, Color.WHITE});
            shadedBackground.setBounds(0, 0, getWidth(), getHeight());
            shadedBackground.draw(canvas);

            // Draw the text color.
            paint.setColor(segmentBackgroundColor);
        }

        float x = (this.getWidth() / 2);
        // The baseline is half the height, using integer division, plus the "x" width. For
        // example, a height of 41 and an "x" width of 7 gives 27.
        y = (this.getHeight() / 2) + y;

        // Draw the text of each segmented control.
        canvas.drawText(string, mX, y, paint);

        // Draw a border around the segmented control.
        Paint paint1 = new Paint();
        paint1.setColor(segmentBackgroundColor);
        // With no stroke width set, the border is a hairline.
        paint1.setStyle(Paint.Style.STROKE);
        Rect r = new Rect(0,0,this.getWidth(), this.getHeight());
        canvas.drawRect(r,paint1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Move the x position.
        mX = 0.5f * w;
    }
}
