/*
 * Drives the real-estate vertical end to end, the way a user would. Each test boots the app to the
 * RSS screen through VerticalsFlow, opens the "Real Estate" drawer item and then follows each
 * started activity in turn with flow.next(). That means every tap that starts a screen must be
 * followed by exactly one next() before the next such tap. The fields flow, home and results stay
 * set for the rest of a test, so later steps can reach back into the form or the list behind a
 * detail. Assertions read visible text, the statics in MainApplication and the rows
 * FavoriteDBHandler stores under the vertical "Home".
 */
package com.telsavio.gridview.app.module.verticals;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.lorsavan.MainApplication;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.verticals.util.FavoriteDBHandler;

import launch.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Real-estate jobs: search, listing detail, gallery and favourites, from the drawer item "Real Estate". */
@RunWith(RobolectricTestRunner.class)
public class VerticalsHomeTest {
    VerticalsFlow flow;
    /**
     * results keeps the list screen that started the detail, so tests can tap it again after the
     * detail is open or finished.
     */
    Activity home, results;

    /** Drawer "Real Estate", keyword "lake", Search, then a tap on the first listing. */
    Activity searchAndOpenFirst() throws Exception {
        flow = new VerticalsFlow();
        home = flow.drawer("Real Estate");
        ((TextView) home.findViewById(R.id.keyword_field)).setText("lake");
        home.findViewById(R.id.search).performClick();
        results = flow.next();
        // Checking for exactly two "lake" listings first pins which listing row 0 holds before the
        // tap.
        assertEquals("lake - 2 Results", VerticalsFlow.results(results));
        ListView list = results.findViewById(R.id.result_list_view);
        // Position 0 and id 0 select the first row; the tests below expect it to be 1 Shore Road.
        list.performItemClick(list.getChildAt(0), 0, 0);
        return flow.next();
    }

    @Test
    public void searchListsPropertiesAndOpensDetail() throws Exception {
        Activity detail = searchAndOpenFirst();
        String listed = AppRun.visibleText(results);
        assertTrue(listed, listed.contains("1 Shore Road | $250,000") && listed.contains("8 Pier Lane | $95,000"));
        assertFalse(listed, listed.contains("5 Main Street"));
        // The star saves the search whose recent row has the same term and params; again, it removes it.
        results.findViewById(R.id.add_search_container).performClick();
        // The saved-search count is read per vertical, and "Home" is the name this vertical stores
        // under.
        assertEquals(1, FavoriteDBHandler.getSavedSearches("Home").size());
        results.findViewById(R.id.add_search_container).performClick();
        assertEquals(0, FavoriteDBHandler.getSavedSearches("Home").size());
        // Starring and unstarring leave the current query untouched: its term is still the one
        // typed on the form.
        assertEquals("lake", MainApplication.currentVerticalQuery.getmParams().get("term"));
        assertEquals(VerticalsDetail.class, detail.getClass());
        String shown = AppRun.visibleText(detail);
        // The detail begins with the counter 1/2, which matches the two images the gallery test
        // finds for this listing.
        assertTrue(shown, shown.contains("1/2 | 1 Shore Road | Goshen | $250,000 | Three bedrooms on the shore."));
        results.findViewById(R.id.date_toggle).performClick();
        // The reorder can land after the click returns, so await polls until the titles come out
        // in date order.
        AppRun.await(() -> VerticalsAutoTest.titles(results).equals("Lake cabin, Lake house, "));

        ((TextView) home.findViewById(R.id.keyword_field)).setText("");
        ((TextView) home.findViewById(R.id.bedrooms)).setText("4");
        // The form is still alive under the results, so editing and searching again starts a new
        // results screen that next() picks up.
        home.findViewById(R.id.search).performClick();
        Activity farm = flow.next();
        // With no keyword the header falls back to "Latest Properties"; a bedrooms value of 4
        // leaves a single listing.
        assertEquals("Latest Properties - 1 Results", VerticalsFlow.results(farm));
        assertTrue(AppRun.visibleText(farm).contains("40 County Road"));
        ((TextView) home.findViewById(R.id.bedrooms)).setText("");
        home.findViewById(R.id.search).performClick();
        // Clearing bedrooms as well removes every filter, and all five listings come back.
        assertEquals("Latest Properties - 5 Results", VerticalsFlow.results(flow.next()));
    }

