package com.telsavio.gridview.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanbetec.GalleryActivity;
import com.lanbetec.model.GalleryItem;
import com.library.preferences.SPEnter2;
import com.library.utilities.StringUtils;
import com.lorsavan.LocationMgr;
import com.lorsavan.MainApplication;
import com.lorsavan.PSetup;
import com.lorsavan.activity.WebActivity;
import com.lorsavan.utils.LocationUtils;
import com.telsavio.gridview.app.module.advertisement.BannerDispatcher;

import launch.AppRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import static com.telsavio.gridview.app.RssReadingJobsTest.PICTURES;
import static com.telsavio.gridview.app.RssReadingJobsTest.launch;
import static com.telsavio.gridview.app.RssReadingJobsTest.launcher;
import static com.telsavio.gridview.app.RssReadingJobsTest.nextStarted;
import static com.telsavio.gridview.app.RssReadingJobsTest.page;
import static com.telsavio.gridview.app.RssReadingJobsTest.shareTo;
import static com.telsavio.gridview.app.RssReadingJobsTest.start;
import static com.telsavio.gridview.app.RssReadingJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules the reading jobs rest on: the reader's template, share routing, push ids and the page's local:// commands. */
@RunWith(RobolectricTestRunner.class)
public class RssReadingRulesTest {

    @After
    public void dropPaywall() throws Exception {
        // The cleanup is an instance method of RssReadingJobsTest, so a throwaway instance runs it
        // after every test here, the same way it runs after the jobs tests.
        new RssReadingJobsTest().dropPaywall();
    }

    @Test
    public void readerLayoutFollowsTheTemplateStyle() throws Exception {
        Activity rss = launch(launcher(null), "Sunny week ahead");
        tap(rss, "Sunny week ahead");
        // The opening intent is captured once and started again for each case, so every case reads
        // the same article and only the stored template style changes.
        Intent open = nextStarted();
        // Each pair is a template style and the simple class name of the adapter the reader must
        // pick. For example "2.2" gives ReadingActivityAdapter2_2, while "1.1", "2.1" and
        // "1.1_lvrj" all give the Fair adapter.
        String[][] cases = {{"1.0", "ReadingActivityAdapter"}, {"2.0", "ReadingActivityAdapter"}, {"2.2", "ReadingActivityAdapter2_2"},
                {"1.1", "ReadingActivityAdapterFair"}, {"2.1", "ReadingActivityAdapterFair"}, {"1.1_lvrj", "ReadingActivityAdapterFair"}};
        for (String[] c : cases) {
            // The style is stored before the reader starts, so the new reader sees it when it is
            // created.
            SPEnter2.setString(rss, "app_template_style", c[0]);
            ReadingActivity r = (ReadingActivity) start(open);
            // The style string is the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], r.adapter.getClass().getSimpleName());
            assertNotNull(c[0], AppRun.find(page(r), "Sunny week ahead"));
            View box = page(r).findViewById(R.id.imageContainer);
            // Only the Fair cases check the image container, whose width must equal the
            // image_caption_container dimension.
            if (c[1].endsWith("Fair")) assertEquals(r.getResources().getDimensionPixelSize(R.dimen.image_caption_container), box.getLayoutParams().width);
        }
    }

