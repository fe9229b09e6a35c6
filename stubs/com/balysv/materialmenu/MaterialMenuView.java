// Stand-in for material-menu (com.balysv:material-menu, not served by any registry): only the members this app calls.
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * View showing a MaterialMenuDrawable (burger/arrow icon).
 */
public class MaterialMenuView extends View {

    private final MaterialMenuDrawable drawable;

    public MaterialMenuView(Context context) {
        this(context, null);
    }

    public MaterialMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This stub reads no attributes from the layout, while the library takes the colour and
        // stroke from its mm_ attributes.
        drawable = new MaterialMenuDrawable(getResources().getDisplayMetrics().density, Color.BLACK);
        drawable.setCallback(this);
    }

    public void setColor(int color) {
        drawable.setColor(color);
    }

    public void setIconState(MaterialMenuDrawable.IconState state) {
        drawable.setIconState(state);
    }

    public void setTransformationOffset(MaterialMenuDrawable.AnimationState animationState, float value) {
        // This stub ignores animationState, while the library uses it to choose which two icons
        // the offset morphs between.
        drawable.setTransformationValue(value);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == drawable || super.verifyDrawable(who);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(
                resolveSize(drawable.getIntrinsicWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(drawable.getIntrinsicHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawable.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        drawable.draw(canvas);
    }
}
