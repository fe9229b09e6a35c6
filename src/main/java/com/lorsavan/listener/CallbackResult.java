/*
 * Callback that hands a single boolean outcome back to its caller.
 */
package com.lorsavan.listener;

public interface CallbackResult {
    void onResult(boolean result);
}
