/*
 * Receives the item behind a clicked entry, typed by T.
 */
package com.telsavio.gridview.app.module.externalservices.base.callbacks;

public interface OnItemClickListener<T> {
    void onItemClick(T item);
}
