/*
 * Receives drawer item clicks: one general handler plus a separate handler for each destination.
 * Every method gets the clicked DrawerItem, so one implementing class can route each destination
 * to its own screen or action.
 */
package com.telsavio.gridview.app.callbacks;

import com.telsavio.gridview.app.model.DrawerItem;

public interface DrawerCallback {
    /**
     * The general click handler; each onOpen method below covers one named destination and takes
     * the same item argument.
     */
    void onDrawerItemClickListener(DrawerItem item);

    void onOpenFavoritesClickListener(DrawerItem item);

    void onOpenUploadImageClickListener(DrawerItem item);

    void onOpenSettingsClickListener(DrawerItem item);

    void onOpenAutoSearchClickListener(DrawerItem item);

    void onOpenPaywallAccountClickListener(DrawerItem item);

    void onOpenArchiveSearchClickListener(DrawerItem item);

    void onOpenShowArticlesClickListener(DrawerItem item);

    void onOpenInAppPurchasePageClickListener(DrawerItem item);

    void onOpenLeVedetteClickListener(DrawerItem item);

    void onOpenMonsterClickListener(DrawerItem item);

    void onOpenWeatherClickListener(DrawerItem item);

    void onOpenEpaperClickListener(DrawerItem item);

    void onOpenURLClickListener(DrawerItem item);

    void onOpenFairClickListener(DrawerItem item);

    void onOpenRealEstateClickListener(DrawerItem item);
}
