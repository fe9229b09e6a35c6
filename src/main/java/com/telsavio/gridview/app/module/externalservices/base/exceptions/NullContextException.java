/*
 * Checked exception that Filter.getLayoutFromId throws when it has no Context to inflate with;
 * BooleanFilter.getView catches it and prints the trace, returning whatever view it already holds.
 */
package com.telsavio.gridview.app.module.externalservices.base.exceptions;

public class NullContextException extends Exception {
    public NullContextException() {}

    public NullContextException(String message) {
        super(message);
    }

    public NullContextException(String message, Throwable cause) {
        super(message, cause);
    }

    public NullContextException(Throwable cause) {
        super(cause);
    }

    public NullContextException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