    /**
     * On the results map of "park" (480dp wide, where both listings, in Elkhart and Goshen, lie within it) a tap on a
     * listing's marker opens its info window, and a tap on that opens the listing.
     */
    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void resultsMapMarkerOpensListingFromItsInfoWindow() throws Exception {
        flow = new VerticalsFlow();
        home = flow.drawer("Real Estate");
        ((TextView) home.findViewById(R.id.keyword_field)).setText("park");
        home.findViewById(R.id.search).performClick();
        results = flow.next();
        assertEquals("park - 2 Results", VerticalsFlow.results(results));
        // performClick returns true only when a click listener ran, which proves the toggle
        // switched the list to its map.
        assertTrue(results.findViewById(R.id.view_toggle).performClick());
        MapView map = results.findViewById(R.id.mapview);
        // The tap lands at a marker's position and opens that marker's info window, where find
        // locates the address text.
        AppRun.tap(map, new LatLng(41.5702, -85.8352));
        AppRun.click(AppRun.find(map, "5 Main Street"));
        Activity detail = flow.next();
        String shown = AppRun.visibleText(detail);
        assertTrue(shown, shown.contains("5 Main Street | Elkhart | $120,000 | Two rooms near the park."));
    }

    @Test
    public void tappedDetailImageOpensFullScreenGallery() throws Exception {
        Activity detail = searchAndOpenFirst();
        ViewPager pager = detail.findViewById(R.id.image_pager);
        // Page 1 is the second image, and the gallery is expected to open at that same index.
        pager.getChildAt(1).performClick();
        Activity gallery = flow.next();
        ViewPager pages = gallery.findViewById(R.id.image_pager);
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());
        // The second URL carries w=800, the width ObjectFactory gives listing images (see
        // listingsAreReadFromTheApiJson, where w=200 becomes w=800).
        assertEquals("http://localhost:8080/eeLayout/demo/rss/images/park.png?i=2&w=800",
                gallery.getIntent().getStringArrayListExtra("images").get(1));
        gallery.findViewById(R.id.back_button).performClick();
        // The back button finishes the gallery and starts no other screen.
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void starredListingIsListedInFavourites() throws Exception {
        Activity detail = searchAndOpenFirst();
        detail.findViewById(R.id.detail_favorite_star).performClick();
        // The star records listing id 101 both in the in-memory map and as one stored favourite
        // row.
        assertEquals("Favorite", MainApplication.favoriteProperties.get("101"));
        assertEquals(1, FavoriteDBHandler.getFavorites(detail, "Home").size());
        // Finishing the detail leaves results as the screen the next taps act on.
        detail.finish();
        // Favourites opened from the results and closed again: the results' rows still open their own listing.
        results.findViewById(R.id.favorites_container).performClick();
        Activity fromResults = flow.next();
        // The favourites list loads after start, so the test waits for its ListView before
        // finishing it.
        AppRun.await(() -> fromResults.findViewById(R.id.result_list_view) != null);
        fromResults.finish();
        ListView list = results.findViewById(R.id.result_list_view);
        // Row 1 is the second "lake" listing, so its detail must show 8 Pier Lane.
        list.performItemClick(list.getChildAt(1), 1, 1);
        String second = AppRun.visibleText(flow.next());
        assertTrue(second, second.contains("8 Pier Lane"));
        results.finish();
        home.findViewById(R.id.favorites_container).performClick();
        Activity favourites = flow.next();
        // The form starts the same results screen in favourites mode, and the intent's searchMode
        // extra tells it which mode to use.
        assertEquals("searchModeFavorites", favourites.getIntent().getStringExtra("searchMode"));
        AppRun.await(() -> ((ListView) favourites.findViewById(R.id.result_list_view)) != null);
        String shown = AppRun.visibleText(favourites);
        assertTrue(shown, shown.contains("Goshen | House | 1 Shore Road | $250,000"));
        // Only the starred listing is shown; 8 Pier Lane was opened but never starred.
        assertFalse(shown, shown.contains("8 Pier Lane"));
        assertFalse(favourites.isFinishing());
    }

