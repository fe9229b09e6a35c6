/*
 * Option values for the tracker's HTTP method and URL scheme.
 */
package com.obbetro.listener.tracker;

/**
 * Tracker option values.
 */
public class MConstants {
    public enum HttpMethod { GET, POST }

    public enum RequestSecurity { HTTP, HTTPS }
}
