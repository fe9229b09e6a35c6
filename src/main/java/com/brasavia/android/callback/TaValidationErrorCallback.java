package com.brasavia.android.callback;

import android.app.AlertDialog;

import com.lorsavan.Log;
import com.library.utilities.StringUtils;
import com.brasavia.android.BrasaVia;
import com.telsavio.gridview.app.R;

/**
 * Shows the text the server sent in the "Ta-Validation-Error" header of a refused pages-database
 * download. Nothing is shown when the header was missing.
 */
public class TaValidationErrorCallback extends ErrorCallback {

    @Override
    public void execute(Boolean processSuccessful) {
        Log.log("TA_VALIDATION_ERROR", responseCode + " " + errorMessage);
        BrasaVia activity = BrasaVia.getInstance();
        if (StringUtils.isStringNullOrEmpty(errorMessage) || activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(errorMessage)
                .setPositiveButton(activity.getString(R.string.btn_ok), null)
                .show();
    }
}
