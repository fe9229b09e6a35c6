/*
 * Drives the event search from the home screen's drawer: the results list, the detail screen,
 * paging and sorting, map clusters, the filter screen, saved searches and favourites. Every test
 * begins with results(), which opens the drawer entry, starts the result activity, waits for the
 * first page of ten and lays the list out so that rows exist to click. Screens the results ask for
 * with a result are run through forResult. Shadows only record these starts, so the test has to
 * deliver each screen's result code and intent back to the caller itself. Loads are asynchronous,
 * and the tests wait on AppRun's await and idle helpers.
 */
package com.telsavio.gridview.app.module.externalservices;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.externalservices.base.models.BaseItem;
import com.telsavio.gridview.app.module.externalservices.levedette.LeVedetteDetailActivity;
import com.telsavio.gridview.app.module.externalservices.levedette.LeVedetteItem;
import com.telsavio.gridview.app.module.externalservices.levedette.LeVedetteResultActivity;

import launch.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The event search of the drawer, from the app's start: results and detail, filters, saved searches and favourites. */
@RunWith(RobolectricTestRunner.class)
public class ExternalSearchJobsTest {

    /**
     * The application's shadow records activities started from the app context, such as the first
     * results screen and the detail opened from the map.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own runner.
     */
    private final AppRun run = new AppRun();