    @Test
    public void shareTextDependsOnTheChosenApp() throws Exception {
        ReadingActivity r = RssReadingJobsTest.picturesArticle();
        String url = "http://localhost:8080/news/harbour-festival.html";
        // The Facebook package gets the bare article URL, while the SMS package gets the title, a
        // newline, then the URL.
        assertEquals(url, shareTo(r, "com.facebook.katana").getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(PICTURES + "\n" + url, shareTo(r, "com.android.mms").getStringExtra(Intent.EXTRA_TEXT));
        // The custom subject uses ##paper## and ##title## placeholders. The expected "Local News:
        // " plus the title shows ##paper## replaced by the publication name in this fixture.
        SPEnter2.setString(r, "emailSubjectCustomText", "##paper##: ##title##");
        Intent mail = shareTo(r, "com.google.android.gm");
        assertEquals("Local News: " + PICTURES, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail body holds title, summary and URL, each on its own line.
        assertEquals(PICTURES + "\nTwo days of music by the water.\n" + url, mail.getStringExtra(Intent.EXTRA_TEXT));
        SPEnter2.setString(r, "EnableShortUrls", "1");
        // With short URLs on, the text is the title line followed by a short link. Stripping the
        // title line leaves only the link, which AppRun.read must resolve back to the article
        // address.
        String link = shareTo(r, "org.example.notes").getStringExtra(Intent.EXTRA_TEXT).replace(PICTURES + "\n", "");
        assertEquals(url, AppRun.read(link));
        // another article has its own short link, which answers its own address
        tap(launch(launcher(null), "Sunny week ahead"), "Sunny week ahead");
        // A second article is opened and its short link is cut out the same way, by stripping its
        // own title line.
        String other = shareTo((ReadingActivity) start(nextStarted()), "org.example.notes").getStringExtra(Intent.EXTRA_TEXT).replace("Sunny week ahead\n", "");
        assertNotEquals(link, other);
        // The second link differs from the first and resolves to that article's Home-category
        // address.
        assertEquals("http://localhost:8080/news/Home/sunny-week-ahead.html", AppRun.read(other));
    }

    @Test
    public void shareFallsBackToTheArticleAddressWhenTheShortenerFails() throws Exception {
        ReadingActivity r = RssReadingJobsTest.picturesArticle();
        SPEnter2.setString(r, "EnableShortUrls", "1");
        // a shortener that answers no link, for an article on a host without "www." or ".com"
        SPEnter2.setString(r, "ShortUrlPath", "localhost:8080/s/none");
        // Even though the shortener gives no link, sharing still produces an intent, and its text
        // carries the full article URL.
        Intent sent = shareTo(r, "org.example.notes");
        assertNotNull(sent);
        assertEquals(PICTURES + "\nhttp://localhost:8080/news/harbour-festival.html", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pushIdsThatAreNoArticle() throws Exception {
        RSSActivity rss = (RSSActivity) launch(launcher(null), "Sunny week ahead");
        // A push id that is a full http address opens WebActivity, with the address passed in the
        // URLTOLOAD extra.
        rss.pushFeedId = "http://localhost:8080/news/harbour-festival.html";
        rss.openPushFeedAfterUpdate();
        Intent web = nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://localhost:8080/news/harbour-festival.html", web.getStringExtra("URLTOLOAD"));
        // An "openUrl:" id followed by a category name shows that category in the RSS screen
        // itself. The test waits for the category's article to appear in that window.
        rss.pushFeedId = "openUrl:Sports";
        rss.openPushFeedAfterUpdate();
        AppRun.await(() -> AppRun.find(rss.getWindow().getDecorView(), "Marathon route announced"));
        // An id matching no article starts nothing, even after 300 ms of idling. pushFeedId is
        // then left as the empty string.
        rss.pushFeedId = "0123456789abcdef0123456789abcdef";
        rss.openPushFeedAfterUpdate();
        AppRun.idle(300);
        assertEquals(null, shadowOf(rss).getNextStartedActivity());
        assertEquals("", rss.pushFeedId);
    }

    @Test
    public void pageCommandsOpenGalleryScrollAndGoBack() throws Exception {
        Activity rss = launch(launcher(null), "Sunny week ahead");
        tap(rss, "City council approves new riverside park");
        ReadingActivity r = (ReadingActivity) start(nextStarted());
        WebView web = page(r).findViewById(R.id.textReadingWebViewPhone);
        // The gallery JSON is encoded with StringUtils.encode so it survives as a query parameter.
        // The .png entry must become an "image" GalleryItem and the .mp4 entry a "videoStream"
        // item, passed under "gallery_item".
        String gallery = "[{\"URL\":\"http://localhost:8080/a.png\",\"Title\":\"A\"},{\"URL\":\"http://localhost:8080/b.mp4\",\"Title\":\"B\"}]";
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "local://openMostPopularGallery?data=" + StringUtils.encode(gallery) + "&category=Home&title=Park");
        Intent g = nextStarted();
        assertEquals(GalleryActivity.class.getName(), g.getComponent().getClassName());
        List<?> items = (List<?>) g.getSerializableExtra("gallery_item");
        assertEquals("image", ((GalleryItem) items.get(0)).getType());
        assertEquals("videoStream", ((GalleryItem) items.get(1)).getType());
        // A non-numeric position with an empty list starts no activity; the reader stays open and
        // its pager ends on item 3.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "local://openMostPopularArticle?position=050364303d83873b54d53db2e4827fea&data=[]");
        assertEquals(3, r.viewPager.getCurrentItem());
        // A numeric position of 0 with a one-article list starts a new reader on that article.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "local://openMostPopularArticle?position=0&category=Home&data=" + StringUtils.encode("[" + story("Ferry", "f1") + "]"));
        assertEquals("Ferry", RssReadingJobsTest.title((ReadingActivity) start(nextStarted())));
        // With every location provider off, the page's request for the position asks to turn location on.
        PSetup.getInstance().put("enableGeolocation", "1");
        // Location is switched off through the shadow LocationManager, and the assertion confirms
        // LocationUtils sees it as off before the page asks.
        shadowOf((LocationManager) r.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        assertFalse(LocationUtils.isLocationServiceEnabled(r));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "local://loadGpsCoordinate");
        // PSetup is a shared singleton, so the geolocation flag is switched off again right after
        // the single request that needs it.
        PSetup.getInstance().put("enableGeolocation", "0");
        assertEquals(r.getString(R.string.msg_location_dialog_system_settings), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // goToCategory shows its URL-decoded message in a dialog. Its positive button must finish
        // the reader with RESULT_OK.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "local://goToCategory?message=Back%20to%20Home");
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Back to Home", shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(100);
        assertTrue(r.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
    }

    @Test
    public void positionReachesThePageWhenLocationIsTurnedOnAfterTheStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // location is off when the app starts (the holder of the position is made then)
        Field holder = LocationMgr.class.getDeclaredField("instance");
        holder.setAccessible(true);
        // Clearing the static instance makes LocationMgr be built again during this launch, while
        // location is still off.
        holder.set(null, null);
        shadowOf(lm).setLocationEnabled(false);
        Activity rss = launch(launcher(null), "Sunny week ahead");
        tap(rss, "City council approves new riverside park");
        ReadingActivity r = (ReadingActivity) start(nextStarted());
        WebView web = page(r).findViewById(R.id.textReadingWebViewPhone);
        // the user turns location on; the page asks for the position
        shadowOf(app).grantPermissions(MainApplication.LOCATION_PERMISSIONS);
        shadowOf(lm).setLocationEnabled(true);
        // The flag is on only for this one request, just as in the previous test.
        PSetup.getInstance().put("enableGeolocation", "1");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "local://loadGpsCoordinate");
        PSetup.getInstance().put("enableGeolocation", "0");
        // The GPS fix carries the current time. LocationMgr's instance, created while location was
        // off, must now report these coordinates within 1e-9.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.7);
        fix.setLongitude(-86.2);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        AppRun.idle(100);
        assertEquals(41.7, LocationMgr.getInstance().getLatitude(), 1e-9);
        assertEquals(-86.2, LocationMgr.getInstance().getLongitude(), 1e-9);
    }

    /** One article as the pages' JSON lists carry it. */
    static String story(String title, String feedId) {
        // The JSON uses single quotes, and title and feedId are inserted without escaping, so they
        // must not contain a quote.
        return "{'ar_catId':'1','ar_priority':'1x1','ar_title':'" + title + "','ar_subtitle':'','ar_summary':'','ar_byline':'','ar_source':'','ar_htmlbody':'x',"
                + "'ar_gallery':'','ar_mdId':'','ar_action':'','ar_thumb':'','ar_image':'','ar_articledate':'1765000000','ar_updatedate':'','ar_isHtmlArticle':'0','ar_feedId':'" + feedId + "'}";
    }

    @Test
    public void gridBannerLinkOpensTheReaderOnTheGivenArticle() throws Exception {
        // The dispatcher lives as long as the process; a fresh one builds this run's banners on this run's screens.
        Field dispatcher = BannerDispatcher.class.getDeclaredField("instance");
        dispatcher.setAccessible(true);
        // Clearing the static instance makes the next launch build a new dispatcher.
        dispatcher.set(null, null);
        Activity rss = launch(launcher("rssread"), "Sunny week ahead");
        // The banner is the first child of the adArticleBottom container on the RSS screen.
        WebView banner = (WebView) ((ViewGroup) rss.findViewById(R.id.adArticleBottom)).getChildAt(0);
        String data = StringUtils.encode("[" + story("Ferry", "f1") + "," + story("Tram", "f2") + "]");
        // position=1 picks the second of the two stories, so the reader opens "Tram". The decoded
        // category arrives as the categoryName extra.
        shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, "local://openAlertNewsArticle?position=1&category=Most%20read&data=" + data);
        Intent open = nextStarted();
        assertEquals("Most read", open.getStringExtra("categoryName"));
        assertEquals("Tram", RssReadingJobsTest.title((ReadingActivity) start(open)));
    }

    @Test
    public void articleBannersFollowTheCategoryAdConfig() throws Exception {
        ReadingActivity r = RssReadingJobsTest.picturesArticle();
        WebView top = (WebView) ((ViewGroup) page(r).findViewById(R.id.adArticleTop)).getChildAt(0);
        // The top banner loads the ad page given by the category's ad config.
        assertEquals("http://localhost:8080/ads/banner.html", shadowOf(top).getLastLoadedUrl());
        // setViewVisibility with visible=0 hides the banner with GONE, while the bottom slot is
        // already GONE from the config.
        shadowOf(top).getWebViewClient().shouldOverrideUrlLoading(top, "local://setViewVisibility?visible=0");
        assertEquals(View.GONE, top.getVisibility());
        View bottom = ((ViewGroup) r.findViewById(R.id.adArticleBottom)).getChildAt(0);
        assertEquals(View.GONE, bottom.getVisibility());
    }
}
