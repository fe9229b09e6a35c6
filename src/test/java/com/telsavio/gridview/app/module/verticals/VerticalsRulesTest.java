/*
 * Checks the rules under the verticals directly, mostly without going through the screens. It
 * covers the order VerticalsResources follows to pick an API address, the query strings and paging
 * of VerticalsResults, the price pickers on VerticalsHome, what FavoriteDBHandler stores per
 * vertical, and how ObjectFactory reads listing JSON. The static helpers pick and priceSent are
 * also used by VerticalsHomeTest. Several steps set statics such as
 * MainApplication.currentVerticalQuery and VerticalsResults.mCurrentVertical before calling code
 * that reads them, so the order of statements matters.
 */
package com.telsavio.gridview.app.module.verticals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.NumberPicker;

import com.lorsavan.MainApplication;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.verticals.objects.SearchObject;
import com.telsavio.gridview.app.module.verticals.objects.VerticalListing;
import com.telsavio.gridview.app.module.verticals.objects.VerticalQuery;
import com.telsavio.gridview.app.module.verticals.util.FavoriteDBHandler;
import com.telsavio.gridview.app.module.verticals.util.ObjectFactory;

import launch.AppRun;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import static com.telsavio.gridview.app.module.verticals.VerticalsResources.ActionsAvailable.FAIR;
import static com.telsavio.gridview.app.module.verticals.VerticalsResources.ActionsAvailable.REAL_ESTATE;
import static com.telsavio.gridview.app.module.verticals.VerticalsResources.ViewsAvailable.ENDPOINT;
import static com.telsavio.gridview.app.module.verticals.VerticalsResources.ViewsAvailable.KEY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the verticals rest on: where the API addresses come from and how queries, stored searches and listings are built. */
@RunWith(RobolectricTestRunner.class)
public class VerticalsRulesTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * map reads its arguments as key, value pairs; an odd count makes kv[i + 1] throw
     * ArrayIndexOutOfBoundsException.
     */
    static HashMap<String, String> map(String... kv) {
        HashMap<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    @Test
    public void apiAddressesComeFromTheDrawerItemThenResourcesThenTheServer() {
        // The drawer item's base URL gets "?" appended when it has no query, and "&" when it
        // already has one (next line).
        assertEquals("http://h/x?", VerticalsResources.getResource(app, REAL_ESTATE, ENDPOINT, map("externalAPISearchBaseUrl", "http://h/x")));
        assertEquals("http://h/x?a=1&", VerticalsResources.getResource(app, REAL_ESTATE, ENDPOINT, map("externalAPISearchBaseUrl", "http://h/x?a=1")));
        assertEquals("k1", VerticalsResources.getResource(app, REAL_ESTATE, KEY, map("externalAPIKey", "k1")));
        // With no drawer item the address comes from the app's resources; the next lines show the
        // server-built address used when neither applies.
        assertEquals("http://localhost:8080/verticals/fair?", VerticalsResources.getResource(app, FAIR, ENDPOINT, null));
        String server = VerticalsResources.getResource(app, REAL_ESTATE, ENDPOINT, null);
        assertTrue(server, server.startsWith("http://localhost:8080/default_android.php?pSetup=") && server.endsWith("&action=real_estate&view=endpoint&"));
    }

    @Test
    public void queriesAreBuiltFromTheFilters() throws Exception {
        VerticalQuery query = new VerticalQuery();
        query.setmBaseUrl("B?");
        query.setmParams(map("term", "x"));
        query.setmRows("100");
        query.setmSort("price+desc");
        query.setmStart("0");
        MainApplication.currentVerticalQuery = query;
        // The query sends rows=25 even though the query object holds "100", then adds sort and
        // start, each followed by "&".
        assertEquals("B?&term=x&rows=25&&sort=price+desc&&start=0&", VerticalsResults.buildQuery());
        query.setmStart("");
        query.setmSort("");
        VerticalsResults.mCurrentVertical = "Auto";
        // With no start set, paging for "Auto" counts up on each call, giving start=2 and then
        // start=3.
        assertEquals("B?&term=x&rows=25&&start=2&", VerticalsResults.buildQueryNextPage());
        assertEquals("B?&term=x&rows=25&&start=3&", VerticalsResults.buildQueryNextPage());
        VerticalsResults.mCurrentVertical = "Fair";
        // The fair vertical has no next page, so the builder returns null.
        assertNull(VerticalsResults.buildQueryNextPage());

        // Real-estate prices: a missing bound is sent as 0 or as the top of the picker (2,000,000).
        Intent intent = new Intent(app, VerticalsHome.class).putExtra("indexItemExtra", map("externalAPISearchBaseUrl", "http://h/re"));
        // The indexItemExtra map supplies the base URL, which the later assertion on getmBaseUrl
        // expects with "?" appended.
        Activity home = Robolectric.buildActivity(VerticalsHome.class, intent).setup().get();
        pick(home, R.id.maxprice, 3);
        assertEquals("$15000", VerticalsFlow.text(home, R.id.maxprice));
        // Only the maximum is picked, index 3 giving $15000, so the missing minimum goes out as 0.
        assertEquals("0,15000", priceSent(home));
        pick(home, R.id.minprice, 2);
        assertEquals("10000,15000", priceSent(home));
        home.findViewById(R.id.maxprice).performClick();
        AppRun.idle(400);
        home.findViewById(R.id.bottompicker_reset).performClick();
        AppRun.idle(400);
        // Reset on the maximum picker puts it back to its top, 2000000, while the minimum of 10000
        // stays.
        assertEquals("10000,2000000", priceSent(home));
        assertEquals("http://h/re?", MainApplication.currentVerticalQuery.getmBaseUrl());
    }

    static void pick(Activity form, int field, int index) {
        // Tapping the field opens the bottom picker, and idle lets it appear before the number
        // picker is looked up.
        form.findViewById(field).performClick();
        AppRun.idle(400);
        ((NumberPicker) form.findViewById(R.id.number_picker)).setValue(index);
        form.findViewById(R.id.bottompicker_done).performClick();
        AppRun.idle(400);
    }

    static String priceSent(Activity home) {
        // Search builds the query into MainApplication.currentVerticalQuery and also starts a
        // results screen, which callers may still have to consume.
        home.findViewById(R.id.search).performClick();
        return MainApplication.currentVerticalQuery.getmParams().get("price");
    }

    static VerticalListing listing(String id, String date, String... images) {
        VerticalListing l = new VerticalListing();
        l.setmId(id);
        l.setmDate(date);
        l.setmTitle("Car " + id);
        l.setmImage(new ArrayList<>(Arrays.asList(images)));
        return l;
    }

    @Test
    public void favouritesAndSearchesAreStoredPerVertical() throws Exception {
        FavoriteDBHandler.initialize(new File(app.getFilesDir(), "favorites.db").getPath());
        // Listing 2 is dated after listing 1, so a newest-first read returns it first.
        FavoriteDBHandler.putFavorite(listing("1", "2024-05-01T10:00:00", "http://a", "http://b"), app, "Auto");
        FavoriteDBHandler.putFavorite(listing("2", "2024-05-03T10:00:00"), app, "Auto");
        ArrayList<VerticalListing> favourites = FavoriteDBHandler.getFavorites(app, "Auto");
        assertEquals("2", favourites.get(0).getmId());
        // Listing 1's two image URLs come back in the order they were stored.
        assertEquals(Arrays.asList("http://a", "http://b"), favourites.get(1).getmImage());
        assertEquals(map("1", "Favorite", "2", "Favorite"), MainApplication.favoriteProperties);
        // Favourites are kept per vertical: "Auto" rows do not show up under "Job".
        assertEquals(0, FavoriteDBHandler.getFavorites(app, "Job").size());
        // Deleting matches by id alone; this listing has an empty date, and listing 1 is still
        // removed.
        FavoriteDBHandler.deleteFavorite(listing("1", ""), "Auto");
        assertEquals(map("2", "Favorite"), MainApplication.favoriteProperties);

        String params = new JSONObject(map("photocount", "0,*", "make", "Ford")).toString();
        FavoriteDBHandler.putSearch("All Vehicles", "Recent", params, "25", "dateentered+desc", "1", "Auto");
        FavoriteDBHandler.putSearch("Ford", "Saved", params, "25", "dateentered+desc", "1", "Auto");
        // Saving the same search twice leaves one saved row, as the size check below shows.
        FavoriteDBHandler.putSearch("Ford", "Saved", params, "25", "dateentered+desc", "1", "Auto");
        assertTrue(FavoriteDBHandler.isSearchFavorite("Ford", params, "Auto"));
        ArrayList<SearchObject> saved = FavoriteDBHandler.getSavedSearches("Auto");
        assertEquals(1, saved.size());
        // The params are stored as JSON and read back as a map.
        assertEquals(map("photocount", "0,*", "make", "Ford"), saved.get(0).getmParams());
        assertEquals("dateentered+desc", saved.get(0).getmSort());
        FavoriteDBHandler.deleteSearch("Ford", params, "Auto");
        assertFalse(FavoriteDBHandler.isSearchFavorite("Ford", params, "Auto"));
        // Deleting the saved search leaves the recent one with the same params.
        assertEquals(1, FavoriteDBHandler.getRecentSearches("Auto").size());

        FavoriteDBHandler.putJSON("7", "{\"a\":1}");
        FavoriteDBHandler.putJSON("7", "{\"a\":2}");
        // A second putJSON under the same key replaces the first value.
        assertEquals("{\"a\":2}", FavoriteDBHandler.getJSON("7"));
        // A key that was never stored reads back as an empty string.
        assertEquals("", FavoriteDBHandler.getJSON("8"));
    }

    @Test
    public void listingsAreReadFromTheApiJson() throws Exception {
        VerticalListing home = ObjectFactory.createVerticalListingFromJSON("{\"heading\":\"Lake house\",\"latitude\":41.5,\"longitude\":\"east\","
                + "\"id\":101,\"images\":[\"h/p.png?i=1&w=200\",\"http://h/q.png\"],\"city\":\"Goshen\",\"address1\":\"1 Shore Road\",\"make\":\"Ford\","
                + "\"price\":250000,\"Attributes\":[{\"displayas\":\"Mileage\",\"value\":\"12000\"}],\"categoryname\":\"House\"}");
        assertEquals("Lake house", home.getmTitle());
        assertEquals("41.5", home.getmLatitude());
        // A longitude that isn't a number is read as "0".
        assertEquals("0", home.getmLongitude());
        assertEquals("101", home.getmId());
        assertEquals(Arrays.asList("http://h/p.png?i=1&w=800", "http://h/q.png"), home.getmImage());
        assertEquals("1 Shore Road", home.getmTextBottomLeft());
        // The numeric price is shown in dollars with thousands separators.
        assertEquals("$250,000", home.getmTextBottomRight());
        assertEquals("12000", home.getMileage());
        assertEquals("House", home.getmType());
        // With no address, the make fills the bottom-left text.
        assertEquals("Ford", ObjectFactory.createVerticalListingFromJSON("{\"make\":\"Ford\",\"mileage\":\"5\",\"Attributes\":[]}").getmTextBottomLeft());

        VerticalListing fair = ObjectFactory.createFairListings(new JSONObject("{\"description\":\"Pottery\",\"id\":\"F1\",\"image_low\":\"l\",\"image_high\":\"h\"}"), app);
        assertEquals("Pottery", fair.getmTitle());
        assertEquals("", fair.getmTextTopRight());
        assertEquals("", fair.getmLatitude());
        // Only image_high is used for a fair listing; image_low is dropped.
        assertEquals(Arrays.asList("h"), fair.getmImage());
        // A fair listing has no coordinates, so its latitude is empty and it has no map position.
        assertNull(fair.getPosition());
    }
}
