/*
 * Single callback with no arguments and no result.
 */
package com.library.listener;

public interface HandleFinishListener {
    void onFinish();
}
