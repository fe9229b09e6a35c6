package com.brasavia.android.module.advertisements;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.brasavia.android.module.EPaper;
import com.library.preferences.SPAdvertisement;
import com.lorsavan.SharedFunctions;
import com.telsavio.gridview.app.R;

import launch.AppRun;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The server's notices driving AdvertisementService in the reader: a network prestitial, web interstitials between pages. */
@RunWith(RobolectricTestRunner.class)
public class AdvertisementServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Intent last;

    @After
    public void close() {
        EPaper.close();
    }

    /** The message the reader sends when a page comes on screen; returns the ad screen then started and its page, or null. */
    String pageShown(String label) {
        HashMap<String, String> page = new HashMap<>();
        page.put("pageTextLeft", label);
        page.put("pageNumberLeft", "4");
        SharedFunctions.sendAdvertisementMessage(AdvertisementService.MSG_SHOW_INTERSTITIAL, page);
        AppRun.idle(200);
        last = shadowOf(app).getNextStartedActivity();
        return last == null ? null : last.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + last.getStringExtra("URLTOLOAD");
    }

    @Test
    public void noticesOfTheServerShowAdsInTheReader() throws Exception {
        EPaper.open();
        // the reader asked for its prestitial on start: a network ad, and the network has no fill
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(SPAdvertisement.getLong(app, "lastTimePrestitialWasShown") > 0);
        assertNull(shadowOf(app).getNextStartedActivity());

        // the web interstitial comes on the first page after section B, at most every 2 minutes
        assertNull(pageShown("B2"));
        assertEquals("AdvertisementWebViewActivity http://localhost:8080/ads/interstitial.html", pageShown("C1"));
        Activity shown = new AppRun().start(last, 200);
        WebView page = shown.findViewById(R.id.webView);
        assertEquals("http://localhost:8080/ads/interstitial.html", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, shown.findViewById(R.id.btnClose).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, shown.findViewById(R.id.btnClose).getVisibility());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "local://closeInterstitial");
        assertTrue(shown.isFinishing());
        assertNull(pageShown("C1"));
    }

    static String ad(String name, String rules) {
        return name + ":{name:" + name + ",type:between_pages,use_custom_url:'1',custom_url:'http://localhost:8080/ads/" + name
                + ".html',display_on_app_type_newspaper:'1'," + rules + "}";
    }

    @Test
    public void interstitialRulesOfTheNotices() throws Exception {
        EPaper.open();
        String phone = "is_device_phonePortrait_Android:'1',";
        new AdvertisementParser(app).loadAdvertisementJSON(new JSONObject("{result:{'noticeconfig.cfg':{" + ad("off", phone + "is_disabled:'1',show_after_x_articles:'1'")
                + "," + ad("tablet", "is_device_tabletLandscape_Android:'1',show_after_x_articles:'1'") + "," + ad("first", phone + "time_to_show_first:'5',show_after_page:A3")
                + "," + ad("page", phone + "show_after_page:A3") + "," + ad("count", phone + "show_after_x_articles:'3'") + "}}}"));
        // disabled, tablet-only and prestitial notices never come between pages; "count" comes every third page
        assertNull(pageShown(""));
        assertNull(pageShown("A3"));
        assertEquals("AdvertisementWebViewActivity http://localhost:8080/ads/count.html", pageShown("B4"));
        assertEquals("AdvertisementWebViewActivity http://localhost:8080/ads/page.html", pageShown("A4"));
        assertNull(pageShown("A4"));
        assertNull(pageShown("A4"));
        // back in the reader, prestitials are allowed again (a web ad turned them off)
        SharedFunctions.sendAdvertisementMessage(AdvertisementService.MSG_ENABLE_PRESTITIAL);
        AppRun.idle(100);
    }

    @Test
    public void twoArticleCountingNoticesCountEachPageOnce() throws Exception {
        EPaper.open();
        String phone = "is_device_phonePortrait_Android:'1',";
        new AdvertisementParser(app).loadAdvertisementJSON(new JSONObject("{result:{'noticeconfig.cfg':{" + ad("every3", phone + "show_after_x_articles:'3'")
                + "," + ad("every5", phone + "show_after_x_articles:'5'") + "}}}"));
        // both notices read the same page count: the first comes on the third page, not the second
        assertNull(pageShown(""));
        assertNull(pageShown(""));
        assertEquals("AdvertisementWebViewActivity http://localhost:8080/ads/every3.html", pageShown(""));
        SharedFunctions.sendAdvertisementMessage(AdvertisementService.MSG_ENABLE_PRESTITIAL);
        AppRun.idle(100);
    }
}
