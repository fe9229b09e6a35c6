package com.library.model;

/**
 * Builds the WebView user agent. When the change is on (OAuth pages refuse embedded browsers), the
 * WebView markers "; wv" and "Version/x.y" are removed and the custom string is appended.
 */
public class UserAgentChanger {
    private static final UserAgentItem[] WEBVIEW_MARKERS = {
            new UserAgentItem(0, new String[]{""}, "; wv"),
            new UserAgentItem(0, new String[]{""}, " Version/\\d+(\\.\\d+)*")
    };

    private final String userAgent;

    /**
     * @param userAgent       the WebView's own user agent
     * @param change          whether to make it look like the plain browser's
     * @param append          text appended after a space when changing (ignored when empty)
     * @param customUserAgent used instead of userAgent when not empty
     */
    public UserAgentChanger(String userAgent, boolean change, String append, String customUserAgent) {
        String ua = customUserAgent != null && customUserAgent.length() > 0 ? customUserAgent : userAgent;
        if (ua == null) ua = "";
        if (change) {
            for (UserAgentItem item : WEBVIEW_MARKERS) ua = item.getReplacedValue(ua);
            if (append != null && append.length() > 0) ua = ua + " " + append;
        }
        this.userAgent = ua;
    }

    public String getUserAgent() {
        return userAgent;
    }
}
