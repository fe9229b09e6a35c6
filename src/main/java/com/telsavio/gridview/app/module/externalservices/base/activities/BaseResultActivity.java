/*
 * Base screen for searching a remote JSON service and showing the results as a list and a map. It
 * reads the service URL, key and image URLs from the launching intent and downloads a
 * configuration JSON. It builds sort buttons from the configuration's "orders" array, then
 * requests results and hands the parsed items to a list fragment and a map fragment. Subclasses
 * supply the parsing, the sort and paging URL pieces, the fragments and the detail and
 * saved-search screens. Filters, sort state, counters and items sit in shared fields that request
 * callbacks and returned screen results write, and they are saved across recreation.
 */
package com.telsavio.gridview.app.module.externalservices.base.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorsavan.SharedFunctions;
import com.library.listener.OnDownloadFinishListener;
import com.library.utilities.StringUtils;
import com.library.utilities.Utils;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.externalservices.base.callbacks.OnMapLoadedCallback;
import com.telsavio.gridview.app.module.externalservices.base.filters.FilterActivity;
import com.telsavio.gridview.app.module.externalservices.base.fragments.ListFragment;
import com.telsavio.gridview.app.module.externalservices.base.fragments.MapFragment;
import com.telsavio.gridview.app.module.externalservices.base.models.BaseItem;
import com.telsavio.gridview.app.module.externalservices.base.tasks.JsonDownloadTask;
import com.telsavio.gridview.app.module.externalservices.base.utils.DBHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.lorsavan.SharedFunctions.replaceUrlPlaceHolder;
import static com.library.utilities.StringUtils.addProtocolDefault;
import static com.library.utilities.StringUtils.isStringNullOrEmpty;

/**
 * T1 is the result item type that both the JSON parsing and the map centering use, while T2 and T3
 * are the list and map fragments created lazily by initList and initMap.
 */
public abstract class BaseResultActivity<T1 extends BaseItem, T2 extends ListFragment, T3 extends MapFragment> extends BaseServiceActivity implements PopupMenu.OnMenuItemClickListener, OnMapLoadedCallback {

    /**
     * Bundle key under which getBundle hands the current item list to both fragments.
     */
    public static final String BUNDLE_ITEMS = "bundleItems";
    private static final String TAG_FRAGMENT_LIST = "LIST";
    private static final String TAG_FRAGMENT_MAP = "MAP";

    /**
     * Values stored in lastActiveFragmentInPortrait, and startApplicationFromJson compares against
     * 1 to restore the map view.
     */
    private static final int FRAGMENT_LIST = 0;
    private static final int FRAGMENT_MAP = 1;

    /**
     * Keys for the state pair written by onSaveInstanceState and read back by
     * restoreInstanceState; both methods must use the same key for each field.
     */
    private static final String SAVED_INSTANCE_LAST_ACTIVE_FRAGMENT_IN_PORTRAIT = "lastActiveFragmentInPortrait";
    private static final String SAVED_INSTANCE_LAST_JSON_CONFIG = "lastJsonConfig";
    private static final String SAVED_INSTANCE_LAST_SORT_URL = "lastSortUrl";
    private static final String SAVED_INSTANCE_LAST_PAGING_URL = "lastPagingUrl";
    private static final String SAVED_INSTANCE_LAST_TOTAL_NUMBER = "lastTotalNumber";
    private static final String SAVED_INSTANCE_LAST_TOTAL_PAGES = "lastTotalPages";
    private static final String SAVED_INSTANCE_LAST_CURRENT_PAGE = "lastCurrentPage";
    private static final String SAVED_INSTANCE_LAST_ITEMS_IN_PAGE = "lastItemsInPage";
    private static final String SAVED_INSTANCE_LAST_SORT_FIELD = "lastSortField";
    private static final String SAVED_INSTANCE_LAST_SORT_ORDER = "lastSortOrder";
    private static final String SAVED_INSTANCE_LAST_FILTERS = "lastFilters";
    private static final String SAVED_INSTANCE_LAST_ITEMS = "lastItems";

