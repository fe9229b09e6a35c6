package com.telsavio.gridview.app.module.verticals;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsavan.MainApplication;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.verticals.util.FavoriteDBHandler;

import launch.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job search and saved job searches, from the drawer item "Jobs". */
@RunWith(RobolectricTestRunner.class)
public class VerticalsJobTest {

    @Test
    public void jobSearchNearThePublication() throws Exception {
        VerticalsFlow flow = new VerticalsFlow();
        Activity job = flow.drawer("Jobs");
        AppRun.await(() -> "Goshen, IN".equals(VerticalsFlow.text(job, R.id.location_value)));
        ((TextView) job.findViewById(R.id.keyword_field)).setText("nurse");
        job.findViewById(R.id.search).performClick();
        Activity results = flow.next();
        assertEquals("nurse - 2 Results", VerticalsFlow.results(results));
        HashMap<String, String> sent = MainApplication.currentVerticalQuery.getmParams();
        assertEquals("Goshen", sent.get("city"));
        assertEquals("IN", sent.get("state"));
        assertEquals("46526", sent.get("zip"));
        String shown = AppRun.visibleText(results);
        assertTrue(shown, shown.contains("Staff Nurse | Night shifts at the county hospital. | $52,000") && shown.contains("Bus Driver"));

        // The listing's page, served by the stand-in, opens in the detail.
        ListView list = results.findViewById(R.id.result_list_view);
        list.performItemClick(list.getChildAt(0), 0, 0);
        String page = shadowOf((WebView) flow.next().findViewById(R.id.job_detailed_view)).getLastLoadedUrl();
        assertEquals("http://localhost:8080/verticals/listing/301", page);
        try (InputStream in = new URL(page).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Night shifts at the county hospital."));
        }
    }

    @Test
    public void advancedFiltersTakeSalaryAndKeepTheKeyword() throws Exception {
        VerticalsFlow flow = new VerticalsFlow();
        Activity job = flow.drawer("Jobs");
        AppRun.await(() -> "Goshen, IN".equals(VerticalsFlow.text(job, R.id.location_value)));
        job.findViewById(R.id.search).performClick();
        Activity results = flow.next();
        VerticalsFlow.results(results);
        String base = MainApplication.currentVerticalQuery.getmBaseUrl();
        for (String keyword : new String[]{"night nurse", null}) {
            results.findViewById(R.id.filter_page).performClick();
            Intent started = flow.started();
            Activity filters = flow.start(started);
            if (keyword != null) {
                ((TextView) filters.findViewById(R.id.keyword_field)).setText(keyword);
                VerticalsAutoTest.pick(filters, R.id.minSalary, 104);
            }
            assertEquals("$52000", VerticalsFlow.text(filters, R.id.minSalary));
            filters.findViewById(R.id.searchAdvanced).performClick();
            VerticalsFlow.back(results, started, filters);
            AppRun.await(() -> VerticalsFlow.text(results, R.id.results_info).startsWith("night nurse - "));
            HashMap<String, String> sent = MainApplication.currentVerticalQuery.getmParams();
            assertEquals("night+nurse", sent.get("term"));
            assertEquals("%2452000", sent.get("salary_min"));
            assertEquals(base, MainApplication.currentVerticalQuery.getmBaseUrl());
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
        assertEquals(1, FavoriteDBHandler.getSavedSearches("Job").size());
        VerticalsFlow.back(job, started, results);

        job.findViewById(R.id.save_search_container).performClick();
        started = flow.started();
        Activity searches = flow.start(started);
        String listed = AppRun.visibleText(searches);
        assertTrue(listed, listed.contains("nurse | 46526 zip | IN | Goshen city  | Saved"));
        AppRun.click(AppRun.find(searches.getWindow().getDecorView(), "nurse"));
        VerticalsFlow.back(job, started, searches);
        String base = MainApplication.currentVerticalQuery.getmBaseUrl();
        results = flow.next();
        // The saved search runs where a fresh search does.
        assertEquals("nurse - 2 Results", VerticalsFlow.results(results));
        assertEquals("Goshen", MainApplication.currentVerticalQuery.getmParams().get("city"));
        assertEquals(base, MainApplication.currentVerticalQuery.getmBaseUrl());
    }
}
