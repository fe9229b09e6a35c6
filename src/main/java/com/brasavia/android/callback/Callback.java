/*
 * Single-method hook that a finished task calls to say whether its work succeeded.
 */
package com.brasavia.android.callback;

public interface Callback {
    void execute(Boolean processSuccessful);
}