    /**
     * Current user filters, sent as query pairs by addParamsToUrl and used as the saved-search key
     * by getStringFromHashMapParams; onActivityResult replaces the whole map through updateFilter.
     */
    protected HashMap<String, String> params = new HashMap<>();
    protected String url;
    protected String authKey;
    protected String backgroundUrl;
    protected String logoUrl;
    protected AQuery aQuery;
    protected String pagingUrl;
    protected String sortUrl;
    protected String sortField;
    protected String sortOrder;
    protected int totalNumber;
    protected int totalPages;
    protected int currentPage;
    protected int itemsInPage;
    /**
     * Query pairs found on the configured base URL, appended to each request unless their key text
     * already appears in the URL being built.
     */
    protected HashMap<String, String> urlDefaultFilters;
    /**
     * Parsed results: replaced by a first-page response, extended by a paged response, and read
     * from DBHandler in favorite mode.
     */
    protected ArrayList<T1> items;
    /**
     * Raw configuration JSON; the filter screen needs it, and it is saved so a recreated activity
     * can skip the download.
     */
    protected String configJson;
    private HashMap<String, String> extraInfoFromBbe;
    /**
     * True when this instance was opened from the favorites menu entry; it then lists stored
     * favorites instead of querying the service.
     */
    private boolean isFavoriteMode;
    /**
     * Created on the first load and reused afterwards; onDestroy dismisses it.
     */
    private ProgressDialog progress;
    protected LinearLayout llyAction;
    protected ImageView filterList;
    protected ImageView filterNumber;
    protected ImageView storeSearch;
    protected ImageView toggleMap;

    protected ImageButton btnMore;

    protected abstract void init();

    protected abstract void loadBackground(ImageView background);

    protected abstract String getSortUrl();

    protected abstract String getNextPagingUrl();

    protected abstract boolean isDefaultFilter(String key, String value);

    public abstract String getLayoutType();

    protected abstract ArrayList<T1> parseJson(String json);

    protected abstract ArrayList<T1> parseJsonList(JSONArray jsonArray);

    protected abstract T2 initFragmentList();

    protected abstract T3 initFragmentMap();

    public abstract Intent openDetailsActivity();

    public abstract Intent openSearchesActivity();

    public HashMap<String, String> getExtraInfoFromBbe() {
        return extraInfoFromBbe;
    }

    /**
     * Item waiting to be centered once the map fragment reports it has loaded, used when the map
     * was not visible at request time.
     */
    private T1 itemToPoint = null;

    private static final String JSON_FIELD_ORDERS = "orders";
    private static final String JSON_FIELD_FIELD = "field";
    private static final String JSON_FIELD_TEXT = "text";
    private static final String JSON_FIELD_ICON_UP = "iconUp";
    private static final String JSON_FIELD_ICON_DOWN = "iconDown";
    private static final String DB_FAVORITE_NAME = "verticalFavorites.db";

