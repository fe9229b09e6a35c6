package com.library.listener;

/**
 * Listener for notifying when the rss resource downloading has been finished
 */
public interface OnRssDbDownloadListener extends OnRssTaskFinishBaseListener {
    /**
     * This method will be called when the rss resource downloading has been finished
     * @param success true if rss downloaded successfully, false otherwise
     * @param data result of the download
     */
    void onDownloadFinished(boolean success, Object data);
}
