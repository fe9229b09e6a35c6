/*
 * Callback through which a request tells its owner, by id, that its load has finished.
 */
package com.telsavio.gridview.app.module.advertisement;

public interface BannerRequestListener {
    void onRequestComplete(int id);
}