    private Activity results() throws Exception {
        // The drawer only records the intent it starts. It is read from the application's shadow
        // and started by hand on the next line.
        AppRun.drawer(run.home(null), "Events");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LeVedetteResultActivity.class.getName(), next.getComponent().getClassName());
        Activity r = run.start(next, 0);
        ListView list = r.findViewById(R.id.lstItem);
        // A count of exactly 10 marks the first page as loaded. The counter reports 12 in all, so
        // the list grows past 10 only after scrolling.
        AppRun.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        // Without a layout pass the ListView has no child views, and the getChildAt calls in the
        // tests would return null.
        layout(list);
        return r;
    }

    /** Lays the list out at once, as the next frame would. */
    private static void layout(View v) {
        // Exact sizes of 480 by 800 give the list room for several rows. The list must be measured
        // before it is laid out.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    /** Scrolls the list down, as a user does, until it holds more than n rows. */
    private static void scrollPast(ListView list, int n) {
        AppRun.await(() -> {
            // Each poll scrolls by 100 pixels until the end of the list comes into view and the
            // next page is added. Polling stops once the adapter holds more than n items, for
            // example 12 > 10 after the second page.
            list.scrollListBy(100);
            return list.getAdapter().getCount() > n;
        });
    }

    /** Starts the screen r asked for with a result, lets act work on it, and hands its result back to r. */
    private Activity forResult(Activity r, java.util.function.Consumer<Activity> act) throws Exception {
        // Takes the latest intent that r started for a result, so the screen must have been asked
        // for just before this call.
        ShadowActivity.IntentForResult asked = shadowOf(r).getNextStartedActivityForResult();
        Activity screen = run.start(asked.intent, 200);
        act.accept(screen);
        // Whatever act left as the screen's result code and data is delivered to r as if the
        // screen had finished.
        shadowOf(r).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Gives r time to apply the result and start its reload before the caller checks the list.
        AppRun.idle(500);
        return screen;
    }

    private Activity filterJazzInTheatres(Activity r) throws Exception {
        r.findViewById(R.id.filter_page).performClick();
        return forResult(r, f -> {
            ((EditText) f.findViewById(R.id.edtValue)).setText("jazz");
            f.findViewById(R.id.txvValues).performClick();
            AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
            // Index 0 is the Category prompt row. Index 2 is the entry that the filter screen
            // later reads back as Theatre.
            shadowOf(choice).clickOnItem(2);
            choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Search sets the screen's result that forResult then hands back to the results
            // screen.
            f.findViewById(R.id.btnSearch).performClick();
        });
    }

    private void menu(Activity r, int item) {
        // The popup is never shown. It only supplies real MenuItems from the menu resource, which
        // are passed straight to the activity's listener; r must implement that listener or the
        // cast fails.
        PopupMenu menu = new PopupMenu(r, r.findViewById(R.id.btn_more));
        menu.inflate(R.menu.menu_base_result_activity);
        ((PopupMenu.OnMenuItemClickListener) r).onMenuItemClick(menu.getMenu().findItem(item));
    }

    @Test
    public void eventsOfTheDrawerListTheResultsAndOpenTheirDetail() throws Exception {
        Activity r = results();
        // The counter shows the full total, 12, while only the first 10 are loaded.
        assertEquals("12 results found", ((TextView) r.findViewById(R.id.txv_counter)).getText().toString());
        ListView list = r.findViewById(R.id.lstItem);
        // Row 0 exists only because results() laid the list out.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The detail is started for a result by the results screen, so its intent comes from that
        // activity's shadow, not the app's.
        Intent detail = shadowOf(r).getNextStartedActivityForResult().intent;
        assertEquals(LeVedetteDetailActivity.class.getName(), detail.getComponent().getClassName());
        Activity d = run.start(detail, 300);
        String text = AppRun.visibleText(d);
        assertTrue(text, text.contains("Jazz in the Park") && text.contains("An evening of live jazz by the lake.")
                && text.contains("City Park bandstand"));
        d.findViewById(R.id.mapView).performClick();
        // Tapping the map view starts a geo intent that carries the event's coordinates, with its
        // title in parentheses as the label.
        assertEquals("geo:0,0?q=45.0703,7.6869(Jazz in the Park)", shadowOf(d).getNextStartedActivity().getDataString());

        // The last page, then the first page sorted by name.
        scrollPast(list, 10);
        // Scrolling loaded the second page, whose last two items were appended: 10 + 2 = 12.
        assertEquals(12, list.getAdapter().getCount());
        assertEquals("Blues Festival", ((LeVedetteItem) list.getAdapter().getItem(11)).getTitle());
        ((ViewGroup) r.findViewById(R.id.llyAction)).getChildAt(1).performClick();
        AppRun.await(() -> list.getAdapter().getCount() == 10 && "Blues Festival".equals(((LeVedetteItem) list.getAdapter().getItem(0)).getTitle()));
    }

    /** Two quick taps on a sort button start two loads; once they are in, no loading dialog is left on the screen. */
    @Test
    public void quickSortTapsLeaveNoLoadingDialogUp() throws Exception {
        Activity r = results();
        View byName = ((ViewGroup) r.findViewById(R.id.llyAction)).getChildAt(1);
        // The second tap comes before the first load finishes, so two loads run at the same time.
        byName.performClick();
        byName.performClick();
        // The condition stays false while any ProgressDialog that was shown is still showing. The
        // test ends only when both loads have dismissed theirs.
        AppRun.await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d instanceof ProgressDialog && d.isShowing()) return false;
            return true;
        });
    }

    /**
     * Spring Exhibition, Jazz Night and Open-air Cinema lie close to Puppet Show: one cluster on the map, at Puppet
     * Show, whose tap lists the four, and one of them opens its detail.
     */
    @Test
    public void eventsMapClusterListsNearbyEventsAndOpensOne() throws Exception {
        Activity r = results();
        // Switches the results from the list to the map.
        r.findViewById(R.id.view_toggle).performClick();
        MapView map = AppRun.await(() -> r.findViewById(R.id.mapview));
        // This point lies on the cluster marker. Tapping it opens a dialog whose grid holds the
        // clustered events.
        AppRun.tap(map, new LatLng(45.0700, 7.6830));
        GridView events = ShadowDialog.getLatestDialog().findViewById(R.id.grd_items);
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < events.getCount(); i++) listed.add(((BaseItem) events.getItemAtPosition(i)).getTitle());
        // The grid's order is not checked, only which four events it holds, so the titles are
        // sorted before comparing.
        listed.sort(null);
        assertEquals(List.of("Jazz Night", "Open-air Cinema", "Puppet Show", "Spring Exhibition"), listed);
        // Taken before sorting, because the click below goes by grid position 0.
        String first = ((BaseItem) events.getItemAtPosition(0)).getTitle();
        // A null view is enough, since the item click is resolved by position.
        events.performItemClick(null, 0, 0);
        // Unlike a tap on a list row, this detail is started from the application context, so it
        // is read from the app's shadow.
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(LeVedetteDetailActivity.class.getName(), detail.getComponent().getClassName());
        String text = AppRun.visibleText(run.start(detail, 300));
        assertTrue(text, text.contains(first));
    }

    @Test
    public void filtersChosenOnTheFilterScreenApplyToTheSearch() throws Exception {
        Activity r = results();
        View badge = r.findViewById(R.id.filter_number_icon);
        // With no filters active, the filter badge is hidden.
        assertEquals(View.INVISIBLE, badge.getVisibility());
        assertEquals(Activity.RESULT_OK, shadowOf(filterJazzInTheatres(r)).getResultCode());
        ListView list = r.findViewById(R.id.lstItem);
        // Only one event matches both the text jazz and the Theatre category.
        AppRun.await(() -> list.getAdapter().getCount() == 1);
        assertEquals("Jazz Night", ((LeVedetteItem) list.getAdapter().getItem(0)).getTitle());
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Once a filter is active, the button for storing the search appears.
        assertEquals(View.VISIBLE, r.findViewById(R.id.store_search).getVisibility());
        r.findViewById(R.id.filter_page).performClick();
        forResult(r, again -> {
            // The filter screen reopens holding the values of the search in force.
            assertEquals("jazz", ((EditText) again.findViewById(R.id.edtValue)).getText().toString());
            assertEquals("Theatre", ((TextView) again.findViewById(R.id.txvValues)).getText().toString());
            // No search text and the Category prompt (the first row): every event, as Reset gives.
            ((EditText) again.findViewById(R.id.edtValue)).setText("");
            again.findViewById(R.id.txvValues).performClick();
            AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
            shadowOf(choice).clickOnItem(0);
            choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            again.findViewById(R.id.btnSearch).performClick();
        });
        // With no text and the prompt row chosen, all 12 events are found again.
        AppRun.await(() -> "12 results found".equals(((TextView) r.findViewById(R.id.txv_counter)).getText().toString()));
    }

    @Test
    public void savedSearchAndFavouriteAreOfferedAgain() throws Exception {
        Activity r = results();
        ListView list = r.findViewById(R.id.lstItem);
        // The favourite stored from row 1 is the one the favourites screen lists at the end,
        // Spring Exhibition.
        list.getChildAt(1).findViewById(R.id.btn_store_favorite).performClick();
        filterJazzInTheatres(r);
        // Stores the filtered search that is now in force.
        r.findViewById(R.id.store_search).performClick();
        r.findViewById(R.id.filter_page).performClick();
        forResult(r, f -> {
            // Reset and search clear the filters and hide the badge. That way, the saved search is
            // what brings them back below.
            f.findViewById(R.id.btnReset).performClick();
            f.findViewById(R.id.btnSearch).performClick();
        });
        View badge = r.findViewById(R.id.filter_number_icon);
        assertEquals(View.INVISIBLE, badge.getVisibility());
        menu(r, R.id.menu_searches);
        forResult(r, s -> {
            ListView saved = s.findViewById(R.id.lst_searches);
            layout(saved);
            assertEquals(1, saved.getAdapter().getCount());
            // The saved search is listed by its parameters. free: 0 is included because the filter
            // form sends the boolean even when it is left untouched.
            assertNotNull(AppRun.find(saved, "q: jazz, category: 2, free: 0"));
            // Choosing the entry returns it to the results screen, which applies its filters
            // again, so the badge shows once more.
            saved.performItemClick(saved.getChildAt(0), 0, 0);
        });
        assertEquals(View.VISIBLE, badge.getVisibility());
        menu(r, R.id.menu_favorites);
        Intent favourites = shadowOf(r).getNextStartedActivityForResult().intent;
        // Favourites start the same results screen with the favourite-mode flag set.
        assertTrue(favourites.getBooleanExtra("isFavoriteMode", false));
        Activity fav = run.start(favourites, 300);
        // await returns the view once it is non-null.
        ListView favList = AppRun.await(() -> fav.findViewById(R.id.lstItem));
        AppRun.await(() -> favList.getAdapter() != null && favList.getAdapter().getCount() > 0);
        layout(favList);
        // Only the one favourite stored earlier is listed.
        assertEquals(1, favList.getAdapter().getCount());
        assertNotNull(AppRun.find(favList, "Spring Exhibition"));
    }
}
