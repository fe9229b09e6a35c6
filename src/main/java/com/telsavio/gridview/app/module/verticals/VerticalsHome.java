/*
 * Real-estate search home screen: it builds a form of keyword, bedroom, bathroom and price inputs,
 * turns their values into a VerticalQuery stored on MainApplication, and opens the results,
 * advanced-options or saved-search screens. The bedroom, bathroom and price inputs take no typing;
 * each opens one shared bottom-sheet NumberPicker, and its Done button writes the picked label
 * back into the input that opened it. The advanced screen returns a parameter string under request
 * code 3. onActivityResult refills the form from it and keeps the unmatched keys in
 * advancedParameters for the next query. Request code 2 comes back from the saved-search screen.
 * The static mContext holds the instance that most recently started.
 */
package com.telsavio.gridview.app.module.verticals;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lorsavan.Log;
import com.lorsavan.MainApplication;
import com.lorsavan.SharedFunctions;
import com.lorsavan.activity.BaseActivity;
import com.library.utilities.StringUtils;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.verticals.objects.VerticalQuery;
import com.telsavio.gridview.app.module.verticals.util.FavoriteDBHandler;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class VerticalsHome extends BaseActivity
{
    private static final String TAG = "VERTICALS_HOME";
    /**
     * Shared by every instance and set in onCreate and onStart. onDestroy clears it only while it
     * still refers to the same instance, so finishing an older screen does not null a newer one's
     * reference.
     */
    static Context mContext;
    AQuery aq;
    /**
     * Map read from the "indexItemExtra" intent extra. It is passed unchanged to every screen this
     * one starts, and to VerticalsResources to choose the logo, background and endpoint.
     */
    HashMap<String, String> extras;
    /**
     * Advanced options held as "key=value&" pairs. It is rebuilt in updateHomeValues and appended
     * to the query in setVerticalQuery; an empty string means no advanced options.
     */
    String advancedParameters = "";
    String favoritesDbPath;
    /**
     * Set in setUpRealEstate from the bottom_sheet view and used by every picker input to expand
     * and hide the sheet.
     */
    private BottomSheetBehavior mBottomSheetBehavior;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verticals_home);
        // Marks the home vertical as the active one in the global flags and clears the other two.
        MainApplication.isHome = true;
        MainApplication.isAuto = false;
        MainApplication.isJob = false;

        // Unchecked cast: the extra is expected to be a HashMap<String, String>, and a missing
        // extra leaves extras null.
        extras = (HashMap<String, String>) getIntent().getSerializableExtra("indexItemExtra");
        aq = new AQuery(this);
        mContext = this;

        Toolbar topToolbar = (Toolbar) findViewById(R.id.toolbar);
		if (topToolbar != null) {
			setSupportActionBar(topToolbar);
		}
        
        if (topToolbar != null) {
        	ImageButton backButton = (ImageButton) topToolbar.findViewById(R.id.back_button);
        	backButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
        	
        	ImageView toolbarLogoImageView = (ImageView) topToolbar.findViewById(R.id.toolbar_logo);
            // Loads the real-estate logo for this index item through AQuery, then stretches it to
            // fill the toolbar.
            aq.id(toolbarLogoImageView).image(VerticalsResources.getResource(getApplicationContext(), VerticalsResources.ActionsAvailable.REAL_ESTATE, VerticalsResources.ViewsAvailable.LOGO, extras));
            LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            toolbarLogoImageView.setLayoutParams(logoParams);
		}
        
        RelativeLayout saveSearch = (RelativeLayout) findViewById(R.id.save_search_container);
        if (saveSearch != null) {
        	saveSearch.setOnClickListener(new View.OnClickListener() {

        		@Override
        		public void onClick(View v) {
        			// Opens the search screen in saved-search mode under request code 2; when it
        			// answers with result code 2, onActivityResult starts a normal search.
        			Intent saveSearchIntent = new Intent(mContext, VerticalsSearch.class);
        			saveSearchIntent.putExtra("indexItemExtra", extras);
        			Bundle options = new Bundle();
        			options.putString("verticalType", "Home");
        			options.putString("searchMode", "searchModeSaved");
        			saveSearchIntent.putExtras(options);
        			startActivityForResult(saveSearchIntent, 2);
        		}
        	});
        }
        
        RelativeLayout favoritesContainer = (RelativeLayout) findViewById(R.id.favorites_container);
        if (favoritesContainer != null) {
        	favoritesContainer.setOnClickListener(new View.OnClickListener() {
        		
        		@Override
        		public void onClick(View arg0) {
        			// Favorites are listed by the results screen in favorites mode, and no result
        			// is expected back.
        			Intent favoritesIntent = new Intent(mContext, VerticalsResults.class);
	    			favoritesIntent.putExtra("indexItemExtra", extras);
	    			Bundle options = new Bundle();
	    			options.putString("verticalType", "Home");
	    			options.putString("searchMode", "searchModeFavorites");
	    			favoritesIntent.putExtras(options);
	    			startActivity(favoritesIntent);
        		}
        	});
        }
        
        // The star and search icons get the same green tint.
        ImageView favoriteImageView = (ImageView) findViewById(R.id.favorite_image_view);
        if (favoriteImageView != null) {
        	favoriteImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_star_black_24dp));
        	favoriteImageView.setColorFilter(ContextCompat.getColor(mContext, R.color.md_green_800));
        }
        
        ImageView searchImageView = (ImageView) findViewById(R.id.search_image_view);
        if (searchImageView != null) {
        	searchImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_action_search));
        	searchImageView.setColorFilter(ContextCompat.getColor(mContext, R.color.md_green_800));
        }
       
        // The favorites database lives at <files dir>/favorites.db. A failure to open it is only
        // logged, so the home form still gets built.
        favoritesDbPath = SharedFunctions.getFilesDirPath(mContext) + File.separator + "favorites.db";
        Log.log("D", "1002 favoritesDbPath = " + favoritesDbPath);
        try {
        	FavoriteDBHandler.initialize(favoritesDbPath);
        } catch (Exception e) {
        	Log.log("D", "Exception when initializing favorites database");
        	e.printStackTrace();
        }
        
        setUpRealEstate();
    }
    
    /**
     * Sets up the UI for the real estate home
     */
    private void setUpRealEstate() {
    	EditText keywordTextInput = (EditText) findViewById(R.id.keyword_field);
    	EditText bedroomsTextInput = (EditText) findViewById(R.id.bedrooms);
    	EditText bathroomsTextInput = (EditText) findViewById(R.id.bathrooms);
    	EditText minPriceTextInput = (EditText) findViewById(R.id.minprice);
    	EditText maxPriceTextInput = (EditText) findViewById(R.id.maxprice);
    	Button search = (Button) findViewById(R.id.search);
    	Button advanced = (Button) findViewById(R.id.advanced);
    	
    	// Phones get 14sp text in all five inputs, while tablets keep the sizes from the layout.
    	if (!MainApplication.isTablet) {
    		if (keywordTextInput != null) {
            	keywordTextInput.setTextSize(14f);
            }
            if (bedroomsTextInput != null) {
            	bedroomsTextInput.setTextSize(14f);
            }
            if (bathroomsTextInput != null) {
            	bathroomsTextInput.setTextSize(14f);
            }
            if (minPriceTextInput != null) {
            	minPriceTextInput.setTextSize(14f);
            }
            if (maxPriceTextInput != null) {
            	maxPriceTextInput.setTextSize(14f);
            }
    	}
    	
    	// Bottom sheet for number picker prices
        View bottomSheetLay = findViewById(R.id.bottom_sheet);
        if (bottomSheetLay != null) {
	        // The sheet starts hidden and can be hidden again; the picker inputs expand it, and
	        // Done or Reset hide it.
	        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLay);
			mBottomSheetBehavior.setHideable(true);
			mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        
        // Set listeners on the views
	    if (keywordTextInput != null) {
	    	keywordTextInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                {
                    // Only the Done action is consumed: it hides the keyboard and drops focus. Any
                    // other action returns false, so the default handling runs.
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_DONE)
                    {
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        v.clearFocus();
                        handled = true;
                    }
                    return handled;
                }
            });
	    }
        
        // Set up the pickers for the numeric inputs
        setUpInput(bedroomsTextInput, 1, 10, false);
        setUpInput(bathroomsTextInput, 1, 10, false);
        setUpInput(minPriceTextInput, 0, 400, true);
        setUpInput(maxPriceTextInput, 0, 400, true);
        
        // Set listener for the search button
        if (search != null) {
	        search.setOnClickListener(new View.OnClickListener()
	        {
	            @Override
	            public void onClick(View v)
	            {
	                Bundle options = new Bundle();
	                // The query is built into MainApplication.currentVerticalQuery before the
	                // results screen starts.
	                setVerticalQuery();
	                
	                options.putString("verticalType", "Home");
	                options.putString("searchMode", "searchModeNormal");
	                
	                Intent searchIntent = new Intent(mContext, VerticalsResults.class);
	                searchIntent.putExtra("indexItemExtra", extras);
	                searchIntent.putExtras(options);
	                startActivity(searchIntent);
	            }
	        });
        }
        
        // Set listener for the advanced button
        if (advanced != null) {
	        advanced.setOnClickListener(new View.OnClickListener()
	        {
	            @Override
	            public void onClick(View v)
	            {
	            	// The current form is stored as the query before the advanced screen opens,
	            	// and its answer comes back under request code 3.
	            	setVerticalQuery();
	            	
	                Bundle options = new Bundle();
	                options.putString("verticalType", "Home");
	                
	                Intent advancedIntent = new Intent(mContext, VerticalsAdvanced.class);
	                advancedIntent.putExtra("indexItemExtra", extras);
	                advancedIntent.putExtras(options);
	                
	                startActivityForResult(advancedIntent, 3);
	            }
	        });
        }
        
        // Loads the background picture for this index item, chosen the same way as the toolbar
        // logo.
        aq.id(R.id.homepage_image).image(VerticalsResources.getResource(getApplicationContext(), VerticalsResources.ActionsAvailable.REAL_ESTATE, VerticalsResources.ViewsAvailable.BACKGROUND, extras));
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.log("D", "VerticalsAdvanced debug onActivityResult code = " + resultCode);
        // Request code 3 is the advanced screen. The result code is not checked here; only the
        // presence of returned data is.
        if (requestCode == 3 && data != null)
        {
            Log.log("D", "VerticalsAdvanced debug onActivityResult message = " + data.getStringExtra("MESSAGE"));
            String params = data.getStringExtra("MESSAGE");
            // Cleared before parsing so options from an earlier advanced result do not pile up. An
            // empty or missing answer leaves no advanced options at all.
            advancedParameters = "";
            
            if (params != null && !params.equals(""))
            {
                updateHomeValues(params);
            }
        }
        
        // Runs only for result code 2, which the saved-search screen sets when a search is picked.
        if (requestCode == 2 && resultCode == 2) {
        	Intent searchIntent = new Intent(mContext, VerticalsResults.class);
            searchIntent.putExtra("indexItemExtra", extras);
            Bundle options = new Bundle();
            options.putString("verticalType", "Home");
            options.putString("searchMode", "searchModeNormal");
            searchIntent.putExtras(options);
            startActivity(searchIntent);
        }
    }
    
    /**
     * Updates the home inputs and the advanced parameters because the user made a selection on the advanced options
     * @param jsonResponse - the parameters string returned by the advanced options
     */
    private void updateHomeValues(String jsonResponse)
    {
        // For example, "bedrooms=3&price=100000,250000&pool=Yes" fills bedrooms, both price fields
        // and leaves "pool=1&" in advancedParameters.
        HashMap<String, String> params = StringUtils.fetchParams(jsonResponse);
        // Get inputs
        Log.log("D", "VerticalsAdvanced debug updateHomeValues");
        
        EditText bedrooms = (EditText) findViewById(R.id.bedrooms);
        EditText bathrooms = (EditText) findViewById(R.id.bathrooms);
        EditText minPrice = (EditText) findViewById(R.id.minprice);
        EditText maxPrice = (EditText) findViewById(R.id.maxprice);
        
        // Each recognised key is written to its input and then removed, so only the leftover keys
        // reach the loop that builds advancedParameters.
        if (params.containsKey("bedrooms"))
        {
            Log.log("D", "VerticalsAdvanced debug updateHomeValues bedrooms value = " + params.get("bedrooms"));
            if (bedrooms != null) {
            	bedrooms.setText(params.get("bedrooms"));
            }
            params.remove("bedrooms");
        }
        
        if (params.containsKey("bathrooms"))
        {
            Log.log("D", "VerticalsAdvanced debug updateHomeValues bathrooms value = " + params.get("bathrooms"));
            if (bathrooms != null) {
            	bathrooms.setText(params.get("bathrooms"));
            }
            params.remove("bathrooms");
        }
        
        // Price comes as "min-max", "min,max", "<max" or "min+". For example, "100000,250000" sets
        // "$100,000" and "$250,000", and "500000+" sets only the minimum. Integer.parseInt throws
        // on a non-numeric part.
        if (params.containsKey("price"))
        {
            Log.log("D", "VerticalsAdvanced debug updateHomeValues price value = " + params.get("price"));
            // Both separators are split the same way, so "100000-250000" and "100000,250000" fill
            // the fields alike.
            if (params.get("price").contains("-") || params.get("price").contains(",")) {
            	if (minPrice != null) {
            		minPrice.setText(getMoneyValueFromAdvance(Integer.parseInt(params.get("price").split("[-,]")[0])));
            	}
            	if (maxPrice != null) {
            		maxPrice.setText(getMoneyValueFromAdvance(Integer.parseInt(params.get("price").split("[-,]")[1])));
            	}
            } else if (params.get("price").contains("<")) {
            	if (maxPrice != null) {
            		maxPrice.setText(getMoneyValueFromAdvance(Integer.parseInt(params.get("price").split("<")[1])));
            	}
            } else if (params.get("price").contains("+")) {
            	if (minPrice != null) {
            		minPrice.setText(getMoneyValueFromAdvance(Integer.parseInt(params.get("price").split("\\+")[0])));
            	}
            }
            params.remove("price");
        }
        
        // Yes and No become 1 and 0, and any other value is copied as is: type=condo gives
        // "type=condo&". Every pair ends with "&". The pair order follows HashMap iteration, which
        // is not the order of the input string.
        for (String key : params.keySet())
        {
            Log.log("D", "VerticalsAdvanced debug key = " + key + " value = " + params.get(key));
            if (params.get(key).equals("Yes"))
            {
                advancedParameters = advancedParameters.concat(key + "=1" + "&");
                continue;
            }
            if (params.get(key).equals("No"))
            {
                advancedParameters = advancedParameters.concat(key + "=0" + "&");
                continue;
            }
            advancedParameters = advancedParameters.concat(key + "=" + params.get(key) + "&");
        }
        
        Log.log("D", "VerticalsAdvanced debug advancedParameters = " + advancedParameters);
    }
    
    /**
     * Sets up an input for the user to choose the right value
     * @param inputToSetup - the edittext to setup
     * @param minValue - the min value
     * @param maxValue - the max value
     * @param isMoney - tells if we're dealing with money or not
     */
    private void setUpInput(final EditText inputToSetup, final int minValue, final int maxValue, final boolean isMoney) {
    	
    	// TYPE_NULL together with non-focusable keeps the soft keyboard away, so a tap only opens
    	// the picker sheet.
    	inputToSetup.setInputType(InputType.TYPE_NULL);
    	inputToSetup.setFocusable(false);
    	
    	inputToSetup.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A tap while the sheet is already expanded does nothing. Otherwise the one shared
                // picker is reset to this input's range.
                if (mBottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED)
                {
                	mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    final TextView done = (TextView) findViewById(R.id.bottompicker_done);
                    TextView reset = (TextView) findViewById(R.id.bottompicker_reset);
                    final NumberPicker numberPicker = (NumberPicker) findViewById(R.id.number_picker);
                    if (numberPicker != null) {
                    	numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                    	// The old labels are cleared first, so the 10-label array left from a
                    	// bedroom picker is never paired with the 0 to 400 price range. The new
                    	// array is set only after the range it must cover.
                    	numberPicker.setDisplayedValues(null);
                    	numberPicker.refreshDrawableState();
	                    numberPicker.setMinValue(minValue);
	                    numberPicker.setMaxValue(maxValue);
	                    ArrayList<String> values = new ArrayList<String>();
	                    
	                    // Builds one label per value in the range: 10 labels "1" to "10" for
	                    // 1..10, and 401 dollar labels for 0..400.
	                    for (int i = minValue; i <= maxValue; i++) {
	                    	if (isMoney) {
	                    		values.add(getMoneyValue(i, true));
	                    	} else {
	                    		values.add(getMoneyValue(i, false));
	                    	}
	                    }
	                    
	                    String[] priceArray = values.toArray(new String[values.size()]);
	                    numberPicker.setDisplayedValues(priceArray);
	
	                    if (done != null) {
		                    // The listeners are reassigned on every open, so Done and Reset act on
		                    // the input that opened the sheet even though the sheet views are
		                    // shared.
		                    done.setOnClickListener(new View.OnClickListener()
		                    {
		                        @Override
		                        public void onClick(View v)
		                        {
		                        	Log.log("D", "picker text = " + numberPicker.getValue() +  " " + isMoney);
		                        	
		                        	if (isMoney) {
		                        		// getValue returns the picker index, not the label, so the
		                        		// label is rebuilt the same way it was displayed.
		                        		inputToSetup.setText(getMoneyValue(numberPicker.getValue(), true));
		                        	} else {
		                        		inputToSetup.setText(getMoneyValue(numberPicker.getValue(), false));
		                        	}
		                            
		                            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
		                        }
		                    });
	                    }
	                    
	                    if (reset != null) {
		                    reset.setOnClickListener(new View.OnClickListener()
		                    {
		                        @Override
		                        public void onClick(View v)
		                        {
		                        	// Reset empties the input, and setVerticalQuery then leaves
		                        	// that field out of the query.
		                        	inputToSetup.setText("");
		                            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
		                        }
		                    });
	                    }
                    }
                }
            }
        });
    }

    /**
     * Gets the money value
     * @param temp - the original price
     * @param isDollar - tells if we need a dollar sign
     * @return the good formatted string
     */
    public String getMoneyValue(int temp, boolean isDollar) {
    	// For dollars, the index is multiplied by 500 and a zero is appended to its digits. Index
    	// 1 gives 500 and "$5000", index 2 gives "$10000", and 0 gives "$0". Without isDollar, the
    	// value comes back as plain digits, so 7 gives "7".
    	String toReturn = "";
    	
    	if (isDollar) {
    		temp = temp * 500;
    	}
    	
    	Log.log("D", "getMoneyValueDebug with temp = " + temp);
    	
    	if (temp == 0) {
    		if (isDollar) {
    			toReturn = "$0";
    		} else {
    			toReturn = "0";
    		}
    	} else if (temp > 0) {
    		if (isDollar) {
    			toReturn = "$" + String.valueOf(temp).substring(0,1) + String.valueOf(temp).substring(1) + "0";
    		} else {
    			toReturn = String.valueOf(temp).substring(0,1) + String.valueOf(temp).substring(1) + "0";
    		}
    	} else if (temp >= 10) {
    		if (isDollar) {
    			toReturn = "$" + String.valueOf(temp).substring(0,1) + String.valueOf(temp).substring(1) + "0";
    		} else {
    			toReturn = String.valueOf(temp).substring(0,1) + String.valueOf(temp).substring(1) + "0";
    		}
    	} else if (temp >= 100) {
    		if (isDollar) {
    			toReturn = "$" + String.valueOf(temp).substring(0,1) + "," + String.valueOf(temp).substring(1) + "00";
    		} else {
    			toReturn = String.valueOf(temp).substring(0,1) + "," + String.valueOf(temp).substring(1) + "00";
    		}
    	} else if (temp >= 1000) {
    		if (isDollar) {
    			toReturn = "$" + String.valueOf(temp).substring(0,1) + "," + String.valueOf(temp).substring(1) + ",000";
    		} else {
    			toReturn = String.valueOf(temp).substring(0,1) + "," + String.valueOf(temp).substring(1) + ",000";
    		}
    	} else {
    		if (isDollar) {
    			toReturn = "$" + temp + ",00";
    		} else {
    			toReturn = temp + ",00";
    		}
    	}
    	
    	Log.log("D", "getMoneyValueDebug with toReturn = " + toReturn);
    	
    	if (isDollar) {
    		return toReturn;
    	} else {
    		return String.valueOf(temp);
    	}
    }
    
    /**
     * Gets the price from the advanced area
     * @param value - the value
     * @return the right format price
     */
    public String getMoneyValueFromAdvance(int value) {
    	// Formats with US digit grouping, so 250000 gives "$250,000"; zero returns "$0" directly.
    	if (value == 0) {
			return "$0";
		}
		
		return "$" + NumberFormat.getNumberInstance(Locale.US).format(value);
    }
    
    /**
     * Sets the VerticalQuery based on the inputs
     */
    private void setVerticalQuery() {
    	EditText keywordTextInput = (EditText) findViewById(R.id.keyword_field);
    	EditText bedroomsTextInput = (EditText) findViewById(R.id.bedrooms);
    	EditText bathroomsTextInput = (EditText) findViewById(R.id.bathrooms);
    	EditText minPriceTextInput = (EditText) findViewById(R.id.minprice);
    	EditText maxPriceTextInput = (EditText) findViewById(R.id.maxprice);
    	
    	// Every field after the keyword is added with a leading "&", so without a keyword the
    	// string starts with "&". The finished string goes to StringUtils.fetchParams to become
    	// the params map.
    	String queryString = "";
        if (keywordTextInput != null && !keywordTextInput.getText().toString().equals(""))
        {
        	queryString = queryString.concat("term=" + StringUtils.encode(keywordTextInput.getText().toString()));
        }
        if (bedroomsTextInput != null && !bedroomsTextInput.getText().toString().equals(""))
        {
        	queryString = queryString.concat("&bedrooms=" + bedroomsTextInput.getText().toString());
        }
        if (bathroomsTextInput != null && !bathroomsTextInput.getText().toString().equals(""))
        {
        	queryString = queryString.concat("&bathrooms=" + bathroomsTextInput.getText().toString());
        }
        if (minPriceTextInput != null && maxPriceTextInput != null && !minPriceTextInput.getText().toString().equals("") && !maxPriceTextInput.getText().toString().equals(""))
        {
        	// Prices are stripped down to digits and dots. For example, "$5000" and "$10000" give
        	// "price=5000,10000". Only a maximum gives "price=0,10000", and only a minimum gives
        	// "price=5000,2000000".
        	queryString = queryString.concat("&price=" + minPriceTextInput.getText().toString().replaceAll("[^\\d.]+","") + "," + maxPriceTextInput.getText().toString().replaceAll("[^\\d.]+",""));
        }
        else if (maxPriceTextInput != null && !maxPriceTextInput.getText().toString().equals(""))
        {
        	queryString = queryString.concat("&price=0," + maxPriceTextInput.getText().toString().replaceAll("[^\\d.]+",""));
        }
        else if (minPriceTextInput != null && !minPriceTextInput.getText().toString().equals(""))
        {
        	queryString = queryString.concat("&price=" + minPriceTextInput.getText().toString().replaceAll("[^\\d.]+","") + ",2000000");
        }
        
        // The advanced options from the last advanced result are appended last, already in
        // "key=value&" form.
        if (!advancedParameters.equals("")) {
        	queryString = queryString.concat("&" + advancedParameters);
        }
        Log.log("D", "current vertical query debug queryParams = " + queryString);
		HashMap<String,String> params = StringUtils.fetchParams(queryString);
        
        VerticalQuery currentQuery = new VerticalQuery();
        // The endpoint is looked up for this index item, and the new query object replaces any
        // earlier one on MainApplication.
        currentQuery.setmBaseUrl(VerticalsResources.getResource(getApplicationContext(), VerticalsResources.ActionsAvailable.REAL_ESTATE, VerticalsResources.ViewsAvailable.ENDPOINT, extras));
        currentQuery.setmParams(params);
        MainApplication.currentVerticalQuery = currentQuery;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-pointed on each start, so the static reference follows the most recently started
        // instance.
        mContext = this;
    }

    @Override
    protected void onDestroy() {
        if (mContext == this) {
            mContext = null;
        }
        super.onDestroy();
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
