package com.telsavio.gridview.app.module.externalservices.base.filters;

/**
 * Events a filter view reports to its FilterCallback.
 */
public enum Event {
    SEARCH
}
