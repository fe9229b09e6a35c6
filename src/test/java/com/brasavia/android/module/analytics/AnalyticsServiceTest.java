/*
 * Checks the reader's screen tracking by reading state out of the bound analytics service through
 * reflection. The screens helper follows the application's messenger to its handler, the service
 * behind it and its tracker list, and reports each tracker's last hit as tracker id and screen,
 * separated by "|". Tests open the reader with EPaper, send screens or open an article, then
 * compare those strings. One test uses the visitor tracker's builder alone against the local
 * server.
 */
package com.brasavia.android.module.analytics;

import android.app.Activity;

import com.brasavia.android.BrasaVia;
import com.brasavia.android.module.EPaper;
import com.brasavia.android.module.articlemode.ArticleMode;
import com.lorsavan.MainApplication;
import com.lorsavan.SharedFunctions;
import com.obbetro.listener.tracker.MConstants;
import com.obbetro.listener.tracker.MListener;
import com.obbetro.listener.tracker.MRequestCallback;
import com.obbetro.listener.tracker.events.MPageView;
import com.telsavio.gridview.app.R;

import launch.AppRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

/** Screen hits of the reader fanned out by AnalyticsService to the trackers of the setup. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsServiceTest {

    @After
    public void close() {
        EPaper.close();
    }

    static Object field(Object o, String name) throws Exception {
        Class<?> c = o.getClass();
        while (!java.util.Arrays.stream(c.getDeclaredFields()).anyMatch(f -> f.getName().equals(name))) c = c.getSuperclass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Tracker id and screen of the last hit each tracker of the app's bound service sent. */
    @SuppressWarnings("unchecked")
    static String screens() throws Exception {
        // The messenger's target handler is an inner class; this$0 is its enclosing instance,
        // which holds the service reference.
        Object handler = field(field(MainApplication.mAnalyticsMessenger, "mTarget"), "this$0");
        StringBuilder s = new StringBuilder();
        for (AnalyticsObject tracker : (List<AnalyticsObject>) field(((WeakReference<?>) field(handler, "mService")).get(), "analyticsList")) {
            // Trackers without a tracker object are skipped, so the string lists only active ones.
            if (tracker.getTrackerObject() == null) continue;
            Map<String, String> hit = (Map<String, String>) field(tracker.getTrackerObject(), "lastHit");
            // A tracker with no hit yet adds "null|".
            s.append(hit == null ? null : hit.get("tid") + " " + hit.get("cd")).append('|');
        }
        return s.toString();
    }

    static String screen(String name) throws Exception {
        SharedFunctions.sendAnalyticsScreen(name, new GoogleAnalyticsModel());
        AppRun.idle(100);
        // Keeps only the text before the first "|", which is the first tracker's last hit.
        return screens().replaceAll("\\|.*", "");
    }

    @Test
    public void readingAnArticleIsTrackedByEachAccount() throws Exception {
        BrasaVia bv = EPaper.open();
        EPaper.page(bv, "local://openArticle?pageId=1&articleId=1&lun=9");
        ((ArticleMode) bv.getSupportFragmentManager().findFragmentById(R.id.articleFragment)).mViewPager.setCurrentItem(1);
        EPaper.until(() -> {
            try {
                return screens().contains("read/A1/2");
            } catch (Exception e) {
                return false;
            }
        });
        String path = "/" + MainApplication.gaBreakout + "/20240105/LocalNews/read/A1/2:Library extends weekend opening hours/text";
        assertEquals("UA-DEMO-1 " + path + "|UA-DEMO-2 " + path + "|", screens());
        // the visitor tracker the setup turns on sends this device's page view to its collector, the stand-in, which keeps it
        String hit = AppRun.await(() -> java.util.Arrays.stream(AppRun.read("http://localhost:8080/obbetro/hits").split("\n"))
                .filter(h -> h.contains("duid=" + bv.getSharedPreferences("MatherPrefs", 0).getString("duid", "?"))).findFirst().orElse(null));
        assertTrue(hit, hit.contains("e=pv") && hit.contains("cid=demo-customer") && hit.contains("mrk=demo-site")
                && hit.contains("url=http%3A%2F%2Flocalhost%3A8080%2Fandroid%2F20240105%2FLocalNews%2F"));
    }

    @Test
    public void theVisitorTrackerTellsItsCallbackThatAnEventWasSent() throws Exception {
        AppRun.startServer();
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // 0 means no answer yet, so await keeps polling until a status code arrives.
        int[] status = {0};
        new MListener.Builder(a, "demo-customer", "demo-site")
                .collectorUrl(a.getString(R.string.obbetro_collector_url))
                .requestSecurity(MConstants.RequestSecurity.valueOf(a.getString(R.string.obbetro_request_security)))
                .setEventCompleteCallback(new MRequestCallback() {
                    public void onSuccess(int statusCode) { status[0] = statusCode; }
                    public void onFailure(int statusCode, int errorCode) { status[0] = statusCode; }
                })
                .build().track(new MPageView.Builder().pageUrl("http://localhost:8080/android/").build());
        assertEquals(200, (int) AppRun.await(() -> status[0] == 0 ? null : status[0]));
    }

    @Test
    public void eachValueKeepsItsDimensionWhateverElseIsSet() {
        Map<String, String> withPaper = new GoogleAnalyticsModel().setValue(GoogleAnalyticsModel.TYPE, "read")
                .setValue(GoogleAnalyticsModel.PAPER, "P").getHitBuildersScreenView().build();
        Map<String, String> withoutPaper = new GoogleAnalyticsModel().setValue(GoogleAnalyticsModel.TYPE, "read").getHitBuildersScreenView().build();
        assertTrue(withPaper.containsValue("read"));
        // Each key carrying "read" must carry it without PAPER as well, so setting another value
        // never moves the type to another dimension.
        for (String key : withPaper.keySet())
            if ("read".equals(withPaper.get(key)))
                assertEquals("read", withoutPaper.get(key));
    }

    @Test
    public void aScreenSeenAmongTheLastThreeIsNotSentAgain() throws Exception {
        EPaper.open();
        screen("A");
        screen("B");
        // A is among the last three (A, B), so it is not sent and B stays the last hit.
        assertEquals("UA-DEMO-1 B", screen("A"));
        screen("C");
        screen("D");
        // The last three are now B, C, D, so A is sent; D, among C, D, A, is then skipped until
        // the reset clears the list.
        assertEquals("UA-DEMO-1 A", screen("A"));
        assertEquals("UA-DEMO-1 A", screen("D"));
        SharedFunctions.sendAnalyticsMessage(AnalyticsService.MSG_TRACK_RESET_VISITED, "", null);
        assertEquals("UA-DEMO-1 D", screen("D"));
    }
}
