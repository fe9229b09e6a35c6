/*
 * Receives an Event raised by a filter view, with its arguments passed as an untyped Object.
 */
package com.telsavio.gridview.app.module.externalservices.base.callbacks;

import com.telsavio.gridview.app.module.externalservices.base.filters.Event;

public interface FilterCallback {
    void onEvent(Event event, Object args);
}
