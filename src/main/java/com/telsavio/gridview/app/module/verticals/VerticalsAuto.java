/*
 * Drives a search form for vehicle listings, with make, model, keyword, condition, photo and
 * location inputs, and hands the built query to a results screen. On creation it asks a remote
 * endpoint for the available makes and turns the make field into a bottom-sheet picker. Choosing a
 * make clears the model and fetches that make's models into the same picker. Location comes either
 * from typed text, with suggestions from a cities service, or from GPS updates that a closest-city
 * service turns into a city, state and zip. Pressing search rebuilds the queryParams string from
 * every input, parses it into a VerticalQuery and stores it in MainApplication before the results
 * screen starts.
 */
package com.telsavio.gridview.app.module.verticals;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorsavan.LocationUtils;
import com.lorsavan.Log;
import com.lorsavan.MainApplication;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.activity.BaseActivity;
import com.library.preferences.SPEnter2;
import com.library.utilities.StringUtils;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.verticals.objects.VerticalQuery;
import com.telsavio.gridview.app.module.verticals.util.FavoriteDBHandler;
import com.telsavio.gridview.app.views.SegmentedControlButton;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class VerticalsAuto extends BaseActivity
{
    /**
     * Returned by getTag and used as the log tag for the suggestion and database messages.
     */
    private final static String TAG = "VERTICALS.AUTO";

    //#region VARIABLES

    private BottomSheetBehavior mBottomSheetBehavior;
    /**
     * Read from the launching intent's "indexItemExtra" extra with an unchecked cast. It is passed
     * to every VerticalsResources.getResource call and forwarded unchanged to each screen this one
     * starts.
     */
    HashMap<String, String> extras;
    /**
     * Bound to this activity; every image load and every HTTP request here goes through it, and
     * its callbacks run after the request completes.
     */
    AQuery aq;
    private Button search;
    /**
     * Built only inside setVerticalQuery as a run of "&name=value" pairs. It is reset to "" first
     * because += on a null String would start the text with "null".
     */
    String queryParams;
    /**
     * Path of the favorites database under the app's files directory, set in
     * setupFavoritesDatabase.
     */
    String favoritesDbPath;
    /**
     * Holds the application context, not the activity; it is used to build intents and load colors
     * and drawables.
     */
    Context mContext;
    /**
     * The listener currently registered with LocationManager, kept so that useGPS and onDestroy
     * can unregister it and only one is active at a time.
     */
    private LocationListener mLocationListener;

    /**
     * Text size applied to every form field: 18 on tablets, 14 otherwise.
     * TextView.setTextSize(float) treats it as scaled pixels.
     */
    int layoutTextSize;

    //#endregion

    //#region FIELDS

    private EditText make;
    /**
     * Starts disabled and gets a picker only after a make is chosen and its models arrive.
     */
    private EditText model;
    private EditText keywordField;

    /**
     * When checked, it requests permissions or GPS updates, and typed location suggestions are
     * suppressed.
     */
    private Switch myLocation;
    /**
     * Filled either by the user, with server suggestions, or by the closest-city lookup from GPS.
     */
    private AutoCompleteTextView location;

    //#endregion

    //#region STANDARD METHODS

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before setupFields, because every setup step looks up its views
        // with findViewById.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verticals_auto);

        setupFields();
    }

    @Override
    protected void onDestroy() {
        // The anonymous listener refers to this activity, so it is unregistered here to stop
        // LocationManager calling into a destroyed screen.
        if (mLocationListener != null) {
            LocationManager nLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (nLocationManager != null) {
                nLocationManager.removeUpdates(mLocationListener);
            }
            mLocationListener = null;
        }
        super.onDestroy();
    }

    /**
     * Starts GPS only when at least two results came back and the first two are both granted,
     * matching the two permissions asked for by the switch. On denial nothing happens and the
     * switch stays checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MainApplication.LOCATION_REQUEST) {
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                useGPS();
            }
        }
    }

    /**
     * When the configuration changes it should call centerLayout
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-applies the tablet centering, because the base layout's params may need to be set
        // again after the change.
        super.onConfigurationChanged(newConfig);
        centerLayout();
    }

    /**
     * When returning from the Saved Searches page, the search is performed right away.
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 2 is the request code passed to startActivityForResult for the saved-search screen.
        // Only result code 2, which that screen sets when a search is picked, performs the search.
        // data is not checked.
        if (requestCode == 2 && resultCode == 2) {
            // This is for returning from Saved Searches.
            // BE CAREFUL: If there's any more activity returns, this could change.
            // Logic here is to instantly get the search that is picked and perform it.

            Intent mIntent = new Intent(mContext, VerticalsResults.class);
            // setVerticalQuery is not called here, so MainApplication.currentVerticalQuery is left
            // as it is rather than rebuilt from the form's fields.
            mIntent.putExtra("indexItemExtra", extras);
            Bundle newBundle = new Bundle();

            newBundle.putString("verticalType", "Auto");
            newBundle.putString("searchMode", "searchModeNormal");

            mIntent.putExtras(newBundle);
            startActivity(mIntent);
        }
    }

    //#endregion

    //#region SETUP METHODS

    private void setupFields() {
        // Globals must come first: extras, aq and mContext are all used by the layout setup that
        // follows. The favorites database path also needs mContext.
        setupGlobalVariables();
        setupLayout();
        setupCurrentVertical();
        setupFavoritesDatabase();
    }

    //#region SETUP GLOBALS

    private void setupGlobalVariables() {
        // The application context is used so that intents and resources do not hold this activity.
        mContext = getApplicationContext();

        aq = new AQuery(this);
        // Null when the launching intent has no such extra. In that case null is what gets passed
        // to the resource lookups and forwarded.
        extras = (HashMap<String, String>) getIntent().getSerializableExtra("indexItemExtra");

        layoutTextSize = (MainApplication.isTablet) ? 18 : 14;
    }

    //#endregion
    // Set up Auto-Specific parts of the Layout.
    private void setupLayout() {
        // Text sizes can be applied only after the field views have been found.
        setupLayoutVariables();
        setupLayoutVariablesTextSize();
        centerLayout();
    }

    //#region SETUP LAYOUT

    private void setupLayoutVariables() {
        // The bottom sheet is set up before the make field, whose asynchronous response installs
        // click handlers that drive mBottomSheetBehavior.
        setupBottomSheetBehavior();

        // Starts the asynchronous makes request; the field becomes a picker only when the response
        // arrives.
        setupMakeField();
        setupModelField();
        setupKeywordField();
        setupSearchButton();

        setupMyLocationField();
        setupLocationField();

        setupToolbar();
        setupFavorites();
        setupSavedSearches();
        setupSearchButton();

        setupBackgroundImage();
    }

    /**
     * Has no effect when the layout has no search view.
     */
    private void setupSearchButton() {
        search = (Button) findViewById(R.id.search);

        if (search != null) {
            search.setOnClickListener(setupSearchButtonOnClickListener());
        }
    }

    /**
     * Builds the query before launching, so the results screen starts with
     * MainApplication.currentVerticalQuery already reflecting the form at the moment of the tap.
     */
    private View.OnClickListener setupSearchButtonOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle newBundle = new Bundle();
                setVerticalQuery();

                newBundle.putString("verticalType", "Auto");
                newBundle.putString("searchMode", "searchModeNormal");

                Intent mIntent = new Intent(mContext, VerticalsResults.class);
                mIntent.putExtra("indexItemExtra", extras);
                mIntent.putExtras(newBundle);
                startActivity(mIntent);
            }
        };
    }

    private void setupBackgroundImage() {
        // The background image address is resolved from the AUTO background resource for the
        // current extras.
        aq.id(R.id.homepage_image).image(VerticalsResources.getResource(getApplicationContext(), VerticalsResources.ActionsAvailable.AUTO, VerticalsResources.ViewsAvailable.BACKGROUND, extras));
    }

    /**
     * Hideable is enabled before the state is set to hidden. The sheet stays hidden until a make
     * or model field is tapped, and its done and reset actions hide it again.
     */
    private void setupBottomSheetBehavior() {
        View bottomSheet = findViewById(R.id.bottom_sheet);
        if (bottomSheet != null) {
            mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
            mBottomSheetBehavior.setHideable(true);
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    private void setupMakeField() {
        // The field is not disabled here, so until getMakes succeeds it stays an ordinary editable
        // text field, and getMake will use whatever is typed.
        make = (EditText) findViewById(R.id.make);

        if (make != null) {
            // Auto will look to prepopulate make field with api call.
            getMakes();
        }
    }

    private void setupModelField() {
        // Disabled until a make is chosen; enableModelSpinner and getModels later re-enable it.
        model = (EditText) findViewById(R.id.model);

        if (model != null) {
            // Model will be blank initially.
            disableEditText(model);
            disableModelSpinner();
        }
    }

    private void setupKeywordField() {
        keywordField = (EditText) findViewById(R.id.keyword_field);

        if (keywordField != null) {
            // Cleared so that getTerm adds no term until the user types one.
            keywordField.setText("");
        }
    }

    private void setupMyLocationField() {
        // Turning the switch off never unregisters the location listener; it only makes
        // onLocationChanged ignore updates.
        myLocation = (Switch) findViewById(R.id.my_location);

        if (myLocation != null) {
            // This field will update the current field to the closest location.
            myLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Use the GPS when checked and both permissions are granted, otherwise request them.

                    boolean fineLocationGranted = hasPermission(MainApplication.LOCATION_PERMISSIONS[0]);
                    // Both permissions must be granted; otherwise a request goes out and
                    // onRequestPermissionsResult calls useGPS on success.
                    boolean coarseLocationGranted = hasPermission(MainApplication.LOCATION_PERMISSIONS[1]);

                    // Turning the switch off asks for nothing.
                    if (isChecked && fineLocationGranted && coarseLocationGranted) {
                        useGPS();
                    }
                    else if (isChecked) {
                        requestPermissionsSafely(MainApplication.LOCATION_PERMISSIONS, MainApplication.LOCATION_REQUEST);
                    }
                }
            });
        }
    }

    private void setupLocationField() {
        location = (AutoCompleteTextView) findViewById(R.id.location);

        if (location != null) {
            setupLocationFieldListeners();
        }
    }

    /**
     * Registers a fresh listener on the best enabled coarse provider, with at least 35000 ms and
     * 10 m between updates. The prompt does not stop the flow: registration is still attempted,
     * and checkCurrentLocation runs at the end using any location already stored in
     * MainApplication, without waiting for a new fix.
     */
    private void useGPS() {
        // Prompts the user to enable location if it is off, then requests location updates.

        // Location Updater:
        // 35 s updates/35000
        // 10m updates/10

        boolean hasLocation = LocationUtils.isLocationEnabled(mContext);

        // Receives the switch itself along with the activity.
        if (!hasLocation) {
            LocationUtils.promptUserToEnableLocationInSystemSettings(this, myLocation);
        }

        LocationManager nLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Once the locationListener (using the independent location) is setup we should be able to turn it on.
        if (nLocationManager != null) {
            // When no enabled coarse provider is found, no listener is registered and only the
            // stored location is used.
            String nString = LocationUtils.returnBestCoarseLocationProviderEnabled(mContext);
            if (!StringUtils.isStringNullOrEmpty(nString)) {
                try {
                    if (mLocationListener != null) {
                        nLocationManager.removeUpdates(mLocationListener);
                        mLocationListener = null;
                    }
                    // The old listener is removed first, so toggling the switch repeatedly never
                    // leaves two listeners registered.
                    LocationListener nLocationListener = setupLocationListener();
                    nLocationManager.requestLocationUpdates(nString, 35000, 10, nLocationListener);
                    // Assigned only after requestLocationUpdates returns, so if it throws, the
                    // field stays null and nothing needs removing. A SecurityException, for
                    // example a revoked permission, is swallowed.
                    mLocationListener = nLocationListener;

                } catch (NullPointerException | SecurityException e) {
                }
            }
        }

        checkCurrentLocation();
    }

    // Function creates a LocationListener (based on the locationManager defined above).
    private LocationListener setupLocationListener() {

        // Related to the LocationServices we just enabled, here it will retrieve the closest city.

        return new LocationListener() {
            // Each accepted fix overwrites the shared location, latitude and longitude in
            // MainApplication. getLocation reads these later, and the closest-city lookup starts
            // from them.
            public void onLocationChanged(Location location) {
                if (myLocation.isChecked()) {
                    MainApplication.currentLocation = location;
                    MainApplication.currentLatitude = MainApplication.currentLocation.getLatitude();
                    MainApplication.currentLongitude = MainApplication.currentLocation.getLongitude();

                    checkCurrentLocation();
                }
            }

            public void onProviderDisabled(String provider) {

            }

            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }
        };
    }

    /**
     * Does nothing until a location has been stored. The doubles are turned into text by
     * concatenation, e.g. 40.5 becomes "40.5".
     */
    private void checkCurrentLocation() {
        if (MainApplication.currentLocation != null) {
            String closestCityURL = getClosestCityUrl(MainApplication.currentLatitude + "", MainApplication.currentLongitude + "");
            findInformationFromClosestCity(closestCityURL);
        }
    }

    /**
     * Appends the coordinates to the UTILSCLOSECITIES resource, which must already carry a query
     * string. For a resource B and 40.5/-73.9, the result is "B&lat=40.5&lon=-73.9".
     */
    private String getClosestCityUrl(String lat, String lon) {
        String result = VerticalsResources.getResource(getApplicationContext(), VerticalsResources.ActionsAvailable.UTILSCLOSECITIES, null, extras);
        result = result.concat("&lat=").concat(lat);
        result = result.concat("&lon=").concat(lon);

        return result;
    }

    /**
     * Only fields found in the layout are resized.
     */
    private void setupLayoutVariablesTextSize() {
        // Now that the fields are set in, we should make the text size consistent.

        if (keywordField != null)
            keywordField.setTextSize(layoutTextSize);

        if (make != null)
            make.setTextSize(layoutTextSize);

        if (model != null)
            model.setTextSize(layoutTextSize);

        if (search != null)
            search.setTextSize(layoutTextSize);

        if (location != null)
            location.setTextSize(layoutTextSize);

        if (myLocation != null)
            myLocation.setTextSize(layoutTextSize);
    }

    //#endregion

    //#region SETUP: CURRENT VERTICAL

    private void setupCurrentVertical() {
        // Sets exactly one of the three vertical flags on the shared MainApplication state.
        MainApplication.isAuto = true;
        MainApplication.isJob = false;
        MainApplication.isHome = false;
    }

    private void setupFavoritesDatabase() {
        // A failure to initialize is only logged; the screen continues without any further check
        // on the database.
        favoritesDbPath = SharedFunctions.getFilesDirPath(mContext) + File.separator + "favorites.db";
        try {
            FavoriteDBHandler.initialize(favoritesDbPath);
        } catch (Exception e) {
            Log.log(TAG, "Exception when initializing favorites database");
            e.printStackTrace();
        }
    }

    //#endregion

    //#region SETUP TOOLBAR

    private void setupToolbar() {

        // When the layout has no toolbar, neither the back button nor the logo is set up.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {

            // This is the toolbar, set it in the base.
            setSupportActionBar(toolbar);

            setupToolbarBackButton(toolbar);
            setupToolbarLogo(toolbar);

        }
    }

    private void setupToolbarLogo(Toolbar toolbar) {
        // Get the logo ImageView located in the toolbar layout to set up the logo from aq.

        ImageView mImageView = (ImageView) toolbar.findViewById(R.id.toolbar_logo);

        if (mImageView != null) {
            // Activate the AndroidQuery as an image tool.
            String mNoProtocol = VerticalsResources.getResource(getApplicationContext(), VerticalsResources.ActionsAvailable.AUTO, VerticalsResources.ViewsAvailable.LOGO, extras);

            // "paper=" and the PSetup value for "pa1" are appended directly, so the logo resource
            // must already end where a parameter can follow. In AQuery's image call, true/true
            // enables the memory and file caches, 0 means no target width, and text_banner is the
            // fallback drawable.
            mNoProtocol = mNoProtocol + "paper=" + PSetup.getInstance().get("pa1");
            String mURLWithProtocol = StringUtils.addProtocolDefault(mNoProtocol);
            aq.id(mImageView).image(mURLWithProtocol, true, true, 0, R.drawable.text_banner);
        }
    }

    private void setupToolbarBackButton(Toolbar toolbar) {

        // Back closes this screen, returning to whatever started it.
        ImageButton drawer = (ImageButton) toolbar.findViewById(R.id.back_button);

        drawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }
    //#endregion

    //#region SETUP FAVORITES

    private void setupFavorites() {
        // Favorites open the results screen in "searchModeFavorites" without calling
        // setVerticalQuery, so no query is built from the form.
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.favorites_container);

        if (rl != null) {
            rl.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Open the results in favorites mode.

                    Intent mIntent = new Intent(mContext, VerticalsResults.class);
                    mIntent.putExtra("indexItemExtra", extras);
                    Bundle newBundle = new Bundle();

                    newBundle.putString("verticalType", "Auto");
                    newBundle.putString("searchMode", "searchModeFavorites");

                    mIntent.putExtras(newBundle);
                    startActivity(mIntent);
                }
            });

            setupFavoritesImageView();
        }
    }

    private void setupFavoritesImageView() {

        ImageView mImageView = (ImageView) findViewById(R.id.favorite_image_view);
        if (mImageView != null) {
            mImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_star_black_24dp));
            mImageView.setColorFilter(ContextCompat.getColor(mContext, R.color.material_blue_500));
        }

    }

    //#endregion

    //#region SETUP SAVED SEARCHES

    private void setupSavedSearches() {
        // Opens the saved-searches screen with request code 2; onActivityResult matches on that
        // code.
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.save_search_container);

        if (rl != null) {
            rl.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    Intent mIntent = new Intent(mContext, VerticalsSearch.class);
                    mIntent.putExtra("indexItemExtra", extras);
                    Bundle newBundle = new Bundle();

                    newBundle.putString("verticalType", "Auto");
                    newBundle.putString("searchMode", "searchModeSaved");

                    mIntent.putExtras(newBundle);
                    startActivityForResult(mIntent, 2);
                }
            });

            setupSavedSearchesImageView();
        }
    }

    private void setupSavedSearchesImageView() {

        ImageView mImageView = (ImageView) findViewById(R.id.search_image_view);
        if (mImageView != null) {
            mImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_action_search));
            mImageView.setColorFilter(ContextCompat.getColor(mContext, R.color.material_blue_500));
        }

    }

    //#endregion

    //#region SETUP FRAMELYOUT

    // On tablets the base layout is forced to the center of the FrameLayout.
    public void centerLayout() {
        // On tablets only, the base layout gets new FrameLayout params, match_parent both ways
        // with center gravity. This assumes its parent is a FrameLayout. Phones keep the layout as
        // inflated.
        if (MainApplication.isTablet) {

            RelativeLayout rl = (RelativeLayout) findViewById(R.id.baseLayout);
            if (rl != null) {

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                lp.gravity = Gravity.CENTER;

                rl.setLayoutParams(lp);
            }
        }
    }

    //#endregion

    public void setupLocationFieldListeners() {

        // Suggestion lookups are triggered here. The listener is also fired when
        // findInformationFromClosestCity calls setText, since count is then the whole new length.
        location.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Refresh the suggestions once 3 digits are typed or 3 characters are added at once.
                int onlyHasNumbers = 0;
                // Counts digits anywhere in the text, not consecutive ones. "787" or "Austin 787"
                // both reach 3. count >= 3 covers pasting or setting three or more characters at
                // once. Every later keystroke once the count reaches 3 sends another request.
                for (int i = 0; i < s.length(); i++) {
                    if (Character.isDigit(s.charAt(i))) {
                        onlyHasNumbers++;
                    }
                }
                if (onlyHasNumbers >= 3 || count >= 3) {
                    refreshLocationList();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // No suggestions while the current location is in use.
                if (myLocation != null && myLocation.isChecked()) {
                    if (location != null) {
                        location.dismissDropDown();
                    }
                }
            }
        });

        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Tapping the field hands location back to typed input by unchecking the switch;
                // the listener remains registered but inert.
                if (myLocation != null && myLocation.isChecked()) {
                    myLocation.setChecked(false);
                }
            }
        });
    }

    /**
     * A new adapter replaces the old one each time. ArrayAdapter shows each item's toString and
     * filters the list against the typed text. The drop-down height is in pixels: 400 on tablets,
     * 200 on phones.
     */
    public void refreshLocationField(ArrayList<AutoCompleteTextViewItem> zipCodeList) {
        if (location != null) {

            ArrayAdapter<AutoCompleteTextViewItem> adapter = new ArrayAdapter<>
                    (mContext, R.layout.auto_complete_text_view_select_dialog_item, zipCodeList);
            location.setDropDownHeight((MainApplication.isTablet) ? 400 : 200);
            location.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    public void refreshLocationList() {
        // This will perform the call
        final ArrayList<AutoCompleteTextViewItem> cities = new ArrayList<>();
        // The text is appended after "wording=" exactly as typed, with no StringUtils.encode call
        // as the query builders use.
        String actionMethod = VerticalsResources.getResource(getApplicationContext(), VerticalsResources.ActionsAvailable.UTILSCITIES, null, extras);
        String url = actionMethod + "wording=" + location.getText().toString();

        AjaxCallback<JSONArray> cb = new AjaxCallback<JSONArray>() {
            public void callback(String url, JSONArray array, AjaxStatus status) {
                if (status.getCode() == HttpURLConnection.HTTP_OK) {
                    try {
                        JSONArray jsonArray = array;
                        // Each element must have city, state and zip. For
                        // {"city":"Austin","state":"TX","zip":"78701"} the label is "Austin, TX"
                        // with zip 78701. Any missing key throws, and the catch logs it and
                        // discards the whole batch.
                        if (!array.toString().equals("")) {
                            int total = jsonArray.length();

                            for (int i = 0; i < total; i++) {
                                JSONObject object = jsonArray.getJSONObject(i);

                                // city: shows just the city
                                // state: shows just the state
                                // zip: shows just the zip code

                                String val = object.getString("city") + ", " + object.getString("state");
                                String zip = object.getString("zip");

                                AutoCompleteTextViewItem location = new AutoCompleteTextViewItem(val, zip);
                                cities.add(location);
                            }
                            // An empty response leaves the current suggestions untouched rather
                            // than clearing them.
                            if (cities.size() > 0) {
                                refreshLocationField(cities);
                            }
                        }
                    } catch (Exception e) {
                        Log.log(TAG, "onTextChangedDebug EXCEPTION with e = " + e.getMessage());
                    }
                }
            }
        };

        // The key header uses the AUTO KEY resource, like the makes and models requests.
        String key = VerticalsResources.getResource(getApplicationContext(), VerticalsResources.ActionsAvailable.AUTO, VerticalsResources.ViewsAvailable.KEY, extras);

        cb.header("Authorization", "key=" + key);
        cb.header("Content-Type", getApplicationContext().getString(R.string.json_content_type));

        aq.ajax(url, JSONArray.class, cb);
    }

    /**
     * Asks the AUTO endpoint for facets only. It takes the labels of the first facet whose
     * "displayas" is exactly "Make", sorts them, and makes the field a picker that loads models
     * when a value is picked. If no facet matches, the list is empty and tapping the field shows
     * the no-values toast.
     */
    private void getMakes() {
        // Makes facet comes directly from the endpoint that will be grabbing the Makes.
        String actionMethod = VerticalsResources.getResource(getApplicationContext(), VerticalsResources.ActionsAvailable.AUTO, VerticalsResources.ViewsAvailable.ENDPOINT, extras);
        // rows=0 asks for no listings; only the result's facets are read.
        String url = actionMethod + "cat=1&rows=0";

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                if (status.getCode() == HttpURLConnection.HTTP_OK) {

                    try {

                        JSONObject jobj = jsonObject;
                        String displayStat = jobj.getString("status");

                        if (displayStat.equalsIgnoreCase("ok")) {

                            JSONObject results = jobj.getJSONObject("result");
                            JSONArray b = results.getJSONArray("facets");

                            int max = b.length();
                            ArrayList<String> makes = new ArrayList<>();
                            for (int z = 0; z < max; z++) {
                                JSONObject indexItem = b.getJSONObject(z);
                                String end = indexItem.getString("displayas");
                                if (!end.equals("Make")) {
                                    continue;
                                }

                                JSONArray dis = indexItem.getJSONArray("values");

                                for (int y = 0; y < dis.length(); y++) {
                                    indexItem = dis.getJSONObject(y);
                                    makes.add(indexItem.getString("label"));
                                }

                                break;
                            }

                            // Sorting uses String natural order, which is case-sensitive: "BMW"
                            // sorts before "Audi" is impossible, but "audi" sorts after "Volvo".
                            Collections.sort(makes);
                            populateSpinner(make, makes, true);
                            // Runs after populateSpinner, so the field ends up enabled and
                            // focusable again despite populateSpinner's setFocusable(false).
                            enableEditText(make);
                        }

                    } catch (Exception e) {
                        Log.log("D", "autoGetMakesDebug EXCEPTION with e = " + e.getMessage());
                    }
                }
            }
        };

        String key = VerticalsResources.getResource(getApplicationContext(), VerticalsResources.ActionsAvailable.AUTO, VerticalsResources.ViewsAvailable.KEY, extras);

        cb.header("Authorization", "key=" + key);
        cb.header("Content-Type", getApplicationContext().getString(R.string.json_content_type));

        aq.ajax(url, JSONObject.class, cb);
    }

    /**
     * Same facet parsing as getMakes, but it keeps the "Model" facet and passes false so that
     * picking a model triggers no further request. The response replaces the model picker's values
     * and re-enables the field.
     */
    private void getModels(String selectedMake) {
        // Make the Models API Call here.
        String actionMethod = VerticalsResources.getResource(getApplicationContext(), VerticalsResources.ActionsAvailable.AUTO, VerticalsResources.ViewsAvailable.ENDPOINT, extras);
        // selectedMake is the label as shown in the picker, encoded before it is appended.
        String url = actionMethod + "cat=1&rows=0&make=" + StringUtils.encode(selectedMake);

        // Until this response arrives, the model field keeps whatever click handler and list an
        // earlier make installed, or none on the first pick.
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                if (status.getCode() == HttpURLConnection.HTTP_OK) {

                    try {

                        JSONObject jobj = jsonObject;
                        String displayStat = jobj.getString("status");

                        if (displayStat.equalsIgnoreCase("ok")) {

                            JSONObject results = jobj.getJSONObject("result");
                            JSONArray b = results.getJSONArray("facets");

                            int max = b.length();

                            ArrayList<String> models = new ArrayList<>();
                            for (int z = 0; z < max; z++) {
                                JSONObject indexItem = b.getJSONObject(z);
                                String end = indexItem.getString("displayas");
                                if (!end.equals("Model")) {
                                    continue;
                                }

                                JSONArray dis = indexItem.getJSONArray("values");

                                for (int y = 0; y < dis.length(); y++) {
                                    indexItem = dis.getJSONObject(y);
                                    models.add(indexItem.getString("label"));
                                }

                                break;
                            }

                            Collections.sort(models);
                            populateSpinner(model, models, false);
                            enableEditText(model);
                        }

                    } catch (Exception e) {
                        Log.log("D", "autoGetModelDebug EXCEPTION with e = " + e.getMessage());
                    }
                }
            }
        };

        String key = VerticalsResources.getResource(getApplicationContext(), VerticalsResources.ActionsAvailable.AUTO, VerticalsResources.ViewsAvailable.KEY, extras);

        cb.header("Authorization", "key=" + key);
        cb.header("Content-Type", getApplicationContext().getString(R.string.json_content_type));

        aq.ajax(url, JSONObject.class, cb);
    }

    /**
     * Makes the EditText a tap-to-pick field backed by the shared bottom sheet and NumberPicker.
     * Each tap re-binds the sheet's done and reset buttons to this field and list, replacing
     * handlers that another field set. The getModelsOnFinish flag marks the make field, whose
     * choice resets and reloads the models.
     */
    private void populateSpinner(final EditText spinner, final ArrayList<String> values, final boolean getModelsOnFinish) {

        spinner.setInputType(InputType.TYPE_NULL);
        spinner.setFocusable(false);

        spinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Show the items.
                if (values != null && values.size() > 0) {
                    // A tap while the sheet is already expanded is ignored, so handlers are not
                    // re-bound mid-selection.
                    if(mBottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                        TextView done = (TextView) findViewById(R.id.bottompicker_done);
                        TextView reset = (TextView) findViewById(R.id.bottompicker_reset);
                        final NumberPicker nNumberPicker = (NumberPicker) findViewById(R.id.number_picker);

                        if (nNumberPicker != null) {
                            // The Descendant Focusability should prevent keyboard showing.
                            nNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                            // Displayed values are cleared before the range changes so that the
                            // old array and the new range never disagree. Going from 30 makes to 5
                            // models, for example, sets max to 4, range 0..4, and then a 5-entry
                            // array.
                            int value = values.size() - 1;
                            nNumberPicker.setDisplayedValues(null);
                            nNumberPicker.setMaxValue(value);
                            nNumberPicker.setMinValue(0);

                            String[] valueArr = new String[values.size()];
                            valueArr = values.toArray(valueArr);
                            nNumberPicker.setDisplayedValues(valueArr);

                            // Restores the last chosen position for this field, or 0 when the
                            // index is -1 and nothing is stored.
                            if (spinner == make) {
                                if (previousMakeIndex != -1) {
                                    nNumberPicker.setValue(previousMakeIndex);
                                } else {
                                    nNumberPicker.setValue(0);
                                }
                            } else if(spinner == model) {
                                if (previousModelIndex != -1) {
                                    nNumberPicker.setValue(previousModelIndex);
                                } else {
                                    nNumberPicker.setValue(0);
                                }
                            }

                            if (done != null) {
                                done.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The picked label becomes the field text that getMake or
                                        // getModel will encode.
                                        spinner.setText(values.get(nNumberPicker.getValue()));
                                        if (spinner == make) {
                                            previousMakeIndex = nNumberPicker.getValue();
                                        } else if (spinner == model) {
                                            previousModelIndex = nNumberPicker.getValue();
                                        }

                                        // For the make field, clearModelText disables the model,
                                        // enableModelSpinner turns it straight back on, and
                                        // getModels requests the new make's list.
                                        if (getModelsOnFinish) {
                                            // The idea is, the model should always update for the first question.
                                            clearModelText();
                                            enableModelSpinner();
                                            getModels(values.get(nNumberPicker.getValue()));
                                        }
                                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                                    }
                                });
                            }
                        }

                        if (reset != null) {
                            reset.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Resetting the make also clears the model, since the model
                                    // list belonged to the old make.
                                    if (getModelsOnFinish) {
                                        clearModelText();
                                    }
                                    if (spinner == make) {
                                        previousMakeIndex = -1;
                                    } else if (spinner == model) {
                                        previousModelIndex = -1;
                                    }
                                    spinner.setText("");
                                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                                }
                            });
                        }
                    }
                } else {
                    // Shown when the list is null or empty, e.g. no "Make" facet was returned.
                    displayToast(R.string.msg_no_values_available);
                }
            }
        });
    }

    /**
     * Used to keep the model field inactive until a make is picked.
     */
    private void disableEditText(EditText editText) {
        editText.setEnabled(false);
        editText.setFocusable(false);
    }

    /**
     * Undoes disableEditText.
     */
    private void enableEditText(EditText editText) {
        editText.setEnabled(true);
        editText.setFocusable(true);
    }

    @Override
    public String getTag()
    {
        return TAG;
    }

    /**
     * Position in the list last shown in the make picker; -1 means no choice and makes the picker
     * open at 0.
     */
    private int previousMakeIndex = -1;
    /**
     * Same as previousMakeIndex for the model picker; clearModelText resets it because a new make
     * brings a new list.
     */
    private int previousModelIndex = -1;

    /**
     * Called when the make changes or is reset, so a model from the previous make is never sent.
     */
    public void clearModelText() {
        model.setText("");
        previousModelIndex = -1;
        disableModelSpinner();
    }

    public void disableModelSpinner() {
        disableEditText(model);
    }

    public void enableModelSpinner() {
        enableEditText(model);
    }

    /**
     * Appends "&condition=New" or "&condition=Used". "All", or no button checked, adds nothing.
     * All three buttons must exist in the layout for any value to be added.
     */
    private void getCondition() {
        SegmentedControlButton allButton = (SegmentedControlButton) findViewById(R.id.all_button);
        SegmentedControlButton newButton = (SegmentedControlButton) findViewById(R.id.new_button);
        SegmentedControlButton usedButton = (SegmentedControlButton) findViewById(R.id.used_button);
        String result = "";
        if (allButton != null && newButton != null && usedButton != null) {
            if (newButton.isChecked()) {
                result = "New";
            } else if (usedButton.isChecked()) {
                result = "Used";
            }
        }
        queryParams += (!result.equals("")) ? "&condition=".concat(result) : "";
    }

    /**
     * Appends "&photocount=0,*" for the all button or "&photocount=1,*" for the with-image button.
     * Nothing is added if neither is checked or either view is missing.
     */
    private void getPhotoCount() {
        SegmentedControlButton allButton = (SegmentedControlButton) findViewById(R.id.all_image_button);
        SegmentedControlButton withImageButton = (SegmentedControlButton) findViewById(R.id.with_image_button);
        String result = "";
        if (allButton != null && withImageButton != null) {
            if (allButton.isChecked()) {
                result = "0,*";
            } else if (withImageButton.isChecked()) {
                result = "1,*";
            }
        }
        queryParams += (!result.equals("")) ? "&photocount=".concat(result) : "";
    }

    /**
     * Empty keywords add nothing.
     */
    private void getTerm() {
        if (keywordField != null && !keywordField.getText().toString().equals("")) {
            String result = StringUtils.encode(keywordField.getText().toString());
            // Now we need to capitalize the first letter.
            String firstLetter = result.substring(0, 1).toUpperCase();
            // The first character of the encoded string is upper-cased, so an encoded value
            // "sedan" becomes "Sedan".
            String rest = result.substring(1);
            result = firstLetter + rest;

            queryParams += "&term=" + result;
        }
    }

    /**
     * Non-empty location text wins over coordinates.
     */
    private void getLocation() {
        // Possible settings:
        // user types it:
        // - we get city and state.
        // otherwise:
        // - we get pt=lat,lon

        if (location != null && !StringUtils.isStringNullOrEmpty(location.getText().toString())) {

            // The text must hold a comma. "Austin, TX" gives city "Austin" and state "TX", each
            // encoded. Text with no comma throws at values[1], the exception is caught, and
            // neither city/state nor coordinates are added.
            try {
                String[] values = location.getText().toString().split(",");

                String city = StringUtils.encode(values[0]);
                String state = StringUtils.encode(values[1].trim());

                queryParams += "&city=" + city;
                queryParams += "&state=" + state;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Stored coordinates come from SPEnter2. Nonzero values from the live location updates
            // replace each one separately.
            String latitude = SPEnter2.getString(this, "latitude");
            String longitude = SPEnter2.getString(this, "longitude");

            // we may have the lat/long from a location update. if that's the case, use it
            if (MainApplication.currentLatitude != 0) {
                latitude = String.valueOf(MainApplication.currentLatitude);
            }
            if (MainApplication.currentLongitude != 0) {
                longitude = String.valueOf(MainApplication.currentLongitude);
            }
            // This local shadows the location field inside this branch.
            String location = latitude + "," + longitude;
            Log.log("D", "SharedPreferences latitude = " + latitude + " | longitude = " + longitude);

            // The test skips only a bare ",". When both parts are empty strings nothing is added;
            // otherwise "&pt=lat,lon" is appended unencoded.
            if (location.length() > 1) {
                try {
                    queryParams += "&pt=" + location;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same as getTerm: encode, then upper-case the first character of the encoded text.
     */
    private void getMake() {
        if (make != null && !make.getText().toString().equals("")) {
            String result = StringUtils.encode(make.getText().toString());
            // Now we need to capitalize the first letter.
            String firstLetter = result.substring(0, 1).toUpperCase();
            String rest = result.substring(1);
            result = firstLetter + rest;

            queryParams += "&make=" + result;
        }
    }

    /**
     * Same as getMake for the model field's text.
     */
    private void getModel() {
        if (model != null && !model.getText().toString().equals("")) {
            String result = model.getText().toString();
            result = StringUtils.encode(model.getText().toString());
            // Now we need to capitalize the first letter.
            String firstLetter = result.substring(0, 1).toUpperCase();
            String rest = result.substring(1);
            result = firstLetter + rest;

            queryParams += "&model=" + result;
        }
    }

    /**
     * Parses the response as flat text, not as JSON. It strips braces and quotes, splits on
     * commas, then splits each pair on ':' and keeps only the part after the first colon.
     * {"city":"Austin","state":"TX","zip":"78701"} yields Austin, TX and 78701. A value containing
     * a comma or colon is cut short, and values are not trimmed.
     */
    protected void findInformationFromClosestCity(String url) {
        // Make the application call.
        AjaxCallback<String> cbClosestCities = new AjaxCallback<String>() {
            public void callback(String url, String output, AjaxStatus status) {
                if (status.getCode() == HttpURLConnection.HTTP_OK && !output.equals("")) {

                    String jobj = output.replace("{", "");
                    jobj = jobj.replace("}", "");

                    // Now we'll split the code.
                    String[] split = jobj.split(",");

                    String City = "";
                    String State = "";
                    String Zip = "";

                    for (String item : split) {
                        item = item.replace("\"", "");

                        String[] values = item.split(":");
                        if (values.length < 2) {
                            continue;
                        }

                        // Empty values keep the previous value.
                        switch (values[0].trim().toLowerCase()) {
                            case "city":
                                if (!values[1].equals("")) {
                                    City = values[1];
                                }
                                break;
                            case "state":
                                if (!values[1].equals("")) {
                                    State = values[1];
                                }
                                break;
                            case "zip":
                                if (!values[1].equals("")) {
                                    Zip = values[1];
                                }
                                break;
                        }
                    }

                    // All three parts must be non-empty. Otherwise the field is left unchanged.
                    if (!City.equals("") && !State.equals("") && !Zip.equals("")) {
                        String value = City.concat(", ").concat(State);

                        AutoCompleteTextViewItem calc = new AutoCompleteTextViewItem(value, Zip);
                        ArrayList<AutoCompleteTextViewItem> cities = new ArrayList<>();
                        cities.add(calc);

                        refreshLocationField(cities);

                        // We must set the ID of the view.
                        location.setId(0);
                        // The item's toString becomes the field text; this fires the TextWatcher,
                        // which then closes the drop-down while the switch is on.
                        location.setText(calc.toString());
                    }
                }
            }
        };

        // The key header here comes from the JOBS KEY resource, unlike the AUTO key used by the
        // other requests.
        String actionMethod = VerticalsResources.getResource(getApplicationContext(), VerticalsResources.ActionsAvailable.JOBS, VerticalsResources.ViewsAvailable.KEY, extras);

        cbClosestCities.header("Authorization", "key=" + actionMethod);
        cbClosestCities.header("Content-Type", getApplicationContext().getString(R.string.json_content_type));
        aq.ajax(url, String.class, cbClosestCities);
    }

    /**
     * The order of the getters sets the order of the parameters. New, all photos, keyword "sedan"
     * and typed "Austin, TX" give "&condition=New&photocount=0,*&term=Sedan&city=Austin&state=TX"
     * when encoding leaves those values unchanged. StringUtils.fetchParams turns the string into a
     * map. The query uses the same AUTO endpoint as the make and model lookups, and is published
     * through MainApplication.currentVerticalQuery.
     */
    private void setVerticalQuery() {
        queryParams = "";
        getCondition();
        getPhotoCount();
        getTerm();
        getMake();
        getModel();
        getLocation();

        HashMap<String, String> nParams = StringUtils.fetchParams(queryParams);

        VerticalQuery mVerticalQuery = new VerticalQuery();
        mVerticalQuery.setmBaseUrl(VerticalsResources.getResource(getApplicationContext(), VerticalsResources.ActionsAvailable.AUTO, VerticalsResources.ViewsAvailable.ENDPOINT, extras));
        mVerticalQuery.setmParams(nParams);

        MainApplication.currentVerticalQuery = mVerticalQuery;
    }
}
