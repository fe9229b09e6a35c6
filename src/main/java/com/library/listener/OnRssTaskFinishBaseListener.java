package com.library.listener;

/**
 * Base Listener for notifying when the rss handled task has been finished
 */
public interface OnRssTaskFinishBaseListener {
}