    /**
     * Setup order matters: views are looked up first, the intent values give url and authKey
     * before init(), and saved state is restored before deciding whether the configuration must be
     * downloaded again.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_results);

        // A failure to open the favorites database is only printed, and the screen keeps starting.
        try {
            DBHandler.init(SharedFunctions.getFilesDirPath(getApplicationContext())
                    + File.separator + DB_FAVORITE_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }

        aQuery = new AQuery(this.getApplicationContext());

        llyAction = (LinearLayout) findViewById(R.id.llyAction);
        filterNumber = (ImageView) findViewById(R.id.filter_number_icon);
        storeSearch = (ImageView) findViewById(R.id.store_search);
        filterList = (ImageView) findViewById(R.id.filter_page);
        toggleMap = (ImageView) findViewById(R.id.view_toggle);
        txvCounter = (TextView) findViewById(R.id.txv_counter);

        // Both extras are written by onMenuItemClick when this activity starts a copy of itself in
        // favorite mode.
        isFavoriteMode = getIntent().getBooleanExtra("isFavoriteMode", false);

        extraInfoFromBbe = (HashMap<String, String>) getIntent().getSerializableExtra("indexItemExtra");

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (isFavoriteMode)
            manageViewInFavoriteMode();

        // urlDefaultFilters is taken by StringUtils.fetchParams from the full URL, then the split
        // on '?' keeps only the part before the query; for example "host/search?lang=en" leaves
        // url as "host/search" (after addProtocolDefault) and defaults {lang=en}.
        if (getExtraInfoFromBbe().containsKey("externalAPISearchBaseUrl") && !isStringNullOrEmpty(getExtraInfoFromBbe().get("externalAPISearchBaseUrl"))) {
            url = addProtocolDefault(getExtraInfoFromBbe().get("externalAPISearchBaseUrl"));
            urlDefaultFilters = StringUtils.fetchParams(url);
            url = url.split("\\?")[0];
        }

        if (getExtraInfoFromBbe().containsKey("externalAPIKey") && !isStringNullOrEmpty(getExtraInfoFromBbe().get("externalAPIKey"))) {
            authKey = getExtraInfoFromBbe().get("externalAPIKey");
        }

        if (getExtraInfoFromBbe().containsKey("logoImageUrl") && !isStringNullOrEmpty(getExtraInfoFromBbe().get("logoImageUrl")))
            this.logoUrl = getExtraInfoFromBbe().get("logoImageUrl");

        if (getExtraInfoFromBbe().containsKey("backgroundImageUrl") && !isStringNullOrEmpty(getExtraInfoFromBbe().get("backgroundImageUrl")))
            this.backgroundUrl = getExtraInfoFromBbe().get("backgroundImageUrl");

        // Called again after initToolbar because btnMore is only looked up there, so the first
        // call could not hide it.
        init();
        initToolbar(toolbar);
        if (isFavoriteMode)
            manageViewInFavoriteMode();

        if (storeSearch != null) {
            storeSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the current filter set in the saved searches, then redraws the star
                    // from the database state rather than from the click.
                    if (isSearchFavorites()) {
                        removeSearchToFavorites();
                    } else {
                        saveSearchToFavorites();
                    }
                    changeFavoriteIcon(v, isSearchFavorites());
                }
            });
            storeSearch.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    displayToast(R.string.btn_store_search);
                    return true;
                }
            });

            // The star is hidden when no filter is set, because an empty filter string cannot be
            // stored as a search.
            changeFavoriteIcon(storeSearch, isSearchFavorites());
        }

        if (filterList != null) {
            filterList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The filter screen is only opened once the configuration is loaded; its
                    // answer comes back in onActivityResult under request code 4.
                    if (!isStringNullOrEmpty(configJson)) {
                        Intent filter = new Intent(getApplicationContext(), FilterActivity.class);
                        filter.putExtra("extraFilterParams", params);
                        filter.putExtra("extraConfigJson", configJson);
                        startActivityForResult(filter, 4);
                    } else {
                        displayToast(R.string.msg_no_configuration_found);
                    }
                }
            });
            filterList.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    displayToast(R.string.btn_filter);
                    return true;
                }
            });
        }

        if (toggleMap != null) {
            toggleMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On a single-panel layout this swaps the visible fragment; manageFragments
                    // also records the choice for state saving.
                    showMap = !showMap;
                    changeToggleMapIcon(v, showMap);
                    manageFragments();
                }
            });
            toggleMap.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    displayToast(R.string.btn_toggle_map);
                    return true;
                }
            });
        }

        // Subclass hook to load the background image; null is passed in place of a view.
        loadBackground(null);

        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        }
        // A recreated activity with a valid saved configuration reuses it and its saved items, and
        // only a fresh start or an invalid saved configuration triggers a download.
        if (savedInstanceState != null && StringUtils.isJson(configJson)) {
            startApplicationFromJson(configJson, true);
        } else {
            // Only onSuccess is reached from downloadAndStoreConfiguration; a failed download
            // finishes the activity directly there.
            downloadAndStoreConfiguration("", new com.telsavio.gridview.app.module.externalservices.base.callbacks.Callback() {
                @Override
                public void onSuccess(Object json) {
                    log("Finish download of configuration with success");
                    startApplicationFromJson((String) json, false);
                }

                @Override
                public void onError() {
                    log("Finish download of configuration with error");
                    finish();
                }

                @Override
                public void onFinish() {
                    log("Finish download of configuration");
                }
            });
        }
    }

    /**
     * Non-JSON input is ignored without error, so a bad configuration leaves the screen empty. On
     * a reload the saved items are shown again without a request, and on a fresh start the first
     * sorted page is requested.
     */
    private void startApplicationFromJson(String json, boolean reloadedData) {
        if (StringUtils.isJson(json)) {
            try {
                JSONObject jsonObj = new JSONObject(json);
                configJson = json;

                if (reloadedData) {
                    // lastActiveFragmentInPortrait was restored from saved state, so 1
                    // (FRAGMENT_MAP) reopens the map.
                    showMap = lastActiveFragmentInPortrait == 1;
                    if (items != null) {
                        setCounter(txvCounter, totalNumber);
                        loadItemsOnFragments();
                        updateFilterIcon(params);
                    }
                } else {
                    lastActiveFragmentInPortrait = 0;
                    showMap = false;
                    loadSortedData();
                }
                // Sort buttons exist only when the configuration has an "orders" array.
                if (jsonObj.has(JSON_FIELD_ORDERS))
                    loadAction(jsonObj.getJSONArray(JSON_FIELD_ORDERS));

                manageFragments();

            } catch (JSONException jsonE) {
                jsonE.printStackTrace();
            }
        }
    }

