/*
 * Shows listing search results for one category (Home, Auto, Job or Fair) and keeps them in the
 * static currentVerticalListings list. onCreate and onResume choose a path from the intent's
 * verticalType and searchMode. Normal and saved modes fetch through getListings, while favorites
 * mode reads FavoriteDBHandler. For Home and Auto, a first request reads the total, adjusts rows,
 * start and sort on the shared MainApplication.currentVerticalQuery, and a second request built by
 * buildQuery fetches the items; Job and Fair parse their first response directly. Each
 * create*Listing method fills the list and then calls a display method that binds the list/map
 * pager, filter and sort controls. Filter and saved-search screens return through
 * onActivityResult, which reloads from the rebuilt query.
 */
package com.telsavio.gridview.app.module.verticals;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.lorsavan.Log;
import com.lorsavan.MainApplication;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.activity.BaseActivity;
import com.library.task.HttpJsonGet;
import com.library.task.HttpJsonGetErrorListener;
import com.library.task.HttpJsonGetFinishListener;
import com.library.utilities.StringUtils;
import com.library.utilities.Utils;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.verticals.fragments.ResultList;
import com.telsavio.gridview.app.module.verticals.fragments.ResultMap;
import com.telsavio.gridview.app.module.verticals.objects.VerticalListing;
import com.telsavio.gridview.app.module.verticals.objects.VerticalQuery;
import com.telsavio.gridview.app.module.verticals.util.FavoriteDBHandler;
import com.telsavio.gridview.app.module.verticals.util.NonSwipeViewPager;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks its newest instance through a static field, so static helpers such as setResultsInfo
 * reach the live screen's views through getInstance.
 */
public class VerticalsResults extends BaseActivity {

    /**
     * Holds the listings shown by the list and map pages; it is static so code without an instance
     * can reach it. Each fetch method clears it before sending its request, and the create*Listing
     * methods append to it. clearAndAddFavorites replaces it with the list read from
     * FavoriteDBHandler.
     */
    public static ArrayList <VerticalListing> currentVerticalListings = new ArrayList<>();
    /**
     * Set to the newest instance in onCreate. It is the Context used for colors, drawables,
     * dialogs and toasts, including from the static setResultsInfo.
     */
    public static Context mContext;
    /**
     * Created in onCreate. displayJob, displayRealEstate and displayVertical hide it once results
     * are bound, and showErrorDialog cancels it when it is showing.
     */
    public static ProgressDialog progress;
    /**
     * Copied from MainApplication.currentVerticalQuery in onCreate. The query-building, sorting
     * and parsing code reads and writes MainApplication.currentVerticalQuery directly.
     */
    VerticalQuery currentVerticalQuery;
    /**
     * Receives the current query each time a filter screen is opened from one of the display
     * methods.
     */
    VerticalQuery previousVerticalQuery;
    /**
     * Category key from the intent's verticalType. In normal mode, and in getListings, a value
     * other than Home, Auto, Job or Fair logs and finishes the screen.
     */
    public static String mCurrentVertical;

    /**
     * List/map pager: page 0 is a ResultList and page 1 a ResultMap, as supplied by
     * MyPagerAdapter. Each display method looks it up again and gives it a new adapter.
     */
    NonSwipeViewPager pager = null;
    /**
     * Search mode from the intent: searchModeNormal, searchModeFavorites or searchModeSaved. Any
     * other value is handled by the normal-mode branch, because default shares that case.
     */
    public String mMode;
    /**
     * Becomes true once an Auto response reports a non-zero row count and is never reset in this
     * class. From then on, the radius cut-off check in getAutoResults always lets requests
     * through.
     */
    private boolean haveRows;

    /**
     * Raw response text of the last Job, Auto or Home listing response, stored before the listings
     * are built from it.
     */
    public String lastQueryString;

    /**
     * Radius sent as the d parameter for location-based Auto searches. It starts at 1 and doubles
     * after each empty response: 1, 2, 4, 8, 16, 32.
     */
    private int currentMileRadius = 1;

    /**
     * Set only in onCreate, so it stays at the last instance created.
     */
    private static VerticalsResults instance = null;

    /**
     * Map read from the intent's indexItemExtra. It is passed to every
     * VerticalsResources.getResource call and forwarded unchanged to the search, favorites and
     * filter screens.
     */
    private HashMap<String, String> extras;

    public SharedPreferences prefs;

    /**
     * Returns the instance stored by the latest onCreate; it is null until the first one runs.
     */
    public static VerticalsResults getInstance() {
        return instance;
    }

    /**
     * Sets up the screen in a required order. The static context, instance and progress dialog are
     * set first, then the layout is chosen by category before any findViewById, and the listing
     * load comes last so the display methods find the views they bind. The intent must carry an
     * extras Bundle with verticalType and searchMode, since both are read from it directly.
     */
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        instance = this;
        progress = new ProgressDialog(this);

        // Mode 0 is MODE_PRIVATE.
        prefs = mContext.getSharedPreferences("enter2", 0);

        // The cast is unchecked, so the extra must have been stored as a HashMap of String to
        // String.
        extras = (HashMap<String, String>) getIntent().getSerializableExtra("indexItemExtra");
        final Bundle localBundle = getIntent().getExtras();

        mCurrentVertical = localBundle.getString("verticalType");

        currentVerticalQuery = MainApplication.currentVerticalQuery;

        // Refreshes the stored favorites for this category before any list is built or checked.
        MainApplication.favoriteProperties = FavoriteDBHandler.updateFavorites(mCurrentVertical);

        mMode = localBundle.getString("searchMode");

        // Home, Auto and Job use the layout with the bottom bar. Every other category, Fair
        // included, gets the layout without it, so the bottom-bar lookups below run only for those
        // three.
        if (mCurrentVertical != null) {

            if (mCurrentVertical.equals("Home") || mCurrentVertical.equals("Auto") || mCurrentVertical.equals("Job")) {

                setContentView(R.layout.activity_verticals_results);

                ImageView filter = (ImageView) findViewById(R.id.filter_page);
                filter.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.filter));

                // Auto keeps the filter drawable's own colors, while Home and Job tint it green
                // and purple.
                switch (mCurrentVertical) {
                    case "Auto":
                        break;
                    case "Home":
                        filter.setColorFilter(ContextCompat.getColor(mContext, R.color.md_green_800));
                        break;
                    case "Job":
                        filter.setColorFilter(ContextCompat.getColor(mContext, R.color.md_purple_800));
                        break;
                }

                filter.refreshDrawableState();

                // Job results have no price or date sort and no map control, so those containers
                // are hidden.
                if (mCurrentVertical.equals("Job")) {

                    RelativeLayout price = (RelativeLayout) findViewById(R.id.price_container);
                    price.setVisibility(View.GONE);

                    RelativeLayout date = (RelativeLayout) findViewById(R.id.date_container);
                    date.setVisibility(View.GONE);

                    LinearLayout map_container = (LinearLayout) findViewById(R.id.map_container);
                    map_container.setVisibility(View.GONE);

                }

                // The save-search area may be missing from a layout, hence the null check before
                // wiring its click.
                RelativeLayout save_search = (RelativeLayout) findViewById(R.id.save_search_container);
                if (save_search != null) {

                    // Opens the search screen in searchModeSaved with the same extras for request
                    // code 2. onActivityResult reloads the listings when that search returns data.
                    save_search.setOnClickListener(new View.OnClickListener() {
                        public void onClick(final View v) {

                            Intent searchIntent = new Intent(mContext,VerticalsSearch.class);

                            Bundle b = new Bundle();

                            if (mCurrentVertical != null) {
                                switch (mCurrentVertical) {
                                    case "Auto":
                                        b.putString("verticalType", "Auto");
                                        break;
                                    case "Home":
                                        b.putString("verticalType", "Home");
                                        break;
                                    case "Job":
                                        b.putString("verticalType", "Job");
                                        break;
                                }
                            }

                            searchIntent.putExtra("indexItemExtra",extras);

                            b.putString("searchMode","searchModeSaved");

                            searchIntent.putExtras(b);

                            startActivityForResult(searchIntent, 2);
                        }
                    });
                }

                // Tapping favorites opens a new results screen for the same category in
                // searchModeFavorites. That screen shows stored listings instead of querying the
                // server.
                RelativeLayout favorites = (RelativeLayout) findViewById(R.id.favorites_container);
                if (favorites != null) {
                    favorites.setOnClickListener(new View.OnClickListener() {
                        public void onClick(final View v) {

                            Intent myIntent = new Intent(mContext, VerticalsResults.class);
                            Bundle b = new Bundle();

                            if (mCurrentVertical != null) {
                                switch (mCurrentVertical) {
                                    case "Auto":
                                        b.putString("verticalType", "Auto");
                                        break;
                                    case "Home":
                                        b.putString("verticalType", "Home");
                                        break;
                                    case "Job":
                                        b.putString("verticalType", "Job");
                                        break;
                                }
                            }

                            b.putString("searchMode","searchModeFavorites");

                            myIntent.putExtra("indexItemExtra", extras);
                            myIntent.putExtras(b);
                            startActivity(myIntent);
                        }
                    });
                }

