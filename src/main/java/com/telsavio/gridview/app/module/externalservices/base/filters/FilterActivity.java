/*
 * Screen that builds a list of filter widgets from a JSON template and returns the chosen values
 * to the activity that opened it. onCreate reads the template and the caller's earlier values from
 * the intent, and initActivity turns each entry of the template's "filters" array into a Filter
 * subclass picked by its "type". Each filter is prefilled from those values and its view is added
 * to one vertical container. Search collects every filter's "key=value" string into a map and
 * returns it with RESULT_OK, back returns RESULT_CANCELED, and reset clears each filter. The
 * activity closes at once when the template yields no filters or fails to parse.
 */
package com.telsavio.gridview.app.module.externalservices.base.filters;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.library.utilities.StringUtils;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.externalservices.base.activities.BaseServiceActivity;
import com.telsavio.gridview.app.module.externalservices.base.callbacks.FilterCallback;
import com.telsavio.gridview.app.module.externalservices.base.filters.views.BooleanFilter;
import com.telsavio.gridview.app.module.externalservices.base.filters.views.Filter;
import com.telsavio.gridview.app.module.externalservices.base.filters.views.MultiSelectFilter;
import com.telsavio.gridview.app.module.externalservices.base.filters.views.NumericFilterView;
import com.telsavio.gridview.app.module.externalservices.base.filters.views.SelectFilter;
import com.telsavio.gridview.app.module.externalservices.base.filters.views.TextFilterView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that shows a filter template built from Json
 */