    @Test
    public void savedSearchWithAPriceRangeRunsAgain() throws Exception {
        flow = new VerticalsFlow();
        home = flow.drawer("Real Estate");
        // Picker indexes step by 5000 (index 2 gives $10000 and 3 gives $15000 in
        // VerticalsRulesTest), so 20 and 40 give 100000 and 200000.
        VerticalsRulesTest.pick(home, R.id.minprice, 20);
        VerticalsRulesTest.pick(home, R.id.maxprice, 40);
        home.findViewById(R.id.search).performClick();
        // The starting intent is kept because rerunSaved needs it to hand the results' outcome
        // back to the form.
        Intent started = flow.started();
        results = flow.start(started);
        assertEquals("Latest Properties - 2 Results", VerticalsFlow.results(results));
        // The base URL is read before the rerun to show that running the saved search keeps the
        // same endpoint.
        String base = MainApplication.currentVerticalQuery.getmBaseUrl();
        Activity again = flow.rerunSaved(home, started, results, "Latest Properties");
        assertEquals("Latest Properties - 2 Results", VerticalsFlow.results(again));
        assertEquals("100000,200000", MainApplication.currentVerticalQuery.getmParams().get("price"));
        assertEquals(base, MainApplication.currentVerticalQuery.getmBaseUrl());
    }

    @Test
    public void advancedFiltersShowTheServedFieldsAndFillTheForm() throws Exception {
        flow = new VerticalsFlow();
        home = flow.drawer("Real Estate");
        home.findViewById(R.id.advanced).performClick();
        Intent started = flow.started();
        Activity filters = flow.start(started);
        ListView fields = filters.findViewById(R.id.search_field_list);
        // The field list is served and filled asynchronously; five rows means every field has
        // arrived.
        AppRun.await(() -> fields.getChildCount() == 5);
        String shown = AppRun.visibleText(filters);
        assertTrue(shown, shown.contains("Address | Bedrooms | Bathrooms | Price | City"));
        // Address (its words), Bedrooms, Price and City: of the houses with three bedrooms or more, one is on a road in Goshen.
        String[] values = {"road", "3", null, null, "goshen"};
        for (int i = 0; i < values.length; i++) {
            // Null slots are Bathrooms and Price; Price uses its own low and high inputs, below.
            if (values[i] == null) continue;
            TextView input = fields.getChildAt(i).findViewById(R.id.input_field);
            input.setText(values[i]);
            // IME_ACTION_DONE is sent after each value, so each field's value counts only once it
            // has been sent.
            input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
        ((TextView) fields.getChildAt(3).findViewById(R.id.input_field_low)).setText("100000");
        TextView high = fields.getChildAt(3).findViewById(R.id.input_field_high);
        high.setText("350000");
        // Only the high input gets DONE, after the low input is set, so the pair reaches the form
        // as one range.
        high.onEditorAction(EditorInfo.IME_ACTION_DONE);
        filters.findViewById(R.id.searchAdvanced).performClick();
        // back delivers the filter screen's result to home, which fills the form before the
        // assertions read it.
        VerticalsFlow.back(home, started, filters);
        assertEquals("3", VerticalsFlow.text(home, R.id.bedrooms));
        assertEquals("$100,000 - $350,000", VerticalsFlow.text(home, R.id.minprice) + " - " + VerticalsFlow.text(home, R.id.maxprice));
        // priceSent taps Search, which also starts the results screen that the following next()
        // picks up.
        assertEquals("100000,350000", VerticalsRulesTest.priceSent(home));
        Activity found = flow.next();
        assertEquals("Latest Properties - 1 Results", VerticalsFlow.results(found));
        assertTrue(AppRun.visibleText(found).contains("1 Shore Road"));
        home.findViewById(R.id.advanced).performClick();
        ListView again = flow.start(flow.started()).findViewById(R.id.search_field_list);
        AppRun.await(() -> again.getChildCount() == 5);
        View price = again.getChildAt(3);
        // Reopening the filters shows the range again as plain numbers, without the form's
        // currency formatting.
        assertEquals("100000 - 350000", ((TextView) price.findViewById(R.id.input_field_low)).getText() + " - " + ((TextView) price.findViewById(R.id.input_field_high)).getText());
    }
}