                // These two icons are tinted per category below. Job instead hides the whole
                // bottom button row.
                ImageView favorite_image_view = (ImageView) findViewById(R.id.favorite_image_view);
                favorite_image_view.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_star_black_24dp));

                ImageView search_image_view = (ImageView) findViewById(R.id.search_image_view);
                search_image_view.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_action_search));


                TextView textTopLeft = (TextView) findViewById(R.id.text_top_left);

                switch (mCurrentVertical) {
                    case "Auto":
                        favorite_image_view.setColorFilter(ContextCompat.getColor(mContext, R.color.md_blue_800));
                        search_image_view.setColorFilter(ContextCompat.getColor(mContext, R.color.md_blue_800));
                        // On phones the top-left text is held to one line for Auto and Job;
                        // tablets keep the layout's setting.
                        if (!MainApplication.isTablet) {
                            if (textTopLeft != null) {
                                textTopLeft.setMaxLines(1);
                            }
                        }
                        break;
                    case "Home":
                        favorite_image_view.setColorFilter(ContextCompat.getColor(mContext, R.color.md_green_800));
                        search_image_view.setColorFilter(ContextCompat.getColor(mContext, R.color.md_green_800));
                        break;
                    case "Job":
                        LinearLayout bottomLeft = (LinearLayout) findViewById(R.id.bottom_buttons);
                        if (bottomLeft != null) {
                            bottomLeft.setVisibility(View.GONE);
                        }
                        if (!MainApplication.isTablet) {
                            if (textTopLeft != null) {
                                textTopLeft.setMaxLines(1);
                            }
                        }
                        break;
                }
            }
            else
            {
                setContentView(R.layout.activity_verticals_results_no_bottom_bar);

            }
        }
        // Runs for every category, so both layouts must contain the toolbar and its back button.
        Toolbar ab = (Toolbar) findViewById(R.id.toolbar);
        ImageButton ib = (ImageButton) ab.findViewById(R.id.back_button);

        // In favorites mode the back arrow starts the category's start screen (VerticalsAuto,
        // VerticalsHome or VerticalsJob) without finishing this one; Fair has no target there, so
        // the tap then does nothing. In every other mode it finishes the screen.
        ib.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mMode.equals("searchModeFavorites")) {
                    if (mCurrentVertical != null) {
                        switch (mCurrentVertical) {
                            case "Auto":
                                Intent myIntent = new Intent(getApplicationContext(), VerticalsAuto.class);
                                startActivity(myIntent);
                                break;
                            case "Home":
                                Intent myIntent2 = new Intent(getApplicationContext(), VerticalsHome.class);
                                startActivity(myIntent2);
                                break;
                            case "Job":
                                Intent myIntent3 = new Intent(getApplicationContext(), VerticalsJob.class);
                                startActivity(myIntent3);
                                break;
                        }
                    }

                }
                else {
                    finish();
                }
            }
        });

        //Populate the toolbar
        ImageView logo = (ImageView) ab.findViewById(R.id.toolbar_logo);

        RelativeLayout navigationBar = (RelativeLayout) findViewById(R.id.result_navigation_bar);

        // Loads the category logo into the toolbar with Glide and shows the result navigation bar.
        // Fair matches no case, so its toolbar keeps the layout's defaults.
        switch (mCurrentVertical) {
            case "Auto":
                String hashGraphicsLogo = VerticalsResources.getResource(getApplicationContext(), VerticalsResources.ActionsAvailable.AUTO, VerticalsResources.ViewsAvailable.LOGO, extras);
                // The Auto logo address is the resource string followed by paper= and a PSetup
                // value; StringUtils.addProtocolDefault is then applied before Glide loads it.
                String url = StringUtils.addProtocolDefault(hashGraphicsLogo + "paper=" + PSetup.getInstance().get("pa1"));
                Glide.with(VerticalsResults.this).load(url).into(logo);
                navigationBar.setVisibility((View.VISIBLE));
                break;
            case "Home":
                Glide.with(VerticalsResults.this).load(VerticalsResources.getResource(getApplicationContext(), VerticalsResources.ActionsAvailable.REAL_ESTATE, VerticalsResources.ViewsAvailable.LOGO, extras)).into(logo);
                navigationBar.setVisibility((View.VISIBLE));
                // The Home logo is stretched to fill its parent in both directions.
                logo.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                break;
            case "Job":
                // Job is the only case here that checks for missing views before using them.
                if (navigationBar != null) {
                    navigationBar.setVisibility((View.VISIBLE));
                }
                if (logo != null) {
                    Glide.with(VerticalsResults.this).load(VerticalsResources.getResource(getApplicationContext(), VerticalsResources.ActionsAvailable.JOBS, VerticalsResources.ViewsAvailable.LOGO,extras)).into(logo);
                }
                break;
        }

        LinearLayout add_search_container = (LinearLayout) findViewById(R.id.add_search_container);

        // Colors the saved-search star for the current query. A failure is logged and does not
        // stop the screen from being built.
        try {
            checkIsSavedInitial();
        }
        catch (Exception e) {
            Log.log("D","Failed in checkIsSavedInitial");
        }

        // Tapping the add-search area toggles whether the current query is stored as a saved
        // search.
        if (add_search_container != null) {
            add_search_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    try {
                        checkIsSaved();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        //Building the page depends on the search mode and the current vertical
        if (mCurrentVertical != null) {
            // Normal mode, and any unknown mode, fetches by category. Fair takes its toolbar title
            // from categoryname and builds its own endpoint query from categoryId instead of using
            // buildBaseQuery.
            switch(mMode) {
                case "searchModeNormal":
                default:
                    switch (mCurrentVertical) {
                        case "Auto":
                            getListings(buildBaseQuery());
                            break;
                        case "Home":
                            getListings(buildBaseQuery());
                            break;
                        case "Job":
                            getListings(buildBaseQuery());
                            break;
                        case "Fair":
                            TextView toolbar_text = (TextView) findViewById(R.id.toolbar_text);
                            toolbar_text.setText(localBundle.getString("categoryname"));
                            getListings(buildFairQuery(localBundle.getString("categoryId")));
                            break;
                        default:
                            Log.log("D", "Unimplemented Vertical");
                            finish();
                            break;
                    }
                    break;
                // Favorites mode shows stored listings only. For Fair the pager is bound first;
                // clearAndAddFavorites then displays only Auto, Job or Home results.
                case "searchModeFavorites":
                    if (mCurrentVertical.equals("Fair")) {
                        displayVertical();
                    }
                    clearAndAddFavorites();
                    break;
                // Saved mode refetches from whatever MainApplication.currentVerticalQuery holds on
                // arrival.
                case "searchModeSaved":
                    getListings(buildBaseQuery());
                    break;

            }
        }
    }

    /**
     * Runs the base back handling first. In favorites mode it then opens the category's start
     * screen; in every other mode it also calls finish.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (mMode.equals("searchModeFavorites")) {
            switch (mCurrentVertical) {
                case "Auto":
                    Intent myIntent = new Intent(getApplicationContext(), VerticalsAuto.class);
                    startActivity(myIntent);
                    break;
                case "Home":
                    Intent myIntent2 = new Intent(getApplicationContext(), VerticalsHome.class);
                    startActivity(myIntent2);
                    break;
                case "Job":
                    Intent myIntent3 = new Intent(getApplicationContext(), VerticalsJob.class);
                    startActivity(myIntent3);
                    break;
            }

        }
        else {
            finish();
        }

    }

    /**
     * Appends term= and the categoryId to the Fair endpoint from VerticalsResources. The
     * categoryId is used as given, with no encoding.
     */
    private String buildFairQuery(String categoryId) {
        return VerticalsResources.getResource(getApplicationContext() ,VerticalsResources.ActionsAvailable.FAIR ,VerticalsResources.ViewsAvailable.ENDPOINT, extras) + "term="+categoryId;
    }

    /**
     * Supplies the pager pages: index 0 is a ResultList, 1 a ResultMap, and any other index falls
     * back to a ResultList.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return ResultList.newInstance("ResultList, Instance 1");
                case 1:
                    return ResultMap.newInstance("ResultMap, Instance 1");
                default:
                    return ResultList.newInstance("ResultList, Default");
            }
        }
        @Override
        public int getCount() {
            // Fixed at two pages, matching the list/map toggle used by the display methods.
            return 2;
        }
    }

    /**
     * Only refreshes the saved-search star. The listings are not refetched for a configuration
     * change handled here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.log("D", "VerticalsResults onConfigurationChanged");
        try {
            checkIsSavedInitial();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Toggles the saved state of the current query. A saved search is found by a name plus the
     * JSON text of the parameter map. The name is the decoded term when present, otherwise All
     * Vehicles, All Properties or All Jobs by category. A saved search is deleted and the star
     * turns grey; an unsaved one is stored in the Saved group with its rows, sort and start, and
     * the star turns yellow. In favorites mode nothing changes.
     */
    private void checkIsSaved() throws UnsupportedEncodingException {
        TextView results_info = (TextView) findViewById(R.id.results_info);
        boolean isSearchFavorite;
        ImageView save_search_star = (ImageView) findViewById(R.id.save_search_star);

        // The parameter map turned into JSON text is the form passed to isSearchFavorite,
        // deleteSearch and putSearch here and in the listing fetches.
        String params = new JSONObject(MainApplication.currentVerticalQuery.getmParams()).toString();
        String sort = MainApplication.currentVerticalQuery.getmSort();
        String rows = MainApplication.currentVerticalQuery.getmRows();
        String start = MainApplication.currentVerticalQuery.getmStart();
        if (!mMode.equals("searchModeFavorites")) {
            // The term is stored encoded in the parameters, so it is decoded before being used as
            // the search name.
            if (MainApplication.currentVerticalQuery.getmParams().containsKey("term")) {
                isSearchFavorite = FavoriteDBHandler.isSearchFavorite(StringUtils.decode((String) MainApplication.currentVerticalQuery.getmParams().get("term")), params, mCurrentVertical);
            }
            else {
                switch(mCurrentVertical) {
                    case "Auto":
                        isSearchFavorite = FavoriteDBHandler.isSearchFavorite("All Vehicles", params, mCurrentVertical);
                        break;
                    case "Home":
                        isSearchFavorite = FavoriteDBHandler.isSearchFavorite("All Properties", params, mCurrentVertical);
                        break;
                    case "Job":
                        isSearchFavorite = FavoriteDBHandler.isSearchFavorite("All Jobs", params, mCurrentVertical);
                        break;
                    default:
                        isSearchFavorite = false;
                        break;
                }
            }
            // results_info is read only for this log line, so it must exist in the layout.
            if (isSearchFavorite) {
                Log.log("D","Remove Favorite = " + results_info.getText().toString());
                String favoriteName;
                if (MainApplication.currentVerticalQuery.getmParams().containsKey("term") ) {
                    FavoriteDBHandler.deleteSearch(StringUtils.decode((String) MainApplication.currentVerticalQuery.getmParams().get("term")), params, mCurrentVertical);
                }
                else {
                    switch(mCurrentVertical) {
                        case "Auto":
                            favoriteName = "All Vehicles";
                            FavoriteDBHandler.deleteSearch(favoriteName,params, mCurrentVertical);
                            break;
                        case "Home":
                            favoriteName = "All Properties";
                            FavoriteDBHandler.deleteSearch(favoriteName,params, mCurrentVertical);
                            break;
                        case "Job":
                            favoriteName = "All Jobs";
                            FavoriteDBHandler.deleteSearch(favoriteName, params, mCurrentVertical);
                            break;
                        default:
                            break;
                    }

                }
                save_search_star.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_toggle_star));
                save_search_star.setColorFilter(ContextCompat.getColor(mContext,R.color.md_grey_400));
            }
            else {
                if (MainApplication.currentVerticalQuery.getmParams().containsKey("term") ) {
                    FavoriteDBHandler.putSearch(StringUtils.decode((String) MainApplication.currentVerticalQuery.getmParams().get("term")),"Saved",params, rows, sort, start, mCurrentVertical);
                }
                else {
                    switch(mCurrentVertical) {
                        case "Auto":
                            FavoriteDBHandler.putSearch("All Vehicles","Saved",params, rows, sort, start, mCurrentVertical);
                            break;
                        case "Home":
                            FavoriteDBHandler.putSearch("All Properties","Saved", params, rows, sort, start, mCurrentVertical);
                            break;
                        case "Job":
                            FavoriteDBHandler.putSearch("All Jobs","Saved",params, rows, sort, start, mCurrentVertical);
                            break;
                        default:
                            break;
                    }
                }
                save_search_star.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_toggle_star));
                save_search_star.setColorFilter(ContextCompat.getColor(mContext,R.color.md_yellow_400));
            }
        }
    }

    /**
     * Does the same lookup as checkIsSaved without changing the store: yellow star when the query
     * is saved, grey otherwise. Favorites mode leaves the star alone. onCreate, onResume and
     * onConfigurationChanged call it, and each catches its exceptions.
     */
    public void checkIsSavedInitial() throws UnsupportedEncodingException {
        boolean isSearchFavorite = false;

        ImageView save_search_star = (ImageView) findViewById(R.id.save_search_star);

        String params = new JSONObject(MainApplication.currentVerticalQuery.getmParams()).toString();

        if (!mMode.equals("searchModeFavorites")) {
            if (MainApplication.currentVerticalQuery.getmParams().containsKey("term")) {
                isSearchFavorite = FavoriteDBHandler.isSearchFavorite(StringUtils.decode((String) MainApplication.currentVerticalQuery.getmParams().get("term")), params, mCurrentVertical);
            }
            else {
                switch(mCurrentVertical) {
                    case "Auto":
                        isSearchFavorite = FavoriteDBHandler.isSearchFavorite("All Vehicles", params, mCurrentVertical);
                        break;
                    case "Home":
                        isSearchFavorite = FavoriteDBHandler.isSearchFavorite("All Properties", params, mCurrentVertical);
                        break;
                    case "Job":
                        isSearchFavorite = FavoriteDBHandler.isSearchFavorite("All Jobs", params, mCurrentVertical);
                        break;
                    default:
                        break;
                }
            }
            if (isSearchFavorite) {
                save_search_star.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_toggle_star));
                save_search_star.setColorFilter(ContextCompat.getColor(mContext,R.color.md_yellow_400));
            }
            else {
                save_search_star.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_toggle_star));
                save_search_star.setColorFilter(ContextCompat.getColor(mContext, R.color.md_grey_400));
            }
        }
    }



    /**
     * Refreshes the star, then rereads mode and category from the intent. Listings are reloaded
     * only when the mode read now differs from the one held before; otherwise the current list
     * stays. The reload branches mirror those in onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            checkIsSavedInitial();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        final Bundle localBundle = getIntent().getExtras();

        // Captured before mMode is overwritten, so the old and new modes can be compared.
        String previousSearchMode = mMode;

        mMode = localBundle.getString("searchMode");
        mCurrentVertical = localBundle.getString("verticalType");

        if (mCurrentVertical != null) {
            if (!previousSearchMode.equals(mMode)) {
                switch(mMode) {
                    case "searchModeNormal":
                    default:
                        switch (mCurrentVertical) {
                            case "Auto":
                                getListings(buildBaseQuery());
                                break;
                            case "Home":
                                getListings(buildBaseQuery());
                                break;
                            case "Job":
                                getListings(buildBaseQuery());
                                break;
                            case "Fair":
                                TextView toolbar_text = (TextView) findViewById(R.id.toolbar_text);
                                toolbar_text.setText(localBundle.getString("categoryname"));
                                getListings(buildFairQuery(localBundle.getString("categoryId")));
                                break;
                            default:
                                Log.log("D","Unimplemented Vertical");
                                finish();
                                break;
                        }
                        break;
                    case "searchModeFavorites":
                        if (mCurrentVertical.equals("Fair")) {
                            displayVertical();
                        }
                        clearAndAddFavorites();
                        break;
                    case "searchModeSaved":
                        getListings(buildBaseQuery());
                        break;
                }
            }
        }
    }


    /**
     * Replaces the shared list with the stored favorites for this category. If the read throws,
     * the list stays cleared. A display method runs only when at least one favorite exists and
     * only for Auto, Job or Home, so an empty store leaves the pager unbound.
     */
    private void clearAndAddFavorites() {
        if (currentVerticalListings != null) {
            currentVerticalListings.clear();
        }
        try {
            currentVerticalListings = FavoriteDBHandler.getFavorites(mContext, mCurrentVertical);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        if (currentVerticalListings != null && currentVerticalListings.size() > 0) {
            switch (mCurrentVertical) {
                case "Auto":
                    displayAuto();
                    break;
                case "Job":
                    displayJob();
                    break;
                case "Home":
                    displayRealEstate();
                    break;
            }
        }
    }

    /**
     * Builds the first-stage query from the base URL followed by &. When the map has no rows key,
     * a rows=25 piece is added first. Then every parameter is appended as key=value, with rows
     * forced to 25. Values are appended as stored, with no encoding, and HashMap order decides
     * their sequence. The stored rows is reset to 25. Any exception finishes the screen, and null
     * is returned.
     */
    public String buildBaseQuery() {

        try {
            String resultsQuery = MainApplication.currentVerticalQuery.getmBaseUrl() + "&";

            HashMap<String, String> fullParams = MainApplication.currentVerticalQuery.getmParams();
            Set<String> keys = fullParams.keySet();

            MainApplication.currentVerticalQuery.setmRows("25");
            if (!keys.contains("rows")) {
                resultsQuery = resultsQuery.concat("&" + "rows=" + "25");
            }
            for (String key : keys) {

                resultsQuery = resultsQuery.concat("&" + key + "=");
                resultsQuery = (key.equals("rows")) ? resultsQuery.concat("25") : resultsQuery.concat(String.valueOf(fullParams.get(key)));

            }
            // Writes the same map back, so the stored parameters are unchanged by this method.
            MainApplication.currentVerticalQuery.setmParams(fullParams);
            return resultsQuery;
        }
        catch (Exception e) {
            finish();
        }
        return null;
    }

    /**
     * Static second-stage query used after a count request and by the sort toggles. Every
     * parameter is appended as key=value, with rows forced to 25. Then rows=25, sort and start
     * pieces are added whenever the stored value is not empty. The stored rows therefore only
     * decides whether the rows piece appears. For example, sort price+desc with an empty start
     * adds a sort=price+desc piece and no start piece. rows, sort and start must be non-null for
     * the equals checks.
     */
    public static String buildQuery() {

        String resultsQuery = MainApplication.currentVerticalQuery.getmBaseUrl();

        HashMap<String, String> fullParams = MainApplication.currentVerticalQuery.getmParams();
        Set<String> keys = fullParams.keySet();

        for (String key : keys) {

            resultsQuery = resultsQuery.concat("&" + key + "=");
            resultsQuery = (key.equals("rows")) ? resultsQuery.concat("25") : resultsQuery.concat(String.valueOf(fullParams.get(key)));

        }
        MainApplication.currentVerticalQuery.setmParams(fullParams);
        String rows = MainApplication.currentVerticalQuery.getmRows();
        String sort = MainApplication.currentVerticalQuery.getmSort();
        String start = MainApplication.currentVerticalQuery.getmStart();
        if (!rows.equals("")) {
            resultsQuery = resultsQuery.concat("&rows=" + "25"+"&");
        }
        if (!sort.equals("")) {
            resultsQuery = resultsQuery.concat("&sort=" + sort+"&");
        }
        if (!start.equals("")) {
            resultsQuery = resultsQuery.concat("&start=" + start+"&");
        }
        return resultsQuery;

    }

    /**
     * Returns null for any category other than Home, Auto and Job. Otherwise it moves the shared
     * query one page on before building: an empty start becomes 1 and then 2, and a start of 3
     * becomes 4. Parameters are appended with their own stored values, rows included, followed by
     * the rows, sort and start pieces as in buildQuery. Each call advances the stored start again.
     */
    public static String buildQueryNextPage() {

        if (!mCurrentVertical.equals("Home") && !mCurrentVertical.equals("Auto") && !mCurrentVertical.equals("Job")) {
            return null;
        }

        String resultsQuery = MainApplication.currentVerticalQuery.getmBaseUrl();

        HashMap<String, String> fullParams = MainApplication.currentVerticalQuery.getmParams();
        Set<String> keys = fullParams.keySet();

        if (MainApplication.currentVerticalQuery.getmStart() != null) {
            if (MainApplication.currentVerticalQuery.getmStart().equals("")) {
                MainApplication.currentVerticalQuery.setmStart("1");
            }
            // parseInt throws NumberFormatException for a start that is not a whole number.
            int currentStart = Integer.parseInt(MainApplication.currentVerticalQuery.getmStart());
            currentStart += 1;
            MainApplication.currentVerticalQuery.setmStart(String.valueOf(currentStart));
        }
        for (String key : keys) {
            resultsQuery = resultsQuery.concat("&"+key+"="+fullParams.get(key));

        }

        String rows = MainApplication.currentVerticalQuery.getmRows();
        String sort = MainApplication.currentVerticalQuery.getmSort();
        String start = MainApplication.currentVerticalQuery.getmStart();
        if (!rows.equals("")) {
            resultsQuery = resultsQuery.concat("&rows=" + "25" + "&");
        }
        if (!sort.equals("")) {
            resultsQuery = resultsQuery.concat("&sort=" + sort+"&");
        }
        if (!start.equals("")) {
            resultsQuery = resultsQuery.concat("&start=" + start+"&");
        }

        MainApplication.currentVerticalQuery.setmParams(fullParams);

        Log.log("D", "BUILD NEXT PAGE - " + MainApplication.currentVerticalQuery.toString());
        return resultsQuery;

    }

    /**
     * Binds a new pager adapter over the shared list for Job results. The map/list label and icon
     * show only when SharedFunctions reports Google Play services available; they are set from the
     * pager's current page. The filter opens VerticalsAdvanced for Job with request code 3.
     */
    private void displayJob() {
        pager = (NonSwipeViewPager) findViewById(R.id.viewPager);
        MyPagerAdapter pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());

        pager.setAdapter(pagerAdapter);

        TextView view_toggle_label = (TextView) findViewById(R.id.view_toggle_label);
        ImageView view_toggle = (ImageView) findViewById(R.id.view_toggle);

        if (SharedFunctions.areGooglePlayServicesAvailable(mContext)) {
            view_toggle_label.setVisibility(View.VISIBLE);
            view_toggle.setVisibility(View.VISIBLE);
            if(pager.getCurrentItem() == 0) {
                view_toggle.setBackgroundResource(R.drawable.location_50);
                view_toggle_label.setText(R.string.verticals_results_map);
            }
            else {
                view_toggle.setBackgroundResource(R.drawable.list_48);
                view_toggle_label.setText(R.string.verticals_results_list);
            }
        }
        else {
            view_toggle_label.setVisibility(View.GONE);
            view_toggle.setVisibility(View.GONE);
        }

        //Add a filter
        ImageView filter = (ImageView) findViewById(R.id.filter_page);
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The query and its parameter count are captured just before the filter screen
                // opens.
                previousVerticalQuery = MainApplication.currentVerticalQuery;
                numberOfParams = MainApplication.currentVerticalQuery.getmSize();
                Intent intent = new Intent(mContext, VerticalsAdvanced.class);

                intent.putExtra("indexItemExtra",extras);
                intent.putExtra("verticalType", "Job");
                startActivityForResult(intent, 3);
            }
        });


        // Job never shows a count badge, because updateFilterIcon counts only for Home.
        updateFilterIcon();

        progress.hide();

    }
    /**
     * Binds the pager for Auto results, with the same toggle visibility rule and filter as Job. It
     * adds a toggle tap handler that flips between list (0) and map (1) with the matching icon and
     * label, plus price and date sort toggles. The filter uses request code 3.
     */
    private void displayAuto() {
        pager = (NonSwipeViewPager) findViewById(R.id.viewPager);
        MyPagerAdapter pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());

        pager.setAdapter(pagerAdapter);

        final TextView view_toggle_label = (TextView) findViewById(R.id.view_toggle_label);
        final ImageView view_toggle = (ImageView) findViewById(R.id.view_toggle);

        if (SharedFunctions.areGooglePlayServicesAvailable(mContext)) {
            view_toggle_label.setVisibility(View.VISIBLE);
            view_toggle.setVisibility(View.VISIBLE);
            if (pager.getCurrentItem() == 0) {
                view_toggle.setBackgroundResource(R.drawable.location_50);
                view_toggle_label.setText(R.string.verticals_results_map);
            } else {
                view_toggle.setBackgroundResource(R.drawable.list_48);
                view_toggle_label.setText(R.string.verticals_results_list);
            }

            // The handler swaps the pager page first, then shows the option for the other page:
            // list icon while the map is up, map icon while the list is up.
            view_toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pager.getCurrentItem() == 0) {
                        pager.setCurrentItem(1);
                        view_toggle.setBackgroundResource(R.drawable.list_48);
                        view_toggle_label.setText(R.string.verticals_results_list);
                    } else {
                        pager.setCurrentItem(0);
                        view_toggle.setBackgroundResource(R.drawable.location_50);
                        view_toggle_label.setText(R.string.verticals_results_map);
                    }
                }
            });
        }
        else {
            view_toggle_label.setVisibility(View.GONE);
            view_toggle.setVisibility(View.GONE);
        }

        //Add a filter
        ImageView filter = (ImageView) findViewById(R.id.filter_page);
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousVerticalQuery = MainApplication.currentVerticalQuery;
                numberOfParams = MainApplication.currentVerticalQuery.getmSize();
                Intent intent = new Intent(mContext, VerticalsAdvanced.class);

                intent.putExtra("indexItemExtra",extras);
                intent.putExtra("verticalType", "Auto");
                startActivityForResult(intent, 3);
            }
        });


        updateFilterIcon();


        //Add a sorting mechanism - Price
        final ImageView price_toggle = (ImageView) findViewById(R.id.price_toggle);
        // Cycles the price sort. price+desc becomes price+asc, and any other value, whether empty
        // or a date sort, becomes price+desc. For example, starting from dateentered+desc, taps
        // give price+desc, then price+asc, then price+desc. The list is refetched through
        // buildQuery, and the sort icons are updated.
        price_toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MainApplication.currentVerticalQuery.getmSort().equals("")) {
                    if(MainApplication.currentVerticalQuery.getmSort().equals("price+desc")) {
                        MainApplication.currentVerticalQuery.setmSort("price+asc");

                    }
                    else {
                        MainApplication.currentVerticalQuery.setmSort("price+desc");
                    }
                }
                else {
                    MainApplication.currentVerticalQuery.setmSort("price+desc");
                }
                getAutoResults(buildQuery());
                changeSortIcon();
            }
        });
        //Add a sorting mechanism - Date
        final ImageView date_toggle = (ImageView) findViewById(R.id.date_toggle);
        // dateentered+desc flips to dateentered+asc; anything else, including a price sort,
        // becomes dateentered+desc before the refetch.
        date_toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MainApplication.currentVerticalQuery.getmSort().equals("")) {
                    if(MainApplication.currentVerticalQuery.getmSort().equals("dateentered+desc")) {
                        MainApplication.currentVerticalQuery.setmSort("dateentered+asc");
                    }
                    else {
                        MainApplication.currentVerticalQuery.setmSort("dateentered+desc");
                    }
                }
                else {
                    MainApplication.currentVerticalQuery.setmSort("dateentered+desc");
                }

                getAutoResults(buildQuery());
                changeSortIcon();
            }
        });

    }

    /**
     * Binds the pager for Home results like displayAuto, but refetches sorted results through
     * getRealEstateResults. The filter opens with request code 1, so onActivityResult reloads Home
     * only when the filter changed the parameter count. The progress dialog is hidden at the end.
     */
    private void displayRealEstate() {
        pager = (NonSwipeViewPager) findViewById(R.id.viewPager);
        MyPagerAdapter pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());

        pager.setAdapter(pagerAdapter);

        final TextView view_toggle_label = (TextView) findViewById(R.id.view_toggle_label);
        final ImageView view_toggle     = (ImageView) findViewById(R.id.view_toggle);

        if (SharedFunctions.areGooglePlayServicesAvailable(mContext)) {
            view_toggle_label.setVisibility(View.VISIBLE);
            view_toggle.setVisibility(View.VISIBLE);
            if (pager.getCurrentItem() == 0) {
                view_toggle.setBackgroundResource(R.drawable.location_50);
                view_toggle_label.setText(R.string.verticals_results_map);
            } else {
                view_toggle.setBackgroundResource(R.drawable.list_48);
                view_toggle_label.setText((R.string.verticals_results_list));
            }
            view_toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pager.getCurrentItem() == 0) {
                        pager.setCurrentItem(1);
                        view_toggle.setBackgroundResource(R.drawable.list_48);
                        view_toggle_label.setText(R.string.verticals_results_list);
                    } else {
                        pager.setCurrentItem(0);
                        view_toggle.setBackgroundResource(R.drawable.location_50);
                        view_toggle_label.setText(R.string.verticals_results_map);
                    }
                }
            });
        }
        else {
            view_toggle_label.setVisibility(View.GONE);
            view_toggle.setVisibility(View.GONE);
        }

        //Add a filter
        ImageView filter = (ImageView) findViewById(R.id.filter_page);
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousVerticalQuery = MainApplication.currentVerticalQuery;
                numberOfParams = MainApplication.currentVerticalQuery.getmSize();
                Intent intent = new Intent(mContext, VerticalsAdvanced.class);
                intent.putExtra("indexItemExtra",extras);
                intent.putExtra("verticalType", "Home");
                startActivityForResult(intent, 1);
            }
        });

        updateFilterIcon();

        //Add a sorting mechanism - Price
        final ImageView price_toggle = (ImageView) findViewById(R.id.price_toggle);
        price_toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MainApplication.currentVerticalQuery.getmSort().equals("")) {
                    if(MainApplication.currentVerticalQuery.getmSort().equals("price+desc")) {
                        MainApplication.currentVerticalQuery.setmSort("price+asc");

                    }
                    else {
                        MainApplication.currentVerticalQuery.setmSort("price+desc");
                    }
                }
                else {
                    MainApplication.currentVerticalQuery.setmSort("price+desc");
                }
                getRealEstateResults(buildQuery());
                changeSortIcon();
            }
        });
        //Add a sorting mechanism - Date
        final ImageView date_toggle = (ImageView) findViewById(R.id.date_toggle);
        date_toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MainApplication.currentVerticalQuery.getmSort().equals("")) {
                    if(MainApplication.currentVerticalQuery.getmSort().equals("dateentered+desc")) {
                        MainApplication.currentVerticalQuery.setmSort("dateentered+asc");
                    }
                    else {
                        MainApplication.currentVerticalQuery.setmSort("dateentered+desc");
                    }
                }
                else {
                    MainApplication.currentVerticalQuery.setmSort("dateentered+desc");
                }

                getRealEstateResults(buildQuery());
                changeSortIcon();
            }
        });

        progress.hide();

    }

    /**
     * Used for Fair results and Fair favorites. It opens straight on the map page (1) and uses the
     * toolbar's extra_button as the list/map toggle. The category navigation bar, shown for the
     * other categories in onCreate, is hidden here.
     */
    private void displayVertical() {
        pager = (NonSwipeViewPager) findViewById(R.id.viewPager);
        MyPagerAdapter pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());

        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(1);

        final ImageButton view_toggle = (ImageButton) findViewById(R.id.extra_button);
        view_toggle.setVisibility(View.VISIBLE);
        // Picks the icon for the page now showing: the list icon while the map is up.
        if (pager.getCurrentItem() == 0) {
            view_toggle.setBackgroundResource(R.drawable.location_50);
        }
        else {
            view_toggle.setBackgroundResource(R.drawable.list_48);
        }

        view_toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(pager.getCurrentItem() == 0) {
                    pager.setCurrentItem(1);
                    view_toggle.setBackgroundResource(R.drawable.list_48);
                }
                else {
                    pager.setCurrentItem(0);
                    view_toggle.setBackgroundResource(R.drawable.location_50);
                }
            }
        });

        ((RelativeLayout) findViewById(R.id.result_navigation_bar)).setVisibility((View.GONE));
        progress.hide();
    }

    /**
     * Counts active filters for Home only, as every parameter key other than sort, start, rows and
     * term. For example, keys term, rows, a and b give 2, drawn as a red rounded badge with the
     * text 2. A count of 0, any other category, or favorites mode hides the badge; INVISIBLE keeps
     * its space.
     */
    private void updateFilterIcon() {
        ImageView filter_number = (ImageView) findViewById(R.id.filter_number_icon);

        if (!mMode.equals("searchModeFavorites")) {
            if (mCurrentVertical.equals("Home")) {

                int keyCount = 0;

                Set<String> keys = MainApplication.currentVerticalQuery.getmParams().keySet();
                for (String key : keys) {
                    if (!key.equals("sort") && !key.equals("start") && !key.equals("rows") && !key.equals("term")) {
                        keyCount += 1;
                    }
                }
                if (keyCount == 0) {
                    filter_number.setVisibility(View.INVISIBLE);
                } else {
                    filter_number.setImageDrawable(TextDrawable.builder()
                            .buildRoundRect(Integer.toString(keyCount), Color.RED, 20));
                    filter_number.setVisibility(View.VISIBLE);
                }
            } else {
                filter_number.setVisibility(View.INVISIBLE);
            }
        }
        else {
            filter_number.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Puts the direction arrow on the control in use and flips the on/off markers. A price sort
     * hides price_onoff and shows date_onoff; a date sort does the opposite. An empty or
     * unrecognised sort leaves every icon as it is.
     */
    private void changeSortIcon() {
        ImageView price_toggle = (ImageView) findViewById(R.id.price_toggle);
        ImageView price_onoff    = (ImageView) findViewById(R.id.price_onoff);
        ImageView date_toggle = (ImageView) findViewById(R.id.date_toggle);
        ImageView date_onoff    = (ImageView) findViewById(R.id.date_onoff);
        if (!MainApplication.currentVerticalQuery.getmSort().equals("")) {
            switch(MainApplication.currentVerticalQuery.getmSort()) {
                case "price+desc":
                    price_toggle.setBackgroundResource(R.drawable.price_down);
                    price_onoff.setVisibility(View.INVISIBLE);
                    date_onoff.setVisibility(View.VISIBLE);
                    break;
                case "price+asc":
                    price_toggle.setBackgroundResource(R.drawable.price_up);
                    price_onoff.setVisibility(View.INVISIBLE);
                    date_onoff.setVisibility(View.VISIBLE);
                    break;
                case "dateentered+desc":
                    date_toggle.setBackgroundResource(R.drawable.date_down);
                    price_onoff.setVisibility(View.VISIBLE);
                    date_onoff.setVisibility(View.INVISIBLE);
                    break;
                case "dateentered+asc":
                    date_toggle.setBackgroundResource(R.drawable.date_up);
                    price_onoff.setVisibility(View.VISIBLE);
                    date_onoff.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Parameter count taken on each filter tap. It is compared against the query's size when
     * request code 1 returns.
     */
    static int numberOfParams;

    /**
     * A null data Intent means no reload for every request code. Code 1, the Home filter, reloads
     * only when the size differs from numberOfParams: opened with 3 and returned with 4 reloads,
     * while 3 and 3 does not. Code 2, the saved search, reloads for Auto, Home and Job and
     * finishes for anything else. Code 3, the Auto and Job filters, always reloads. resultCode is
     * only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        Log.log("D", "verticalsResult debug onActivityResult code = " + resultCode);

        switch(requestCode) {
            case 1:
                if (null != data) {
                    if (numberOfParams != MainApplication.currentVerticalQuery.getmSize()) getListings(buildBaseQuery());
                }
                break;
            case 2:
                if (null != data) {
                    switch (mCurrentVertical) {
                        case "Auto":
                            getListings(buildBaseQuery());
                            break;
                        case "Home":
                            getListings(buildBaseQuery());
                            break;
                        case "Job":
                            getListings(buildBaseQuery());
                            break;
                        default:
                            Log.log("D", "Unimplemented Vertical");
                            finish();
                            break;
                    }
                }
                break;
            case 3:
                if (null != data) {
                    Log.log("D", "VerticalsResults debug requestcode = 3");
                    getListings(buildBaseQuery());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches a query URL to the category's fetch method. Results arrive later, through
     * listeners, into currentVerticalListings, so the only value returned is null. Home and Auto
     * go through a count request first; Job and Fair parse their first response. Fair JSON errors
     * are logged, and an unknown category finishes the screen.
     */
    public ArrayList<VerticalListing> getListings(String query){

        Log.log("D", "verticalsResultsDebug in getListings with url = " + query);

        switch (mCurrentVertical) {

            case "Auto":
                getAutoResultsNumber(query);
                break;

            case "Job":
                getJobResultsNumber(query);
                break;

            case "Home":
                getRealEstateResultsNumber(query);
                break;

            case "Fair":
                try {
                    getFairResults(query);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            default:
                Log.log("D","VerticalsResults debug unknown current API for vertical = " + mCurrentVertical);
                finish();
                break;
        }
        return null;
    }

    /**
     * Sends one GET whose response supplies both the count and the items. The result's rows value
     * becomes the result count, falling back to 1 if it cannot be read. Stored rows, start and
     * sort are reset to 25, 1 and dateentered+desc, the search is recorded as Recent, and
     * createJobListing builds and displays the list. A URL rejected by isStringNullOrEmpty
     * finishes the screen.
     */
    private void getJobResultsNumber(String url){

        if (!StringUtils.isStringNullOrEmpty(url)) {
            currentVerticalListings.clear();

            HttpJsonGet httpClient = new HttpJsonGet(this);

            // Authorization is key= followed by the category's key resource. The Job, Auto and
            // Home requests all send this header and the JSON content type; the Fair request sends
            // neither.
            httpClient.addHeaderParam("Authorization", "key=" + VerticalsResources.getResource(getApplicationContext() ,VerticalsResources.ActionsAvailable.JOBS ,VerticalsResources.ViewsAvailable.KEY, extras));
            httpClient.addHeaderParam("Content-Type", getApplicationContext().getString(R.string.json_content_type));

            httpClient.addErrorListener(new HttpJsonGetErrorListener() {
                @Override
                public void onError(int status, String message) {
                    showErrorDialog(message);
                }
            });

            httpClient.addFinishListener(new HttpJsonGetFinishListener() {
                @Override
                public void onFinish(final JSONObject jsonRoot, String result) {
                    try {
                        JSONObject jsonResult = jsonRoot.getJSONObject("result");

                        int responseNumber;

                        try {
                            responseNumber = jsonResult.getInt("rows");
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            responseNumber = 1;
                        }

                        MainApplication.currentVerticalQuery.setmNumberOfResults(responseNumber);
                        MainApplication.currentVerticalQuery.setmRows("25");
                        MainApplication.currentVerticalQuery.setmStart("1");
                        MainApplication.currentVerticalQuery.setmSort("dateentered+desc");

                        try {
                            // Recent entries for Job are named by the query's toString and stored
                            // with the JSON text of the parameters.
                            FavoriteDBHandler.putSearch(MainApplication.currentVerticalQuery.toString(),"Recent",new JSONObject(MainApplication.currentVerticalQuery.getmParams()).toString(), MainApplication.currentVerticalQuery.getmRows(), MainApplication.currentVerticalQuery.getmSort(), MainApplication.currentVerticalQuery.getmStart(), mCurrentVertical);
                            lastQueryString = result;
                            createJobListing(jsonRoot);
                            setResultsInfo(currentVerticalListings.size());
                        }
                        catch (Exception e) {
                            Log.log("D","VerticalsResults debug JSON Exception when calling createJobListings e = "+e);
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        Log.log("D","autoDebug getAutoResultsNumber JSON Exception when calling createJobListings e = " + e);
                        e.printStackTrace();
                    }
                }
            });

            httpClient.showProgress(true).load(url);
        }
        else {
            finish();
        }
    }

    /**
     * Cancels the shared progress dialog when it is showing, then shows the error text as the
     * dialog title. The only button finishes the screen, so an acknowledged request error closes
     * the results.
     */
    private void showErrorDialog(String message) {
        if (progress != null && progress.isShowing()) {
            progress.cancel();
        }

        new AlertDialog.Builder(mContext)
                .setTitle(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * First of the two Auto requests. It reads result.total and sizes the follow-up: under 200,
     * rows is set to the total, so 150 gives rows 150; at 200 or more, rows is 100 with start 0
     * and page 0, so 500 gives rows 100. Sort is reset to dateentered+desc, and the URL from
     * buildQuery goes to getAutoResults. A missing result or total logs the JSONException and
     * loads nothing further.
     */
    private void getAutoResultsNumber(String url){

        if (!StringUtils.isStringNullOrEmpty(url)) {

            currentVerticalListings.clear();

            HttpJsonGet httpClient = new HttpJsonGet(this);

            httpClient.addHeaderParam("Authorization", "key=" + VerticalsResources.getResource(getApplicationContext() ,VerticalsResources.ActionsAvailable.AUTO ,VerticalsResources.ViewsAvailable.KEY, extras));
            httpClient.addHeaderParam("Content-Type", getApplicationContext().getString(R.string.json_content_type));

            httpClient.addErrorListener(new HttpJsonGetErrorListener() {
                @Override
                public void onError(int status, String message) {
                    showErrorDialog(message);
                }
            });

            httpClient.addFinishListener(new HttpJsonGetFinishListener() {
                @Override
                public void onFinish(JSONObject jsonRoot, String result) {
                    try {
                        JSONObject jsonResult = jsonRoot.getJSONObject("result");
                        int responseNumber = jsonResult.getInt("total");

                        MainApplication.currentVerticalQuery.setmNumberOfResults(responseNumber);

                        if (responseNumber < 200) {
                            MainApplication.currentVerticalQuery.setmRows(String.valueOf(responseNumber));
                        }
                        else {

                            MainApplication.currentVerticalQuery.setmRows("100");
                            MainApplication.currentVerticalQuery.setmStart("0");
                            MainApplication.currentVerticalQuery.setmCurrentPage(0);
                        }
                        MainApplication.currentVerticalQuery.setmSort("dateentered+desc");

                        String resultsQuery = buildQuery();

                        getAutoResults(resultsQuery);

                    } catch (JSONException e) {
                        Log.log("D","autoDebug getAutoResultsNumber JSON Exception when calling createPropertyListings e = "+e);
                        e.printStackTrace();
                    }
                }
            });

            httpClient.showProgress(true).load(url);
        }
        else {
            finish();
        }
    }

    /**
     * Fetches the Auto items. The line above adds the search radius: a location search with a pt=
     * parameter and no &d= gets &d= plus the current radius, and any && is collapsed to &. The
     * request is sent only while haveRows is true or the radius is not 32; otherwise the screen
     * finishes with a no-results toast.
     */
    public void getAutoResults(String url) {

        //Add the search radius when the query has a pt parameter
        if (!url.contains("&d=") && url.contains("pt=")) url = url.concat("&d="+currentMileRadius).replace("&&","&");

        // A URL rejected by isStringNullOrEmpty finishes the screen without a toast.
        if (!StringUtils.isStringNullOrEmpty(url)) {
            currentVerticalListings.clear();
            if (haveRows || currentMileRadius != 32) {

                HttpJsonGet httpClient = new HttpJsonGet(this);

                httpClient.addHeaderParam("Authorization", "key=" + VerticalsResources.getResource(getApplicationContext(), VerticalsResources.ActionsAvailable.AUTO, VerticalsResources.ViewsAvailable.KEY, extras));
                httpClient.addHeaderParam("Content-Type", getApplicationContext().getString(R.string.json_content_type));

                httpClient.addErrorListener(new HttpJsonGetErrorListener() {
                    @Override
                    public void onError(int status, String message) {
                        showErrorDialog(message);
                    }
                });

                // Records the search as Recent, stores the row count, builds and shows the list,
                // then decides whether to widen the radius.
                httpClient.addFinishListener(new HttpJsonGetFinishListener() {
                    @Override
                    public void onFinish(JSONObject jsonRoot, String result) {

                        try {
                            FavoriteDBHandler.putSearch(MainApplication.currentVerticalQuery.toString(),"Recent",new JSONObject(MainApplication.currentVerticalQuery.getmParams()).toString(), MainApplication.currentVerticalQuery.getmRows(), MainApplication.currentVerticalQuery.getmSort(), MainApplication.currentVerticalQuery.getmStart(), mCurrentVertical);
                            JSONObject root2 = jsonRoot.getJSONObject("result");
                            // rows arrives as text that may carry a decimal part, so it is parsed
                            // as a double and truncated: 12.0 gives 12.
                            int rows = (int) Double.parseDouble(root2.getString("rows"));
                            MainApplication.currentVerticalQuery.setmNumberOfResults(rows);
                            lastQueryString = result;
                            createAutoListing(jsonRoot);
                            setResultsInfo(currentVerticalListings.size());

                            // Both 0 and 0.0 count as no rows.
                            if (!root2.getString("rows").equals("0.0") && !root2.getString("rows").equals("0")) {
                                haveRows = true;
                            }

                            // A radius above 32 with no rows finishes the screen. Below 32, and
                            // only when the response text contains pt=, the radius doubles and the
                            // search repeats: 1, 2, 4, 8, 16, then 32. At 32, getAutoResults sends
                            // nothing and finishes with the no-results toast.
                            if (!haveRows && currentMileRadius > 32) {
                                finish();
                                Toast.makeText(mContext,"No results were found - please adjust your search fields before searching again", Toast.LENGTH_LONG).show();
                            }
                            else if (!haveRows && currentMileRadius < 32 && result.contains("pt=")) {
                                //Retry with a doubled search radius
                                String nextUrl = result.replace("&d=" + currentMileRadius, "");
                                currentMileRadius *= 2;
                                nextUrl = nextUrl.concat("&d=" + currentMileRadius);
                                getAutoResults(nextUrl);
                            }
                        } catch (JSONException e) {
                            Log.log("D", "VerticalsResults debug JSON Exception when calling createPropertyListings e = " + e);
                            e.printStackTrace();
                        }
                    }
                });
                httpClient.showProgress(true).load(url);
            }
            else {
                finish();
                Toast.makeText(mContext,"No results were found - please adjust your search fields before searching again", Toast.LENGTH_LONG).show();
            }
        }
        else {
            finish();
        }
    }

    /**
     * Fills the shared list from a response whose status is ok. Items come from result.items; if
     * anything in that loop throws, the result object itself is mapped as one more listing. Items
     * added before the failure stay in the list. displayJob runs whatever the status, so a
     * response that is not ok shows whatever the list already holds.
     */
    private void createJobListing(JSONObject jsonRoot) throws JSONException {
        if (jsonRoot.getString("status").equals("ok")) {

            JSONObject jsonResult = jsonRoot.getJSONObject("result");

            //When the items cannot all be read, the result object itself is listed instead
            boolean allItemsParsed = false;

            // Every field of every item is read inside this try. One bad item marks the whole
            // array as unparsed.
            try {
                JSONArray items = jsonResult.getJSONArray("items");

                for (int i = 0; i < items.length(); i++) {
                    JSONObject json_data = items.getJSONObject(i);

                    VerticalListing mVerticalListing = new VerticalListing();

                    if(json_data.has("heading")){
                        mVerticalListing.setmTitle(json_data.getString("heading"));
                    }
                    // Default description, replaced below only by a non-empty description field.
                    mVerticalListing.setmDescription("Unknown Salary");

                    // A latitude that is present but not numeric becomes 0; an absent one leaves
                    // the field unset. Longitude follows the same rule.
                    try {
                        if (json_data.has("latitude")) {
                            mVerticalListing.setmLatitude((String.valueOf(json_data.getDouble("latitude"))));
                        }
                    }
                    catch (Exception e) {
                        mVerticalListing.setmLatitude("0");
                    }

                    try {
                        if (json_data.has("longitude")) {
                            mVerticalListing.setmLongitude((String.valueOf(json_data.getDouble("longitude"))));
                        }
                    }
                    catch (Exception e) {
                        mVerticalListing.setmLongitude("0");
                    }

                    if(json_data.has("dateentered")){
                        mVerticalListing.setmDate(json_data.getString("dateentered"));
                    }
                    if(json_data.has("id")){
                        mVerticalListing.setmId((String.valueOf(json_data.getString("id")) ));
                    }

                    if(json_data.has("url")){
                        mVerticalListing.setmUrl((String.valueOf(json_data.getString("url")) ));
                    }

                    if(json_data.has("images")){
                        JSONArray array = (JSONArray) json_data.get("images");
                        ArrayList<String> imageArray = new ArrayList<>();
                        for(int j=0;j<array.length();j++){
                            String currentString = array.getString(j);
                            if (currentString.contains("&w=200")) {
                                currentString = currentString.replace("&w=200","&w=400");
                            }

                            if (!currentString.startsWith("http")) {
                                currentString = "http://" + currentString;
                            }

                            imageArray.add(currentString);
                        }
                        mVerticalListing.setmImage(imageArray);

                    }

                    // Top-left starts as city, or heading when there is no city. The heading check
                    // below overwrites it, so heading wins whenever it exists.
                    if(json_data.has("city")){
                        mVerticalListing.setmTextTopLeft(json_data.getString("city"));
                    }
                    else {
                        if (json_data.has("heading")) {
                            mVerticalListing.setmTextTopLeft(json_data.getString("heading"));
                        }
                    }

                    if(json_data.has("make")){
                        mVerticalListing.setmTextBottomLeft(json_data.getString("make"));
                    }

                    if(json_data.has("heading")){
                        mVerticalListing.setmTextTopLeft(json_data.getString("heading"));
                    }

                    // optString with a null default makes a missing dateentered skip the age text
                    // entirely.
                    String fromServer=json_data.optString("dateentered", null);

                    if( fromServer != null){
                        String time = "";

                        // Job dates are MM/dd/yyyy, read as midnight GMT.
                        SimpleDateFormat formatFrom = new SimpleDateFormat("MM/dd/yyyy", getLocale());
                        formatFrom.setTimeZone(TimeZone.getTimeZone("GMT"));
                        try {

                            long longDate = formatFrom.parse(fromServer).getTime();

                            long currentTime = System.currentTimeMillis();
                            // The age in seconds is shown in its largest whole unit: 90000 s gives
                            // 1 days ago, 5000 s gives 1 hours ago, 600 s gives 10 minutes ago, 45
                            // s gives 45 seconds ago. A zero or negative age, such as a date in
                            // the future, falls to the last branch, which prefixes the price text.
                            long result = (currentTime - longDate)/1000;    // Convert from Milliseconds to seconds

                            int resultMinutes = (int) (result / 60);    // Minutes can be zero if only seconds

                            String price;
                            if (json_data.has("price")) {
                                // Formats as $ plus the integer with the locale's grouping, so
                                // 12500 becomes $12,500 where the locale groups with commas.
                                // getInt truncates a decimal price.
                                price = "$"+String.format(getLocale(), "%,d", json_data.getInt("price"));
                            }
                            else {
                                price = "Unknown price";
                            }

                            int resultHours = (int) (result / 3600);                // multiples of 3600 seconds are hours
                            int resultDays = (int) (result / 86400);                // multiples of 86400 seconds are days

                            String daysAgo = String.valueOf(resultDays);
                            String hoursAgo = String.valueOf(resultHours);
                            String minutesAgo = String.valueOf(resultMinutes);
                            String secondsAgo = String.valueOf(result);

                            if (resultDays >= 1) {
                                time = daysAgo + " days ago";
                            }
                            else if (resultHours >= 1) {
                                time = hoursAgo + " hours ago";
                            }
                            else if (resultMinutes >= 1) {
                                time = minutesAgo + " minutes ago";
                            }
                            else if (result >= 1) {
                                time = secondsAgo + " seconds ago";
                            }
                            else {
                                time = price +" \u2219 0 seconds ago";
                            }

                        } catch (Exception e) {
                            // A parse failure leaves an empty age text rather than none.
                            time = "";
                        }
                        mVerticalListing.setmTextBottomRight(time);
                    }

                    if(json_data.has("categoryname")){
                        // A price is shown only for items with a categoryname; a price that does
                        // not read as a number shows Unknown price.
                        if(json_data.has("price") && !Double.isNaN(json_data.optDouble("price"))){
                            String price = "$"+String.format(getLocale(), "%,d", json_data.getInt("price"));

                            mVerticalListing.setmTextTopRight(price);
                        }
                        else {
                            mVerticalListing.setmTextTopRight("Unknown price");
                        }
                        mVerticalListing.setmType(json_data.getString("categoryname"));
                    }

                    if(json_data.has("description")){
                        String description = json_data.getString("description");
                        if (!description.equals("")) {
                            mVerticalListing.setmDescription(description);
                        }
                    }

                    mVerticalListing.setmObjectJSON(json_data.toString());

                    currentVerticalListings.add(mVerticalListing);
                }
                // Reached only when every item in the array was mapped without an exception.
                allItemsParsed = true;
            }
            catch (Exception e) {
                allItemsParsed = false;
            }

            // The fallback maps the result object as one listing with the same fields. Here id is
            // read with getInt and dateentered with getString. A missing dateentered therefore
            // throws JSONException out of this method before displayJob runs; getJobResultsNumber
            // catches and logs it.
            if (!allItemsParsed) {

                jsonResult = jsonRoot.getJSONObject("result");

                VerticalListing temp = new VerticalListing();

                if(jsonResult.has("heading")){
                    temp.setmTitle(jsonResult.getString("heading"));
                }
                temp.setmDescription("Unknown Salary");

                try {
                    if (jsonResult.has("latitude")) {
                        temp.setmLatitude((String.valueOf(jsonResult.getDouble("latitude"))));
                    }
                }
                catch (Exception e) {
                    temp.setmLatitude("0");
                }

                try {
                    if (jsonResult.has("longitude")) {

                        temp.setmLongitude((String.valueOf(jsonResult.getDouble("longitude"))));
                    }
                }
                catch (Exception e) {
                    temp.setmLongitude("0");
                }

                if(jsonResult.has("dateentered")){
                    temp.setmDate(jsonResult.getString("dateentered"));
                }

                if(jsonResult.has("id")){
                    temp.setmId((String.valueOf(jsonResult.getInt("id")) ));
                }

                if(jsonResult.has("url")){
                    temp.setmUrl((String.valueOf(jsonResult.getString("url")) ));
                }

                if(jsonResult.has("images")){
                    JSONArray array = (JSONArray) jsonResult.get("images");
                    ArrayList<String> imageArray = new ArrayList<>();
                    for(int j=0;j<array.length();j++){
                        String currentString = array.getString(j);

                        if (currentString.contains("&w=200")) {
                            currentString = currentString.replace("&w=200","&w=400");
                        }

                        if (!currentString.startsWith("http")) {
                            currentString = "http://" + currentString;
                        }

                        imageArray.add(currentString);
                    }
                    temp.setmImage(imageArray);

                }
                if(jsonResult.has("city")){
                    temp.setmTextTopLeft(jsonResult.getString("city"));
                }
                else {
                    if (jsonResult.has("heading")) {
                        temp.setmTextTopLeft(jsonResult.getString("heading"));
                    }
                }

                if(jsonResult.has("make")){
                    temp.setmTextBottomLeft(jsonResult.getString("make"));
                }

                if(jsonResult.has("heading")){
                    temp.setmTextTopLeft(jsonResult.getString("heading"));
                }

                String fromServer=jsonResult.getString("dateentered");

                if( fromServer != null){
                    String time = "";

                    SimpleDateFormat formatFrom = new SimpleDateFormat("MM/dd/yyyy", getLocale());
                    formatFrom.setTimeZone(TimeZone.getTimeZone("GMT"));
                    try {

                        long longDate = formatFrom.parse(fromServer).getTime();

                        long currentTime = System.currentTimeMillis();
                        long result = (currentTime - longDate)/1000;    // Convert from Milliseconds to seconds

                        int resultMinutes = (int) (result / 60);    // Minutes can be zero if only seconds

                        String price;
                        if (jsonResult.has("price")) {
                            price = "$"+String.format(getLocale(), "%,d", jsonResult.getInt("price"));
                        }
                        else {
                            price = "Unknown price";
                        }

                        int resultHours = (int) (result / 3600);                // multiples of 3600 seconds are hours
                        int resultDays = (int) (result / 86400);                // multiples of 86400 seconds are days

                        String daysAgo = String.valueOf(resultDays);
                        String hoursAgo = String.valueOf(resultHours);
                        String minutesAgo = String.valueOf(resultMinutes);
                        String secondsAgo = String.valueOf(result);

                        if (resultDays >= 1) {
                            time = daysAgo + " days ago";
                        }
                        else if (resultHours >= 1) {
                            time = hoursAgo + " hours ago";
                        }
                        else if (resultMinutes >= 1) {
                            time = minutesAgo + " minutes ago";
                        }
                        else if (result >= 1) {
                            time = secondsAgo + " seconds ago";
                        }
                        else {
                            time = price +" \u2219 0 seconds ago";
                        }

                    } catch (Exception e) {
                        time = "";
                    }
                    temp.setmTextBottomRight(time);
                }

                if(jsonResult.has("categoryname")){
                    if(jsonResult.has("price")){
                        String price = "$"+String.format(getLocale(), "%,d", jsonResult.getInt("price"));

                        temp.setmTextTopRight(price);
                    }
                    else {
                        temp.setmTextTopRight("Unknown price");
                    }
                    temp.setmType(jsonResult.getString("categoryname"));
                }

                if(jsonResult.has("description")){
                    String description = jsonResult.getString("description");
                    if (!description.equals("")) {
                        temp.setmDescription(description);
                    }
                }

                temp.setmObjectJSON(jsonResult.toString());

                currentVerticalListings.add(temp);
            }
        }
        displayJob();
    }

    /**
     * Builds one listing per result.items entry when the status is ok, then calls displayAuto. For
     * any other status the list stays as cleared, and nothing is displayed. Missing fields are
     * left unset, and a JSON error in any item ends the whole method.
     */
    private void createAutoListing(JSONObject jsonRoot) throws JSONException {

        if (jsonRoot.getString("status").equals("ok")) {
            Log.log("D","VerticalsResults debug OK create object");

            JSONObject jsonResult = jsonRoot.getJSONObject("result");
            JSONArray jsonArray = jsonResult.getJSONArray("items");

            for (int  i = 0; i < jsonArray.length(); i++) {

                JSONObject json_data = jsonArray.getJSONObject(i);

                VerticalListing mVerticalListing = new VerticalListing();

                if(json_data.has("heading")){
                    mVerticalListing.setmTitle(json_data.getString("heading"));
                }

                if(json_data.has("description")){
                    mVerticalListing.setmDescription(json_data.getString("description"));
                }

                if(json_data.has("latitude")){
                    mVerticalListing.setmLatitude((String.valueOf(json_data.getDouble("latitude"))) );
                }

                if(json_data.has("longitude")){
                    mVerticalListing.setmLongitude((String.valueOf(json_data.getDouble("longitude"))) );
                }

                if(json_data.has("dateentered")){
                    mVerticalListing.setmDate(json_data.getString("dateentered"));
                }

                // id must be an integer here; a non-numeric id throws.
                if(json_data.has("id")){
                    mVerticalListing.setmId((String.valueOf(json_data.getInt("id")) ));
                }

                if(json_data.has("url")){
                    mVerticalListing.setmUrl((String.valueOf(json_data.getString("url")) ));
                }

                if(json_data.has("images")){
                    JSONArray array = (JSONArray) json_data.get("images");
                    ArrayList<String> imageArray = new ArrayList<>();
                    for(int j=0;j<array.length();j++){
                        String currentString = array.getString(j);
                        if (currentString.contains("&w=200")) {
                            currentString = currentString.replace("&w=200","&w=400");
                        }

                        if (!currentString.startsWith("http")) {
                            currentString = "http://" + currentString;
                        }

                        imageArray.add(currentString);
                    }
                    mVerticalListing.setmImage(imageArray);

                }

                // As in the Job parser, heading overrides city for the top-left text.
                if(json_data.has("city")){
                    mVerticalListing.setmTextTopLeft(json_data.getString("city"));
                }
                else {
                    if (json_data.has("heading")) {
                        mVerticalListing.setmTextTopLeft(json_data.getString("heading"));
                    }
                }

                if(json_data.has("make")){
                    mVerticalListing.setmTextBottomLeft(json_data.getString("make"));
                }

                if(json_data.has("heading")){
                    mVerticalListing.setmTextTopLeft(json_data.getString("heading"));
                }

                String fromServer=json_data.optString("dateentered", null);

                if( fromServer != null){
                    String time = "";

                    // Auto dates carry a time in yyyy-MM-dd'T'HH:mm:ss, read as GMT. A parse
                    // failure is only logged and leaves bottom-right unset.
                    SimpleDateFormat formatFrom = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", getLocale());
                    formatFrom.setTimeZone(TimeZone.getTimeZone("GMT"));
                    try {
                        long longDate = formatFrom.parse(fromServer).getTime();

                        long currentTime = System.currentTimeMillis();
                        long result = (currentTime - longDate)/1000;    // Convert from Milliseconds to seconds

                        int resultMinutes = (int) (result / 60);    // Minutes can be zero if only seconds

                        String price;
                        if (json_data.has("price")) {
                            price = "$"+String.format(getLocale(), "%,d", json_data.getInt("price"));
                        }
                        else {
                            price = "Unknown price";
                        }

                        int resultHours = (int) (result / 3600);                // multiples of 3600 seconds are hours
                        int resultDays = (int) (result / 86400);                // multiples of 86400 seconds are days

                        String daysAgo = String.valueOf(resultDays);
                        String hoursAgo = String.valueOf(resultHours);
                        String minutesAgo = String.valueOf(resultMinutes);
                        String secondsAgo = String.valueOf(result);

                        if (resultDays >= 1) {
                            time = daysAgo + " days ago";
                        }
                        else if (resultHours >= 1) {
                            time = hoursAgo + " hours ago";
                        }
                        else if (resultMinutes >= 1) {
                            time = minutesAgo + " minutes ago";
                        }
                        else if (result >= 1) {
                            time = secondsAgo + " seconds ago";
                        }
                        else {
                            time = price +" \u2219 0 seconds ago";
                        }
                        mVerticalListing.setmTextBottomRight(time);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if(json_data.has("categoryname")){
                    if(json_data.has("price")){
                        String price = "$"+String.format(getLocale(), "%,d", json_data.getInt("price"));

                        mVerticalListing.setmTextTopRight(price);
                    }
                    else {
                        mVerticalListing.setmTextTopRight("Unknown price");
                    }
                    mVerticalListing.setmType(json_data.getString("categoryname"));
                }

                mVerticalListing.setmObjectJSON(json_data.toString());

                currentVerticalListings.add(mVerticalListing);
            }
            displayAuto();
        }
    }

    /**
     * Home counterpart of getAutoResultsNumber with the same sizing. Under 200 results, rows
     * equals the total; otherwise rows is 100, start 0 and page 0. Sort becomes dateentered+desc,
     * and the URL from buildQuery goes to getRealEstateResults.
     */
    private void getRealEstateResultsNumber(String url) {

        if (!StringUtils.isStringNullOrEmpty(url)) {

            currentVerticalListings.clear();
            HttpJsonGet httpClient = new HttpJsonGet(this);
            httpClient.addHeaderParam("Authorization", "key=" + VerticalsResources.getResource(getApplicationContext() ,VerticalsResources.ActionsAvailable.REAL_ESTATE ,VerticalsResources.ViewsAvailable.KEY, extras));
            httpClient.addHeaderParam("Content-Type", getApplicationContext().getString(R.string.json_content_type));

            httpClient.addErrorListener(new HttpJsonGetErrorListener() {
                @Override
                public void onError(int status, String message) {
                    showErrorDialog(message);
                }
            });

            httpClient.addFinishListener(new HttpJsonGetFinishListener() {
                @Override
                public void onFinish(JSONObject jsonRoot, String result) {
                    try {
                        JSONObject jsonResult = jsonRoot.getJSONObject("result");
                        int responseNumber = jsonResult.getInt("total");

                        MainApplication.currentVerticalQuery.setmNumberOfResults(responseNumber);

                        if (responseNumber < 200) {
                            MainApplication.currentVerticalQuery.setmRows(String.valueOf(responseNumber));
                        }
                        else {
                            MainApplication.currentVerticalQuery.setmRows("100");
                            MainApplication.currentVerticalQuery.setmStart("0");
                            MainApplication.currentVerticalQuery.setmCurrentPage(0);
                        }
                        MainApplication.currentVerticalQuery.setmSort("dateentered+desc");

                        String resultsQuery = buildQuery();
                        Log.log("D", "current vertical query debug resultsQuery = " + resultsQuery);
                        getRealEstateResults(resultsQuery);
                    } catch (JSONException e) {
                        Log.log("D","VerticalsResults debug getRealEstateResultsNumber JSON Exception when calling createPropertyListings e = "+e);
                        e.printStackTrace();
                    }
                }
            });
            httpClient.showProgress(true).load(url);
        }
        else {
            finish();
        }
    }

    /**
     * Second Home request. The Recent entry is named by result.metadata.title with the leading You
     * searched for: removed. A response without that title throws before the list is built, so
     * nothing is displayed for it.
     */
    private void getRealEstateResults(String url){

        if (!StringUtils.isStringNullOrEmpty(url)) {

            currentVerticalListings.clear();
            HttpJsonGet httpClient = new HttpJsonGet(this);
            httpClient.addHeaderParam("Authorization", "key=" + VerticalsResources.getResource(getApplicationContext() ,VerticalsResources.ActionsAvailable.REAL_ESTATE ,VerticalsResources.ViewsAvailable.KEY, extras));
            httpClient.addHeaderParam("Content-Type", getApplicationContext().getString(R.string.json_content_type));

            httpClient.addErrorListener(new HttpJsonGetErrorListener() {
                @Override
                public void onError(int status, String message) {
                    showErrorDialog(message);
                }
            });

            httpClient.addFinishListener(new HttpJsonGetFinishListener() {
                @Override
                public void onFinish(JSONObject jsonRoot, String result) {
                    try {
                        FavoriteDBHandler.putSearch(jsonRoot.getJSONObject("result").getJSONObject("metadata").getString("title").replace("You searched for: ", ""),"Recent",new JSONObject(MainApplication.currentVerticalQuery.getmParams()).toString(), MainApplication.currentVerticalQuery.getmRows(), MainApplication.currentVerticalQuery.getmSort(), MainApplication.currentVerticalQuery.getmStart(), mCurrentVertical);
                        lastQueryString = result;
                        createPropertyListings(jsonRoot);
                        setResultsInfo(currentVerticalListings.size());
                    } catch (JSONException e) {
                        Log.log("D","VerticalsResults debug JSON Exception when calling createPropertyListings e = "+e);
                        e.printStackTrace();
                    }
                }
            });
            httpClient.showProgress(true).load(url);
        }
        else {
            finish();
        }

    }

    /**
     * The list is cleared before the connectivity check. Online, the raw response is stored
     * through FavoriteDBHandler.putJSON. Offline, the stored text is read back with
     * FavoriteDBHandler.getJSON. An empty or missing cache shows a toast and ends the screen.
     */
    private void getFairResults(String url) throws JSONException {

        currentVerticalListings.clear();

        if(Utils.isNetworkAvailable(mContext)) {

            HttpJsonGet httpClient = new HttpJsonGet(this);

            httpClient.addErrorListener(new HttpJsonGetErrorListener() {
                @Override
                public void onError(int status, String message) {
                    showErrorDialog(message);
                }
            });

            httpClient.addFinishListener(new HttpJsonGetFinishListener() {
                @Override
                public void onFinish(JSONObject jsonRoot, String result) {
                    try {
                        createFairListings(jsonRoot);
                        // The cache is keyed by the intent's categoryId, the same key the offline
                        // branch reads. It is written only after the listings were built without
                        // an exception.
                        FavoriteDBHandler.putJSON(getIntent().getExtras().getString("categoryId"), jsonRoot.toString());
                    } catch (JSONException e) {
                        Log.log("D","VerticalsResults debug getRealEstateResultsNumber JSON Exception when calling createPropertyListings e = "+e);
                        e.printStackTrace();
                    }
                }
            });

            httpClient.showProgress(true).load(url);
        }
        else {
            Bundle localBundle = getIntent().getExtras();

            Log.log("D","verticalsResult loading cached item");
            String JSONFromDB = FavoriteDBHandler.getJSON(localBundle.getString("categoryId"));

            if(!JSONFromDB.equals("")) {
                createFairListings(new JSONObject(JSONFromDB));
            }
            else {
                Toast.makeText(mContext, "Could not connect to server, please check connection and try again", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Turns every item into a Basic listing, with no status check. Description fills both title
     * and top-left, categoryname the top-right, and subcategory the bottom-right; missing text
     * fields become empty strings. image_low and image_high are required, in that order, and a
     * missing one throws. The result count is set to the item count before displayVertical binds
     * the pager.
     */
    private void createFairListings(JSONObject jsonRoot) throws JSONException {

        JSONObject jsonResult = jsonRoot.getJSONObject("result");
        JSONArray jsonArray = jsonResult.getJSONArray("items");

        for (int  i = 0; i < jsonArray.length(); i++) {

            JSONObject json_data = jsonArray.getJSONObject(i);

            VerticalListing mVerticalListing = new VerticalListing();

            mVerticalListing.setmTitle((json_data.has("description")) ? json_data.getString("description") : "");
            mVerticalListing.setmTextTopLeft((json_data.has("description")) ? json_data.getString("description") : "");
            mVerticalListing.setmTextTopRight((json_data.has("categoryname")) ? json_data.getString("categoryname") : "");
            mVerticalListing.setmTextBottomRight((json_data.has("subcategory")) ? json_data.getString("subcategory") : "");
            mVerticalListing.setmId((json_data.has("id")) ? json_data.getString("id") : "");
            mVerticalListing.setmUrl((json_data.has("url")) ? json_data.getString("url") : "");
            // Coordinates are kept as the JSON text, not parsed as numbers as the other parsers
            // do.
            mVerticalListing.setmLatitude((json_data.has("latitude")) ? json_data.getString("latitude") : "");
            mVerticalListing.setmLongitude((json_data.has("longitude")) ? json_data.getString("longitude") : "");

            mVerticalListing.setmImage(new ArrayList<>(Arrays.asList(json_data.getString("image_low"),json_data.getString("image_high"))));

            mVerticalListing.setmObjectJSON(json_data.toString());
            mVerticalListing.setmType("Basic");

            currentVerticalListings.add(mVerticalListing);

        }
        MainApplication.currentVerticalQuery.setmNumberOfResults(currentVerticalListings.size());
        displayVertical();
    }

    /**
     * Home parser, run only when the status is ok and ending in displayRealEstate. Price goes to
     * bottom-right, and categoryname to both top-right and type, while the Auto and Job parsers
     * put the price top-right.
     */
    private void createPropertyListings(JSONObject jsonRoot) throws JSONException {

        if (jsonRoot.getString("status").equals("ok")){
            Log.log("D", "VerticalsResults debug OK create object");

            JSONArray jsonArray = jsonRoot.getJSONObject("result").getJSONArray("items");

            Log.log("D", "VerticalsResults debug OK number of items = " + jsonArray.length());

            for(int i=0;i<jsonArray.length();i++){

                JSONObject json_data = jsonArray.getJSONObject(i);

                VerticalListing mVerticalListing = new VerticalListing();

                if(json_data.has("heading")){
                    mVerticalListing.setmTitle(json_data.getString("heading"));
                }

                if(json_data.has("latitude")){
                    mVerticalListing.setmLatitude((String.valueOf(json_data.getDouble("latitude"))) );
                }

                if(json_data.has("longitude")){
                    mVerticalListing.setmLongitude((String.valueOf(json_data.getDouble("longitude"))) );
                }

                if(json_data.has("dateentered")){
                    mVerticalListing.setmDate(json_data.getString("dateentered"));
                }

                if(json_data.has("description")){
                    mVerticalListing.setmDescription(json_data.getString("description"));
                }

                if(json_data.has("id")){
                    mVerticalListing.setmId((String.valueOf(json_data.getInt("id")) ));
                }

                if(json_data.has("url")){
                    mVerticalListing.setmUrl((String.valueOf(json_data.getString("url")) ));
                }

                if(json_data.has("images")){
                    JSONArray array = (JSONArray) json_data.get("images");
                    ArrayList<String> imageArray = new ArrayList<>();
                    for(int j=0;j<array.length();j++){
                        String currentString = array.getString(j);
                        if (currentString.contains("&w=200")) {
                            currentString = currentString.replace("&w=200","&w=400");
                        }

                        if (!currentString.startsWith("http")) {
                            currentString = "http://" + currentString;
                        }

                        imageArray.add(currentString);
                    }
                    mVerticalListing.setmImage(imageArray);

                }

                if(json_data.has("city")){
                    mVerticalListing.setmTextTopLeft(json_data.getString("city"));
                }

                if(json_data.has("address1")){
                    mVerticalListing.setmTextBottomLeft(json_data.getString("address1"));
                }

                // Mileage comes from a top-level mileage field first. The Attributes array is then
                // scanned for an entry whose displayas is Mileage, and its value is used only when
                // the stored mileage is the empty string. With several Mileage entries the last
                // one wins, and a malformed array is logged and ends the scan.
                if (json_data.has("mileage")) {
                    mVerticalListing.setMileage(json_data.getString("mileage"));
                }

                if (json_data.has("Attributes")) {
                    String mileage = "";
                    try {
                        JSONArray array = json_data.getJSONArray("Attributes");
                        for (int index = 0; index < array.length(); index++) {
                            JSONObject currentItem = array.getJSONObject(index);
                            if (currentItem.has("displayas") && currentItem.has("value")) {
                                if (currentItem.getString("displayas").equals("Mileage")) {
                                    mileage = currentItem.getString("value");
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (mVerticalListing.getMileage().equals("")) {
                        mVerticalListing.setMileage(mileage);
                    }
                }

                // getInt truncates a decimal price before the locale-grouped formatting.
                if(json_data.has("price")){
                    mVerticalListing.setmTextBottomRight("$"+String.format(getLocale(), "%,d", json_data.getInt("price")));
                }
                if(json_data.has("categoryname")){
                    mVerticalListing.setmTextTopRight(json_data.getString("categoryname"));
                    mVerticalListing.setmType(json_data.getString("categoryname"));
                }

                mVerticalListing.setmObjectJSON(json_data.toString());

                currentVerticalListings.add(mVerticalListing);
            }
            displayRealEstate();
        }
    }

    /**
     * Lets other code replace the stored raw response text.
     */
    public void setLastQueryString(String query) {
        lastQueryString = query;
    }

    /**
     * Static; getInstance must already point at a created screen. Without term or keywords the
     * text reads like "Latest Cars - 12 Results". Otherwise the decoded term (or keywords when
     * there is no term) is used, as in "x -
     * 12 Results".
     */
    public static void setResultsInfo(int numberOfRecords) {

        // Finds results_info through the window of whichever instance getInstance returns. The
        // text color follows the category; any other category keeps the layout's color.
        TextView results_info = (TextView) ((ViewGroup) getInstance().getWindow().getDecorView())
                .findViewById(R.id.results_info);

        switch (mCurrentVertical) {
            case "Home":
                results_info.setTextColor(ContextCompat.getColor(mContext, R.color.md_green_800));
                break;
            case "Auto":
                results_info.setTextColor(ContextCompat.getColor(mContext, R.color.md_blue_800));
                break;
            case "Job":
                results_info.setTextColor(ContextCompat.getColor(mContext, R.color.md_purple_800));
                break;
        }

        // The title uses term, or keywords when there is no term.
        if (!MainApplication.currentVerticalQuery.getmParams().containsKey("term") && !MainApplication.currentVerticalQuery.getmParams().containsKey("keywords")) {
            switch (mCurrentVertical) {
                case "Home":
                    results_info.setText("Latest Properties - "+ numberOfRecords+" Results");
                    break;
                case "Auto":
                    results_info.setText("Latest Cars - "+numberOfRecords+" Results");
                    break;
                case "Job":
                    results_info.setText("Latest Jobs - "+numberOfRecords+" Results");
                    break;
                default:
            }
        }
        else {

            // Both branches build the same text: the decoded term or keywords, then a dash and the
            // count.
            switch (mCurrentVertical) {
                case "Job":
                    results_info.setText(StringUtils.decode((String) MainApplication.currentVerticalQuery.getmParams().get(MainApplication.currentVerticalQuery.getmParams().containsKey("term") ? "term" : "keywords")) + " - " +numberOfRecords+" Results");
                    break;
                default:
                    results_info.setText(StringUtils.decode((String) MainApplication.currentVerticalQuery.getmParams().get(MainApplication.currentVerticalQuery.getmParams().containsKey("term") ? "term" : "keywords")) + " - " +numberOfRecords+" Results");
                    break;
            }
        }
    }

    /**
     * Constant tag identifying this screen.
     */
    @Override
    public String getTag() {
        return "VERTICALS_RESULTS";
    }
}
