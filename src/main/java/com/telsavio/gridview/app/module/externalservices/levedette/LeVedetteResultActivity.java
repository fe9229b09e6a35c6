/*
 * Event search screen built on the base result activity. It adds the sort and next-page fragments
 * to the request URL and decides which filter values are left out of it. parseJson turns each
 * response into LeVedetteItems and sets the paging fields that the base activity reads:
 * totalNumber, currentPage, totalPages and itemsInPage. It also supplies the list and map
 * fragments and the intents for details and saved searches, and its static logo loader is shared
 * with the detail and searches screens.
 */
package com.telsavio.gridview.app.module.externalservices.levedette;

import android.content.Intent;
import android.widget.ImageView;

import com.library.constant.IntentExtraString;
import com.library.utilities.StringUtils;
import com.squareup.picasso.Picasso;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.externalservices.base.activities.BaseResultActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Event search. The service is asked with GET on externalAPISearchBaseUrl plus the filters, then
 * "sort=<field>&order=<asc|desc>&" and, for the next page, "page=<n>&". It answers
 * {"total":42,"page":1,"pages":3,"items":[{"id":"17","title":"..","date":"..","category":"..",
 * "summary":"..","info":"..","images":["http://.."],"latitude":45.07,"longitude":7.68}, ...]}.
 */
public class LeVedetteResultActivity extends BaseResultActivity<LeVedetteItem, LeVedetteListFragment, LeVedetteMapFragment> {

    @Override
    protected void init() {
        // Starts at page 1, so a next-page request made before any response asks for page 2;
        // parseJson later overwrites currentPage with the page the service reports.
        currentPage = 1;
    }

    @Override
    protected void loadBackground(ImageView background) {
        // Nothing is loaded when there is no view or no URL, and the background keeps whatever it
        // showed before.
        if (background != null && !StringUtils.isStringNullOrEmpty(backgroundUrl)) {
            Picasso.get().load(backgroundUrl).into(background);
        }
    }

    @Override
    protected String getSortUrl() {
        // With sortField "date" and sortOrder "desc" this gives "sort=date&order=desc&"; with no
        // field it gives "", so the request has no sort parameters. The result is also kept in
        // sortUrl.
        sortUrl = StringUtils.isStringNullOrEmpty(sortField) ? "" : "sort=" + sortField + "&order=" + sortOrder + "&";
        return sortUrl;
    }

    @Override
    protected String getNextPagingUrl() {
        // currentPage is not advanced here: with currentPage 1 this gives "page=2&", and the page
        // number moves only when parseJson reads the next response.
        pagingUrl = "page=" + (currentPage + 1) + "&";
        return pagingUrl;
    }

    /**
     * A value is no filter when it is the base URL's own default, the select prompt (-1) or a
     * switched-off boolean filter (0).
     */
    @Override
    protected boolean isDefaultFilter(String key, String value) {
        // value must be non-null. With urlDefaultFilters {"city":"torino"}, the value "torino" for
        // city counts as no filter, and so does the select prompt "-1" for any key.
        if ((urlDefaultFilters != null && value.equals(urlDefaultFilters.get(key))) || "-1".equals(value)) {
            return true;
        }
        try {
            // A missing configuration, a missing "filters" array or a malformed entry is only
            // logged, and the value is then kept as a real filter.
            JSONArray filters = new JSONObject(configJson).getJSONArray("filters");
            for (int i = 0; i < filters.length(); i++) {
                JSONObject filter = filters.getJSONObject(i);
                if (key.equals(filter.optString("urlParam"))) {
                    // The first configured filter with a matching urlParam decides: type "boolean"
                    // with "0" is dropped, while "1", or "0" on a non-boolean filter, is kept.
                    return "boolean".equals(filter.optString("type")) && "0".equals(value);
                }
            }
        } catch (JSONException | NullPointerException e) {
            log("No filter configuration for " + key);
        }
        // A key that has no configured filter is kept.
        return false;
    }

    @Override
    public String getLayoutType() {
        return IntentExtraString.VERTICAL_TYPE_LE_VEDETTE;
    }

    @Override
    protected ArrayList<LeVedetteItem> parseJson(String json) {
        try {
            JSONObject o = new JSONObject(json);
            // optInt falls back to 0 for total and to 1 for page and pages, so a response without
            // paging looks like one complete page.
            totalNumber = o.optInt("total");
            currentPage = o.optInt("page", 1);
            totalPages = o.optInt("pages", 1);
            // itemsInPage counts the parsed items, so entries that are skipped as non-objects are
            // not counted.
            ArrayList<LeVedetteItem> page = parseJsonList(o.getJSONArray("items"));
            itemsInPage = page.size();
            return page;
        } catch (JSONException e) {
            // A missing "items" array ends here after the paging fields have already been
            // overwritten from the same response; callers get an unchecked
            // IllegalArgumentException instead of a JSONException.
            throw new IllegalArgumentException("Not a search result: " + e.getMessage());
        }
    }

    @Override
    protected ArrayList<LeVedetteItem> parseJsonList(JSONArray jsonArray) {
        ArrayList<LeVedetteItem> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject o = jsonArray.optJSONObject(i);
            // Array entries that are not objects are skipped, so [{..}, "x", {..}] yields two
            // items.
            if (o != null) {
                list.add(new LeVedetteItem(o));
            }
        }
        return list;
    }

    @Override
    protected LeVedetteListFragment initFragmentList() {
        return new LeVedetteListFragment();
    }

    @Override
    protected LeVedetteMapFragment initFragmentMap() {
        return new LeVedetteMapFragment();
    }

    @Override
    public Intent openDetailsActivity() {
        return new Intent(this, LeVedetteDetailActivity.class);
    }

    @Override
    public Intent openSearchesActivity() {
        return new Intent(this, LeVedetteSearchesActivity.class);
    }

    @Override
    protected void loadLogo(ImageView imgLogo) {
        // The detail and searches screens call the same static loader with the map from their
        // intent's "indexItemExtra".
        loadLogo(imgLogo, getExtraInfoFromBbe());
    }

    /** The service logo (logoImageUrl of the index item), else the app banner. */
    static void loadLogo(ImageView imgLogo, HashMap<String, String> indexItemExtra) {
        // No view means nothing is loaded.
        if (imgLogo == null) {
            return;
        }
        // A null map and a map without logoImageUrl both end in the banner.
        String logo = indexItemExtra == null ? null : indexItemExtra.get("logoImageUrl");
        if (StringUtils.isStringNullOrEmpty(logo)) {
            Picasso.get().load(R.drawable.text_banner).into(imgLogo);
        } else {
            // error() shows the banner when the logo URL fails to load.
            Picasso.get().load(logo).error(R.drawable.text_banner).into(imgLogo);
        }
    }

    @Override
    public String getTag() {
        return LeVedetteResultActivity.class.getSimpleName();
    }
}
