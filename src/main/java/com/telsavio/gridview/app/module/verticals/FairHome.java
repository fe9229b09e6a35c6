/*
 * Fair entry screen. On create it resets the static vertical flags in MainApplication and opens
 * the favorites database. It then collects every "enter2" preference whose key is
 * category_<digits>_JSON, names each category from its stored JSON, and sorts the categories by
 * name. A tap puts a fresh VerticalQuery in MainApplication.currentVerticalQuery and starts
 * VerticalsResults with the category's id and name. The list rows and the categories list share
 * one order, which is how a tapped position finds its id.
 */
package com.telsavio.gridview.app.module.verticals;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lorsavan.Log;
import com.lorsavan.MainApplication;
import com.lorsavan.SharedFunctions;
import com.lorsavan.activity.BaseActivity;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.verticals.objects.VerticalQuery;
import com.telsavio.gridview.app.module.verticals.util.FavoriteDBHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fair home. Lists the fair categories held in the "enter2" preferences as "category_<id>_JSON"
 * and opens a category in VerticalsResults.
 */
public class FairHome extends BaseActivity {
    private static final String TAG = "FAIR_HOME";
    /**
     * matches() is used with this pattern, so the whole key must fit: "category_12_JSON" yields id
     * "12", while "category_12_JSON_old" and "category__JSON" are ignored.
     */
    private static final Pattern CATEGORY_KEY = Pattern.compile("category_(\\d+)_JSON");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fair_home);
        // These flags are static and shared with other screens; all three are cleared on every
        // create.
        MainApplication.isHome = false;
        MainApplication.isAuto = false;
        MainApplication.isJob = false;

        // Same favorites database as the other verticals; VerticalsResults caches fair listings in it.
        try {
            // A failure here is only logged and the screen is still built.
            FavoriteDBHandler.initialize(SharedFunctions.getFilesDirPath(this) + File.separator + "favorites.db");
        } catch (Exception e) {
            Log.log("D", "Exception when initializing favorites database");
        }

        ImageButton back = (ImageButton) findViewById(R.id.back_button);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.toolbar_text)).setText("Fair");
        // The FAIR background image is resolved through VerticalsResources, and AQuery loads it
        // into the header image.
        new AQuery(this).id(R.id.homepage_image).image(VerticalsResources.getResource(getApplicationContext(), VerticalsResources.ActionsAvailable.FAIR, VerticalsResources.ViewsAvailable.BACKGROUND, null));

        // Each entry is {categoryId, categoryname}.
        final ArrayList<String[]> categories = new ArrayList<>();
        // Mode 0 is MODE_PRIVATE. getAll has no defined order, which is why the list is sorted
        // below.
        for (Map.Entry<String, ?> entry : getSharedPreferences("enter2", 0).getAll().entrySet()) {
            Matcher m = CATEGORY_KEY.matcher(entry.getKey());
            if (m.matches()) {
                // String.valueOf accepts values of any preference type; a value that is not the
                // expected JSON falls back to the id through categoryName.
                categories.add(new String[]{m.group(1), categoryName(String.valueOf(entry.getValue()), m.group(1))});
            }
        }
        // Case is ignored, so "books", "Art" and "crafts" are shown as Art, books, crafts; equal
        // names are both kept, in getAll order because the sort is stable.
        Collections.sort(categories, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                return a[1].compareToIgnoreCase(b[1]);
            }
        });
        // names is built in the sorted order of categories, so a row position is also the index
        // into categories.
        ArrayList<String> names = new ArrayList<>();
        for (String[] c : categories) {
            names.add(c[1]);
        }

        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, R.layout.auto_complete_text_view_select_dialog_item, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This lookup depends on names and categories staying in the same order.
                openCategory(categories.get(position)[0], categories.get(position)[1]);
            }
        });
    }

    /** The category name is the categoryname of the first listing; the id when there is none. */
    private static String categoryName(String json, String id) {
        try {
            // The expected shape is {"result":{"items":[{"categoryname":..}, ...]}}.
            JSONArray items = new JSONObject(json).getJSONObject("result").getJSONArray("items");
            if (items.length() > 0) {
                // A first listing that has no categoryname key gives the id.
                return items.getJSONObject(0).optString("categoryname", id);
            }
        } catch (Exception e) {
            // Invalid JSON, or a missing result or items, is only logged and falls through to the
            // id.
            Log.log("D", "FairHome category " + id + " JSON not readable: " + e);
        }
        // An empty items array or an unreadable value shows the category by its id, so
        // category_7_JSON appears as "7".
        return id;
    }

    private void openCategory(String categoryId, String categoryName) {
        // VerticalsResults reads and updates the shared query, so Fair gets one with no filters.
        VerticalQuery query = new VerticalQuery();
        // The base URL is the FAIR endpoint from VerticalsResources, and the empty parameter map
        // means the search starts with no filters.
        query.setmBaseUrl(VerticalsResources.getResource(getApplicationContext(), VerticalsResources.ActionsAvailable.FAIR, VerticalsResources.ViewsAvailable.ENDPOINT, null));
        query.setmParams(new HashMap<String, String>());
        // The query must be stored before startActivity, because VerticalsResults takes it from
        // this static field and not from the intent.
        MainApplication.currentVerticalQuery = query;

        Intent intent = new Intent(this, VerticalsResults.class);
        // The extras select the Fair vertical in normal search mode and pass the tapped category's
        // id and display name.
        intent.putExtra("verticalType", "Fair");
        intent.putExtra("searchMode", "searchModeNormal");
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("categoryname", categoryName);
        startActivity(intent);
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