    /**
     * The icon shows the view the user can switch to: a list icon while the map is shown, a map
     * icon while the list is shown.
     */
    private void changeToggleMapIcon(View v, boolean mapMode) {
        if (v != null && v instanceof ImageView) {
            if (mapMode)
                ((ImageView) v).setImageResource(R.drawable.ic_list_black_48dp);
            else
                ((ImageView) v).setImageResource(R.drawable.ic_map_black_48dp);
        }
    }

    /**
     * The star is hidden when no filter is set (isDefaultSearch), so an empty search can never be
     * saved.
     */
    private void changeFavoriteIcon(View v, boolean favorite) {
        if (v != null && v instanceof ImageView) {
            v.setVisibility(isDefaultSearch() ? View.INVISIBLE : View.VISIBLE);
            if (!favorite)
                ((ImageView) v).setImageResource(R.drawable.ic_star_border_black_48dp);
            else
                ((ImageView) v).setImageResource(R.drawable.ic_star_black_48dp);
        }
    }

    /**
     * Each "orders" entry must have field, text, iconUp and iconDown; an entry missing one is
     * logged and skipped, and the others are still added.
     */
    void loadAction(JSONArray jsonArray) {
        if (jsonArray != null)
            for (int i = 0; i < jsonArray.length(); i++)
                try {
                    JSONObject jsonItem = jsonArray.getJSONObject(i);
                    llyAction.addView(createActionView(jsonItem.getString(JSON_FIELD_FIELD),
                            jsonItem.getString(JSON_FIELD_TEXT), jsonItem.getString(JSON_FIELD_ICON_UP),
                            jsonItem.getString(JSON_FIELD_ICON_DOWN)));
                } catch (Exception e) {
                    log("Error in json object on orders array");
                }
    }

