/*
 * Checked exception type that Filter.getValue declares for a value it cannot accept; each
 * constructor passes its arguments straight to Exception.
 */
package com.telsavio.gridview.app.module.externalservices.base.exceptions;

public class IllegalValueExeption extends Exception {
    public IllegalValueExeption() {}

    public IllegalValueExeption(String message) {
        super(message);
    }

    public IllegalValueExeption(String message, Throwable cause) {
        super(message, cause);
    }

    public IllegalValueExeption(Throwable cause) {
        super(cause);
    }

    /**
     * This form can switch off suppressed exceptions and stack trace capture.
     */
    public IllegalValueExeption(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
