/*
 * Runs the vehicle search from the drawer's Cars entry through VerticalsFlow, which opens the
 * drawer, picks up started intents and starts their activities. Make and model are chosen with
 * pick, which drives the bottom number picker. The tests then check the results title, the
 * parameters left in the static MainApplication.currentVerticalQuery, and the listing text. Other
 * tests cover sorting by price, the advanced filter screen returning to the results, the saved
 * searches, and marker taps on the results map. titles reads the adapter's listing titles in order
 * for these checks.
 */
package com.telsavio.gridview.app.module.verticals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.lorsavan.MainApplication;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.verticals.objects.VerticalListing;

import launch.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Vehicle search and the advanced filters, from the drawer item "Cars". */
@RunWith(RobolectricTestRunner.class)
public class VerticalsAutoTest {

    /** Opens the picker of the field and returns its labels; picks the label at index with Done. */
    static String[] pick(Activity form, int field, int index) {
        // The field's click opens the bottom picker. The idle lets it appear before it is looked
        // up.
        form.findViewById(field).performClick();
        AppRun.idle(500);
        NumberPicker picker = form.findViewById(R.id.number_picker);
        // The labels are read before choosing; index points into them, so index 1 of {Ford, Honda}
        // picks Honda.
        String[] labels = picker.getDisplayedValues();
        picker.setValue(index);
        // Done applies the picker's value to the field and closes the picker.
        form.findViewById(R.id.bottompicker_done).performClick();
        AppRun.idle(500);
        return labels;
    }

    @Test
    public void vehicleSearchByMakeAndModel() throws Exception {
        VerticalsFlow flow = new VerticalsFlow();
        Activity auto = flow.drawer("Cars");
        // The make field gets its click listener only once the makes have loaded, so the test
        // waits for it.
        AppRun.await(() -> auto.findViewById(R.id.make).hasOnClickListeners());
        assertArrayEquals(new String[]{"Ford", "Honda"}, pick(auto, R.id.make, 1));
        // The model field becomes clickable after a make has been chosen.
        AppRun.await(() -> auto.findViewById(R.id.model).hasOnClickListeners());
        assertArrayEquals(new String[]{"Accord", "Civic"}, pick(auto, R.id.model, 0));
        // Switches the make back to Ford, index 0.
        pick(auto, R.id.make, 0);
        // Ford's models load asynchronously, so pick is retried until it shows them. Each try also
        // picks index 1, Focus.
        AppRun.await(() -> Arrays.equals(new String[]{"Fiesta", "Focus"}, pick(auto, R.id.model, 1)));
        auto.findViewById(R.id.used_button).performClick();
        auto.findViewById(R.id.search).performClick();
        // The search intent is kept because rerunSaved needs it to store and run the search again.
        Intent started = flow.started();
        Activity results = flow.start(started);
        assertEquals("Latest Cars - 2 Results", VerticalsFlow.results(results));
        // The sent parameters are read from the static query that the search leaves in place.
        HashMap<String, String> sent = MainApplication.currentVerticalQuery.getmParams();
        assertEquals("Ford", sent.get("make"));
        assertEquals("Focus", sent.get("model"));
        assertEquals("Used", sent.get("condition"));
        String shown = AppRun.visibleText(results);
        // The list shows title, price and make separated by bars.
        assertTrue(shown, shown.contains("Ford Focus 2019 | $14,500 | Ford") && shown.contains("Ford Focus 2016 | $9,900"));

        // Saved, then run again from the saved searches, where a fresh search runs.
        String base = MainApplication.currentVerticalQuery.getmBaseUrl();
        assertEquals("Latest Cars - 2 Results", VerticalsFlow.results(flow.rerunSaved(auto, started, results, "All Vehicles")));
        // Running the saved search restores the same parameters and base URL as the first run.
        assertEquals(sent, MainApplication.currentVerticalQuery.getmParams());
        assertEquals(base, MainApplication.currentVerticalQuery.getmBaseUrl());
    }

