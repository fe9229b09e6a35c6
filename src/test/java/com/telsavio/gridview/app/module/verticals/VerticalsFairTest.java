package com.telsavio.gridview.app.module.verticals;

import android.app.Activity;
import android.widget.ListView;

import com.telsavio.gridview.app.R;

import launch.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        assertFalse(shown, shown.contains("Antiques"));
        items.performItemClick(items.getChildAt(0), 0, 0);
        Activity detail = flow.next();
        assertEquals("Basic", detail.getIntent().getStringExtra("objectType"));
        assertEquals("Hand-made pottery", VerticalsFlow.text(detail, R.id.genericDescription));

        categories.performItemClick(categories.getChildAt(0), 0, 0);
        Activity antiques = flow.next();
        AppRun.await(() -> antiques.findViewById(R.id.result_list_view) != null);
        antiques.findViewById(R.id.extra_button).performClick();
        shown = AppRun.visibleText(antiques);
        assertTrue(shown, shown.contains("Oak rocking chair | Antiques | Furniture | Brass mantel clock"));
        assertFalse(shown, shown.contains("Crafts"));
    }
}
