/*
 * Builds and shows AlertDialogs with one or two buttons from DialogButton values. Every public
 * method goes through builder for the message, the optional title and the cancel rule, wraps each
 * button with click, and ends in show, which returns the dialog already on screen.
 */
package com.library.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.library.listener.OnAlertButtonClickListener;

/**
 * Non-cancelable alerts: only a button closes them, so callers waiting on a button always resume.
 */
public class DialogUtils {

    public static AlertDialog simpleAlert(Context context, String title, String message, OnAlertButtonClickListener listener) {
        // The label is the platform's own OK string, so it follows the device language.
        return simpleAlertOneButton(context, title, message, new DialogButton(context.getString(android.R.string.ok), listener));
    }

    public static AlertDialog simpleAlertOneButton(Context context, String title, String message, DialogButton button) {
        return show(builder(context, title, message).setPositiveButton(button.getText(), click(button)));
    }

    public static AlertDialog simpleAlertTwoButton(Context context, String title, String message, DialogButton positive, DialogButton negative) {
        // AlertDialog places buttons by role, not by call order, so swapping these two calls
        // changes nothing on screen.
        return show(builder(context, title, message)
                .setPositiveButton(positive.getText(), click(positive))
                .setNegativeButton(negative.getText(), click(negative)));
    }

    private static AlertDialog.Builder builder(Context context, String title, String message) {
        // The back key cannot dismiss from here on; a null or empty title is left unset, so no
        // title is shown.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message).setCancelable(false);
        if (!TextUtils.isEmpty(title)) builder.setTitle(title);
        return builder;
    }

    private static DialogInterface.OnClickListener click(final DialogButton button) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissal comes first, so the dialog is already closing when the listener runs;
                // a null listener only closes it.
                dialog.dismiss();
                if (button.getListener() != null) button.getListener().onClickListener();
            }
        };
    }

    private static AlertDialog show(AlertDialog.Builder builder) {
        AlertDialog dialog = builder.create();
        // The outside-touch rule is set on the built dialog; create precedes show so the caller
        // gets the same instance that is displayed and can dismiss it later.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }
}
