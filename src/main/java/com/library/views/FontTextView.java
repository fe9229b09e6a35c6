package com.library.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.library.preferences.SPEnter2;
import com.lorsavan.MainApplication;

/**
 * TextView using the app's configured fonts (MainApplication.regular/bold), chosen by textStyle,
 * at its size times the settings font scale (percent). Without a configured font the system one stays.
 * setBold/setRegular switch between them.
 */
public class FontTextView extends TextView {

    public FontTextView(Context context) {
        super(context);
        applyFont();
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    public void setBold() {
        setTypeface(MainApplication.bold != null ? MainApplication.bold : Typeface.DEFAULT_BOLD);
    }

    public void setRegular() {
        setTypeface(MainApplication.regular != null ? MainApplication.regular : Typeface.DEFAULT);
    }

    private void applyFont() {
        if (isInEditMode()) return;
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() * SPEnter2.getInteger(getContext(), "generalRssFontScale", 100) / 100f);
        Typeface current = getTypeface();
        boolean bold = current != null && current.isBold();
        Typeface font = bold ? MainApplication.bold : MainApplication.regular;
        if (font != null) setTypeface(font);
    }
}
