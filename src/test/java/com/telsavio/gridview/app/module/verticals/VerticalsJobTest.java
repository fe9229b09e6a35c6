/*
 * Drives the "Jobs" vertical end to end through VerticalsFlow. The location field must first show
 * a city, because the search sends that city, state and zip as parameters. Tests cover keyword
 * search, each listing's page loading in a WebView detail, a device fix that moves the search to
 * the nearest city, the advanced filter screen with its salary pickers, and saved searches run
 * again from their list. Assertions read MainApplication.currentVerticalQuery after each search.
 * The @After method clears the location statics, because they outlive the test.
 */
package com.telsavio.gridview.app.module.verticals;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.lorsavan.MainApplication;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.verticals.objects.VerticalListing;
import com.telsavio.gridview.app.module.verticals.util.FavoriteDBHandler;

import launch.AppRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job search and saved job searches, from the drawer item "Jobs". */
@RunWith(RobolectricTestRunner.class)
public class VerticalsJobTest {

    /** The device's fix stays in the app's statics: the next test's app starts without one. */
    @After
    public void noFix() {
        MainApplication.currentLocation = null;
        // The chained assignment sets both coordinates to 0 as well as dropping the Location
        // object.
        MainApplication.currentLatitude = MainApplication.currentLongitude = 0;
    }

