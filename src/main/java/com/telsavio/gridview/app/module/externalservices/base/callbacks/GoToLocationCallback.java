/*
 * Receives an item whose location should be shown; the event result list uses it to centre the map
 * on that item.
 */
package com.telsavio.gridview.app.module.externalservices.base.callbacks;

public interface GoToLocationCallback<T> {
    void goToLocation(T item);
}
