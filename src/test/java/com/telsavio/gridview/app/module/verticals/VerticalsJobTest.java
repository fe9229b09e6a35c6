package com.telsavio.gridview.app.module.verticals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lorsavan.MainApplication;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.verticals.util.FavoriteDBHandler;

import launch.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        results = flow.next();
        // The saved search goes to the delivery server's job service, which has one listing.
        assertEquals("nurse - 1 Results", VerticalsFlow.results(results));
        assertEquals("Goshen", MainApplication.currentVerticalQuery.getmParams().get("city"));
    }
}
