/*
 * Callback that reports a failed JSON GET with its status and message.
 */
package com.library.task;

public interface HttpJsonGetErrorListener {
    void onError(int status, String message);
}
