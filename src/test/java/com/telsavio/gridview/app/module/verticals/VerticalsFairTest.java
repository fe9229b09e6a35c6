package com.telsavio.gridview.app.module.verticals;

import android.app.Activity;
import android.widget.ListView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.telsavio.gridview.app.R;

import launch.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The fair, from the drawer item "Fair". */
@RunWith(RobolectricTestRunner.class)
public class VerticalsFairTest {

    @Test
    public void fairCategoryListsItemsAndOpensOne() throws Exception {
        VerticalsFlow flow = new VerticalsFlow();
        Activity fair = flow.drawer("Fair");
        ListView categories = fair.findViewById(R.id.list);
        assertEquals(2, categories.getCount());
        assertEquals("Antiques", categories.getItemAtPosition(0));
        categories.performItemClick(categories.getChildAt(1), 1, 1);
        Activity results = flow.next();
        assertEquals("Crafts", VerticalsFlow.text(results, R.id.toolbar_text));
        AppRun.await(() -> results.findViewById(R.id.result_list_view) != null);
        results.findViewById(R.id.extra_button).performClick();
        ListView items = results.findViewById(R.id.result_list_view);
        assertEquals(2, items.getCount());
        String shown = AppRun.visibleText(results);
        assertTrue(shown, shown.contains("Hand-made pottery | Crafts | Ceramics | Woven baskets"));
        items.performItemClick(items.getChildAt(0), 0, 0);
        Activity detail = flow.next();
        assertEquals("Basic", detail.getIntent().getStringExtra("objectType"));
        assertEquals("Hand-made pottery", VerticalsFlow.text(detail, R.id.genericDescription));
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
        MapView map = AppRun.await(() -> results.findViewById(R.id.mapview));
        AppRun.tap(map, new LatLng(41.5801, -85.8031));
        AppRun.tap(map, new LatLng(41.5801, -85.8031));
        Activity detail = flow.next();
        assertEquals("Hand-made pottery", VerticalsFlow.text(detail, R.id.genericDescription));
    }
}
