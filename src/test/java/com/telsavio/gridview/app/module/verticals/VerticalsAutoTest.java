package com.telsavio.gridview.app.module.verticals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lorsavan.MainApplication;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.verticals.objects.VerticalListing;

import launch.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Vehicle search and the advanced filters, from the drawer item "Cars". */
@RunWith(RobolectricTestRunner.class)
public class VerticalsAutoTest {

    /** Opens the picker of the field and returns its labels; picks the label at index with Done. */
    static String[] pick(Activity form, int field, int index) {
        form.findViewById(field).performClick();
        AppRun.idle(500);
        NumberPicker picker = form.findViewById(R.id.number_picker);
        String[] labels = picker.getDisplayedValues();
        picker.setValue(index);
        form.findViewById(R.id.bottompicker_done).performClick();
        AppRun.idle(500);
        return labels;
    }

    @Test
    public void vehicleSearchByMakeAndModel() throws Exception {
        VerticalsFlow flow = new VerticalsFlow();
        Activity auto = flow.drawer("Cars");
        AppRun.await(() -> auto.findViewById(R.id.make).hasOnClickListeners());
        assertArrayEquals(new String[]{"Ford", "Honda"}, pick(auto, R.id.make, 1));
        AppRun.await(() -> auto.findViewById(R.id.model).hasOnClickListeners());
        assertArrayEquals(new String[]{"Accord", "Civic"}, pick(auto, R.id.model, 0));
        pick(auto, R.id.make, 0);
        AppRun.await(() -> Arrays.equals(new String[]{"Fiesta", "Focus"}, pick(auto, R.id.model, 1)));
        auto.findViewById(R.id.used_button).performClick();
        auto.findViewById(R.id.search).performClick();
        Activity results = flow.next();
        assertEquals("Latest Cars - 2 Results", VerticalsFlow.results(results));
        HashMap<String, String> sent = MainApplication.currentVerticalQuery.getmParams();
        assertEquals("Ford", sent.get("make"));
        assertEquals("Focus", sent.get("model"));
        assertEquals("Used", sent.get("condition"));
        String shown = AppRun.visibleText(results);
        assertTrue(shown, shown.contains("Ford Focus 2019 | $14,500 | Ford") && shown.contains("Ford Focus 2016 | $9,900"));
    }

    @Test
    public void advancedFiltersReloadTheResults() throws Exception {
        VerticalsFlow flow = new VerticalsFlow();
        flow.drawer("Cars").findViewById(R.id.search).performClick();
        Activity results = flow.next();
        assertEquals("Latest Cars - 5 Results", VerticalsFlow.results(results));
        results.findViewById(R.id.price_toggle).performClick();
        AppRun.await(() -> titles(results).equals("Honda Accord 2024, Ford Fiesta 2024, Honda Civic 2022, Ford Focus 2019, Ford Focus 2016, "));
        results.findViewById(R.id.price_toggle).performClick();
        AppRun.await(() -> titles(results).startsWith("Ford Focus 2016, Ford Focus 2019, Honda Civic 2022"));
        results.findViewById(R.id.filter_page).performClick();
        Intent started = flow.started();
        Activity filters = flow.start(started);
        ((TextView) filters.findViewById(R.id.keyword_field)).setText("ford");
        filters.findViewById(R.id.new_button).performClick();
        filters.findViewById(R.id.searchAdvanced).performClick();
        VerticalsFlow.back(results, started, filters);
        AppRun.await(() -> VerticalsFlow.text(results, R.id.results_info).equals("ford - 1 Results"));
        HashMap<String, String> sent = MainApplication.currentVerticalQuery.getmParams();
        assertEquals("ford", sent.get("term"));
        assertEquals("New", sent.get("condition"));
        assertEquals("Ford Fiesta 2024, ", titles(results));
    }

    /** The titles of the listings in the results list, in their order. */
    static String titles(Activity results) {
        ListView list = results.findViewById(R.id.result_list_view);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            titles.append(((VerticalListing) list.getAdapter().getItem(i)).getmTitle()).append(", ");
        }
        return titles.toString();
    }
}
