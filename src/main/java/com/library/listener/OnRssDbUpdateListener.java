package com.library.listener;

/**
 * Listener for notifying when the rss resource updating has been finished
 */
public interface OnRssDbUpdateListener extends OnRssTaskFinishBaseListener {
    /**
     * This method will be called when the rss resource updating has been finished
     * @param status status of update query
     * @param data result of the update
     */
    void onUpdateFinished(int status, Object data);
}
