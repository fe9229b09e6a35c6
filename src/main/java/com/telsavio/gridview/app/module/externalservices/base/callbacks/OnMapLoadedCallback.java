/*
 * Called, with no arguments, when a map has finished loading.
 */
package com.telsavio.gridview.app.module.externalservices.base.callbacks;

public interface OnMapLoadedCallback {
    void onMapLoaded();
}
