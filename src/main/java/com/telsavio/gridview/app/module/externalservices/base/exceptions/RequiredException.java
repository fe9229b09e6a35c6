/*
 * Checked exception that Filter.getValue declares for a filter marked required; every constructor
 * only forwards its arguments to Exception.
 */
package com.telsavio.gridview.app.module.externalservices.base.exceptions;

import android.support.annotation.RequiresApi;

public class RequiredException extends Exception {
    public RequiredException() {
    }

    public RequiredException(String message) {
        super(message);
    }

    public RequiredException(String message, Throwable cause) {
        super(message, cause);
    }

    public RequiredException(Throwable cause) {
        super(cause);
    }

    /**
     * Marked for API level 24 because it calls Throwable's four-argument constructor, which older
     * Android levels lack.
     */
    @RequiresApi(api = 24)
    public RequiredException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
