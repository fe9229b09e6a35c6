/*
 * Follows the fair from the drawer's Fair entry. Its two categories each open a results screen
 * showing only that category's items, and an item opens its detail. A web page link opens an item
 * by id, and the listings saved while online are shown again when offline. A second test opens a
 * category on its map, where a marker tapped twice opens the item. VerticalsFlow starts each
 * screen and hands over the next one started.
 */
package com.telsavio.gridview.app.module.verticals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.lorsavan.activity.WebActivity;
import com.telsavio.gridview.app.R;

import launch.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The fair, from the drawer item "Fair". */
@RunWith(RobolectricTestRunner.class)
public class VerticalsFairTest {

    @Test
    public void fairCategoryListsItemsAndOpensOne() throws Exception {
        VerticalsFlow flow = new VerticalsFlow();
        Activity fair = flow.drawer("Fair");
        ListView categories = fair.findViewById(R.id.list);
        // The category list holds two entries, with Antiques at position 0.
        assertEquals(2, categories.getCount());
        assertEquals("Antiques", categories.getItemAtPosition(0));
        // Position 1 is Crafts, the title the results screen shows.
        categories.performItemClick(categories.getChildAt(1), 1, 1);
        Activity results = flow.next();
        assertEquals("Crafts", VerticalsFlow.text(results, R.id.toolbar_text));
        // The results list is created asynchronously. The extra button is pressed only after it
        // exists, and before the list's text is read.
        AppRun.await(() -> results.findViewById(R.id.result_list_view) != null);
        results.findViewById(R.id.extra_button).performClick();
        ListView items = results.findViewById(R.id.result_list_view);
        assertEquals(2, items.getCount());
        String shown = AppRun.visibleText(results);
        assertTrue(shown, shown.contains("Hand-made pottery | Crafts | Ceramics | Woven baskets"));
        // Only the chosen category's items are listed.
        assertFalse(shown, shown.contains("Antiques"));
        items.performItemClick(items.getChildAt(0), 0, 0);
        Activity detail = flow.next();
        // The detail is started with objectType Basic.
        assertEquals("Basic", detail.getIntent().getStringExtra("objectType"));
        assertEquals("Hand-made pottery", VerticalsFlow.text(detail, R.id.genericDescription));

        // The category list from the first screen is still usable for opening the other category.
        categories.performItemClick(categories.getChildAt(0), 0, 0);
        Activity antiques = flow.next();
        AppRun.await(() -> antiques.findViewById(R.id.result_list_view) != null);
        antiques.findViewById(R.id.extra_button).performClick();
        shown = AppRun.visibleText(antiques);
        assertTrue(shown, shown.contains("Oak rocking chair | Antiques | Furniture | Brass mantel clock"));
        assertFalse(shown, shown.contains("Crafts"));

        // A web page's link to one fair item opens its detail, fetched by id.
        flow.start(new Intent(flow.app, WebActivity.class).putExtra("URLTOLOAD", "local://openFairDetail?id=F2"));
        Activity linked = flow.next();
        AppRun.await(() -> VerticalsFlow.text(linked, R.id.genericDescription).equals("Woven baskets"));

        // Offline, the category shows the listings saved while online.
        shadowOf((ConnectivityManager) flow.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        categories.performItemClick(categories.getChildAt(1), 1, 1);
        Activity offline = flow.next();
        AppRun.await(() -> offline.findViewById(R.id.result_list_view) != null);
        offline.findViewById(R.id.extra_button).performClick();
        assertEquals(2, ((ListView) offline.findViewById(R.id.result_list_view)).getCount());
    }

    /**
     * The category opens on its map (480dp wide, where both items lie within it): the first tap on an item's marker
     * brings it forward, the second opens the item.
     */
    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void fairMapMarkerTappedTwiceOpensItem() throws Exception {
        VerticalsFlow flow = new VerticalsFlow();
        ListView categories = flow.drawer("Fair").findViewById(R.id.list);
        categories.performItemClick(categories.getChildAt(1), 1, 1);
        Activity results = flow.next();
        // The map is built asynchronously, so await returns it once it exists.
        MapView map = AppRun.await(() -> results.findViewById(R.id.mapview));
        AppRun.tap(map, new LatLng(41.5801, -85.8031));
        // The first tap brought the marker forward; this second tap on the same point opens the
        // item.
        AppRun.tap(map, new LatLng(41.5801, -85.8031));
        Activity detail = flow.next();
        assertEquals("Hand-made pottery", VerticalsFlow.text(detail, R.id.genericDescription));
    }
}
