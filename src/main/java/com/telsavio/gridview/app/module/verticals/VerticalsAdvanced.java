/*
 * Runs the advanced-filter screen for one of three search verticals, chosen by the "verticalType"
 * intent extra: "Home", "Auto" or "Job". onCreate picks the matching layout and binds that
 * vertical's views. It then connects the toolbar back button, the search button and the back key
 * to returnSearchFields. Home then fetches its field definitions from the server, while Auto and
 * Job set up pickers, location autocomplete and values prefilled from the params of
 * MainApplication.currentVerticalQuery. Auto and Job share one bottom sheet holding a
 * NumberPicker, reused by the price, salary, make and model fields. Leaving the screen builds an
 * "&key=value" string from the fields, stores a new VerticalQuery back in
 * MainApplication.currentVerticalQuery, returns the string in an intent and finishes.
 */
package com.telsavio.gridview.app.module.verticals;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorsavan.Log;
import com.lorsavan.MainApplication;
import com.lorsavan.activity.BaseActivity;
import com.library.preferences.SPEnter2;
import com.library.utilities.StringUtils;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.verticals.adapters.SearchFieldAdapter;
import com.telsavio.gridview.app.module.verticals.objects.SearchField;
import com.telsavio.gridview.app.module.verticals.objects.VerticalQuery;
import com.telsavio.gridview.app.views.SegmentedControlButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method reads verticalType, so onCreate must set it before anything else runs. Only the
 * views of the chosen vertical are bound to the fields below; the rest stay null, which is why
 * most methods null-check a view before using it.
 */
public class VerticalsAdvanced extends BaseActivity {
    private static final String TAG = "VERTICALS_ADVANCED";
    /**
     * Holds the application context, not the activity. refreshLocationField inflates the Job
     * location suggestions with it.
     */
    Context mContext;
    /**
     * One behavior is shared by every picker field. It is created in setUpAuto or setUpJob and is
     * never set for Home. The click handlers in setUpInput and populateSpinner dereference it
     * inside a try block.
     */
    private BottomSheetBehavior mBottomSheetBehavior;
    /**
     * The first five buttons are bound only for Auto (photo and condition choices). The
     * job_duration and job_type buttons are bound only for Job. The return methods read their
     * checked state, and the prepopulate methods set it.
     */
    private SegmentedControlButton allImageButton, withImageButton, allButton, newButton, usedButton,
            job_duration_all, job_duration_full_time, job_duration_part_time,
            job_type_all, job_type_permanent, job_type_temporary, job_type_internship;
    /**
     * make and model open a list picker. The price, mileage and salary fields open the number
     * picker. published_after_date opens a date dialog.
     */
    private EditText make, model, keywordField, minPrice, maxPrice, minMileage, maxMileage,
            minSalary, maxSalary, published_after_date;
    /**
     * For Job, the adapter holds AutoCompleteTextViewItem entries that carry a zip. For Auto, it
     * holds plain "city, state" strings. getLocationValues casts the adapter, so it relies on the
     * Job form.
     */
    private AutoCompleteTextView location;
    /**
     * onCreate declares a local of the same name when it sets the search button listener, so that
     * lookup does not assign this field.
     */
    private Button searchAdvanced;
    /**
     * Created in onCreate before the per-vertical setup, because getMakes, getModels and both
     * location lookups send their requests through it.
     */
    AQuery mAquery;

    /**
     * Index of the make last confirmed with Done, or -1 when none. The picker reopens at this
     * index; Reset on the make picker sets it back to -1.
     */
    private int previousMakeIndex = -1;
    /**
     * Same role for the model picker. clearModelText sets it back to -1 whenever the make changes
     * or is reset, so a stale model position is not reused.
     */
    private int previousModelIndex = -1;
    /**
     * Read from the "indexItemExtra" serializable extra and passed to every
     * VerticalsResources.getResource call that builds a URL or an authorization key. It is null if
     * the caller sent no such extra.
     */
    private HashMap<String, String> extras;
    /**
     * Defaults to "Home" when the extra is missing. Any value other than the three handled names
     * selects no layout and makes every switch in this class do nothing.
     */
    String verticalType;

    /**
     * Make and model restored from the previous query by prepopulateAutoFields. populateSpinner
     * uses each one once to place the picker on that entry, then clears it so later openings use
     * the remembered index or 0.
     */
    private String initialMake = "", initialModel = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getApplicationContext();
        // The launching intent must carry an extras bundle. getExtras() returns null when the
        // intent has none, and the chained getString call would then throw.
        verticalType = getIntent().getExtras().getString("verticalType", "Home");
        extras = (HashMap<String,String>) getIntent().getSerializableExtra("indexItemExtra");
        // A type outside the three cases sets no layout, so every later findViewById returns null.
        switch (verticalType){
            case "Home":
                setContentView(R.layout.activity_verticals_advanced_real_estate);
                break;
            case "Auto":
                setContentView(R.layout.activity_verticals_advanced_auto);
                break;
            case "Job":
                setContentView(R.layout.activity_verticals_advanced_job);
                break;
        }

        // Home binds no views here. Its fields come from a list built after the server reply, and
        // its return method looks its EditTexts up by id.
        switch (verticalType){
            case "Home":
                break;
            case "Auto":
                keywordField = (EditText) findViewById(R.id.keyword_field);
                make = (EditText) findViewById(R.id.make);
                model = (EditText) findViewById(R.id.model);
                allImageButton =  (SegmentedControlButton) findViewById(R.id.all_image_button);
                withImageButton = (SegmentedControlButton)  findViewById(R.id.with_image_button);
                allButton = (SegmentedControlButton)  findViewById(R.id.all_button);
                newButton = (SegmentedControlButton) findViewById(R.id.new_button);
                usedButton = (SegmentedControlButton)  findViewById(R.id.used_button);
                location = (AutoCompleteTextView) findViewById(R.id.location);
                minPrice = (EditText) findViewById(R.id.minPrice);
                maxPrice = (EditText) findViewById(R.id.maxPrice);
                minMileage = (EditText) findViewById(R.id.minMileage);
                maxMileage = (EditText) findViewById(R.id.maxMileage);
                searchAdvanced = (Button) findViewById(R.id.searchAdvanced);
                // make and model start disabled because no list has arrived yet. getMakes enables
                // make when its reply is parsed, and getModels enables model once a make is known.
                disableEditText(make);

                disableEditText(model);
                break;
            case "Job":
                keywordField = (EditText) findViewById(R.id.keyword_field);
                minSalary = (EditText) findViewById(R.id.minSalary);
                maxSalary = (EditText) findViewById(R.id.maxSalary);
                job_duration_all = (SegmentedControlButton) findViewById(R.id.job_duration_all);
                job_duration_full_time = (SegmentedControlButton) findViewById(R.id.job_duration_full_time);
                job_duration_part_time =  (SegmentedControlButton) findViewById(R.id.job_duration_part_time);
                job_type_all = (SegmentedControlButton) findViewById(R.id.job_type_all);
                job_type_permanent = (SegmentedControlButton) findViewById(R.id.job_type_permanent);
                job_type_temporary = (SegmentedControlButton) findViewById(R.id.job_type_temporary);
                job_type_internship = (SegmentedControlButton) findViewById(R.id.job_type_internship);
                published_after_date = (EditText) findViewById(R.id.published_after_date);
                searchAdvanced = (Button) findViewById(R.id.searchAdvanced);
                location = (AutoCompleteTextView) findViewById(R.id.location);

                // Only the Job layout is expected to contain this field; without it no date picker
                // is set up.
                if (published_after_date != null) {
                    // A single Calendar is shared by the dialog and the listener. It starts at the
                    // current date, and each chosen date is written back into it so the dialog
                    // reopens on the last pick.
                    final Calendar myCalendar = Calendar.getInstance();

                    final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear,
                                              int dayOfMonth) {
                            myCalendar.set(Calendar.YEAR, year);
                            myCalendar.set(Calendar.MONTH, monthOfYear);
                            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            // returnJobSearchFields parses this "MM/dd/yyyy" text back by removing
                            // the slashes and cutting the digits at positions 2 and 4. Any change
                            // to this pattern must be matched there and in prepopulateJobFields.
                            String myFormat = "MM/dd/yyyy";
                            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

                            published_after_date.setText(sdf.format(myCalendar.getTime()));
                        }

                    };

