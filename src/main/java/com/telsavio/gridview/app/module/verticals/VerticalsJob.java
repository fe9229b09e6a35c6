/*
 * Runs the job-search screen: a keyword field, a location field with server-fed suggestions, a "my
 * location" switch, and entry points to results, saved searches and favorites. setupFields wires
 * everything in a fixed order. It also requests the closest city for the stored coordinates, and
 * that reply fills both the location label and the location field. Turning the switch on, once
 * permissions are granted, registers a location listener that writes fixes into static
 * MainApplication fields and repeats the closest-city lookup. On search, setVerticalQuery turns
 * the field contents into a VerticalQuery stored in MainApplication.currentVerticalQuery before
 * VerticalsResults starts, so results depend on that shared static rather than on intent data.
 */
package com.telsavio.gridview.app.module.verticals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorsavan.LocationUtils;
import com.lorsavan.Log;
import com.lorsavan.MainApplication;
import com.lorsavan.SharedFunctions;
import com.lorsavan.activity.BaseActivity;
import com.library.preferences.SPEnter2;
import com.library.utilities.StringUtils;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.verticals.objects.VerticalQuery;
import com.telsavio.gridview.app.module.verticals.util.FavoriteDBHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class VerticalsJob extends BaseActivity {
	private final String TAG = "VERTICALS.JOBS";
	/**
	 * Text size in sp (the unit TextView.setTextSize(float) uses): 18 on tablets and 14 otherwise.
	 * It must be set before setupLayout applies it.
	 */
	private int layoutTextSize;
	/**
	 * Map read from the "indexItemExtra" intent extra; it is null if the extra is absent. It is
	 * passed to every VerticalsResources.getResource call and forwarded unchanged to each activity
	 * this screen launches.
	 */
	HashMap<String,String> extras;
    Button search;
    Switch myLocation;
    AutoCompleteTextView location;
    TextView location_type;
    TextView location_value;
    EditText keywordField;    
    private AQuery aq;
	Activity mActivity;
	Context mContext;
	/**
	 * Accumulates "&key=value" pairs for one search and is rebuilt from empty on each search
	 * click.
	 */
	String queryParams = "";
	String favoritesDbPath;
	/**
	 * The single listener registered with LocationManager. It is replaced in useGPS and
	 * unregistered in onDestroy, so fixes never reach two listeners at once.
	 */
	private LocationListener locationListener;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must run before setupFields, because every setup step looks up views with
		// findViewById.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verticals_job);
		setupFields();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// LOCATION_REQUEST is the request code used in the switch listener. Both grants must be
		// PERMISSION_GRANTED. The length check covers a cancelled request, which returns an
		// empty array.
		if (requestCode==MainApplication.LOCATION_REQUEST && grantResults.length > 1 && grantResults[0]==PackageManager.PERMISSION_GRANTED && grantResults[1]==PackageManager.PERMISSION_GRANTED)
			useGPS();
	}

	/**
	 * setupGlobalVariables must come first: layout setup already uses aq, mContext, extras and
	 * layoutTextSize, and setupMyLocationField fires a network request through aq.
	 */
	private void setupFields() {
		setupGlobalVariables();
		setupLayout();
		setupCurrentVertical();
		setupFavoritesDatabase();
	}

	private void setupGlobalVariables() {
		mActivity = this;
		mContext = this.getApplicationContext();
		aq = new AQuery(this);
		// Unchecked cast of the serialized extra. Later code only reads it as a map.
		extras = (HashMap<String, String>) this.getIntent().getSerializableExtra("indexItemExtra");
		layoutTextSize = MainApplication.isTablet ? 18 : 14;
	}

	private void setupLayout() {
		setupLayoutVariables();
		setupLayoutVariablesTextSize();
		centerLayout();
	}

	private void setupCurrentVertical() {
		// Marks jobs as the active vertical in the shared MainApplication flags and clears the
		// home and auto flags, so only the jobs flag is set while this screen runs.
		MainApplication.isJob = true;
        MainApplication.isHome = false;
        MainApplication.isAuto = false;
	}

	private void setupBackgroundImage() {
		// AQuery loads the background image asynchronously from the URL that VerticalsResources
		// gives for the JOBS background.
		aq.id(R.id.homepage_image).image(VerticalsResources.getResource(mContext, VerticalsResources.ActionsAvailable.JOBS, VerticalsResources.ViewsAvailable.BACKGROUND, extras));
	}

	private void setupSearchButton() {
		search = (Button) findViewById(R.id.search);
		if (search != null) {
			search.setOnClickListener(setupSearchButtonOnClickListener());
		}
	}

	private View.OnClickListener setupSearchButtonOnClickListener() {
		return new View.OnClickListener() {
			// The query is built before VerticalsResults starts. The intent carries only the mode
			// strings and extras, so the results screen must find the query in
			// MainApplication.currentVerticalQuery.
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				setVerticalQuery();
				bundle.putString("verticalType", "Job");
				bundle.putString("searchMode", "searchModeNormal");
				Intent i = new Intent(mContext, VerticalsResults.class);
				i.putExtra("indexItemExtra", extras);
				i.putExtras(bundle);
				startActivity(i);
			}
		};
	}

	private void setupSavedSearches() {
		RelativeLayout savedSearchLayout = (RelativeLayout) findViewById(R.id.save_search_container);
		if (savedSearchLayout != null) {
			savedSearchLayout.setOnClickListener(setupSavedSearchesOnClickListener());
			setupSavedSearchesImageView();
		}
	}

	private void setupSavedSearchesImageView() {
		ImageView image = (ImageView) findViewById(R.id.search_image_view);
		if (image != null) {
			// The tint matches the favorites icon below, so both shortcut icons look alike.
			image.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_action_search));
			image.setColorFilter(ContextCompat.getColor(mContext, R.color.md_purple_800));
		}
	}

	private View.OnClickListener setupSavedSearchesOnClickListener() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(mContext, VerticalsSearch.class);
				i.putExtra("indexItemExtra", extras);

		        Bundle bundle = new Bundle();
		        bundle.putString("verticalType", "Job");
		        bundle.putString("searchMode", "searchModeSaved");
				i.putExtras(bundle);
				// Request code 2 is matched in onActivityResult, which opens a normal results
				// screen when the saved-search screen returns.
				startActivityForResult(i, 2);
			}
		};
	}

	private void setupFavorites() {
		RelativeLayout favoriteLayout = (RelativeLayout) findViewById(R.id.favorites_container);
		if (favoriteLayout != null) {
			favoriteLayout.setOnClickListener(setupFavoritesOnClickListener());
			setupFavoritesImageView();
		}
	}

	private void setupFavoritesImageView() {
		ImageView image = (ImageView) findViewById(R.id.favorite_image_view);
		if (image != null) {
			image.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_star_black_24dp));
			image.setColorFilter(ContextCompat.getColor(mContext, R.color.md_purple_800));
		}
	}

	private View.OnClickListener setupFavoritesOnClickListener() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				// Opens results in favorites mode without calling setVerticalQuery, so
				// currentVerticalQuery keeps whatever an earlier search stored.
				Intent i = new Intent(mContext, VerticalsResults.class);
				i.putExtra("indexItemExtra", extras);
		        Bundle bundle = new Bundle();
		        bundle.putString("verticalType", "Job");
		        bundle.putString("searchMode", "searchModeFavorites");
				i.putExtras(bundle);
				startActivity(i);
			}
		};
	}

	private void setupToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			setupToolbarBackButton(toolbar);
			setupToolbarLogo(toolbar);
		}
	}

	private void setupToolbarLogo(Toolbar toolbar) {
		ImageView toolbarLogo = (ImageView) toolbar.findViewById(R.id.toolbar_logo);
		if (toolbarLogo != null) {
			// AQuery's image overload with memory and file caching on, target width 0, and the
			// bundled logo drawable as fallback when the resource URL fails to load.
			aq.id(toolbarLogo).image(VerticalsResources.getResource(this.getApplicationContext(), VerticalsResources.ActionsAvailable.JOBS, VerticalsResources.ViewsAvailable.LOGO,extras),true,true,0, R.drawable.monster_jobs_logo);
		}
	}

	private void setupToolbarBackButton(Toolbar toolbar) {
		ImageButton back = (ImageButton) toolbar.findViewById(R.id.back_button);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Closing the activity returns to whatever launched this screen.
				finish();
			}
		});
	}

	private void setupFavoritesDatabase() {
		// The database file sits in the app's files directory. Initialization errors are only
		// logged, so the screen still opens if the database cannot be prepared.
		favoritesDbPath = SharedFunctions.getFilesDirPath(mContext) + File.separator + "favorites.db";
		try {
			FavoriteDBHandler.initialize(favoritesDbPath);
		} catch (Exception e) {
			Log.log(TAG, "Exception when initializing favorites database");
			e.printStackTrace();
		}
	}

	private void setupLayoutVariablesTextSize() {
		// Each view is checked because the layout might not contain it; a missing view is simply
		// left unsized.
		if (keywordField != null) keywordField.setTextSize(layoutTextSize);
		if (search != null) search.setTextSize(layoutTextSize);
		if (myLocation != null) myLocation.setTextSize(layoutTextSize);
		if (location != null) location.setTextSize(layoutTextSize);
	}

    
	/**
	 * The order matters: location_type and location_value are bound before setupMyLocationField,
	 * because that step checks location_value and its closest-city reply writes into
	 * location_value and location.
	 */
	private void setupLayoutVariables() {
		setupKeywordField();
		setupSearchButton();
		setupLocationField();
		setupLocationTypeField();
		setupLocationValueField();
		setupMyLocationField();
		setupToolbar();
		setupFavorites();
		setupSavedSearches();
		setupBackgroundImage();
    }
    
    private void setupLocationField() {
    	location = (AutoCompleteTextView)findViewById(R.id.location);
		if (location != null) {
			// The field starts empty, so no stale text triggers the suggestion watcher on first
			// display.
			location.setText("");
			setupLocationFieldListeners();
		}
    }
    
    private void setupLocationTypeField() {
    	location_type = (TextView)findViewById(R.id.location_type);
    	// Default label. useGPS swaps it for the current-location label, but nothing in this file
    	// switches it back when the switch is turned off.
    	if (location_type != null) location_type.setText(mContext.getString(R.string.str_default_location).concat(":"));
    }
    
    private void setupLocationValueField() {
    	location_value = (TextView)findViewById(R.id.location_value);
    	// Placeholder shown until a closest-city reply replaces it.
    	if (location_value != null) location_value.setText(mContext.getString(R.string.error_no_location_set));
    }    
    
    private void setupKeywordField() {
    	keywordField = (EditText)findViewById(R.id.keyword_field);
		if (keywordField != null) {
			keywordField.setText("");
		}
    }

	private void setupMyLocationField() {
		myLocation = (Switch)findViewById(R.id.my_location);
		if (myLocation != null) {
			// Seeds the location from stored coordinates whatever the switch state. The change
			// listener is attached afterwards, so this setup does not trigger the GPS path.
			setupLocationValueAsPaperLocation();
			myLocation.setOnCheckedChangeListener(setupMyLocationOnCheckedChangedListener());
		}
	}
	
	/**
	 * If location services are off, the user is prompted, but the method keeps going. If no
	 * provider is found, no listener is registered, and only the cached fix is used.
	 */
	private void useGPS() {
	    location_type.setText(mContext.getString(R.string.current_location).concat(":"));
	    if (!LocationUtils.isLocationEnabled(mContext)) LocationUtils.promptUserToEnableLocationInSystemSettings(this,myLocation);
	    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	    if (locationManager != null) {
			String provider = LocationUtils.returnBestCoarseLocationProviderEnabled(mContext);
		    if (!StringUtils.isStringNullOrEmpty(provider)) {
				try {
					// The old listener is removed first, so repeated toggles never leave several
					// listeners registered.
					if (locationListener != null) locationManager.removeUpdates(locationListener);
					locationListener = setupLocationListener();
					// Updates arrive at most every 35000 ms and only after at least 10 m of
					// movement. Because this is called on the main thread, callbacks arrive on its
					// looper. A SecurityException or NullPointerException here leaves location
					// updates unregistered without any log.
					locationManager.requestLocationUpdates(provider, 35000, 10, locationListener);
				}
				catch (NullPointerException | SecurityException e) { }
			}
	    }
		// Fills the field at once from any fix already stored in MainApplication, which may come
		// from an earlier session of this screen, without waiting for a new update.
		checkCurrentLocation();
	}
	
	private CompoundButton.OnCheckedChangeListener setupMyLocationOnCheckedChangedListener() {		
		return new CompoundButton.OnCheckedChangeListener() {
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	        	// Turning the switch off does not stop updates; onLocationChanged just ignores
	        	// fixes while the switch is unchecked.
	        	if (!isChecked) return;
	        	boolean hasPermissionForFineLocation = hasPermission(MainApplication.LOCATION_PERMISSIONS[0]);
	        	boolean hasPermissionForCoarseLocation = hasPermission(MainApplication.LOCATION_PERMISSIONS[1]);
	        	if (isChecked && hasPermissionForFineLocation && hasPermissionForCoarseLocation) {
	            	useGPS();
	            	return;
	            }
	        	// GPS starts only when the switch is on and both permissions are held. If the switch
	        	// is on without them, permissions are requested, and onRequestPermissionsResult
	        	// starts GPS if both are granted.
	        	requestPermissionsSafely(MainApplication.LOCATION_PERMISSIONS,MainApplication.LOCATION_REQUEST);
	        }
	    };
	}

	private LocationListener setupLocationListener() {
		LocationListener locationListener = new LocationListener() {
	        public void onLocationChanged(Location location) {
	        	// Fixes that arrive while the switch is off are dropped, not stored, so the shared
	        	// location keeps the last fix taken in GPS mode.
	        	if (myLocation.isChecked()) {
		            // These are shared static fields written on every accepted fix;
		            // checkCurrentLocation then repeats the closest-city lookup for the new
		            // position.
		            MainApplication.currentLocation = location;
		            MainApplication.currentLatitude = MainApplication.currentLocation.getLatitude();
		            MainApplication.currentLongitude = MainApplication.currentLocation.getLongitude();
		            checkCurrentLocation();
	        	}
	        }

	        public void onStatusChanged(String provider, int status, Bundle extras) {
	        }

	        public void onProviderEnabled(String provider) {
	        }

	        public void onProviderDisabled(String provider) {
	        }
	    };
	    return locationListener;
	}    

	/**
	 * Does nothing until some fix has been stored. The doubles are turned into decimal strings,
	 * for example 42.36 becomes "42.36".
	 */
	private void checkCurrentLocation() {
		if (MainApplication.currentLocation != null) {
			String temp = getClosestCityUrl(MainApplication.currentLatitude + "", MainApplication.currentLongitude + "");	        
	    	findInformationFromClosestCity(temp);
		}
	}

	private void setupLocationValueAsPaperLocation() {
		if (location_value != null) {
			// Both values default to empty, so with nothing saved the URL ends in "&lat=&lon=".
			String userLatitude = SPEnter2.getString(mContext, "latitude", "");
			String userLongitude = SPEnter2.getString(mContext, "longitude", "");
			String url = getClosestCityUrl(userLatitude, userLongitude);
			findInformationFromClosestCity(url);
		}
	}    	
	
	private String getClosestCityUrl(String userLatitude, String userLongitude) {
		// The coordinates are appended without encoding. For "42.36" and "-71.06" the resource
		// string gains the suffix "&lat=42.36&lon=-71.06".
		return VerticalsResources.getResource(this.getApplicationContext(), VerticalsResources.ActionsAvailable.UTILSCLOSECITIES, null, extras).concat("&lat=").concat(userLatitude).concat("&lon=").concat(userLongitude);
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-centers the tablet layout when the configuration changes.
        centerLayout();
    }        

	/**
	 * Called from setupLocationField once location is known to be non-null.
	 */
	public void setupLocationFieldListeners() {
		location.addTextChangedListener(setupLocationFieldTextWatcher());
		location.setOnTouchListener(setupLocationFieldOnTouchListener());
	}
	
	private TextWatcher setupLocationFieldTextWatcher() {
		return new TextWatcher() {
			public void afterTextChanged(Editable e) {
				// While the switch is on, the suggestion dropdown is hidden, for example after the
				// closest-city reply sets the text.
				if (myLocation != null && myLocation.isChecked()) location.dismissDropDown();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A fetch starts when the text holds at least three digits (for example after
				// typing "021") or when one change inserts at least three characters, as with a
				// paste or setText. Typing "Bos" one letter at a time never fetches, since each
				// change has count 1 and there are no digits.
				int digits = 0;
				for(int i = 0; i < s.length(); i++) {
				    if(Character.isDigit(s.charAt(i))) digits++;
				}
				if (digits >= 3 || count >= 3) refreshLocationList();
			}
		};
	}

	private View.OnTouchListener setupLocationFieldOnTouchListener() {
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Touching the field turns the switch off, so text the user types is used instead
				// of GPS. Returning false lets normal focus and cursor handling go on.
				if (myLocation != null && myLocation.isChecked()) myLocation.setChecked(false);
				return false;
			}
		};
	}
	
	/**
	 * Each call installs a new adapter, replacing any earlier suggestions.
	 */
	public void refreshLocationField(ArrayList<AutoCompleteTextViewItem> values) {		
		if (location != null) {
			ArrayAdapter<AutoCompleteTextViewItem> adapter = new ArrayAdapter<>(mContext, R.layout.auto_complete_text_view_select_dialog_item, values);
			// The dropdown height is in pixels.
			location.setDropDownHeight(200);
			location.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}
	
	public void refreshLocationList() {
		final ArrayList<AutoCompleteTextViewItem> locations = new ArrayList<>();		
		// The typed text is appended to the URL without encoding.
		String locationsUrl = VerticalsResources.getResource(this.getApplicationContext(), VerticalsResources.ActionsAvailable.UTILSCITIES, null, extras) + "wording=" + location.getText().toString();
        AjaxCallback<JSONArray> locationsCallback = new AjaxCallback<JSONArray>() {
        	public void callback(String url, JSONArray responseLocationsJSon, AjaxStatus status) {

        		try {
	                // Only status 200 is processed; other codes are only logged.
	                if(status.getCode() == 200) {
	                	try { 
			            	if (!responseLocationsJSon.toString().equals("")) {
				            	int len = responseLocationsJSon.length();
								for (int i=0; i<len; i++){
									// Each element needs "city", "state" and "zip" keys. If any is
									// missing, getString throws: the inner catch logs it, and the
									// items already collected are discarded because the adapter is
									// updated only after the loop.
									final JSONObject e = responseLocationsJSon.getJSONObject(i);
									String tempCity = e.getString("city");
									String tempState = e.getString("state");
									String cityState = tempCity.concat(", ").concat(tempState);
									String zip = e.getString("zip");
									AutoCompleteTextViewItem item = new AutoCompleteTextViewItem(cityState,zip);
									locations.add(item);
								}
								// An empty reply leaves the previous suggestions in place.
								if (locations.size() > 0)
									refreshLocationField(locations);
			            	}
	                	} catch (Exception e) {
	                		Log.log(TAG, "onTextChangedDebug EXCEPTION with e = " + e.getMessage());
	                	}
	                }
	                else {
                		Log.log(TAG, "onTextChangedDebug error - status = " + status.getCode() + " | statusError = " + status.getError());
	                }
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
            }     
        };
        // Same Authorization and Content-Type headers as the closest-city request, with the key
        // taken from the JOBS KEY resource.
        locationsCallback.header("Authorization", "key=" + VerticalsResources.getResource(this.getApplicationContext(), VerticalsResources.ActionsAvailable.JOBS, VerticalsResources.ViewsAvailable.KEY, extras));
        locationsCallback.header("Content-Type", this.getApplicationContext().getString(R.string.json_content_type));
        // Asynchronous call. AQuery runs the callback on the main thread, which lets it update the
        // field's adapter.
        aq.ajax(locationsUrl,JSONArray.class, locationsCallback);
	}
	
	private void centerLayout() {
	    // On tablets only, the base layout fills its parent with centered gravity; phones keep the
	    // parameters from the XML.
	    if (MainApplication.isTablet) {
	    	RelativeLayout baseLayout = (RelativeLayout) findViewById(R.id.baseLayout);
	        if (baseLayout != null) {
	            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	            params.gravity = Gravity.CENTER;
	            baseLayout.setLayoutParams(params);
	        }
	    }
	}
	    
    private void setVerticalQuery() {
    	String queryUrl = VerticalsResources.getResource(this.getApplicationContext(), VerticalsResources.ActionsAvailable.JOBS, VerticalsResources.ViewsAvailable.FILTERED,extras);
		// Reset so pairs from an earlier search are not carried over. The keyword is added first,
		// then the location, for example "&term=nurse&city=Boston&state=MA&radius=5&zip=02108".
		queryParams = "";
		getKeywordFieldValue();
		getLocationValues();
		VerticalQuery query = new VerticalQuery();
		query.setmBaseUrl(queryUrl);
		query.setmParams(StringUtils.fetchParams(queryParams));
		MainApplication.currentVerticalQuery = query;
    }
    
	private void getLocationValues() {
		String locationField = location.getText().toString();
		// Outer spaces are trimmed from each part. "Boston, MA" becomes city "Boston" and state
		// "MA", and any parts after the second are ignored.
		locationField = locationField.trim();	
		
		// Expected field format: "City, State"
		String[] parts = locationField.split(",");
		// Text without a comma, such as "Boston", adds no city or state, but the zip lookup below
		// still runs.
		if (parts.length > 1) {
			String city = parts[0].trim();
			String state = parts[1].trim();
			if (!city.equals("") && !state.equals("")) {
				String locationQueryLine = "&city=" + StringUtils.encode(city) + "&state=" + StringUtils.encode(state);
				queryParams = queryParams + locationQueryLine;
				if (myLocation != null && myLocation.isChecked())
					queryParams = queryParams + "&radius=5";
			}
		}
		// The zip lookup does not depend on the city and state branch. It compares the full,
		// untrimmed field text exactly with each suggestion's getLocation value, and the first
		// match adds its zip. No adapter means no suggestions have arrived yet, so no zip is
		// added.
		ArrayAdapter<AutoCompleteTextViewItem> tempArrayAdapter = (ArrayAdapter<AutoCompleteTextViewItem>) location.getAdapter();
		if (tempArrayAdapter == null) return;

		for (int i = 0; i<tempArrayAdapter.getCount(); i++) {
			AutoCompleteTextViewItem tempItem = tempArrayAdapter.getItem(i);
			if (tempItem != null) 
				if (tempItem.getLocation().equals(location.getText().toString())) {
					queryParams = queryParams + "&zip=" + tempItem.getZip();
					break;
				}
		}

	}
	
	private void getKeywordFieldValue() {
		if (keywordField != null && !keywordField.getText().toString().equals("")) {
			// The keyword is encoded. An empty field adds no &term.
			String fieldValue = StringUtils.encode(keywordField.getText().toString());
			queryParams = queryParams + "&term=" + fieldValue;
		}
	}	
    		
	/**
	 * The reply is read as a string and split by hand rather than parsed as JSON. For
	 * {"city":"Boston","state":"MA","zip":"02108"} the braces and quotes are removed, the text is
	 * split on commas and colons, and this yields Boston, MA and 02108.
	 */
	protected void findInformationFromClosestCity(String url) {
		Log.log(TAG, "findInformationFromClosestCity url = " + url);
		AjaxCallback<String> callback = new AjaxCallback<String>() {
    		public void callback(String url, String info, AjaxStatus status) {
    			try {
	                if(status.getCode() == 200) {
	                	try { 
			            	if (!info.equals("")) {
			            		String[] temp = info.replace("{", "").replace("}", "").split(",");
			            		String city = "", state ="", zip = "";
			            		for (String e : temp) {
			            			String[] newTemp = e.replace("\"","").split(":");
			            			String tempKey = newTemp[0];
			            			// A piece without a colon throws
			            			// ArrayIndexOutOfBoundsException here; the inner catch logs it
			            			// and no location is applied.
			            			String tempValue = newTemp[1];
		            				// Keys are matched ignoring case and surrounding spaces;
		            				// unknown keys are skipped.
		            				switch(tempKey.trim().toLowerCase()) {
		            				case "city":
		            					if (!tempValue.equals("")) city = tempValue;
		            					break;
		            				case "state":
		            					if (!tempValue.equals("")) state = tempValue;
		            					break;
		            				case "zip":
		            					if (!tempValue.equals("")) zip = tempValue;
		            					break;
		            				}
			            		}
				            	// All three values are needed. The label and field then show
				            	// "Boston, MA" with a one-item suggestion list carrying the zip,
				            	// so getLocationValues can add that zip on search. The setText
				            	// call inserts at least three characters, so the text watcher also
				            	// starts a suggestion fetch.
				            	if (!city.equals("") && !state.equals("") && !zip.equals("")) {
				            		String locationText = city.concat(", ").concat(state);
				            		location_value.setText(locationText);
									AutoCompleteTextViewItem item = new AutoCompleteTextViewItem(locationText,zip);
									ArrayList<AutoCompleteTextViewItem> locations = new ArrayList<AutoCompleteTextViewItem>();
									locations.add(item);
									refreshLocationField(locations);
									location.setId(0);
									location.setText(item.toString());
				            	}
			            	}
	                	} catch (Exception e) {
	                		Log.log(TAG, "findInformationFromClosestCity EXCEPTION with e = " + e.getMessage());
	                	}
	                } else {
                		Log.log(TAG, "findInformationFromClosestCity error - status = " + status.getCode() + " | statusError = " + status.getError());
	                }
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
            }     
        };
        // The headers match those used by refreshLocationList.
        callback.header("Authorization", "key=" + VerticalsResources.getResource(this.getApplicationContext(), VerticalsResources.ActionsAvailable.JOBS, VerticalsResources.ViewsAvailable.KEY, extras));
        callback.header("Content-Type", this.getApplicationContext().getString(R.string.json_content_type));
		aq.ajax(url,String.class, callback);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.log(TAG, "onActivityResult code = " + resultCode);
		// resultCode is only logged: any return from the saved-search screen, cancelled or not,
		// opens a normal results screen using whatever query is stored in MainApplication.
		if (requestCode == 2) {
			Intent i = new Intent(mContext, VerticalsResults.class);
			i.putExtra("indexItemExtra", extras);
	        Bundle bundle = new Bundle();
	        bundle.putString("verticalType", "Job");
	        bundle.putString("searchMode", "searchModeNormal");
			i.putExtras(bundle);
			startActivity(i);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the listener so fixes stop reaching this activity once it is destroyed.
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (locationManager != null && locationListener != null) locationManager.removeUpdates(locationListener);
		locationListener = null;
		super.onDestroy();
	}

	@Override
	public String getTag() {
		return TAG;
	}
}
