package com.brasavia.android.callback;

/**
 * Callback for a failed download: the task sets the server's error text and HTTP code before
 * calling execute.
 */
public abstract class ErrorCallback implements Callback {
    protected String errorMessage;
    protected int responseCode;

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }
}
