/*
 * Last step in a callback chain: it logs the lun, clears haltJSConfirm, confirms the JavaScript
 * channel for that lun on the BrasaVia singleton, and then clears currentlyDownloadingPagesDb.
 */
package com.brasavia.android.callback;

import com.lorsavan.Log;
import com.brasavia.android.BrasaVia;

public class ConfirmToJavascriptCallback implements Callback {
    private String mLun;

    public ConfirmToJavascriptCallback(String lun) {
        mLun = lun;
    }

    @Override
    public void execute(Boolean processSuccessful) {
        Log.log("CONFIRM_JS_LUN", mLun);
        // the channel is confirmed with the inverse of the process result
        boolean confirmationToJavascript = processSuccessful ? false : true;
        // Cleared before the confirm call, while the download flag is cleared only after it.
        BrasaVia.getInstance().haltJSConfirm = false;
        BrasaVia.getInstance().confirmJavascriptChannel(mLun, confirmationToJavascript);
        BrasaVia.getInstance().currentlyDownloadingPagesDb = false;
    }
}