    /**
     * Builds one sort button whose tag holds its order, "asc" or "desc". The button of the field
     * currently sorted on starts with the saved sortOrder, and every other button starts as
     * "desc". A click flips the tag, for example "desc" to "asc" which shows iconUp, stores field
     * and order, and reloads the first page.
     */
    ImageView createActionView(final String field, final String text, final String iconUp, final String iconDown) {
        ImageView img = new ImageView(this);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeButtonOrderIcon(view, iconUp, iconDown);
                if ("desc".equals(view.getTag()))
                    view.setTag("asc");
                else
                    view.setTag("desc");
                changeButtonOrderIcon(view, iconUp, iconDown);
                sortField = field;
                sortOrder = (String) view.getTag();
                loadSortedData();
            }
        });
        img.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                displayToast(text);
                return true;
            }
        });

        // equalsIgnoreCase on the field keeps the call safe when sortField is still null.
        if (field.equalsIgnoreCase(sortField))
            img.setTag(sortOrder);
        else
            img.setTag("desc");

        changeButtonOrderIcon(img, iconUp, iconDown);
        img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // The button is a 46dp square, converted to pixels for the current screen density, with
        // the padding from resources.
        int padding = (int) getResources().getDimension(R.dimen.image_padding);
        int sizeInDP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46, getResources().getDisplayMetrics());

        img.setPaddingRelative(padding, padding, padding, padding);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sizeInDP,
                sizeInDP, Gravity.START);
        params.setMargins(2, 2, 2, 2);
        params.setMarginStart(2);
        params.setMarginEnd(2);
        img.setLayoutParams(params);
        return img;
    }

    /**
     * Icon names from the configuration are passed with R.drawable.class to Utils.getResId; the
     * "desc" tag picks iconDown and any other tag picks iconUp.
     */
    private void changeButtonOrderIcon(View view, String iconUp, String iconDown) {
        if (view != null && view instanceof ImageView) {
            if ("desc".equals(view.getTag()))
                ((ImageView) view).setImageResource(Utils.getResId(iconDown, R.drawable.class));
            else
                ((ImageView) view).setImageResource(Utils.getResId(iconUp, R.drawable.class));
        }
    }

    protected TextView txvCounter;
    private boolean showMap = false;

    /**
     * Requests the first page with the current filters and sort, and the response replaces items.
     */
    public void loadSortedData() {
        loadData(addParamsToUrl(url, false), false);
    }

    /**
     * Requests the next page, and the response is appended to items.
     */
    public void loadPagedData() {
        loadData(addParamsToUrl(url, true), true);
    }

    /**
     * The url parameter hides the url field inside this method. Either way the progress dialog is
     * shown first and hidden when the data arrives.
     */
    void loadData(final String url, final boolean newPage) {
        if (progress == null)
            progress = new ProgressDialog(this);
        progress.setTitle(R.string.msg_loading_message);
        if (!isFinishing()) progress.show();

        // Favorite mode reads items synchronously from the database for this layout type and makes
        // no network call.
        if (isFavoriteMode) {
            try {
                items = parseJsonList(new JSONArray(DBHandler.getInstance().favoritesList(getLayoutType())));
                loadItemsOnFragments();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            progress.hide();
        } else {

            // The callback runs after the request finishes. Status 200 parses the body, 401 and
            // network errors show a dialog that closes the screen, and any other code only hides
            // the progress.
            AjaxCallback<String> cb = new AjaxCallback<String>() {
                @Override
                public void callback(String url, String json, AjaxStatus status) {
                    switch (status.getCode()) {
                        case 200:
                            try {
                                // For example, a first load of 20 items followed by a paged load
                                // of 20 leaves 40 items for the fragments.
                                if (!newPage) {
                                    items = parseJson(json);
                                } else {
                                    items.addAll(parseJson(json));
                                }
                                setCounter(txvCounter, totalNumber);
                                loadItemsOnFragments();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 401:
                            showErrorDialog(getString(R.string.error_auth_api_key));
                            break;
                        case AjaxStatus.NETWORK_ERROR:
                            showErrorDialog(getString(R.string.error_internet_connection));
                            break;
                    }
                    progress.hide();
                }
            };

            // Every request sends the configured key as "key=<authKey>" and asks for JSON version
            // 1.0.
            cb.header("Authorization", "key=" + authKey);
            cb.header("Accept", "application/json; version=1.0;");
            // An empty URL gives nothing to request, so the screen closes.
            if (!StringUtils.isStringNullOrEmpty(url))
                aQuery.ajax(url, String.class, cb);
            else
                finish();
        }
    }

    /**
     * Request codes: 4 is the filter screen, 6 the saved-searches screen, and 5 the favorite-mode
     * copy of this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Both screens return the chosen filters as "searchSelected", and the results are
            // reloaded from the first page with them.
            case 6:
            case 4:
                if (resultCode == RESULT_OK && data != null) {
                    HashMap<String, String> filters = (HashMap<String, String>) data.getSerializableExtra("searchSelected");
                    log(filters.toString());
                    updateFilterIcon(filters);
                    updateFilter(filters);
                    loadSortedData();
                }
                // The star is refreshed even when nothing was chosen, since the set of saved
                // searches may have changed on the other screen.
                if (storeSearch != null)
                    changeFavoriteIcon(storeSearch, isSearchFavorites());
                break;
            // Favorites may have changed in the favorite-mode screen, so the fragments get the
            // items again.
            case 5:
                loadItemsOnFragments();
                break;
            default:
                break;
        }
    }

    /**
     * Zero shows the no-result message; for example 12 is formatted into the elements-found
     * string.
     */
    protected void setCounter(TextView txv, int number) {
        if (txv != null)
            if (number == 0)
                txv.setText(R.string.msg_no_element_found);
            else
                txv.setText(String.format(getString(R.string.msg_x_elements_found), number));
    }

    /**
     * Zoom 18 is used in both paths. When the map is not on screen, the item is kept and the map
     * is shown, and onMapLoaded does the centering once the map is ready.
     */
    public void centerMapOnItem(T1 item) {
        if (getResources().getBoolean(R.bool.twoPanelMode) && mapFragment != null && mapFragment.isVisible()) {
            mapFragment.centerMap(item.getLatitude(), item.getLongitude(), 18);
        } else {
            this.itemToPoint = item;
            showMap = true;
            manageFragments();
        }
    }

    /**
     * Runs through the callback registered in initMap; a pending item is centered only once, then
     * cleared.
     */
    public void onMapLoaded() {
        if (itemToPoint != null) {
            mapFragment.centerMap(itemToPoint.getLatitude(), itemToPoint.getLongitude(), 18);
            itemToPoint = null;
        }
        log("Map loaded");
    }

    /**
     * Counts only non-empty values that the subclass does not report as defaults; for example
     * {q=x, city="", page=1} with page=1 as a default shows a red badge with "1".
     */
    private void updateFilterIcon(HashMap<String, String> filters) {
        int numberFilter = 0;
        for (String key : filters.keySet()) {
            if (!isStringNullOrEmpty(filters.get(key)) && !isDefaultFilter(key, filters.get(key)))
                numberFilter++;
        }
        if (numberFilter == 0)
            filterNumber.setVisibility(View.INVISIBLE);
        else {
            TextDrawable drawable = TextDrawable.builder()
                    .buildRoundRect(Integer.toString(numberFilter), 0xFFFF0000, 20);
            filterNumber.setImageDrawable(drawable);
            filterNumber.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The map given replaces the current filters rather than being merged into them.
     */
    protected void updateFilter(HashMap<String, String> filters) {
        params = filters;
    }

    /**
     * Builds the request URL from base, filters, defaults, sort and optional paging, then lets
     * replaceUrlPlaceHolder fill its placeholders. For example, "host/search" with params {q=x}
     * and defaults {lang=en} gives "…?q=x&lang=en&" followed by getSortUrl() and, when paging,
     * getNextPagingUrl().
     */
    protected String addParamsToUrl(String url, boolean addPaging) {
        String urlProtocol = addProtocolDefault(url);
        StringBuilder sbUrl = new StringBuilder(urlProtocol);

        // The separator is chosen so a base URL that already has a query gets more pairs after
        // '&'.
        if (urlProtocol.contains("?"))
            sbUrl.append("&");
        else
            sbUrl.append("?");

        // Every pair ends with '&', so the sort and paging pieces are appended straight after the
        // last one.
        for (String key : params.keySet()) {
            sbUrl.append(key);
            sbUrl.append("=");
            sbUrl.append(params.get(key));
            sbUrl.append("&");
        }

        // A default is skipped whenever its key text appears anywhere in the string built so far,
        // including inside the base URL or another value.
        for (String defaultKey : urlDefaultFilters.keySet())
            if (!sbUrl.toString().contains(defaultKey)) {
                sbUrl.append(defaultKey);
                sbUrl.append("=");
                sbUrl.append(urlDefaultFilters.get(defaultKey));
                sbUrl.append("&");
            }

        // Assigning url here changes only the parameter; the url field is not modified.
        url = sbUrl.toString() + getSortUrl() + (addPaging ? getNextPagingUrl() : "");
        return replaceUrlPlaceHolder(url, this);
    }

    /**
     * The twoPanelMode resource decides the layout. On two panels both fragments are placed in
     * their own containers and the toggle is hidden; on one panel only the fragment chosen by
     * showMap is shown in the shared container.
     */
    protected void manageFragments() {
        if (getResources().getBoolean(R.bool.twoPanelMode)) {
            changeToggleMapVisibility(View.GONE);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            initList();
            initMap();

            listFragment.setArguments(getBundle());
            mapFragment.setArguments(getBundle());

            // replace with fixed tags puts each fragment back in its container on every call, with
            // fresh item arguments.
            ft.replace(R.id.fragment_list, listFragment, TAG_FRAGMENT_LIST);
            ft.replace(R.id.fragment_map, mapFragment, TAG_FRAGMENT_MAP);
            ft.commit();
        } else {
            changeToggleMapVisibility(View.VISIBLE);
            // The choice is recorded so that a recreated activity reopens the same view.
            if (showMap) {
                initMap();
                lastActiveFragmentInPortrait = FRAGMENT_MAP;
                changeFragmentVisibility(mapFragment, listFragment, TAG_FRAGMENT_MAP);
            } else {
                initList();
                lastActiveFragmentInPortrait = FRAGMENT_LIST;
                changeFragmentVisibility(listFragment, mapFragment, TAG_FRAGMENT_LIST);
            }
            changeToggleMapIcon(toggleMap, showMap);
        }
    }

    protected void changeToggleMapVisibility(int visibility) {
        if (toggleMap != null)
            toggleMap.setVisibility(visibility);
    }

    /**
     * Created once by initList and initMap and then reused, so toggling keeps the same fragment
     * instances.
     */
    private ListFragment listFragment;
    private MapFragment mapFragment;

    /**
     * A fragment already added is only shown, and the other hidden if visible; otherwise it
     * replaces whatever is in the single container. Its arguments are then set to the current
     * items.
     */
    protected void changeFragmentVisibility(Fragment toShow, Fragment toHide, String tag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (toShow.isAdded()) {
            if (toHide != null && toHide.isVisible())
                ft.hide(toHide);
            ft.show(toShow);
        } else
            ft.replace(R.id.fragment_container, toShow, tag);

        toShow.setArguments(getBundle());
        ft.commit();
    }

    /**
     * Creates the list fragment only on first use.
     */
    protected void initList() {
        if (listFragment == null) {
            listFragment = initFragmentList();
        }
    }

    /**
     * The map callback is registered only at creation, so onMapLoaded reaches this activity for
     * the one map instance.
     */
    protected void initMap() {
        if (mapFragment == null) {
            mapFragment = initFragmentMap();
            mapFragment.setOnMapLoadedCallback(this);
        }
    }

    /**
     * Every added fragment gets the current items as new arguments; a fragment still waiting in a
     * transaction is added first, so an answer that comes before it is not lost.
     */
    protected void loadItemsOnFragments() {
        getSupportFragmentManager().executePendingTransactions();
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isAdded())
                    fragment.setArguments(getBundle());
            }
        }
    }

    /**
     * Builds the saved-search key as "&k=v" pairs in HashMap iteration order, for example
     * "&q=x&city=y"; no filters give an empty string.
     */
    protected String getStringFromHashMapParams() {
        StringBuilder urlParams = new StringBuilder();
        if (params != null && params.size() > 0) {
            for (String key : params.keySet()) {
                urlParams.append("&");
                urlParams.append(key);
                urlParams.append("=");
                urlParams.append(params.get(key));
            }
        }
        return urlParams.toString();
    }

    /**
     * These saved-search helpers return false without touching the database when no filter is set,
     * and otherwise act on the search key under this layout type.
     */
    protected boolean removeSearchToFavorites() {
        String search = getStringFromHashMapParams();
        return !isStringNullOrEmpty(search) && DBHandler.getInstance().deleteSearch(getLayoutType(), search);
    }

    protected boolean isSearchFavorites() {
        String search = getStringFromHashMapParams();
        return !isStringNullOrEmpty(search) && DBHandler.getInstance().searched(getLayoutType(), search);
    }

    /**
     * True when no filter is set, which hides the star.
     */
    protected boolean isDefaultSearch() {
        return isStringNullOrEmpty(getStringFromHashMapParams());
    }

    protected boolean saveSearchToFavorites() {
        String search = getStringFromHashMapParams();
        return !isStringNullOrEmpty(search) && DBHandler.getInstance().putSearch(getLayoutType(), search);
    }

    /**
     * The keys parameter is not passed on. A failed download or an exception from the callback
     * finishes the activity.
     */
    protected void downloadAndStoreConfiguration(String keys, final com.telsavio.gridview.app.module.externalservices.base.callbacks.Callback callback) {
        new JsonDownloadTask(this, new OnDownloadFinishListener() {
            @Override
            public void onDownloadFinished(boolean success, Object data) {
                try {
                    if (!success) {
                        finish();
                    } else {
                        callback.onSuccess(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
            }
        }, "").execute();
    }

    /**
     * The list is put in as a Serializable; before the first response it is null.
     */
    protected Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_ITEMS, items);
        return bundle;
    }

    /**
     * Both error cases lead to this dialog, and confirming it closes the screen.
     */
    private void showErrorDialog(String message) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.str_alert)
                .setMessage(message)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Finishes directly, so any fragment back stack is not unwound first.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * FRAGMENT_LIST or FRAGMENT_MAP, written by manageFragments only on a single-panel layout.
     */
    private int lastActiveFragmentInPortrait;

    /**
     * Wires the back button, the logo and the overflow menu found in the toolbar, and skips any
     * button the layout lacks.
     */
    public void initToolbar(Toolbar toolbar) {

        ImageButton btnBack = (ImageButton) toolbar.findViewById(R.id.back_button);
        if (btnBack != null)
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        imgLogo = (ImageView) toolbar.findViewById(R.id.toolbar_logo);
        loadLogo(imgLogo);
        btnMore = (ImageButton) toolbar.findViewById(R.id.btn_more);
        if (btnMore != null)
            btnMore.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("RestrictedApi")
                @Override
                public void onClick(View view) {
                    PopupMenu popupMenu = new PopupMenu(BaseResultActivity.this, view);
                    popupMenu.setOnMenuItemClickListener(BaseResultActivity.this);
                    popupMenu.inflate(R.menu.menu_base_result_activity);
                    // MenuPopupHelper is used in place of popupMenu.show() so that
                    // setForceShowIcon can show the menu's icons.
                    MenuPopupHelper menuPopupHelper = new MenuPopupHelper(BaseResultActivity.this, (MenuBuilder) popupMenu.getMenu(), view);
                    menuPopupHelper.setForceShowIcon(true);
                    menuPopupHelper.show();
                }
            });
    }

    /**
     * Each entry is opened only if the database has stored entries for this layout type; otherwise
     * a toast explains why. The menu reports every click as handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_favorites:
                // Favorites open a copy of this activity class in favorite mode, with the same
                // intent data so it can build its toolbar and URL.
                if (DBHandler.getInstance().areSomeFavoritesStored(getLayoutType())) {
                    Intent intent = new Intent(this, this.getClass());
                    intent.putExtra("isFavoriteMode", true);
                    intent.putExtra("indexItemExtra", extraInfoFromBbe);
                    startActivityForResult(intent, 5);
                } else
                    displayToast(R.string.msg_no_favorites_found);
                break;
            case R.id.menu_searches:
                if (DBHandler.getInstance().areSomeSearchesStored(getLayoutType())) {
                    Intent intent = openSearchesActivity();
                    intent.putExtra("layoutType", getLayoutType());
                    intent.putExtra("indexItemExtra", extraInfoFromBbe);
                    startActivityForResult(intent, 6);
                } else
                    displayToast(R.string.msg_no_searches_found);
                break;
        }
        return true;
    }

    /**
     * Hides sort buttons, filter, star and overflow menu, since favorite mode only shows the
     * stored items.
     */
    public void manageViewInFavoriteMode() {
        if (llyAction != null)
            llyAction.setVisibility(View.INVISIBLE);
        if (filterList != null)
            filterList.setVisibility(View.INVISIBLE);
        if (storeSearch != null)
            storeSearch.setVisibility(View.INVISIBLE);
        if (btnMore != null)
            btnMore.setVisibility(View.INVISIBLE);
    }

    /**
     * Saves every field that startApplicationFromJson needs to redraw without a new request,
     * including the items and filters as Serializable values.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt(SAVED_INSTANCE_LAST_ACTIVE_FRAGMENT_IN_PORTRAIT, lastActiveFragmentInPortrait);
        savedInstanceState.putString(SAVED_INSTANCE_LAST_JSON_CONFIG, configJson);
        savedInstanceState.putString(SAVED_INSTANCE_LAST_SORT_URL, sortUrl);
        savedInstanceState.putString(SAVED_INSTANCE_LAST_PAGING_URL, pagingUrl);
        savedInstanceState.putInt(SAVED_INSTANCE_LAST_TOTAL_NUMBER, totalNumber);
        savedInstanceState.putInt(SAVED_INSTANCE_LAST_TOTAL_PAGES, totalPages);
        savedInstanceState.putInt(SAVED_INSTANCE_LAST_CURRENT_PAGE, currentPage);
        savedInstanceState.putInt(SAVED_INSTANCE_LAST_ITEMS_IN_PAGE, itemsInPage);
        savedInstanceState.putString(SAVED_INSTANCE_LAST_SORT_FIELD, sortField);
        savedInstanceState.putString(SAVED_INSTANCE_LAST_SORT_ORDER, sortOrder);
        savedInstanceState.putSerializable(SAVED_INSTANCE_LAST_FILTERS, params);
        savedInstanceState.putSerializable(SAVED_INSTANCE_LAST_ITEMS, items);
    }

    /**
     * Reads back each key written by onSaveInstanceState; missing int keys come back as 0 and
     * missing objects as null.
     */
    protected void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            lastActiveFragmentInPortrait = savedInstanceState.getInt(SAVED_INSTANCE_LAST_ACTIVE_FRAGMENT_IN_PORTRAIT);
            configJson = savedInstanceState.getString(SAVED_INSTANCE_LAST_JSON_CONFIG);
            sortUrl = savedInstanceState.getString(SAVED_INSTANCE_LAST_SORT_URL);
            pagingUrl = savedInstanceState.getString(SAVED_INSTANCE_LAST_PAGING_URL);
            totalNumber = savedInstanceState.getInt(SAVED_INSTANCE_LAST_TOTAL_NUMBER);
            totalPages = savedInstanceState.getInt(SAVED_INSTANCE_LAST_TOTAL_PAGES);
            currentPage = savedInstanceState.getInt(SAVED_INSTANCE_LAST_CURRENT_PAGE);
            itemsInPage = savedInstanceState.getInt(SAVED_INSTANCE_LAST_ITEMS_IN_PAGE);
            sortField = savedInstanceState.getString(SAVED_INSTANCE_LAST_SORT_FIELD);
            sortOrder = savedInstanceState.getString(SAVED_INSTANCE_LAST_SORT_ORDER);
            params = (HashMap<String, String>) savedInstanceState.getSerializable(SAVED_INSTANCE_LAST_FILTERS);
            items = (ArrayList<T1>) savedInstanceState.getSerializable(SAVED_INSTANCE_LAST_ITEMS);
        }
    }

    /**
     * Dismisses the progress dialog so it does not outlive the activity window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progress != null)
            progress.dismiss();
    }
}
