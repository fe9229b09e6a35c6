/*
 * Each test opens the RSS grid through RssBrowseJobsTest's helpers, moves to a second screen, acts
 * there, and then checks the grid or the stored settings. startNext builds whichever screen the
 * app asked for last and checks its class. returnResult plays the finished screen's result back
 * into the RSS activity. Order matters: a screen must be finished before its result is returned,
 * and each start request must be consumed before the next one is expected.
 */
package com.telsavio.gridview.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.library.preferences.SPEnter2;
import com.lorsavan.MainApplication;
import com.lorsavan.activity.SplashActivity;

import launch.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static com.telsavio.gridview.app.RssBrowseJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Screens the RSS grid opens: favorites, My Home, settings, tutorial. */
@RunWith(RobolectricTestRunner.class)
public class RssBrowseScreensTest {

    /** Starts the screen the app just asked for, checks its class, and returns its controller. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> startNext(Class<T> type) {
        // Takes the pending start request, so each call consumes one; the class check fails the
        // test if the app asked for a different screen.
        Intent next = nextStarted();
        assertEquals(type.getName(), next.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(type, next).setup();
        AppRun.idle(300);
        return c;
    }

    /** Hands the finished screen's result to the RSS screen, as Android would. */
    static void returnResult(RSSActivity rss, Activity done) {
        // The screen must have called finish, as it does after onBackPressed. Its own intent is
        // passed as the original request, along with the result code and data it set.
        assertTrue(done.isFinishing());
        shadowOf(rss).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        AppRun.idle(300);
    }

    @Test
    public void favoriteFromTheReaderShowsUnderFavorites() throws Exception {
        RSSActivity a = open(null);
        tap(a.findViewById(R.id.listView), "Sunny week ahead");
        Activity reader = startNext(ReadingActivity.class).get();
        View page = AppRun.find(reader.findViewById(R.id.pager), "Sunny week ahead");
        while (page.findViewById(R.id.floatingButton) == null) page = (View) page.getParent();
        page.findViewById(R.id.floatingButton).performClick();
        AppRun.idle(500);
        // The favorite icon is found across the whole window by the drawable resource it was
        // created from.
        ImageView heart = findImage(reader.getWindow().getDecorView(), R.drawable.heart_new_big_not_selected_transp);
        assertNotNull("no favorite button in the reader's menu", heart);
        heart.performClick();
        AppRun.idle(300);
        reader.finish();
        AppRun.drawer(a, "Favorites");
        String t = AppRun.await(() -> tiles(a).contains("Sunny week ahead") ? tiles(a) : null);
        // Favorites lists only the article that was marked, not the rest of the home grid.
        assertFalse(t, t.contains("Library extends weekend opening hours"));
    }

    static ImageView findImage(View v, int res) {
        // Depth-first search that returns the first ImageView whose drawable was created from res,
        // or null when none matches.
        if (v instanceof ImageView && ((ImageView) v).getDrawable() != null
                && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == res) return (ImageView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            ImageView f = findImage(((ViewGroup) v).getChildAt(i), res);
            if (f != null) return f;
        }
        return null;
    }

    @Test
    public void myHomeShowsTheCategoriesPicked() throws Exception {
        RSSActivity a = open("rssmore");
        AppRun.drawer(a, "My Home");
        Activity myHome = startNext(MyHomeActivity.class).get();
        View row = AppRun.find(myHome.findViewById(R.id.rcv_categories), "Sports");
        assertNotNull(row);
        while (row.findViewById(R.id.chk_select) == null) row = (View) row.getParent();
        row.findViewById(R.id.chk_select).performClick();
        myHome.onBackPressed();
        returnResult(a, myHome);
        // Picking Sports stores "Sports," with a trailing comma, the form the My Home query reads.
        assertEquals("Sports,", SPEnter2.getString(a, "myHomeValues"));
        String t = AppRun.await(() -> tiles(a).contains("Marathon route announced") ? tiles(a) : null);
        // My Home now shows the Sports tiles and drops the article that is only on the home grid.
        assertFalse(t, t.contains("Sunny week ahead"));
    }

    @Test
    public void settingsOpenFromTheDrawerAndStoreTheLayout() throws Exception {
        RSSActivity a = open(null);
        AppRun.drawer(a, "Settings");
        Activity settings = startNext(SettingsActivity.class).get();
        TextView value = settings.findViewById(R.id.txv_layout_value);
        assertEquals(settings.getString(R.string.settings_layout_grid_text), value.getText().toString());
        // One tap flips the shown value from grid to list and stores the list value in
        // startupLayoutOverride at once, before the screen closes.
        settings.findViewById(R.id.btn_layout).performClick();
        assertEquals(settings.getString(R.string.settings_layout_list_text), value.getText().toString());
        assertEquals(settings.getString(R.string.settings_layout_list), SPEnter2.getString(a, "startupLayoutOverride"));
        settings.onBackPressed();
        returnResult(a, settings);
        // After the result comes back, both the app-wide flag and the grid's adapter are in list
        // mode.
        assertFalse(MainApplication.gridLayout);
        assertFalse(a.adapter.isGridMode());
    }

    @Test
    public void fontScaleOfTheSettingsSizesTilesAndReaderAfterTheRestart() throws Exception {
        RSSActivity a = open(null);
        float size = ((TextView) AppRun.find(a.findViewById(R.id.listView), "Sunny week ahead")).getTextSize();
        AppRun.drawer(a, "Settings");
        Activity settings = startNext(SettingsActivity.class).get();
        settings.findViewById(R.id.btn_font).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 4, 4);
        settings.onBackPressed();
        returnResult(a, settings);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
        RSSActivity again = open(null);
        // Tile text grows by the same factor, within 0.01 pixels.
        assertEquals(size * 1.3f, ((TextView) AppRun.find(again.findViewById(R.id.listView), "Sunny week ahead")).getTextSize(), 0.01f);
        tap(again.findViewById(R.id.listView), "Sunny week ahead");
        ReadingActivity reader = startNext(ReadingActivity.class).get();
        // The reader's WebView zoom is the same factor in percent: 1.3 gives 130.
        assertEquals(130, ((WebView) RssReadingJobsTest.page(reader).findViewById(R.id.textReadingWebViewPhone)).getSettings().getTextZoom());
    }

    @Test
    public void tutorialShowsTheIndexImagesOnce() throws Exception {
        open("rsstutorial");
        Activity tutorial = startNext(TutorialActivity.class).get();
        ViewPager pager = tutorial.findViewById(R.id.tutorialViewPager);
        // The rsstutorial setup gives a single tutorial page.
        assertEquals(1, pager.getAdapter().getCount());
        // Each poll moves the main looper on by 250 ms, until the first page's image view exists
        // and has a drawable.
        ImageView image = AppRun.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); // Picasso batches its results for 200 ms
            ImageView i = pager.getChildCount() > 0 ? (ImageView) pager.getChildAt(0).findViewById(R.id.tutorialContentWrapperImage) : null;
            return i != null && i.getDrawable() != null ? i : null;
        });
        assertTrue(image.getDrawable().getIntrinsicWidth() > 0);
        tutorial.findViewById(R.id.skipButton).performClick();
        assertTrue(tutorial.isFinishing());
        open("rsstutorial");
        // open has already taken the RSS screen's start request. Nothing else follows it, so the
        // tutorial does not start a second time.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
