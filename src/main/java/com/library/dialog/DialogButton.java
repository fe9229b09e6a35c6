/*
 * Both fields are final and set once by the constructor; DialogUtils reads them when it wires
 * positive and negative buttons.
 */
package com.library.dialog;

import com.library.listener.OnAlertButtonClickListener;

/**
 * Text and click action of one alert button.
 */
public class DialogButton {
    private final String text;
    /**
     * May be null; pressing the button then only dismisses the dialog.
     */
    private final OnAlertButtonClickListener listener;

    public DialogButton(String text, OnAlertButtonClickListener listener) {
        this.text = text;
        this.listener = listener;
    }

    public String getText() {
        return text;
    }

    public OnAlertButtonClickListener getListener() {
        return listener;
    }
}
