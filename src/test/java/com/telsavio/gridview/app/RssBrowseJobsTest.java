/*
 * Each test calls open, which prepares the AppRun server, services and providers, fires the app's
 * launch intent, builds the RSSActivity the launch hands off to, and waits until its grid shows
 * tiles. tiles flattens the grid's TextViews into one string that the assertions search by
 * substring. tap, pullDown and AppRun.drawer act on the screen between checks.
 * RssBrowseScreensTest reuses open, tiles, tap and nextStarted through a static import.
 */
package com.telsavio.gridview.app;

import android.app.Activity;
import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import launch.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The RSS reader's browsing jobs, each from the app's start (SplashActivity, "default" setup unless named). */
@RunWith(RobolectricTestRunner.class)
public class RssBrowseJobsTest {

    /**
     * Set by every open call, so it holds the controller of the most recently opened RSS screen;
     * searchShowsTheMatchingTiles uses it to hand a new intent to that same activity.
     */
    static ActivityController<RSSActivity> rss;

    /** Starts the app (optionally with a web-link setup) and returns the RSS screen once its grid shows tiles. */
    static RSSActivity open(String pSetup) throws Exception {
        AppRun.startServer();
        AppRun.bindServices();
        AppRun.installProviders();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Without a setup the launch intent goes out unchanged; with one, both the setup name and
        // the local server address go along as extras.
        if (pSetup != null) launch.putExtra("pSetup", pSetup).putExtra("machine", "localhost:8080");
        new AppRun().start(launch, 0);
        Intent next = AppRun.await(() -> shadowOf(app).getNextStartedActivity());
        // The start-up screen must hand straight over to RSSActivity; any other next screen fails
        // here, before the grid is built.
        assertEquals(RSSActivity.class.getName(), next.getComponent().getClassName());
        rss = Robolectric.buildActivity(RSSActivity.class, next).setup();
        // Ready means the grid view exists and at least one TextView was collected, since collect
        // appends " | " after every text it finds.
        AppRun.await(() -> rss.get().findViewById(R.id.listView) != null && tiles(rss.get()).contains(" | "));
        AppRun.idle(300);
        return rss.get();
    }

    static Intent nextStarted() {
        return AppRun.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Text of the tile grid. */
    static String tiles(Activity a) {
        StringBuilder b = new StringBuilder();
        collect(a.findViewById(R.id.listView), b);
        return b.toString();
    }

    /**
     * Depth-first walk: a TextView's text goes in before its children, so a grid with tiles "A"
     * and "B" gives "A | B | ". A null root adds nothing and leaves the string empty.
     */
    private static void collect(View v, StringBuilder b) {
        if (v == null) return;
        if (v instanceof TextView) b.append(((TextView) v).getText()).append(" | ");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), b);
    }

    /** Taps the view showing text (the nearest clickable view holding it). */
    static void tap(View root, String text) {
        View v = AppRun.find(root, text);
        assertNotNull("no view shows " + text, v);
        AppRun.click(v);
        AppRun.idle(200);
    }

    @Test
    public void homeGridShowsTheHomeTilesOfFeedDb() throws Exception {
        RSSActivity a = open(null);
        String t = tiles(a);
        for (String title : new String[]{"City council approves new riverside park", "Library extends weekend opening hours",
                "Local team wins the regional final", "Sunny week ahead"}) assertTrue(t, t.contains(title));
        // This article shows under Sports, as drawerOpensSportsWithItsTiles finds, and the home
        // grid leaves it out.
        assertFalse(t, t.contains("Marathon route announced"));
    }

    @Test
    public void drawerOpensSportsWithItsTiles() throws Exception {
        RSSActivity a = open(null);
        AppRun.drawer(a, "Sports");
        // The lambda returns the tile text once the Marathon tile has appeared and null before
        // that, so the assertions below run on the Sports grid rather than on the home grid still
        // showing.
        String t = AppRun.await(() -> tiles(a).contains("Marathon") ? tiles(a) : null);
        assertTrue(t, t.contains("Local team wins the regional final"));
        assertFalse(t, t.contains("Sunny week ahead"));
    }

    /** Pulls the grid down from its top, as a finger would. */
    static void pullDown(Activity a) {
        View swipe = a.findViewById(R.id.swipe_container);
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        // One gesture at a single timestamp: the finger goes down at y 20, moves to 200 and then
        // 600, and is lifted at 600, a 580-pixel drag at the horizontal centre. The float action
        // codes are cast back to int for MotionEvent.obtain.
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, 20}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], x, e[1], 0));
        }
    }

    @Test
    public void pullToRefreshAddsTheNewArticlesTheServerSends() throws Exception {
        RSSActivity a = open("rssmore");
        assertFalse(tiles(a).contains("Swimming pool"));
        pullDown(a);
        String t = AppRun.await(() -> tiles(a).contains("Swimming pool") ? tiles(a) : null);
        assertTrue(t, t.contains("Sunny week ahead"));
        // The toast text is the count, a space and the message, so one new article reads "1 "
        // followed by R.string.msg_new_articles.
        assertEquals("1 " + a.getString(R.string.msg_new_articles), ShadowToast.getTextOfLatestToast());
        // the next pull sends the newer newest entry: nothing is newer now
        pullDown(a);
        AppRun.await(() -> a.getString(R.string.msg_no_new_articles).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void searchShowsTheMatchingTiles() throws Exception {
        RSSActivity a = open(null);
        // Opens the search UI first; the query itself arrives as an ACTION_SEARCH intent,
        // delivered to the same activity through the stored controller.
        a.findViewById(R.id.search_button).performClick();
        rss.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "marathon"));
        AppRun.idle(300);
        String t = tiles(a);
        // The lower-case query still finds the capitalised title, so the match does not depend on
        // case.
        assertTrue(t, t.contains("Marathon route announced"));
        assertFalse(t, t.contains("Sunny week ahead"));
    }
}
