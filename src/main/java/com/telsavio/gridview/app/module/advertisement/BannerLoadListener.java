/*
 * Callback through which a banner view reports that a load ended, with an error code.
 */
package com.telsavio.gridview.app.module.advertisement;

public interface BannerLoadListener {
    void onLoadFinish(int errorCode);
}
