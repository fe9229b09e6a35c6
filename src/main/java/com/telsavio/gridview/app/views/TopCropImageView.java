package com.telsavio.gridview.app.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * TopCropImageView.java: Custom image view that uses the ScaleType.MATRIX property to modify the CENTER_CROP scale type so that the top of the image is
 * focused while the bottom is cropped to fit in, not the center of the image.
 */
public class TopCropImageView extends AppCompatImageView {

    /**
     * Only this constructor exists, so the view can be inflated from XML but not created from a
     * Context alone.
     */
    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Use the matrix type to automatically set the scale type of the image view to custom here.
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Method which is used to get the image scaling needed to use in the CENTER_CROP scale type.
     * @return image scale as calculated for different phone height and width sizes.
     */
    private float getScale() {
        int viewWidth = getMeasuredWidth() - this.getPaddingLeft() - this.getPaddingRight();
        int viewHeight = getMeasuredHeight() - this.getPaddingTop() - this.getPaddingBottom();
        // With no drawable, both sizes stay 0, and the float division below gives infinity or NaN
        // instead of throwing.
        int drawableWidth = 0;
        if (this.getDrawable() != null) {
            drawableWidth = this.getDrawable().getIntrinsicWidth();
        }
        int drawableHeight = 0;
        if (this.getDrawable() != null) {
            drawableHeight = this.getDrawable().getIntrinsicHeight();
        }
        float scale;
        // This compares aspect ratios without dividing, and the larger scale is chosen so the
        // image covers the view. For example, a 200x100 drawable in a 100x100 view gives 200*100 >
        // 100*100, so the scale is 100/100 = 1 and the extra width overflows.
        if (drawableWidth * viewHeight > viewWidth * drawableHeight) {
            scale = (float) viewHeight / (float) drawableHeight;
        } else {
            scale = (float) viewWidth / (float) drawableWidth;
        }
        return scale;
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // Configure the image using a matrix scaled to the size of the getScale() method and set the matrix to the new frame.
        Matrix matrix = getImageMatrix();
        float scale = getScale();
        // The matrix only scales and has no translation, so the image stays pinned to the top-left
        // and any overflow is cropped from the bottom or right.
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
        // The scale uses the measured size, which is already set before the frame is applied.
        return super.setFrame(l, t, r, b);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Reject a null scale type.
        if (scaleType == null) {
            throw new NullPointerException();
        }
        super.setScaleType(scaleType);
    }

}
