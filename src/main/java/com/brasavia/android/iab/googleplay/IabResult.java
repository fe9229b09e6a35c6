/*
 * Pairs a billing response code with a message. A null or empty message is replaced by IabHelper's
 * "code:description" text, for example "3:Billing unavailable", so getMessage never returns null.
 */
package com.brasavia.android.iab.googleplay;

/**
 * Outcome of a billing operation: a billing response code (0 = OK) and its description.
 */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message == null || message.isEmpty() ? IabHelper.getResponseDesc(response) : message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Only code 0 counts as success; every other code, including unknown ones, is a failure.
     */
    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}