public class FilterActivity extends BaseServiceActivity {
    //fields and definitions
    private static final String TAG = "FILTER_ACTIVITY";
    /**
     * Template text from the "extraConfigJson" extra; it stays null when the intent is null.
     */
    private String jsonConfig;
    /**
     * Built by initActivity in template order; getUrlParams, resetFilters and loadFilterIntoList
     * all walk this list.
     */
    private List<Filter> filters;
    private LinearLayout llyFilters;
    /**
     * Values from the caller's earlier search, passed as-is to every filter's setValue; null when
     * the extra is absent.
     */
    private HashMap<String,String> params;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_filter);
        // The container must be found before loadFilterIntoList runs inside the try below.
        llyFilters=(LinearLayout)findViewById(R.id.llyFilters);

        //search service
        if (this.getIntent() !=null) {
            //search service filter params
            params = (HashMap<String, String>) this.getIntent().getSerializableExtra("extraFilterParams");
            jsonConfig=this.getIntent().getStringExtra("extraConfigJson");
        }

        try {
            // finish() only schedules the close, so the toolbar setup after this block still runs
            // even when no filter was built.
            if (!initActivity(jsonConfig)) {
                finish();
            } else {
                //load the filter views into the layout
                loadFilterIntoList();
            }
        }catch (Exception e){
            // A malformed template is logged and the activity closes, as when no filter is built.
            e.printStackTrace();
            finish();
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        imgLogo = (ImageView) toolbar.findViewById(R.id.toolbar_logo);

        //logo load
        loadLogo(imgLogo);

        //Back
        ImageButton btnBack = (ImageButton) toolbar.findViewById(R.id.btnBack);
        // Back in the toolbar reports a cancel, the same as the device back key.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResultCode(RESULT_CANCELED);
                finish();
            }
        });


        //search
        ImageButton btnSearch = (ImageButton) toolbar.findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchAction();
            }
        });
        // Returning true consumes the long press, so a normal click does not also fire and start a
        // search.
        btnSearch.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                displayToast(R.string.btn_search);
                return true;
            }
        });


        //reset
        ImageButton btnReset = (ImageButton) toolbar.findViewById(R.id.btnReset);
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetFilters();
            }
        });
        btnReset.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                displayToast(R.string.btn_reset_search);
                return true;
            }
        });

    }


    /**
     * Also reached from a text filter's SEARCH event, so both paths return the same
     * "searchSelected" map.
     */
    private void searchAction() {
        Intent intent = new Intent();
        intent.putExtra("searchSelected", getUrlParams());
        setResultCode(RESULT_OK,intent);
        finish();
    }



    /**
     * Handler for when the back button is pressed. Informs the caller that the
     * call was cancelled
     *
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        this.setResultCode(RESULT_CANCELED);
        this.finish();
    }

    /**
     * To generate the parameters currently on the filters
     *
     */
    private HashMap<String, String> getUrlParams(){
        // For example, "price=100" becomes price → 100, while "q=a=b" gives three parts and is
        // dropped. "flag=" is also dropped, because split removes the trailing empty part and
        // leaves one. A later filter with the same key overwrites an earlier one.
        HashMap<String, String> map=new HashMap<String, String>();

        if (filters!=null){
            for (Filter filter : filters){
                String keyValue=filter.getUrlKeyAndValue();
                // A filter that returns null or an empty string adds nothing to the result.
                if(!StringUtils.isStringNullOrEmpty(keyValue)){
                    String[] values=keyValue.split("=");
                    if (values.length==2) {
                        map.put(values[0],values[1]);
                    }
                }
            }
        }

        return map;
    }


    @Override
    public String getTag(){
        return TAG;
    }


    @Override
    protected void loadLogo(ImageView logoLink) {
        // The argument is only the target view; the image is always the bundled banner drawable,
        // and a null view is skipped.
        if (logoLink!=null){
            Picasso.get().load(R.drawable.text_banner).into(logoLink);
        }
    }

    /**
     * To load all the view filters on the Layout
     *
     */
    public void loadFilterIntoList(){
        // Needs initActivity to have run first, since filters is created there; each getView call
        // inflates or refreshes that filter's layout.
        for(Filter filter : filters){
            llyFilters.addView(filter.getView());
        }
    }

    /**
     * To get the template of the parms from json
     * @param strJson
     * @return if the json is properly fill
     * @throws Exception if the template in json is wrong
     */
    public boolean  initActivity(String strJson) throws Exception{
        // Returns false when the text is not JSON, when "filters" is missing or null, or when no
        // entry has a "type". Malformed entries throw JSONException out to onCreate, which closes
        // the activity.
        JSONArray filtersJson;
        JSONObject jsonObject;
        Filter filter;
        // A fresh list on every call, so calling this again replaces any earlier filters.
        filters=new ArrayList<Filter>();


        //search parameter
        if(StringUtils.isJson(strJson)){
            jsonObject=new JSONObject(strJson);
            if (!jsonObject.isNull("filters")){
                filtersJson=jsonObject.getJSONArray("filters");
                for (int index=0;index<filtersJson.length();index++){
                    jsonObject=filtersJson.getJSONObject(index);

                    // Entries without a "type" key are skipped entirely, not built as text
                    // filters.
                    if(jsonObject.has("type")) {
                        //choose the type of filter by the json
                        switch (jsonObject.getString("type")) {
                            case "boolean":
                                filter = new BooleanFilter(this, jsonObject,null);
                            break;

                            case "numeric":
                                filter = new NumericFilterView(this, jsonObject,null);
                            break;

                            case "select":
                                filter = new SelectFilter(this, jsonObject,null);
                            break;

                            case "multiselect":
                                filter = new MultiSelectFilter(this, jsonObject,null);
                            break;

                            case "text":
                                // Only an explicit "text" filter gets a callback, and it starts
                                // the search on a SEARCH event; other types get none.
                                filter = new TextFilterView(this, jsonObject, new FilterCallback() {
                                    @Override
                                    public void onEvent(Event event, Object args) {
                                        if (Event.SEARCH == event){
                                            searchAction();
                                        }
                                    }
                                });
                                break;

                            // An unknown type string falls back to a text filter with no search
                            // callback.
                            default:
                                filter = new TextFilterView(this, jsonObject,null);
                            break;
                        }

                        // Prefill runs before the view exists, so subclasses store the value for
                        // getView to apply later.
                        filter.setValue(params);
                        filters.add(filter);
                    }
                }
            }
        }

        //true only if at least one filter was loaded
        return filters.size()>0;
    }

    private void resetFilters(){

        // Each filter clears its own value and redraws; the caller is not notified and the
        // activity stays open.
        for(Filter filter:filters){
            filter.reset();
        }

    }
}