                    published_after_date.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is built with the activity, not mContext, because a
                            // dialog needs an activity window to attach to.
                            new DatePickerDialog(VerticalsAdvanced.this, date, myCalendar
                                    .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                                    myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                        }
                    });

                }
                break;
        }

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null)
            setSupportActionBar(toolbar);

        if(toolbar != null){
            // The back button is used without a null check, so any toolbar layout used here must
            // contain back_button.
            ImageButton backButton = (ImageButton) toolbar.findViewById(R.id.back_button);
            TextView t2 = (TextView) toolbar.findViewById(R.id.toolbar_text2);
            if(t2 != null){
                t2.setVisibility(View.GONE);
            }

            TextView subtitle = (TextView) toolbar.findViewById(R.id.toolbar_text);
            if(subtitle != null) {
                // Making the title fill the toolbar lets the center gravity below center it across
                // the full width.
                subtitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                subtitle.setVisibility(View.VISIBLE);
                subtitle.setText("Advanced Filters");
                subtitle.setTypeface(Typeface.DEFAULT_BOLD);
                subtitle.setGravity(Gravity.CENTER);
            }
            backButton.setEnabled(true);
            // Back and search both go through returnSearchFields. Leaving by the back arrow
            // therefore applies the current filters and returns them, rather than discarding them.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (verticalType){
                        case "Home":
                            returnSearchFields();
                            break;
                        case "Auto":
                            returnSearchFields();
                            break;
                        case "Job":
                            returnSearchFields();
                            break;
                    }
                }
            });
        }

        // The view is looked up again here because Home never binds the searchAdvanced field. This
        // lets the Home layout's search button also receive the listener.
        final Button searchAdvanced = (Button) findViewById(R.id.searchAdvanced);
        if(searchAdvanced != null){
            searchAdvanced.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (verticalType){
                        case "Home":
                            returnSearchFields();
                            break;
                        case "Auto":
                            returnSearchFields();
                            break;
                        case "Job":
                            returnSearchFields();
                            break;
                    }
                }
            });
        }


        // Used only for Home. A 200 reply is handed to createSearchFields, and any other status is
        // only logged, leaving the screen without fields. A JSONException from a reply missing
        // "status" or "result" is logged and the activity stays open.
        AjaxCallback<JSONObject> getListings = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                Log.log("D", "VerticalsAdvanced debug getListings Ajax Callback status = " + status.getCode() + " " + status.getMessage() );

                if(status.getCode() == 200){
                    Log.log("D", "VerticalsAdvanced debug getListings Ajax Callback json = " + json.toString());
                    try {
                        createSearchFields(json);
                    } catch (JSONException e) {
                        Log.log("D", "VerticalsAdvanced debug JSON Exception when calling createPropertyListings e = " + e);
                        e.printStackTrace();
                    }
                }
            }
        };


        // Centers the layout on tablets
        centerLayout();
        // Must exist before the switch below, because setUpAuto starts getMakes and
        // prepopulateAutoFields may start getModels, and both send through it.
        mAquery = new AQuery(this);
        // For Auto and Job the order matters. setUpAuto and setupLocation register the location
        // text watchers before prepopulateFields, so restoring a location later fires a suggestion
        // lookup. Home only requests its field definitions; the list is built when they arrive.
        switch (verticalType){
            case "Home":
                mAquery.ajax(getString(R.string.url_real_estate_search_fields), JSONObject.class, getListings);
                break;
            case "Auto":
                setUpAuto();
                setupFields();
                prepopulateFields();
                break;
            case "Job":
                setUpJob();
                setupFields();
                setupLocation();
                prepopulateFields();
                break;
        }
    }

    /**
     * Registers the Job location watcher. It asks the server for suggestions once the text looks
     * like a zip code or a longer insert has happened.
     */
    public void setupLocation(){
        TextWatcher ft = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts digits across the whole text, not just the change. Typing "123" triggers
                // at the third digit. Typing three letters one at a time gives count 1 each time
                // and sends nothing, while a paste or a setText of three or more characters does.
                int digits = 0;
                for(int i = 0; i < s.length(); i++){
                    if(Character.isDigit(s.charAt(i))){
                        digits++;
                    }
                }
                if(digits >= 3 || count >= 3){
                    refreshLocationList();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        // If the layout lacks a location view, the field is null and the call throws. The
        // exception is caught and logged, and the screen continues without suggestions.
        try {
            location.addTextChangedListener(ft);
        } catch (Exception e) {
            Log.log("D", "verticalsJobsDebug failed to setup textChangedListener for location field");
        }
    }

    /**
     * Replaces the whole suggestion adapter with a new one over listToSet. Each item is shown
     * through its toString. getLocationValues later searches this same adapter to find the zip
     * that matches the chosen text.
     */
    public void refreshLocationField(ArrayList<AutoCompleteTextViewItem> listToSet){
        try {
            if(location != null) {

                ArrayAdapter<AutoCompleteTextViewItem> dataAdapter = new ArrayAdapter<AutoCompleteTextViewItem>(mContext, R.layout.auto_complete_text_view_select_dialog_item, listToSet);
                // The drop-down height is in pixels, not density-independent units.
                location.setDropDownHeight(200);
                location.setAdapter(dataAdapter);
                dataAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.log("D", "verticalsJobsDebug issue in refreshLocationField()");
        }
    }

    /**
     * Builds the lookup URL from the UTILSCITIES resource with the location text appended, as
     * typed, after "wording=". The reply is turned into AutoCompleteTextViewItem entries for the
     * Job drop-down.
     */
    public void refreshLocationList(){
        final ArrayList<AutoCompleteTextViewItem> list = new ArrayList<>();
        String url = VerticalsResources.getResource(getApplicationContext(), VerticalsResources.ActionsAvailable.UTILSCITIES, null, extras) +
                "wording=" + location.getText().toString();

        // Expects a JSON array of objects with "city", "state" and "zip". Each object becomes a
        // "city, state" label paired with its zip. The adapter is replaced only when at least one
        // item was built, so an empty reply keeps the earlier suggestions. A missing key or a null
        // array is caught and logged.
        AjaxCallback getLocations = new AjaxCallback<JSONArray>() {
            @Override
            public void callback(String url, JSONArray json, AjaxStatus status) {
                try{
                    if(status.getCode() == 200){
                        try {
                            if(!json.toString().equals("")){

                                int count = json.length();
                                for (int i = 0; i < count; i++)
                                {
                                    // This local shadows the location field for the rest of the
                                    // loop body.
                                    JSONObject location = json.getJSONObject(i);

                                    String actualLocation = location.getString("city") + ", " + location.getString("state");
                                    String zip = location.getString("zip");

                                    AutoCompleteTextViewItem listItem = new AutoCompleteTextViewItem(actualLocation, zip);
                                    list.add(listItem);
                                }
                                if(list.size() > 0){
                                    refreshLocationField(list);
                                }
                            }
                        } catch (Exception e) {
                            Log.log("D", "onTextChangedDebug EXCEPTION with e = " + e.getMessage() );
                        }
                    } else {
                        Log.log("D", "onTextChangedDebug error - status = " + status.getCode() + " | statusError = " + status.getError() );
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        // The Job lookup sends the JOBS key, while the Auto lookup sends the AUTO key, though both
        // call the same UTILSCITIES URL.
        getLocations.header("Authorization", "key=" + VerticalsResources.getResource(getApplicationContext(), VerticalsResources.ActionsAvailable.JOBS, VerticalsResources.ViewsAvailable.KEY, extras));
        getLocations.header("Content-Type", getApplicationContext().getString(R.string.json_content_type));
        mAquery.ajax(url, JSONArray.class, getLocations);
    }

    /**
     * On tablets only, replaces baseLayout's layout params with full-size, center-gravity
     * FrameLayout params. Those params take effect only if baseLayout sits inside a FrameLayout. A
     * missing view or other failure is logged and the layout is left as it was.
     */
    public void centerLayout(){

        try {
            if(MainApplication.isTablet){
                Log.log("D", "verticalsJobDebug onConfigurationChanged is Tablet" );
                RelativeLayout advancedLayout = (RelativeLayout) findViewById(R.id.baseLayout);

                FrameLayout.LayoutParams albumParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                albumParams.gravity = Gravity.CENTER;
                advancedLayout.setLayoutParams(albumParams);
            }
        } catch (Exception e) {
            Log.log("D", "verticalsAdvanceDebug failed to set gravity of baseLayout");
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        centerLayout();

    }

    @Override
    public void onBackPressed() {
        switch (verticalType){
            case "Home":
                returnSearchFields();
                break;
            case "Auto":
                returnSearchFields();
                break;
            case "Job":
                returnSearchFields();
                break;
        }
    }

    /**
     * Home has nothing to restore here. Its field values live in the list shown by
     * SearchFieldAdapter.
     */
    public void prepopulateFields(){
        switch (verticalType){
            case "Home":

                break;
            case "Auto":
                prepopulateAutoFields();

                break;
            case "Job":
                prepopulateJobFields();
                break;
        }
    }

    /**
     * Copies each param of MainApplication.currentVerticalQuery into the Job controls.
     * currentVerticalQuery must not be null. Each entry is removed after it is read, so the shared
     * query's params are empty after this runs and a second call would restore nothing. City,
     * state and zip are gathered first and applied after the loop, since the map may return them
     * in any order.
     */
    public void prepopulateJobFields(){
        String city = "", state = "", zip = "";

        Iterator it = MainApplication.currentVerticalQuery.getmParams().entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry)it.next();
            String value;
            // Keys without a case are ignored but are still removed from the map at the end of the
            // loop body.
            switch (pairs.getKey().toString()){
                case "term":
                    value = pairs.getValue().toString();
                    if(value != null && !value.equals("")){
                        try {
                            // The term was sent encoded; the field shows the text as typed.
                            keywordField.setText(StringUtils.decode(value));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case "salary_min":
                    value = pairs.getValue().toString();
                    if(value != null && !value.equals("")){
                        Log.log("D", "salary_min = " + pairs.getValue().toString() );
                        try {
                            // Decoded because returnJobSearchFields passes the salary text through
                            // StringUtils.encode before sending it.
                            String job_minSalary = StringUtils.decode(value);
                            minSalary.setText(job_minSalary);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case "salary_max":
                    value = pairs.getValue().toString();
                    if(value != null && !value.equals("")){
                        Log.log("D", "salary_max = " + pairs.getValue().toString() );
                        try {
                            String job_maxSalary = StringUtils.decode(value);

                            maxSalary.setText(job_maxSalary);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case "job_status":
                    value = pairs.getValue().toString();
                    if(value != null && !value.equals("")){
                        Log.log("D", "job_status = " + pairs.getValue().toString() );
                        try {
                            // Mirrors returnJobSearchFields, which sends only "fulltime" or
                            // "parttime". Any other non-empty value checks "all".
                            switch (value){
                                //fulltime, parttime, any
                                case "fulltime":
                                    job_duration_full_time.setChecked(true);
                                    break;
                                case "parttime":
                                    job_duration_part_time.setChecked(true);
                                    break;
                                default:
                                    job_duration_all.setChecked(true);
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case "job_type":
                    value = pairs.getValue().toString();
                    if(value != null && !value.equals("")){
                        Log.log("D", "job_type = " + pairs.getValue().toString() );
                        try {
                            // The digit codes match the ones returnJobSearchFields writes for the
                            // permanent, temporary and internship buttons. Any other value checks
                            // "all".
                            switch (value){
                                //1 - permanent
                                //2 - temporary
                                //3 - internship
                                case "1":
                                    job_type_permanent.setChecked(true);
                                    break;
                                case "2":
                                    job_type_temporary.setChecked(true);
                                    break;
                                case "3":
                                    job_type_internship.setChecked(true);
                                    break;
                                default:
                                    job_type_all.setChecked(true);
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // City, state and zip are only collected here. The location field is filled after
                // the loop, once all three are known.
                case "city":
                    city = pairs.getValue().toString();
                    break;
                case "state":
                    state = pairs.getValue().toString();
                    break;
                case "zip":
                    zip = pairs.getValue().toString();
                    break;
                // day_published holds a day count, as written by returnJobSearchFields, not a
                // date. The field is rebuilt as today minus that many days. A value that is not an
                // integer throws NumberFormatException, which is caught and leaves the field
                // empty.
                case "day_published":
                    value = pairs.getValue().toString();
                    if(value != null && !value.equals("")){
                        Log.log("D", "day_published = " + pairs.getValue().toString() );
                        try {

                            //set timezone to UTC
                            SimpleDateFormat dateFormat = new SimpleDateFormat(
                                    "yyyy-MM-dd");
                            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                            Calendar calendar = Calendar.getInstance();
                            String currentDate = dateFormat.format(calendar.getTime());
                            Log.log("D", "day_published calendar.toString() = " + currentDate );
                            String currentDateToDigits = currentDate.replace("-", "");
                            int publishedDaysAfter = Integer.parseInt(currentDateToDigits.substring(6)) - Integer.parseInt(value);

                            Log.log("D", "day_published day 1 - " + Integer.parseInt(currentDateToDigits.substring(6)));
                            Log.log("D", "day_published day 2 - " + Integer.parseInt(value));
                            Log.log("D", "day_published day 3 - " + publishedDaysAfter );
                            String numberDays = "" + publishedDaysAfter;

                            if(publishedDaysAfter > 0){
                                if(publishedDaysAfter < 10){
                                    numberDays = "0" + numberDays;
                                }
                            } else {
                                numberDays = "" + Integer.parseInt(currentDateToDigits.substring(6));

                            }

                            Log.log("D", "day_published replacement day after - " + numberDays	);
                            // Moves the current calendar back by the stored count. For example,
                            // "7" gives the date seven days before today, shown in the same
                            // "MM/dd/yyyy" form the date dialog writes.
                            calendar.add(Calendar.DAY_OF_MONTH, -Integer.parseInt(value));
                            published_after_date.setText(new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(calendar.getTime()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }

            Log.log("D", "currentParamsDebug " +  pairs.getKey() + " = " + pairs.getValue());
            it.remove(); // avoids a ConcurrentModificationException
        }

        // The location is restored only when city, state and zip are all present. A one-item
        // adapter is installed so getLocationValues can later recover the zip by matching the
        // field text against the item's location.
        if(!city.equals("") && !state.equals("") && !zip.equals("")){
            String citystate =  city.concat(", ").concat(state);

            AutoCompleteTextViewItem myItem = new AutoCompleteTextViewItem(citystate, zip);
            ArrayList<AutoCompleteTextViewItem> listWithItem = new ArrayList<>();
            listWithItem.add(myItem);
            refreshLocationField(listWithItem);
            location.setId(0);
            // Because setupLocation already registered its watcher, this setText inserts three or
            // more characters and starts refreshLocationList. A non-empty reply then replaces the
            // one-item adapter with the server's suggestions.
            location.setText(myItem.toString());
            Log.log("D", "ACTV toString() - " + myItem.toString());
            Log.log("D", "ACTV getLocation() - " + myItem.getLocation());
            Log.log("D", "ACTV getZip() - " + myItem.getZip());
            Log.log("D", "ACTV location.getText().toString() - " + location.getText().toString());
        }

    }

    /**
     * Restores the Auto controls from the params of MainApplication.currentVerticalQuery, which
     * must not be null. As in the Job version, each entry is removed once read. Unlike the Job
     * version, the location is written inside the loop, as soon as both city and state have been
     * seen.
     */
    public void prepopulateAutoFields(){
        String city = "", state = "";
        Iterator it = MainApplication.currentVerticalQuery.getmParams().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry)it.next();
            String value;
            switch (pairs.getKey().toString()){
                case "term":
                    value = pairs.getValue().toString();
                    if(value != null && !value.equals("")){
                        try {
                            // The term was sent encoded; the field shows the text as typed.
                            keywordField.setText(StringUtils.decode(value));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case "make":
                    value = pairs.getValue().toString();
                    // A value of one character or less after trimming counts as "no make" and is
                    // only logged.
                    if (value.trim().length() > 1){
                        try {
                            make.setText(value);
                            Log.log("D", "verticalsAdvancedDebug makes = " + value);
                            // Starts loading the models for this make right away, so the model
                            // picker is ready without the user choosing a make again. The value
                            // goes to the URL as stored, while a make picked in the picker is
                            // encoded first.
                            getModels(value);
                            // Remembered so the make picker first opens on this entry instead of
                            // the top of the list.
                            initialMake = value;
                        } catch (Exception e) {
                            Log.log("D", "currentParamsDebug mmakes caught exception" );
                        }
                    } else {
                        Log.log("D", "currentParamsDebug no make was passed" );
                    }
                    break;
                case "model":
                    value = pairs.getValue().toString();
                    if (value.trim().length() > 1){
                        try {
                            model.setText(value);
                            initialModel = value;
                        } catch (Exception e) {
                            Log.log("D", "currentParamsDebug models caught exception" );
                        }
                    } else {
                        Log.log("D", "currentParamsDebug no model was passed" );
                    }

                    break;
                case "price":
                    value = pairs.getValue().toString();
                    // Expects "min,max". For example, "1500,3000" fills the fields with "$1500"
                    // and "$3000", matching the picker's display form. A value such as "5," splits
                    // into one part, so reading the second part throws; that is caught and leaves
                    // both fields empty.
                    if (value.contains(",") && value.trim().length() > 1){
                        try {
                            String[] prices = value.split(",");

                            Log.log("D", "currentParamsDebug prices part string[] = " + prices[0] + " | " + prices[1] );
                            String min = "$" + prices[0].trim();
                            String max = "$" + prices[1].trim();

                            minPrice.setText(min);
                            maxPrice.setText(max);
                        } catch (Exception e) {
                            Log.log("D", "currentParamsDebug prices part caught exception" );
                        }
                    } else {
                        Log.log("D", "currentParamsDebug prices string empty" );
                    }

                    break;
                case "mileage":
                    value = pairs.getValue().toString();
                    // Same "min,max" form as price, but shown without a dollar sign.
                    if (value.contains(",") && value.trim().length() > 1){
                        try {
                            String[] mileage = value.split(",");

                            Log.log("D", "currentParamsDebug prices part string[] = " + mileage[0] + " | " + mileage[1] );
                            String min = mileage[0].trim();
                            String max = mileage[1].trim();

                            minMileage.setText(min);
                            maxMileage.setText(max);
                        } catch (Exception e) {
                            Log.log("D", "currentParamsDebug mileage part caught exception" );
                        }
                    } else {
                        Log.log("D", "currentParamsDebug mileage string empty" );
                    }

                    break;
                case "condition":
                    value = pairs.getValue().toString();
                    // Mirrors returnAutoSearchFields, which writes only "New" or "Used". Anything
                    // else checks "all".
                    switch (value){
                        case "Used":
                            usedButton.setChecked(true);
                            break;
                        case "New":
                            newButton.setChecked(true);
                            break;
                        default:
                            allButton.setChecked(true);
                            break;
                    }
                    break;
                case "photocount":
                    value = pairs.getValue().toString();
                    // Only the two values returnAutoSearchFields writes are recognised. Any other
                    // value leaves both photo buttons as the layout set them.
                    if(value.equals("0,*")){
                        allImageButton.setChecked(true);
                    } else if (value.equals("1,*")){
                        withImageButton.setChecked(true);
                    }
                    break;
                case "city":
                    city = pairs.getValue().toString();
                    break;
                case "state":
                    state = pairs.getValue().toString();
                    break;
            }

            // Runs on every pass once both parts are known, so the text is set when the second
            // part arrives and is set again on later passes. Each setText of the "city, state"
            // text fires the Auto location watcher and starts a lookup.
            if(!city.equals("") && !state.equals("")){
                String citystate =  city + ", " + state;
                location.setText(citystate);
            }

            Log.log("D", "currentParamsDebug " +  pairs.getKey() + " = " + pairs.getValue());
            it.remove(); // avoids a ConcurrentModificationException
        }
    }

    /**
     * Builds the Home filter list from a reply shaped {"status":"ok","result":[...]}. Any other
     * status closes the screen. Each result object becomes a SearchField from whichever keys it
     * has. The input type is derived by SearchField from DisplayAs, presentation and datatype.
     * Fields whose derived type is "unknown" are dropped, and the screen closes if none remain.
     */
    private void createSearchFields(JSONObject json) throws JSONException {
        ArrayList<SearchField> toReturn = new ArrayList<>();
        if(json.getString("status").equals("ok")){
            JSONArray searchfields = json.getJSONArray("result");
            for(int i = 0; i < searchfields.length(); i++){
                JSONObject jsonObject = searchfields.getJSONObject(i);
                SearchField sf = new SearchField();
                if (jsonObject.has("DisplayAs"))
                    sf.setmDisplayAs(jsonObject.getString("DisplayAs"));

                if(jsonObject.has("presentation"))
                    sf.setmPresentation(jsonObject.getString("presentation"));

                if(jsonObject.has("datatype"))
                    sf.setmDataType(jsonObject.getString("datatype"));

                if(jsonObject.has("AttributeName"))
                    sf.setmAttributeName(jsonObject.getString("AttributeName"));

                if(jsonObject.has("minValue"))
                    sf.setmMinimumValue(jsonObject.getString("minValue"));

                if(jsonObject.has("maxValue"))
                    sf.setmMaxValue(jsonObject.getString("maxValue"));

                sf.setmInputType(sf.getmDisplayAs(), sf.getmPresentation(), sf.getmDataType());
                if(!sf.getmInputType().equals("unknown"))
                    toReturn.add(sf);
            }
            if(toReturn.size() > 0)
                populateSearchFieldList(toReturn);
            else
                this.finish();
        } else {
            this.finish();
        }
    }


    /**
     * Sets one text size for every Job input: 18 on tablets and 14 on phones. It then prepares the
     * bottom sheet the salary pickers open.
     */
    private void setUpJob(){
        int textSize = MainApplication.isTablet ? 18 : 14;

        if(keywordField != null)
            keywordField.setTextSize(textSize);

        if(minSalary != null)
            minSalary.setTextSize(textSize);

        if(maxSalary != null)
            maxSalary.setTextSize(textSize);

        if(published_after_date != null)
            published_after_date.setTextSize(textSize);

        if(searchAdvanced != null)
            searchAdvanced.setTextSize(textSize);

        if(location != null)
            location.setTextSize(textSize);

        // The salary pickers use the same bottom sheet as the Auto price pickers.
        mBottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        // Hideable is set before the hidden state is requested so the sheet can be fully hidden
        // until a picker field is tapped. Unlike setUpAuto, there is no null check, so the Job
        // layout must contain bottom_sheet as a child of a CoordinatorLayout, which
        // BottomSheetBehavior.from requires.
        mBottomSheetBehavior.setHideable(true);
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }


    /**
     * Prepares the Auto form. It sets the model field's state, shrinks phone text to 14 and leaves
     * tablet sizes as laid out. It then hides the bottom sheet if the layout has one, starts the
     * make request and registers the location watcher.
     */
    private void setUpAuto(){

        if(model != null){
            // Right after onCreate the model field is empty, so this normally keeps it disabled
            // until getModels fills its list.
            if (model.getText().toString().equals("")){
                disableEditText(model);
            } else {
                enableEditText(model);
            }
        }
        if(!MainApplication.isTablet){
            if(keywordField != null)
                keywordField.setTextSize(14);

            if(make != null)
                make.setTextSize(14);

            if(model != null)
                model.setTextSize(14);

            if(minPrice != null)
                minPrice.setTextSize(14);

            if(maxPrice != null)
                maxPrice.setTextSize(14);

            if(minMileage != null)
                minMileage.setTextSize(14);

            if(maxMileage != null)
                maxMileage.setTextSize(14);

            if(location != null)
                location.setTextSize(14);

            if(searchAdvanced != null)
                searchAdvanced.setTextSize(14);
        }

        View bottomSheet = findViewById(R.id.bottom_sheet);
        if(bottomSheet != null) {
            mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
            mBottomSheetBehavior.setHideable(true);
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }

        // The request is asynchronous. The make field stays disabled, and so unclickable, until
        // the reply has been parsed into the picker.
        getMakes();

        setupAutoLocation();
    }


    /**
     * Auto counterpart of setupLocation, with the same trigger: three digits anywhere in the text,
     * or a single change inserting three or more characters. It fetches plain "city, state"
     * suggestions with no zip.
     */
    public void setupAutoLocation(){
        Log.log("D", "verticalsAdvancedAutoDebug inside setupLocation()");

        TextWatcher ft = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.log("D", "onTextChanged count = " + count + " | sequence = " + s);

                int digits = 0;
                for(int i = 0; i < s.length(); i++){
                    if(Character.isDigit(s.charAt(i))){
                        digits++;
                    }
                }
                if(digits >= 3 || count >= 3){
                    refreshAutoLocationList();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        try {
            location.addTextChangedListener(ft);
        } catch (Exception e) {
            Log.log("D", "verticalsAdvancedAutoDebug failed to setup textChangedListener for location field");
        }
    }

    /**
     * Looks the view up by id each time rather than using the location field, and builds the
     * adapter with the activity as context. The list holds plain strings, so no zip can be
     * recovered from it.
     */
    public void refreshAutoLocationField(ArrayList<String> listToSet){
        try {
            AutoCompleteTextView mLocation = (AutoCompleteTextView) findViewById(R.id.location);
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, listToSet);
            if(mLocation != null) {
                mLocation.setDropDownHeight(200);
                mLocation.setAdapter(dataAdapter);
            }

            dataAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.log("D", "verticalsAdvancedAutoDebug issue in refreshLocationField()");
            e.printStackTrace();
        }
    }

    /**
     * Same request as refreshLocationList, but the reply is reduced to "city, state" strings. The
     * adapter is replaced only when at least one label was built.
     */
    public void refreshAutoLocationList(){
        final ArrayList<String> list = new ArrayList<>();
        String url = VerticalsResources.getResource(getApplicationContext(), VerticalsResources.ActionsAvailable.UTILSCITIES, null, extras) +
                "wording=" + location.getText().toString();
        Log.log("D", "onTextChanged url = " + url);
        AjaxCallback getLocations = new AjaxCallback<JSONArray>() {
            @Override
            public void callback(String url, JSONArray json, AjaxStatus status) {
                try{
                    if(status.getCode() == 200){
                        try {
                            if(!json.toString().equals("")){

                                int count = json.length();
                                for (int i = 0; i < count; i++)
                                {
                                    JSONObject location = json.getJSONObject(i);
                                    Log.log("D", "onTextChangedDebug = " + location.toString());
                                    String actualLocation = location.getString("city") + ", " + location.getString("state");

                                    list.add(actualLocation);
                                }
                                Log.log("D", "onTextChangedDebug toReturn.size() = " + list.size());
                                if(list.size() > 0){
                                    refreshAutoLocationField(list);
                                }
                                Log.log("D", "onTextChangedDebug end for loop list = " + list.toString() );
                                Log.log("D", "onTextChangedDebug = " + list.size());
                            }
                        } catch (Exception e) {
                            Log.log("D", "onTextChangedDebug EXCEPTION with e = " + e.getMessage() );
                        }
                    } else {
                        Log.log("D", "onTextChangedDebug error - status = " + status.getCode() + " | statusError = " + status.getError() );
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        // Auto lookups are authorised with the AUTO key.
        getLocations.header("Authorization", "key=" + VerticalsResources.getResource(getApplicationContext(), VerticalsResources.ActionsAvailable.AUTO, VerticalsResources.ViewsAvailable.KEY, extras));
        getLocations.header("Content-Type", getApplicationContext().getString(R.string.json_content_type));
        mAquery.ajax(url, JSONArray.class, getLocations);
    }


    /**
     * Both price fields get the number picker over indexes 0 to 400 with dollar labels. Through
     * getMoneyValue, index 1 shows "$500" and index 400 shows "$200000", which matches the
     * "$200,000" default returnAutoSearchFields uses once commas are removed.
     */
    private void setupAutoFields(){
        EditText minPrice_field = (EditText) findViewById(R.id.minPrice);
        EditText maxPrice_field = (EditText) findViewById(R.id.maxPrice);

        setUpInput(minPrice_field, 0, 400, true);
        setUpInput(maxPrice_field, 0, 400, true);
    }

    /**
     * The salary fields use the same 0 to 400 range and labels as the Auto price fields.
     */
    private void setupJobFields(){
        EditText minSalary_field = (EditText) findViewById(R.id.minSalary);
        EditText maxSalary_field = (EditText) findViewById(R.id.maxSalary);

        setUpInput(minSalary_field, 0, 400, true);
        setUpInput(maxSalary_field, 0, 400, true);
    }

    /**
     * Home has no picker fields. Its inputs come from the SearchFieldAdapter rows instead.
     */
    private void setupFields(){
        switch(verticalType){
            case "Home":
                break;
            case "Job":
                setupJobFields();
                break;
            case "Auto":
                setupAutoFields();
                break;
        }
    }


    /**
     * The adapter owns the Home field values. returnHomeSearchFields reads them back through the
     * static SearchFieldAdapter.getSearchFields(), not through this list.
     */
    private void populateSearchFieldList(ArrayList<SearchField> fields){
        ListView searchField_list = (ListView) findViewById(R.id.search_field_list);
        SearchFieldAdapter arrayAdapter = new SearchFieldAdapter(this, R.id.search_field_list, fields);
        if (searchField_list != null) {
            searchField_list.setAdapter(arrayAdapter);
        }
    }

    /**
     * The single exit path for back, the toolbar back button and search. Each branch builds the
     * query, publishes it and finishes the activity.
     */
    private void returnSearchFields(){
        switch (verticalType){
            case "Home":
                returnHomeSearchFields();
                break;
            case "Job":
                returnJobSearchFields();
                break;
            case "Auto":
                returnAutoSearchFields();
                break;
        }
    }

    /**
     * Every part is appended as "&key=value", so the string starts with "&". Options left at "all"
     * add nothing. When both duration buttons report checked, the later check wins and "parttime"
     * is sent.
     */
    private void returnJobSearchFields(){
        String queryParams = "";
        String job_status = "";

        if(job_duration_all != null && job_duration_full_time != null && job_duration_part_time != null){
            if(job_duration_full_time.isChecked())
                job_status = "fulltime";

            if(job_duration_part_time.isChecked())
                job_status = "parttime";
        }

        if(!job_status.equals("")){
            queryParams = queryParams.concat("&job_status=".concat(job_status));
        }

        String job_type = "";
        // Same rule as the duration: "all" sends nothing, and a later checked button overrides an
        // earlier one.
        if(job_type_all != null && job_type_permanent != null && job_type_temporary != null && job_type_internship != null){

            if(job_type_permanent.isChecked())
                job_type = "1";

            if(job_type_temporary.isChecked())
                job_type = "2";

            if(job_type_internship.isChecked())
                job_type = "3";
        }

        if(!job_type.equals("")){
            queryParams = queryParams.concat("&job_type=".concat(job_type));
        }

        String job_minSalary = "";
        if(minSalary != null && !minSalary.getText().toString().equals("")){
            // The picker text, such as "$1500", goes through StringUtils.encode.
            // prepopulateJobFields decodes it back.
            job_minSalary = StringUtils.encode(minSalary.getText().toString());

            if(!job_minSalary.equals("")){
                queryParams = queryParams.concat("&salary_min=".concat(job_minSalary));
            }
        }

        String job_maxSalary = "";
        if(maxSalary != null && !maxSalary.getText().toString().equals("") ){
            job_maxSalary = StringUtils.encode(maxSalary.getText().toString());

            if(!job_maxSalary.equals("")){
                queryParams = queryParams.concat("&salary_max=".concat(job_maxSalary));
            }

        }

        String job_published_after_date = "";
        if(published_after_date != null && !published_after_date.getText().toString().equals("")) {
            // The date dialog writes "MM/dd/yyyy", so removing the slashes leaves eight digits.
            // The next steps cut them at positions 2 and 4 to rebuild the date for parsing.
            job_published_after_date = published_after_date.getText().toString().replace("/", "");

            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd");
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                String currentDate = job_published_after_date.substring(0,2) + "/" + job_published_after_date.substring(2, 4) + "/" + job_published_after_date.substring(4);

                Date startDate;
                Date endDate;

                // Date(String) parses the text in the device's local time zone; the UTC formatter
                // above is not used here.
                startDate = new Date(currentDate);
                endDate = new Date();

                // Whole days from the chosen date to now, truncated by long division. A date
                // picked three and a half days ago gives 3. A future date gives a negative count.
                // If parsing throws, the catch leaves the eight stripped digits in
                // job_published_after_date, and those are sent instead.
                long daysBetween = (endDate.getTime() - startDate.getTime()) / (86400000); //86,400,000 milliseconds in 24 hours

                Log.log("D", "published_after_date elapsedDays = " + daysBetween);

                job_published_after_date = "" + (int)Math.floor(daysBetween);

            } catch (Exception e){
                e.printStackTrace();
            }

            if (!job_published_after_date.equals("")){
                queryParams = queryParams.concat("&day_published=".concat(job_published_after_date));
            }
        }

        if(keywordField != null && !keywordField.getText().toString().equals("") ){
            try {
                String job_keywordField = keywordField.getText().toString();

                // Encoded here and decoded again by prepopulateJobFields when the screen reopens.
                queryParams = queryParams.concat("&term=" + StringUtils.encode(job_keywordField) );

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Adds city, state and an optional zip taken from the location text and its suggestion
        // adapter.
        if(location != null){
            queryParams = queryParams + getLocationValues();
        }

        VerticalQuery toReturn = new VerticalQuery();

        // Job results use the FILTERED view URL, while Auto and Home use the ENDPOINT view of
        // their resources.
        String url = VerticalsResources.getResource(getApplicationContext(), VerticalsResources.ActionsAvailable.JOBS, VerticalsResources.ViewsAvailable.FILTERED, extras);
        toReturn.setmBaseUrl(url);
        toReturn.setmParams(StringUtils.fetchParams(queryParams));
        // Replacing the shared query is what the next opening of this screen reads in
        // prepopulateJobFields. It is also what the caller can use after this activity finishes.
        MainApplication.currentVerticalQuery  = toReturn;
        MainApplication.currentVerticalQuery.setmParams(StringUtils.fetchParams(queryParams));
        Intent returnIntent = new Intent();
        Log.log("D", "VerticalsAdvanced debug queryParams = " + queryParams );
        returnIntent.putExtra("verticalType", "Job");
        returnIntent.putExtra("searchMode", "searchModeNormal");
        // The raw "&key=value" string is also passed back in the "MESSAGE" extra, with result code
        // 3 given to setResultCode.
        returnIntent.putExtra("MESSAGE", queryParams);
        setResultCode(3, returnIntent);
        finish();
    }

    /**
     * Builds the "&city=..&state=..[&zip=..]" part of the job query. Outer spaces are trimmed
     * from each part. For example, "Some City, ST" becomes city "Some City" and state "ST".
     * Text without a comma yields no city or state.
     */
    private String getLocationValues(){
        String city = "";
        String state = "";
        String zip = "";
        String locationString = "";
        String location_formatted = location.getText().toString().trim();
        String locationArray[] = location_formatted.split(",");

        // Only the first two comma parts are used, so "a, b, c" gives city "a" and state "b".
        if(locationArray.length > 1){
            city = locationArray[0].trim();
            state = locationArray[1].trim();
        }

        if(!city.equals("") && !state.equals("")){
            locationString = locationString.concat("&city=" + city + "&state=" + state);
        }

        // This cast assumes the Job adapter built by refreshLocationField. The zip is added only
        // when an item's location equals the field text exactly, untrimmed, and the first match
        // wins. With no adapter or no match, no zip is sent.
        ArrayAdapter<AutoCompleteTextViewItem> listItems = (ArrayAdapter<AutoCompleteTextViewItem>)location.getAdapter();

        if(listItems != null){
            for(int i = 0; i < listItems.getCount(); i++){
                final AutoCompleteTextViewItem listItem = listItems.getItem(i);
                if(listItem != null){
                    if(listItem.getLocation().equals(location.getText().toString())){
                        zip = listItem.getZip();

                        locationString = locationString.concat("&zip=" + zip);
                        break;
                    }
                }
            }
        }
        return locationString;
    }

    /**
     * Builds the Home query. The first five rows of the static SearchFieldAdapter list are read by
     * position as address, bedrooms, bathrooms, price and city. The list must hold at least five
     * rows in that order with non-null values. Fewer rows throw IndexOutOfBoundsException.
     */
    private void returnHomeSearchFields(){
        String queryParams = "";

        ArrayList<SearchField> list = SearchFieldAdapter.getSearchFields();

        EditText minPrice = (EditText) findViewById(R.id.minPrice);
        EditText maxPrice = (EditText) findViewById(R.id.maxPrice);
        EditText minMileage = (EditText) findViewById(R.id.minMileage);
        EditText maxMileage = (EditText) findViewById(R.id.maxMileage);

        String address_field = "";
        String bedrooms_field = "";
        String bathrooms_field = "";
        String price_field = "";
        String city = "";

        address_field = list.get(0).getmValue();
        bedrooms_field = list.get(1).getmValue();
        bathrooms_field = list.get(2).getmValue();
        price_field = list.get( 3).getmValue();
        city = list.get(4).getmValue();


        String condition = "";
        String photocount = "";


        if(allButton != null && newButton != null && usedButton != null){
            if(newButton.isChecked()){
                condition = "New";
            } else if(usedButton.isChecked()){
                condition = "Used";
            }
        }


        if(allImageButton != null && withImageButton != null){
            if(allImageButton.isChecked()){
                photocount = "0,*";
            } else if(withImageButton.isChecked()){
                photocount = "1,*";
            }
        }

        if(!condition.equals("")){
            queryParams = queryParams.concat("&condition=".concat(condition));
        }

        if(!photocount.equals("")){
            queryParams = queryParams.concat("&photocount=".concat(photocount));
        }

        if(make != null && !make.getText().toString().equals("")){
            String makeText = make.getText().toString();
            String make_encoded = StringUtils.encode(make.getText().toString());

            //make first letter uppercase
            String make_encodedFormatted = make_encoded.substring(0, 1).toUpperCase() + make_encoded.substring(1);
            queryParams = queryParams.concat("&make=" + make_encodedFormatted );
        }


        if(model != null && !model.getText().toString().equals("")){
            String modelText = model.getText().toString();
            String model_encoded = StringUtils.encode(model.getText().toString());
            //make first letter uppercase
            String model_encodedFormatted = model_encoded.substring(0, 1).toUpperCase() + model_encoded.substring(1);
            queryParams = queryParams.concat("&model=" + model_encodedFormatted );
        }

        if (!address_field.equals("")) {
            queryParams = queryParams.concat("&address=" + address_field );
        }

        if (!bedrooms_field.equals("")) {
            queryParams = queryParams.concat("&bedrooms=" + bedrooms_field );
        }

        if (!bathrooms_field.equals("")) {
            queryParams = queryParams.concat("&bathrooms=" + bathrooms_field );
        }

        if (!price_field.equals("")) {
            // The price row uses "min-max"; it is sent as "min,max", the same form the Auto price
            // uses. For example, "100-200" becomes "&price=100,200".
            price_field = price_field.replace("-", ",");
            queryParams = queryParams.concat("&price=" + price_field);
        }

        if (!city.equals("")) {
            queryParams = queryParams.concat("&city=" + city);
        }

        if(minMileage != null & maxMileage != null ){

            String min_mileage = "";
            String max_mileage = "";
            if(!minMileage.getText().toString().equals("") && maxMileage.getText().toString().equals("")){
                min_mileage = minMileage.getText().toString();
                max_mileage = "500000";
            } else if (minMileage.getText().toString().equals("") && !maxMileage.getText().toString().equals("")){
                min_mileage = "0";
                max_mileage = maxMileage.getText().toString();
            } else {
                min_mileage = minMileage.getText().toString();
                max_mileage = maxMileage.getText().toString();
            }

            Log.log("D", "VerticalsAdvanced minMileageDebug before " + min_mileage );
            Log.log("D", "VerticalsAdvanced maxMileageDebug before " + max_mileage );

            String min_mileage_clean = min_mileage.replace("$", "").replace(" ", "").replace(",", "");
            String max_mileage_clean = max_mileage.replace("$", "").replace(" ", "").replace(",", "");
            Log.log("D", "VerticalsAdvanced minMileageDebug after " + min_mileage );
            Log.log("D", "VerticalsAdvanced maxMileageDebug after " + max_mileage );

            if(min_mileage_clean.length() > 0 && max_mileage_clean.length() > 0){
                queryParams = queryParams.concat("&mileage=" + min_mileage_clean + "," + max_mileage_clean);
            }
        }

        if(location != null){
            if(!location.getText().toString().equals("")){
                String location_field[] = location.getText().toString().split(",");
                String city_field = location_field[0];
                String state_field = location_field.length > 1 ? location_field[1].trim() : "";

                try {
                    city_field = StringUtils.encode(city_field);
                    state_field = StringUtils.encode(state_field);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    queryParams = queryParams.concat("&city=" + city_field);
                    queryParams = queryParams.concat("&state=" + state_field);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                String latitude = SPEnter2.getString(this, "latitude");
                String longitude = SPEnter2.getString(this, "longitude");
                String latLon = latitude + "," + longitude;
                Log.log("D", "SharedPreferences latitude = " + latitude + " | longitude = " + longitude);

                if(latLon.length() > 1){
                    try {
                        queryParams = queryParams.concat("&pt=" + latLon);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }


        VerticalQuery toReturn = new VerticalQuery();
        // Home results use the REAL_ESTATE endpoint resource.
        String url = VerticalsResources.getResource(getApplicationContext(), VerticalsResources.ActionsAvailable.REAL_ESTATE, VerticalsResources.ViewsAvailable.ENDPOINT, extras);
        toReturn.setmBaseUrl(url);
        toReturn.setmParams(StringUtils.fetchParams(queryParams));
        // Replaces the shared query, as the other return methods do, so the next opening of this
        // screen starts from these params.
        MainApplication.currentVerticalQuery  = toReturn;
        MainApplication.currentVerticalQuery.setmParams(StringUtils.fetchParams(queryParams));
        Intent returnIntent = new Intent();
        Log.log("D", "VerticalsAdvanced debug queryParams = " + queryParams );
        returnIntent.putExtra("verticalType", "Auto");
        returnIntent.putExtra("searchMode", "searchModeNormal");
        returnIntent.putExtra("MESSAGE", queryParams);
        setResultCode(3, returnIntent);
        finish();
    }

    /**
     * Builds the Auto query from every Auto control, publishes it as the current query and returns
     * it. As in the Job version, each part is "&key=value" and parts left blank or at "all" are
     * skipped.
     */
    private void returnAutoSearchFields(){
        String queryParams = "";
        String condition = "";
        String photocount = "";

        EditText minPrice = (EditText) findViewById(R.id.minPrice);
        EditText maxPrice = (EditText) findViewById(R.id.maxPrice);
        EditText minMileage = (EditText) findViewById(R.id.minMileage);
        EditText maxMileage = (EditText) findViewById(R.id.maxMileage);


        if(keywordField != null && !keywordField.getText().toString().equals("") ){
            String keywordTerm = keywordField.getText().toString();
            try {
                // If encoding throws, the raw text is kept and still sent.
                keywordTerm = StringUtils.encode(keywordTerm);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!keywordTerm.equals("")) {
                queryParams = queryParams.concat("&term=".concat(keywordTerm));
            }
        }

        if(allButton != null && newButton != null && usedButton != null){
            // "New" takes precedence over "Used". "All" sends no condition at all.
            if(newButton.isChecked()){
                condition = "New";
            } else if(usedButton.isChecked()){
                condition = "Used";
            }
        }

        if(allImageButton != null && withImageButton != null){
            // Unlike condition, "all" is sent explicitly here as "0,*", and "with images" as
            // "1,*". These are the two values prepopulateAutoFields recognises.
            if(allImageButton.isChecked()){
                photocount = "0,*";
            } else if(withImageButton.isChecked()){
                photocount = "1,*";
            }
        }

        if(!condition.equals("")){
            queryParams = queryParams.concat("&condition=".concat(condition));
        }

        if(!photocount.equals("")){
            queryParams = queryParams.concat("&photocount=".concat(photocount));
        }


        if(make != null && !make.getText().toString().equals("")){
            String makeText = make.getText().toString();
            String make_encoded = StringUtils.encode(make.getText().toString());

            //make first letter uppercase
            String make_encodedFormatted = make_encoded.substring(0, 1).toUpperCase() + make_encoded.substring(1);

            queryParams = queryParams.concat("&make=" + make_encodedFormatted );
        }


        if(model != null && !model.getText().toString().equals("")){
            String modelText = model.getText().toString();
            String model_encoded = StringUtils.encode(model.getText().toString());
            //make first letter uppercase
            String model_encodedFormatted = model_encoded.substring(0, 1).toUpperCase() + model_encoded.substring(1);

            queryParams = queryParams.concat("&model=" + model_encodedFormatted );
        }

        String min_price = "";
        String max_price = "";
        // A one-sided range is completed with a default: only min gives max "$200,000", and only
        // max gives min "$0". After removing "$", spaces and commas, min "$1500" alone becomes
        // "&price=1500,200000". With both fields empty, both parts are empty and no price is sent.
        if(minPrice != null && maxPrice != null){
            if(!minPrice.getText().toString().equals("") && maxPrice.getText().toString().equals("")){
                min_price = minPrice.getText().toString();
                max_price = "$200,000";
            } else if (minPrice.getText().toString().equals("") && !maxPrice.getText().toString().equals("")){
                min_price = "$0";
                max_price = maxPrice.getText().toString();
            } else {
                min_price = minPrice.getText().toString();
                max_price = maxPrice.getText().toString();
            }
            Log.log("D", "VerticalsAdvanced minPriceDebug before " + min_price );
            Log.log("D", "VerticalsAdvanced maxPriceDebug before " + max_price );

            min_price = min_price.replace("$", "").replace(" ", "").replace(",", "");
            max_price = max_price.replace("$", "").replace(" ", "").replace(",", "");
            Log.log("D", "VerticalsAdvanced minPriceDebug after " + min_price );
            Log.log("D", "VerticalsAdvanced maxPriceDebug after " + max_price );

            if(min_price.length() > 0 && max_price.length() > 0){
                queryParams = queryParams.concat("&price=" + min_price + "," + max_price );
            }
        }

        // Same rule as price, with defaults "0" and "500000". For example, only max "90,000" sends
        // "&mileage=0,90000".
        if(minMileage != null & maxMileage != null ){

            String min_mileage = "";
            String max_mileage = "";
            if(!minMileage.getText().toString().equals("") && maxMileage.getText().toString().equals("")){
                min_mileage = minMileage.getText().toString();
                max_mileage = "500000";
            } else if (minMileage.getText().toString().equals("") && !maxMileage.getText().toString().equals("")){
                min_mileage = "0";
                max_mileage = maxMileage.getText().toString();
            } else {
                min_mileage = minMileage.getText().toString();
                max_mileage = maxMileage.getText().toString();
            }

            Log.log("D", "VerticalsAdvanced minMileageDebug before " + min_mileage );
            Log.log("D", "VerticalsAdvanced maxMileageDebug before " + max_mileage );

            String min_mileage_clean = min_mileage.replace("$", "").replace(" ", "").replace(",", "");
            String max_mileage_clean = max_mileage.replace("$", "").replace(" ", "").replace(",", "");
            Log.log("D", "VerticalsAdvanced minMileageDebug after " + min_mileage );
            Log.log("D", "VerticalsAdvanced maxMileageDebug after " + max_mileage );

            if(min_mileage_clean.length() > 0 && max_mileage_clean.length() > 0){
                queryParams = queryParams.concat("&mileage=" + min_mileage_clean + "," + max_mileage_clean);
            }
        }

        if(location != null){
            if(!location.getText().toString().equals("")){
                // The city part keeps its spaces and only the state part is trimmed before both
                // are encoded. Text with no comma still appends "&state=" with an empty value.
                String location_field[] = location.getText().toString().split(",");
                String city_field = location_field[0];
                String state_field = location_field.length > 1 ? location_field[1].trim() : "";

                try {
                    city_field = StringUtils.encode(city_field);
                    state_field = StringUtils.encode(state_field);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    queryParams = queryParams.concat("&city=" + city_field);
                    queryParams = queryParams.concat("&state=" + state_field);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                // With no location typed, the stored latitude and longitude are sent as
                // "&pt=lat,lon". When both stored values are empty strings the joined text is ",",
                // of length 1, so nothing is added.
                String latitude = SPEnter2.getString(this, "latitude");
                String longitude = SPEnter2.getString(this, "longitude");
                String latLon = latitude + "," + longitude;
                Log.log("D", "SharedPreferences latitude = " + latitude + " | longitude = " + longitude);

                if(latLon.length() > 1){
                    try {
                        queryParams = queryParams.concat("&pt=" + latLon);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        VerticalQuery toReturn = new VerticalQuery();
        // Auto results use the AUTO endpoint resource, the same base getMakes and getModels query.
        String url = VerticalsResources.getResource(getApplicationContext(), VerticalsResources.ActionsAvailable.AUTO, VerticalsResources.ViewsAvailable.ENDPOINT, extras);
        toReturn.setmBaseUrl(url);
        toReturn.setmParams(StringUtils.fetchParams(queryParams));
        MainApplication.currentVerticalQuery  = toReturn;
        MainApplication.currentVerticalQuery.setmParams(StringUtils.fetchParams(queryParams));
        Intent returnIntent = new Intent();
        Log.log("D", "VerticalsAdvanced debug queryParams = " + queryParams );
        returnIntent.putExtra("verticalType", "Auto");
        returnIntent.putExtra("searchMode", "searchModeNormal");
        returnIntent.putExtra("MESSAGE", queryParams);
        setResultCode(3, returnIntent);
        finish();
    }

    /**
     * Turns a text field into a button that opens the shared bottom-sheet number picker. Typing is
     * blocked by TYPE_NULL and by removing focus. A tap is ignored while the sheet is already
     * expanded. Done and Reset get fresh listeners on every opening, so they always act on the
     * field that opened the sheet last.
     */
    private void setUpInput(final EditText field, final int min, final int max, final boolean isDollar){
        field.setInputType(InputType.TYPE_NULL);
        field.setFocusable(false);
        field.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(mBottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        TextView done = (TextView) findViewById(R.id.bottompicker_done);
                        TextView reset = (TextView) findViewById(R.id.bottompicker_reset);
                        final NumberPicker numberPicker = (NumberPicker) findViewById(R.id.number_picker);
                        if(numberPicker != null){
                            numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                            // Old labels are cleared before the range changes, because
                            // NumberPicker requires the displayed values to cover the whole range.
                            // A list left from a shorter make or model range would not fit 0 to
                            // 400.
                            numberPicker.setDisplayedValues(null);
                            numberPicker.refreshDrawableState();
                            numberPicker.setMinValue(min);
                            numberPicker.setMaxValue(max);

                            ArrayList<String> mPricePoints = new ArrayList<String>();
                            // The loop makes max - min + 1 labels, for example 401 for 0 to 400,
                            // which is exactly the count the picker needs for its range.
                            for(int i = min; i <= max; i++){
                                if(isDollar){
                                    mPricePoints.add(getMoneyValue(i, true));
                                } else {
                                    mPricePoints.add(getMoneyValue(i, false));
                                }
                            }

                            numberPicker.setDisplayedValues(mPricePoints.toArray(new String[mPricePoints.size()]));

                            if(done != null){
                                done.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Log.log("D", "picker text = " + numberPicker.getValue() + " " + isDollar );
                                        if(isDollar){
                                            // The field receives the same label the picker shows,
                                            // for example "$1500" for index 3.
                                            // returnAutoSearchFields later removes the "$" and
                                            // commas.
                                            field.setText(getMoneyValue(numberPicker.getValue(), true));
                                        }
                                        else {
                                            field.setText(getMoneyValue(numberPicker.getValue(), false));
                                        }
                                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                                    }
                                });
                            }
                            if(reset != null){
                                reset.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // An emptied field is read by the return methods as "no
                                        // bound", so the default for that side of the range is
                                        // used.
                                        field.setText("");

                                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.log("D", "verticalsAdvancedDebug failed in setUpInput");
                }
            }
        });
    }


    /**
     * Attaches the list picker used by make and model. The opening position is chosen in this
     * order: the index last confirmed with Done, then the position of the restored initial value
     * (used once), then 0. needNewModel marks the make field. Confirming or resetting a make
     * clears the model, and confirming one also fetches that make's models.
     */
    private void populateSpinner(final EditText field, final ArrayList<String> values, final boolean needNewModel){
        field.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    if(mBottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        TextView done = (TextView) findViewById(R.id.bottompicker_done);
                        TextView reset = (TextView) findViewById(R.id.bottompicker_reset);
                        final NumberPicker numberPicker = (NumberPicker) findViewById(R.id.number_picker);
                        if(numberPicker != null){
                            numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                            numberPicker.setDisplayedValues(null);
                            // The maximum is set before the minimum, with the old labels already
                            // cleared, so the new labels match the new range. An empty values list
                            // gives a maximum of -1, which throws; the outer catch logs it.
                            numberPicker.setMaxValue(values.size() - 1);
                            numberPicker.setMinValue(0);

                            String[] arrValues = new String[values.size()];
                            arrValues = values.toArray(arrValues);

                            numberPicker.setDisplayedValues(arrValues);
                            // Any field other than make is treated as the model field, both here
                            // and in the Done and Reset handlers.
                            if(field == make){
                                if(previousMakeIndex != -1){
                                    Log.log("D", "picker text is make and previousMakeIndex != -1");
                                    numberPicker.setValue(previousMakeIndex);
                                } else {
                                    if(initialMake.equals("")){
                                        numberPicker.setValue(0);
                                    } else {
                                        // indexOf returns -1 when the restored make is not in the
                                        // fetched list. The stored name is cleared either way, so
                                        // it is used only on the first opening.
                                        numberPicker.setValue(Arrays.asList(arrValues).indexOf(initialMake));
                                        initialMake = "";
                                    }
                                }
                            }
                            else {
                                if(previousModelIndex != -1){
                                    Log.log("D", "picker text is model and previousModelIndex != -1");
                                    numberPicker.setValue(previousModelIndex);
                                } else {
                                    if(initialModel.equals("")){
                                        numberPicker.setValue(0);
                                    } else {
                                        numberPicker.setValue(Arrays.asList(arrValues).indexOf(initialModel));
                                        initialModel = "";
                                    }

                                }
                            }
                            if(done != null){
                                done.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Log.log("D", "picker text = " + numberPicker.getValue());
                                        field.setText(values.get(numberPicker.getValue()));
                                        if(field == make){
                                            Log.log("D", "picker text is make");
                                            previousMakeIndex = numberPicker.getValue();
                                        } else {
                                            Log.log("D", "picker text is model");
                                            previousModelIndex = numberPicker.getValue();
                                        }

                                        // A new make invalidates the model. The model field is
                                        // emptied and its index forgotten, and the models of the
                                        // chosen make are fetched with the label encoded for the
                                        // URL.
                                        if(needNewModel){
                                            clearModelText();
                                            enableEditText(model);
                                            getModels(StringUtils.encode(values.get(numberPicker.getValue())));
                                        }
                                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                                    }
                                });
                            }
                            if(reset != null){
                                reset.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Resetting the make also empties the model and disables
                                        // it until a make is picked again.
                                        if(needNewModel){
                                            clearModelText();
                                        }
                                        if(field == make){
                                            previousMakeIndex = -1;
                                        } else {
                                            previousModelIndex = -1;
                                        }
                                        field.setText("");
                                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.log("D", "verticalsHomeAutoDebug populateSpinner issue with numberPicker");
                }
            }
        });
    }

    /**
     * Empties the model, forgets its picker index and disables it, so the model picker stays
     * closed until getModels delivers a list for the new make.
     */
    public void clearModelText(){
        model.setText("");
        previousModelIndex = -1;
        disableEditText(model);
    }


    /**
     * Disabled views do not deliver clicks, so this also keeps the picker listener from opening
     * the sheet.
     */
    private void disableEditText(EditText editText) {
        editText.setEnabled(false);
        editText.setFocusable(false);
    }

    /**
     * Restores clicks and focus, so the field's picker can open again.
     */
    private void enableEditText(EditText editText) {
        editText.setEnabled(true);
        editText.setFocusable(true);
    }

    /**
     * Requests the make facet from the AUTO endpoint with "cat=1&rows=0" and reads the labels of
     * the first facet whose "displayas" is "Make". The labels are sorted in plain string order,
     * which is case-sensitive, and become the make picker, and only then is the field enabled. A
     * non-200 reply or a "status" other than "ok" leaves make disabled.
     */
    private void getMakes (){
        Log.log("D", "autoGetMakesDebug");
        final ArrayList<String> toReturn = new ArrayList();
        String url = VerticalsResources.getResource(getApplicationContext(), VerticalsResources.ActionsAvailable.AUTO, VerticalsResources.ViewsAvailable.ENDPOINT, extras) +
                "cat=1&rows=0";
        AjaxCallback getMakesAjax = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                JSONObject resultsObject;
                if(status.getCode() == 200){
                    Log.log("D", "autoGetMakesDebug return with json = " + json.toString());
                    try {
                        if(json.getString("status").equalsIgnoreCase("ok")){
                            //result object
                            resultsObject = json.getJSONObject("result");

                            JSONArray facetsArray = resultsObject.getJSONArray("facets");
                            Log.log("D", "autoGetMakesDebug return with facets.length = " + facetsArray.length());
                            for(int i = 0; i < facetsArray.length(); i++){
                                JSONObject facetsItem = facetsArray.getJSONObject(i);
                                String displayAsValue = facetsItem.getString("displayas");
                                if(displayAsValue.equals("Make")){
                                    JSONArray valuesArray = facetsItem.getJSONArray("values");
                                    for(int j = 0; j < valuesArray.length(); j++){
                                        JSONObject valuesItem = valuesArray.getJSONObject(j);
                                        String make = valuesItem.getString("label");
                                        toReturn.add(make);
                                    }
                                    // Stops at the first "Make" facet; any later facet with the
                                    // same name is ignored.
                                    break;
                                }
                            }
                            Log.log("D", "autoGetMakesDebug return with toReturn.size = " + toReturn.size());

                            Collections.sort(toReturn);
                            // needNewModel is true, so confirming a make in this picker resets the
                            // model and loads its list.
                            populateSpinner(make, toReturn, true);
                            enableEditText(make);

                        }
                    } catch (Exception e) {
                        Log.log("D", "autoGetMakesDebug EXCEPTION with e = " + e.getMessage() );
                    }
                } else {
                    Log.log("D", "autoGetMakesDebug error status code =/= 200, status code = " + status.getCode());
                }
            }
        };
        getMakesAjax.header("Authorization", "key=" + VerticalsResources.getResource(getApplicationContext(), VerticalsResources.ActionsAvailable.AUTO, VerticalsResources.ViewsAvailable.KEY, extras));
        getMakesAjax.header("Content-Type", getApplicationContext().getString(R.string.json_content_type));
        mAquery.ajax(url, JSONObject.class, getMakesAjax);
    }

    /**
     * Same facet request with "&make=" added, reading the "Model" facet into the model picker. The
     * picker path passes an encoded label, while prepopulateAutoFields passes the stored value
     * unchanged. A reply without a Model facet yields an empty list, which still enables the
     * field; opening the picker then fails and is logged.
     */
    private void getModels(String make){
        Log.log("D", "autoGetModelDebug");
        final ArrayList<String> toReturn = new ArrayList();
        String url = VerticalsResources.getResource(getApplicationContext(), VerticalsResources.ActionsAvailable.AUTO, VerticalsResources.ViewsAvailable.ENDPOINT, extras) +
                "cat=1&rows=0&make=" + make;
        AjaxCallback getModelsAjax = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                JSONObject resultsObject;
                if(status.getCode() == 200){
                    Log.log("D", "autoGetModelDebug return with json = " + json.toString());
                    try {
                        if(json.getString("status").equalsIgnoreCase("ok")){
                            //result object
                            resultsObject = json.getJSONObject("result");

                            JSONArray facetsArray = resultsObject.getJSONArray("facets");
                            for(int i = 0; i < facetsArray.length(); i++){
                                JSONObject facetsItem = facetsArray.getJSONObject(i);
                                String displayAsValue = facetsItem.getString("displayas");
                                if(displayAsValue.equals("Model")){
                                    JSONArray valuesArray = facetsItem.getJSONArray("values");
                                    for(int j = 0; j < valuesArray.length(); j++){
                                        JSONObject valuesItem = valuesArray.getJSONObject(j);
                                        String model = valuesItem.getString("label");
                                        toReturn.add(model);
                                    }
                                    Log.log("D", "autoGetModelDebug return with toReturn.size = " + toReturn.size());
                                    break;
                                }
                            }

                            Log.log("D", "autoGetMakesDebug return with toReturn.size = " + toReturn.size());

                            Collections.sort(toReturn);
                            // needNewModel is false, so confirming a model fetches nothing
                            // further.
                            populateSpinner(model, toReturn, false);
                            enableEditText(model);
                        }
                    } catch (Exception e) {
                        Log.log("D", "autoGetModelDebug EXCEPTION with e = " + e.getMessage() );
                    }
                } else {
                    Log.log("D", "autoGetModelDebug status.getCode = " + status.getCode() + " " + url );
                }
            }
        };
        getModelsAjax.header("Authorization", "key=" + VerticalsResources.getResource(getApplicationContext(), VerticalsResources.ActionsAvailable.AUTO, VerticalsResources.ViewsAvailable.KEY, extras));
        getModelsAjax.header("Content-Type", getApplicationContext().getString(R.string.json_content_type));
        mAquery.ajax(url, JSONObject.class, getModelsAjax);
    }

    /**
     * Maps a picker index to its label. The index is multiplied by 50 and a "0" is appended, so
     * each step is worth 500. Index 3 gives temp 150 and "$1500", index 400 gives "$200000", and 0
     * gives "$0". isDollar false returns the same digits without "$".
     */
    public String getMoneyValue(int result, boolean isDollar){

        int temp = result * 50;
        String toReturn = "";
        Log.log("D", "getMoneyValueDebug with temp = " + temp);
        if(temp == 0){
            toReturn = isDollar ? "$0" : "0";
        } else if (temp > 0){
            // Joining substring(0, 1) and substring(1) rebuilds temp unchanged, so the label is
            // temp's digits followed by one zero.
            toReturn = isDollar ? "$" + String.valueOf(temp).substring(0, 1) + String.valueOf(temp).substring(1) + "0" :
                    String.valueOf(temp).substring(0, 1) + String.valueOf(temp).substring(1) + "0" ;
        } else if (temp >= 10){
            toReturn = isDollar ? "$" + String.valueOf(temp).substring(0, 1) + String.valueOf(temp).substring(1) + "0" :
                    String.valueOf(temp).substring(0, 1) + String.valueOf(temp).substring(1) + "0" ;
        } else if (temp >= 100){
            toReturn = isDollar ? "$" + String.valueOf(temp).substring(0, 1) + "," + String.valueOf(temp).substring(1) + "00" :
                    String.valueOf(temp).substring(0, 1) + "," + String.valueOf(temp).substring(1) + "00";
        } else if (temp >= 1000){
            toReturn = isDollar ? "$" + String.valueOf(temp).substring(0, 1) + "," + String.valueOf(temp).substring(1) + ",000" :
                    String.valueOf(temp).substring(0, 1) + "," + String.valueOf(temp).substring(1) + ",000" ;
        } else {
            toReturn = isDollar ? "$" + temp + ",00": temp + ",00";
        }
        Log.log("D", "getMoneyValueDebug with toReturn = " + toReturn);

        return toReturn;
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
