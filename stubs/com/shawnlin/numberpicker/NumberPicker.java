// Stand-in for the ShawnLin NumberPicker (served only for AndroidX, not the support library): only the members this app calls.
package com.shawnlin.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Horizontal picker: a "-" button, the value and a "+" button. */
public class NumberPicker extends LinearLayout {

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    private int mMin = 0;
    private int mMax = 0;
    private int mValue = 0;
    private OnValueChangeListener mListener;
    private final TextView mValueView;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mValueView = new TextView(context);
        mValueView.setGravity(Gravity.CENTER);
        mValueView.setMinEms(3);
        // Value changes come only from these two buttons, one step per tap, unlike the library's
        // picker, which is a scrolling wheel that also changes its value by dragging and flinging.
        addView(button("-", -1));
        addView(mValueView);
        addView(button("+", 1));
        show();
    }

    private Button button(String label, final int step) {
        Button b = new Button(getContext());
        b.setText(label);
        b.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                change(mValue + step);
            }
        });
        return b;
    }

    private void change(int newVal) {
        newVal = Math.max(mMin, Math.min(mMax, newVal));
        if (newVal == mValue) {
            return;
        }
        int old = mValue;
        mValue = newVal;
        show();
        if (mListener != null) {
            mListener.onValueChange(this, old, newVal);
        }
    }

    private void show() {
        mValueView.setText(String.valueOf(mValue));
    }

    public void setMinValue(int minValue) {
        mMin = minValue;
        if (mMax < mMin) mMax = mMin;
        if (mValue < mMin) { mValue = mMin; show(); }
    }

    public void setMaxValue(int maxValue) {
        mMax = maxValue;
        if (mMin > mMax) mMin = mMax;
        if (mValue > mMax) { mValue = mMax; show(); }
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        mListener = listener;
    }
}
