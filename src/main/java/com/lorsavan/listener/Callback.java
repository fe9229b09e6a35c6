/*
 * Callback with no arguments and no result, used to signal that something happened.
 */
package com.lorsavan.listener;

public interface Callback {
    void onCall();
}
