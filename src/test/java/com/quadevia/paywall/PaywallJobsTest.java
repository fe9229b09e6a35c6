/*
 * Runs the metered paywall from the app's start with the "rssread" setup and app id "demo",
 * against the local server. home() starts the app on its RSS screen and waits until the paywall
 * has stored a login object without PREMIUM, so each test begins from a settled paywall. The first
 * test opens articles until the allowance runs out; the second checks that a PREMIUM login left
 * from before is replaced. After each test the paywall singleton is cleared so the next one
 * creates a new one.
 */
package com.quadevia.paywall;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.library.preferences.SPMeteredPaywall;
import com.telsavio.gridview.app.ReadingActivity;

import launch.AppRun;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The metered paywall of the "rssread" setup (app id demo), from the app's start, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PaywallJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppRun run = new AppRun();

    @After
    public void dropPaywall() {
        TaMeteredPaywall.instance = null;
    }

    /** The RSS screen once the paywall's starts (of its create and its resume) have their answers. */
    private Activity home() throws Exception {
        Activity rss = run.home("rssread");
        // Waits for a stored login that is a JSON object (text starting with "{") and not PREMIUM,
        // then idles 500 ms more for the remaining start work.
        AppRun.await(() -> SPMeteredPaywall.getString(app, "ta_user_login_demo").matches("\\{.+")
                && !SPMeteredPaywall.getString(app, "ta_user_login_demo").contains("PREMIUM"));
        AppRun.idle(500);
        return rss;
    }

    @Test
    public void articleReadIsMeteredByTheServer() throws Exception {
        Activity rss = home();
        View root = rss.getWindow().getDecorView();
        View tile = AppRun.await(() -> {
            // Measuring and laying out the decor view at 480 × 800 on each try gives the grid its
            // children, so the tile titled "Sunny week ahead" can be found.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            return AppRun.find(root, "Sunny week ahead");
        });
        AppRun.click(tile);
        Intent reading = shadowOf(app).getNextStartedActivity();
        assertEquals(ReadingActivity.class.getName(), reading.getComponent().getClassName());
        ReadingActivity r = (ReadingActivity) run.start(reading, 0);
        // each distinct article runs the machine's allowance (2) down; the article past it gets the paywall
        String[] articles = {"sunny-week-ahead", "library-extends-weekend-opening-hours"};
        for (int i = 0; i < articles.length; i++) {
            // Moving to page 1 opens the second article.
            if (i > 0) r.viewPager.setCurrentItem(1);
            // Expected allowance left after each article: i = 0 gives 1 and i = 1 gives 0.
            String left = "{\"UNREGISTERED\":{\"article\":" + (1 - i) + "}}";
            AppRun.await(() -> SPMeteredPaywall.getString(app, "ta_products_left_demo").equals(left));
            JSONArray accessed = new JSONArray(SPMeteredPaywall.getString(app, "ta_accessed_products_demo"));
            // Each read article's URL is added to the accessed list in reading order.
            assertEquals("http://localhost:8080/news/Home/" + articles[i] + ".html", accessed.getString(i));
        }
        // Page 0 holds city-council-approves-new-riverside-park, which finds no allowance left and
        // starts the paywall popup for that article.
        r.viewPager.setCurrentItem(0);
        Intent wall = AppRun.await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(TaMeteredPaywallPopups.class.getName(), wall.getComponent().getClassName());
        String url = wall.getStringExtra("url");
        assertTrue(url, url.matches(".*popup=paywall&ta_MACHINE_ID=\\w+&ACI=.*city-council-approves-new-riverside-park.*"));
        assertFalse(TaMeteredPaywall.getInstance().ta_isUserLoggedId("demo"));
    }

    @Test
    public void loginKeptFromAnEarlierSessionIsNotPaidWithoutTheServersUser() throws Exception {
        // A PREMIUM login left in storage must not survive the start: after home() the user is not
        // logged in and is UNREGISTERED.
        SPMeteredPaywall.setString(app, "ta_user_login_demo", "{\"user\":\"ann\",\"subscription\":\"PREMIUM\"}");
        home();
        TaMeteredPaywall paywall = TaMeteredPaywall.getInstance();
        assertFalse(paywall.ta_isUserLoggedId("demo"));
        assertEquals("UNREGISTERED", paywall.ta_subscription("demo"));
        assertFalse(new JSONObject(SPMeteredPaywall.getString(app, "ta_user_login_demo")).optString("subscription").equals("PREMIUM"));
    }
}