    @Test
    public void jobSearchNearThePublication() throws Exception {
        VerticalsFlow flow = new VerticalsFlow();
        Activity job = flow.drawer("Jobs");
        // The form fills its location asynchronously; searching before it reads Goshen, IN would
        // send other parameters.
        AppRun.await(() -> "Goshen, IN".equals(VerticalsFlow.text(job, R.id.location_value)));
        ((TextView) job.findViewById(R.id.keyword_field)).setText("nurse");
        job.findViewById(R.id.search).performClick();
        Activity results = flow.next();
        assertEquals("nurse - 2 Results", VerticalsFlow.results(results));
        HashMap<String, String> sent = MainApplication.currentVerticalQuery.getmParams();
        assertEquals("Goshen", sent.get("city"));
        assertEquals("IN", sent.get("state"));
        // The zip isn't typed anywhere; it comes with the default city and goes out alongside it.
        assertEquals("46526", sent.get("zip"));
        String shown = AppRun.visibleText(results);
        assertTrue(shown, shown.contains("Staff Nurse | Night shifts at the county hospital. | $52,000") && shown.contains("Nurse Assistant"));
        assertFalse(shown, shown.contains("School Nurse"));

        // The listing's page, served by the stand-in, opens in the detail.
        ListView list = results.findViewById(R.id.result_list_view);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The Robolectric shadow reports the last URL the detail's WebView was asked to load.
        String page = shadowOf((WebView) flow.next().findViewById(R.id.job_detailed_view)).getLastLoadedUrl();
        assertEquals("http://localhost:8080/verticals/listing/301", page);
        // AppRun.read fetches the page itself, so this checks what is served at that URL, not only
        // the address.
        assertTrue(AppRun.read(page).contains("Night shifts at the county hospital."));
        pagesOpen(flow, results);

        // Near the device, in Elkhart: the closest city, its zip and its jobs.
        shadowOf(flow.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ((Switch) job.findViewById(R.id.my_location)).setChecked(true);
        Location device = new Location(LocationManager.GPS_PROVIDER);
        device.setLatitude(41.69);
        device.setLongitude(-85.97);
        // simulateLocation feeds the fix to the LocationManager, and the form then resolves it to
        // the nearest city.
        shadowOf((LocationManager) job.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(device);
        AppRun.await(() -> "Elkhart, IN".equals(VerticalsFlow.text(job, R.id.location_value)));
        job.findViewById(R.id.search).performClick();
        results = flow.next();
        assertEquals("nurse - 1 Results", VerticalsFlow.results(results));
        // The zip changes along with the city, from 46526 for Goshen to 46514 for Elkhart.
        assertEquals("46514", MainApplication.currentVerticalQuery.getmParams().get("zip"));
        assertTrue(AppRun.visibleText(results).contains("School Nurse"));
        ((TextView) job.findViewById(R.id.keyword_field)).setText("");
        job.findViewById(R.id.search).performClick();
        results = flow.next();
        // An empty keyword makes the header fall back to "Latest Jobs".
        assertEquals("Latest Jobs - 2 Results", VerticalsFlow.results(results));
        pagesOpen(flow, results);

        // The city field, next to the switch, loses its id to the closest-city answer (VerticalsJob sets it to 0).
        ViewGroup form = (ViewGroup) job.findViewById(R.id.my_location).getParent();
        AutoCompleteTextView location = (AutoCompleteTextView) form.getChildAt(form.indexOfChild(job.findViewById(R.id.my_location)) + 1);
        location.setText("Gos");
        // The suggestions load after typing, so the test waits until there are two and the second
        // is Goshen, NY.
        AppRun.await(() -> location.getAdapter().getCount() == 2 && "Goshen, NY".equals(location.getAdapter().getItem(1).toString()));
    }

    @Test
    public void advancedFiltersTakeSalaryAndKeepTheKeyword() throws Exception {
        VerticalsFlow flow = new VerticalsFlow();
        Activity job = flow.drawer("Jobs");
        AppRun.await(() -> "Goshen, IN".equals(VerticalsFlow.text(job, R.id.location_value)));
        job.findViewById(R.id.search).performClick();
        Activity results = flow.next();
        // Waiting for the first header ensures the query exists before its base URL is read.
        VerticalsFlow.results(results);
        String base = MainApplication.currentVerticalQuery.getmBaseUrl();
        // The first pass sets the filters; the null pass changes nothing, to show the filter
        // screen reopens with the keyword and salary already set.
        for (String keyword : new String[]{"night nurse", null}) {
            results.findViewById(R.id.filter_page).performClick();
            Intent started = flow.started();
            Activity filters = flow.start(started);
            if (keyword != null) {
                ((TextView) filters.findViewById(R.id.keyword_field)).setText(keyword);
                // Salary indexes step by 500: index 104 gives $52000, and 64 and 80 below give
                // $32000 and $40000.
                VerticalsAutoTest.pick(filters, R.id.minSalary, 104);
            }
            assertEquals("$52000", VerticalsFlow.text(filters, R.id.minSalary));
            filters.findViewById(R.id.searchAdvanced).performClick();
            VerticalsFlow.back(results, started, filters);
            // The filters return to the same results screen, which reloads in place, so the test
            // waits for its header to change.
            AppRun.await(() -> VerticalsFlow.text(results, R.id.results_info).startsWith("night nurse - "));
            HashMap<String, String> sent = MainApplication.currentVerticalQuery.getmParams();
            // The space in the keyword goes out as "+".
            assertEquals("night+nurse", sent.get("term"));
            // The salary is sent with its dollar sign URL-encoded as %24.
            assertEquals("%2452000", sent.get("salary_min"));
            assertEquals(base, MainApplication.currentVerticalQuery.getmBaseUrl());
        }

        // No keyword, a salary from $32000 to $40000: of the jobs in Goshen ($31000, $34000 and $52000), the Delivery Driver.
        results.findViewById(R.id.filter_page).performClick();
        Intent started = flow.started();
        Activity filters = flow.start(started);
        ((TextView) filters.findViewById(R.id.keyword_field)).setText("");
        VerticalsAutoTest.pick(filters, R.id.minSalary, 64);
        VerticalsAutoTest.pick(filters, R.id.maxSalary, 80);
        filters.findViewById(R.id.searchAdvanced).performClick();
        VerticalsFlow.back(results, started, filters);
        // Waiting for the header to leave the previous keyword ensures the next assertions see the
        // new search, not the old one.
        AppRun.await(() -> !VerticalsFlow.text(results, R.id.results_info).startsWith("night nurse - "));
        assertEquals("Latest Jobs - 1 Results", VerticalsFlow.results(results));
        assertEquals("Delivery Driver, ", VerticalsAutoTest.titles(results));
        pagesOpen(flow, results);
    }

    /** Each listing of the results opens its page, served by the stand-in, in the detail. */
    private static void pagesOpen(VerticalsFlow flow, Activity results) throws Exception {
        ListView list = results.findViewById(R.id.result_list_view);
        // The adapter's count bounds the loop, and getChildAt(i) assumes every row is laid out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            list.performItemClick(list.getChildAt(i), i, i);
            String page = shadowOf((WebView) flow.next().findViewById(R.id.job_detailed_view)).getLastLoadedUrl();
            // Each page must contain the description the adapter holds for that row, so each tap
            // is checked against its own listing.
            assertTrue(page, AppRun.read(page).contains(((VerticalListing) list.getAdapter().getItem(i)).getmDescription()));
        }
    }

    @Test
    public void savedSearchRunsAgainFromTheSearchList() throws Exception {
        VerticalsFlow flow = new VerticalsFlow();
        Activity job = flow.drawer("Jobs");
        AppRun.await(() -> "Goshen, IN".equals(VerticalsFlow.text(job, R.id.location_value)));
        ((TextView) job.findViewById(R.id.keyword_field)).setText("nurse");
        job.findViewById(R.id.search).performClick();
        Intent started = flow.started();
        Activity results = flow.start(started);
        assertEquals("nurse - 2 Results", VerticalsFlow.results(results));
        results.findViewById(R.id.add_search_container).performClick();
        // Starring on the results stores one saved search under the vertical "Job".
        assertEquals(1, FavoriteDBHandler.getSavedSearches("Job").size());
        VerticalsFlow.back(job, started, results);

        // The form's saved-searches button starts the list screen, whose intent is kept so back
        // can return its result to the form.
        job.findViewById(R.id.save_search_container).performClick();
        started = flow.started();
        Activity searches = flow.start(started);
        String listed = AppRun.visibleText(searches);
        // The saved row shows the term, then the location parameters stored with it, then its
        // kind.
        assertTrue(listed, listed.contains("nurse | 46526 zip | IN | Goshen city  | Saved"));
        AppRun.click(AppRun.find(searches.getWindow().getDecorView(), "nurse"));
        // Returning the list's result makes the form start the chosen search, which next() then
        // picks up.
        VerticalsFlow.back(job, started, searches);
        String base = MainApplication.currentVerticalQuery.getmBaseUrl();
        results = flow.next();
        // The saved search runs where a fresh search does.
        assertEquals("nurse - 2 Results", VerticalsFlow.results(results));
        assertEquals("Goshen", MainApplication.currentVerticalQuery.getmParams().get("city"));
        // The rerun keeps the location parameters and the endpoint of the first search.
        assertEquals(base, MainApplication.currentVerticalQuery.getmBaseUrl());
    }
}