    @Test
    public void advancedFiltersReloadTheResults() throws Exception {
        VerticalsFlow flow = new VerticalsFlow();
        // A search with nothing chosen returns all five listings.
        flow.drawer("Cars").findViewById(R.id.search).performClick();
        Activity results = flow.next();
        assertEquals("Latest Cars - 5 Results", VerticalsFlow.results(results));
        // The first tap orders the list with Ford Focus 2016 last.
        results.findViewById(R.id.price_toggle).performClick();
        AppRun.await(() -> titles(results).equals("Honda Accord 2024, Ford Fiesta 2024, Honda Civic 2022, Ford Focus 2019, Ford Focus 2016, "));
        // The second tap reverses the order, so the list now starts with the entries that ended
        // it.
        results.findViewById(R.id.price_toggle).performClick();
        AppRun.await(() -> titles(results).startsWith("Ford Focus 2016, Ford Focus 2019, Honda Civic 2022"));
        results.findViewById(R.id.filter_page).performClick();
        Intent started = flow.started();
        Activity filters = flow.start(started);
        ((TextView) filters.findViewById(R.id.keyword_field)).setText("ford fiesta");
        filters.findViewById(R.id.new_button).performClick();
        filters.findViewById(R.id.searchAdvanced).performClick();
        // Hands the filter screen's result back to the results screen, which reloads.
        VerticalsFlow.back(results, started, filters);
        AppRun.await(() -> VerticalsFlow.text(results, R.id.results_info).equals("ford fiesta - 1 Results"));
        HashMap<String, String> sent = MainApplication.currentVerticalQuery.getmParams();
        // The keyword is sent URL-encoded, with the space as "+". The results title and the filter
        // field show it as typed.
        assertEquals("ford+fiesta", sent.get("term"));
        assertEquals("New", sent.get("condition"));
        assertEquals("Ford Fiesta 2024, ", titles(results));
        // Opened again, the filters show the keyword as typed.
        results.findViewById(R.id.filter_page).performClick();
        assertEquals("ford fiesta", VerticalsFlow.text(flow.start(flow.started()), R.id.keyword_field));
    }

    @Test
    public void advancedFiltersTakeACityWithoutAState() throws Exception {
        VerticalsFlow flow = new VerticalsFlow();
        flow.drawer("Cars").findViewById(R.id.search).performClick();
        Activity results = flow.next();
        assertEquals("Latest Cars - 5 Results", VerticalsFlow.results(results));
        results.findViewById(R.id.filter_page).performClick();
        Intent started = flow.started();
        Activity filters = flow.start(started);
        ((TextView) filters.findViewById(R.id.location)).setText("Goshen");
        filters.findViewById(R.id.searchAdvanced).performClick();
        VerticalsFlow.back(results, started, filters);
        AppRun.await(() -> VerticalsFlow.text(results, R.id.results_info).equals("Latest Cars - 3 Results"));
        assertEquals("Goshen", MainApplication.currentVerticalQuery.getmParams().get("city"));
    }

    @Test
    public void backFromTheSavedSearchesOpensNoResults() throws Exception {
        VerticalsFlow flow = new VerticalsFlow();
        Activity auto = flow.drawer("Cars");
        // Opens the list of saved searches.
        auto.findViewById(R.id.save_search_container).performClick();
        Intent list = flow.started();
        Activity searches = flow.start(list);
        VerticalsFlow.back(auto, list, searches);
        // Going back without choosing a saved search starts no results screen.
        assertNull(shadowOf(flow.app).getNextStartedActivity());
    }

    /**
     * On the results map (480dp wide, where both listings lie within it) the first tap on a vehicle's marker brings
     * it forward, the second opens the listing.
     */
    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void resultsMapMarkerTappedTwiceOpensListing() throws Exception {
        VerticalsFlow flow = new VerticalsFlow();
        Activity auto = flow.drawer("Cars");
        ((TextView) auto.findViewById(R.id.keyword_field)).setText("focus");
        auto.findViewById(R.id.search).performClick();
        Activity results = flow.next();
        assertEquals("Focus - 2 Results", VerticalsFlow.results(results));
        // performClick returns true only when a listener handled the click.
        assertTrue(results.findViewById(R.id.view_toggle).performClick());
        MapView map = results.findViewById(R.id.mapview);
        AppRun.tap(map, new LatLng(41.5702, -85.8352));
        // The same point tapped again: the first tap brought the marker forward, and this one
        // opens the listing.
        AppRun.tap(map, new LatLng(41.5702, -85.8352));
        Activity detail = flow.next();
        String shown = AppRun.visibleText(detail);
        // The detail puts the make before the price, the reverse of the list rows.
        assertTrue(shown, shown.contains("Ford Focus 2016 | Ford | $9,900"));
    }

    /** The titles of the listings in the results list, in their order. */
    static String titles(Activity results) {
        ListView list = results.findViewById(R.id.result_list_view);
        StringBuilder titles = new StringBuilder();
        // A missing list or adapter gives an empty string instead of throwing. Each title is
        // followed by ", ", so the result ends with it, as the expectations above do.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            titles.append(((VerticalListing) list.getAdapter().getItem(i)).getmTitle()).append(", ");
        }
        return titles.toString();
    }
}
