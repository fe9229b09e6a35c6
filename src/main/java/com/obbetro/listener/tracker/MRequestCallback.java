/*
 * Outcome of a tracker request: success with a status code, or failure with a status and an error
 * code.
 */
package com.obbetro.listener.tracker;

public interface MRequestCallback {
    void onSuccess(int statusCode);

    void onFailure(int statusCode, int errorCode);
}
