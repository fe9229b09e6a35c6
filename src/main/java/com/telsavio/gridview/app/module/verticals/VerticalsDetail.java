/*
 * Shows the detail screen for one listing. onCreate picks a source and a layout: with a non-empty
 * openFairDetail extra it fetches the listing from the server asynchronously; otherwise it parses
 * the objectJSON extra and picks a basic, generic or job layout from objectType and the current
 * vertical. displayBasicObject or displayGenericObject then fills whichever views that layout
 * contains, skipping any that are absent. They also wire up the favorite star, image pager and
 * static map, plus a web view and share button for jobs. A layout must be set before either
 * display method runs, since both look up views by id.
 */
package com.telsavio.gridview.app.module.verticals;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorsavan.CustomWebViewClient;
import com.lorsavan.Log;
import com.lorsavan.MainApplication;
import com.lorsavan.activity.BaseActivity;
import com.lorsavan.activity.WebActivity;
import com.library.preferences.SPEnter2;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.verticals.adapters.DetailImageAdapter;
import com.telsavio.gridview.app.module.verticals.fragments.ResultList;
import com.telsavio.gridview.app.module.verticals.objects.VerticalListing;
import com.telsavio.gridview.app.module.verticals.util.FavoriteDBHandler;
import com.telsavio.gridview.app.module.verticals.util.ObjectFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerticalsDetail extends BaseActivity {

    private static final String TAG = "VERTICALS_DETAIL";
    /**
     * Used both for the server request and for loading remote images into views.
     */
    AQuery mAQuery;
    /**
     * Holds the activity itself so the anonymous callbacks and listeners below can reach it
     * without qualifying this.
     */
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAQuery = new AQuery(this);
        mContext = this;

        Intent i = getIntent();
        String objectJSON = i.getStringExtra("objectJSON");
        String objectType = i.getStringExtra("objectType");

        // A non-empty id here takes priority over objectJSON and objectType; those extras are then
        // ignored for choosing what to display.
        String fairId = i.getStringExtra("openFairDetail");
        if (fairId != null && !fairId.equals("")){
            // The stored base URL defaults to an empty string, in which case the request goes to
            // just "?id=" plus the id.
            String url = SPEnter2.getString(mContext, "appurl", "");
            url = url.concat("?id=" + fairId);
            // The layout is set before the request starts so the toolbar setup at the end of
            // onCreate can find its views while the response is still pending.
            setContentView(R.layout.activity_verticals_detail_basic);
            mAQuery.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    Log.log("D", "Detail View load from server status = " + status.getCode() + " url = " + url );
                    // If json is null, the same toast as for a parse error is shown and the
                    // screen closes.
                    if (json != null) {
                        Log.log("D", "FairHome Debug JSON = " + json);
                        try {
                            // Only the first entry of result.items is shown; an empty array makes
                            // getJSONObject(0) throw, which lands in the catch below and closes
                            // the screen.
                            JSONArray jArray = json.getJSONObject("result").getJSONArray("items");
                            JSONObject fair = jArray.getJSONObject(0);
                            VerticalListing lis = ObjectFactory.createFairListings(fair, mContext);
                            displayBasicObject(lis);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.log("D", "FairHome Debug JSON exception = " + e);
                            Toast.makeText(mContext, "Could Not Load, Please Check COnnection and Try Again", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    } else {
                        Toast.makeText(mContext, "Could Not Load, Please Check COnnection and Try Again", Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            });

        } else {

            // The broad catch covers bad JSON and also a missing objectType, whose startsWith call
            // would throw; in both cases an error dialog is shown whose Ok button closes the
            // activity.
            try {
                if (objectType.startsWith("Basic")) {

                    Log.log("D", "verticalDetailDebug basic");
                    setContentView(R.layout.activity_verticals_detail_basic);
                    JSONObject json = new JSONObject(objectJSON);
                    VerticalListing lis = ObjectFactory.createFairListings(json, this);
                    displayBasicObject(lis);

                } else {
                    // Listings whose type starts with House always use the generic layout,
                    // whatever the current vertical is.
                    if (objectType.startsWith("House")) {

                        Log.log("D", "verticalDetailDebug 1 house");
                        setContentView(R.layout.activity_verticals_detail_generic);
                        VerticalListing lis = ObjectFactory.createVerticalListingFromJSON(objectJSON);
                        displayGenericObject(lis);

                    } else {

                        Log.log("D", "verticalDetailDebug 1 generic");
                        // For every other type, the vertical chosen on the results screen decides
                        // between the job layout and the generic one; both are filled by
                        // displayGenericObject.
                        if (VerticalsResults.mCurrentVertical.equals("Job")) {
                            setContentView(R.layout.activity_verticals_detail_job);
                            VerticalListing lis = ObjectFactory.createVerticalListingFromJSON(objectJSON);
                            displayGenericObject(lis);
                        } else {
                            setContentView(R.layout.activity_verticals_detail_generic);
                            VerticalListing lis = ObjectFactory.createVerticalListingFromJSON(objectJSON);
                            displayGenericObject(lis);
                        }
                    }
                }
            } catch (Exception e) {
                Log.log("D", "VerticalDetail debug Error getting detail view e = " + e);
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setTitle("Error");
                builder1.setMessage("Could not fetch item");
                builder1.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });
                builder1.setIcon(android.R.drawable.ic_dialog_alert);
                AlertDialog alert11 = builder1.create();
                alert11.show();
            }
        }

        // This runs on every path, including after an error dialog; if setContentView was never
        // reached, findViewById returns null and the toolbar setup is skipped.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            ImageButton button = ((ImageButton) toolbar.findViewById(R.id.back_button));
            if (button != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
            ImageView logo = ((ImageView) toolbar.findViewById(R.id.toolbar_logo));
            // objectType is checked for null because the fair-id path does not need that extra;
            // the logo image is loaded only for House listings.
            if (objectType != null && objectType.startsWith("House") && logo != null){
                mAQuery.id(logo).image(getString(R.string.url_listings_logo));
            }

        }


    }


    /**
     * Fills the basic layout. An empty image list hides the pager; the third adapter argument
     * selects a different adapter mode from the one used by displayGenericObject.
     */
    private void displayBasicObject(final VerticalListing toDisplay){

        ViewPager v = (ViewPager) findViewById(R.id.image_pager);
        if (v != null){
            if (toDisplay.getmImage().size() > 0){
                DetailImageAdapter dIA = new DetailImageAdapter(this, toDisplay.getmImage(), 1);
                Log.log("D", "verticalDetailDebug Display Basic Object image_pager = " + dIA.getCount());
                v.setAdapter(dIA);
            } else {
                Log.log("D", "verticalDetailDebug Display Basic Object Set image_pager to Gone toDisplay = " + toDisplay.toString());
                v.setVisibility(View.GONE);
            }
        }
        Log.log("D", "verticalDetailDebug 6");

        final ImageView detail_favorite_star = (ImageView) findViewById(R.id.detail_favorite_star);

        if (detail_favorite_star != null) {
            // When the favorites map is null, the star is made invisible and gets no click
            // listener, so favoriting is not possible on this screen.
            if (MainApplication.favoriteProperties != null) {
                if (MainApplication.favoriteProperties.containsKey(toDisplay.getmId())){
                    detail_favorite_star.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_toggle_star));
                    detail_favorite_star.setColorFilter(ContextCompat.getColor(mContext, R.color.md_yellow_400));
                    detail_favorite_star.setVisibility(View.VISIBLE);
                } else {
                    detail_favorite_star.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_toggle_star));
                    detail_favorite_star.setColorFilter(ContextCompat.getColor(mContext, R.color.md_grey_400));
                }
                detail_favorite_star.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Membership is checked again on every tap rather than cached from the
                        // initial draw, so each tap toggles according to the map's contents at
                        // that moment.
                        if (MainApplication.favoriteProperties.containsKey(toDisplay.getmId())){
                            FavoriteDBHandler.deleteFavorite(toDisplay, VerticalsResults.mCurrentVertical);
                            detail_favorite_star.setColorFilter(ContextCompat.getColor(mContext, R.color.md_grey_400));
                        } else {
                            FavoriteDBHandler.putFavorite(toDisplay, mContext, VerticalsResults.mCurrentVertical);
                            detail_favorite_star.setColorFilter(ContextCompat.getColor(mContext, R.color.md_yellow_400));
                        }
                        // The results list adapter is reached through a static field that may not
                        // be set when this screen opens directly; any failure is only logged so
                        // the favorite toggle still completes.
                        try {
                            ResultList.resultAdapter.notifyDataSetChanged();
                        } catch (Exception e){
                            Log.log("D", "VerticalDetail debug error trying to update Adapter e = " + e);
                        }
                    }
                });
            } else {
                detail_favorite_star.setVisibility(View.INVISIBLE);
            }

        }

        final TextView description = ((TextView) findViewById(R.id.genericDescription));

        if(description != null)
        {
            description.setText(toDisplay.getmTitle());
        }

        ImageView mapView = (ImageView) findViewById(R.id.mapview);
        // Builds a static map request centred on the listing with a red marker at the same point,
        // zoom 17 and satellite imagery; unlike the generic view, empty coordinates are not
        // checked here.
        String url = getString(R.string.url_static_map) + "?size=800x600&zoom=17&center=" + toDisplay.getmLatitude() + "," + toDisplay.getmLongitude() + "&markers=color:red|" + toDisplay.getmLatitude() + "," + toDisplay.getmLongitude() + "&maptype=satellite&key=" + getString(R.string.google_maps_static_api_key);
        Log.log("D", "Static Map url = " + url);
        mAQuery.id(mapView).image(url);
    }


    /**
     * Fills the generic and job layouts. A null or empty image list hides the whole gallery
     * container; otherwise the pager and its counter are set up.
     */
    private void displayGenericObject(final VerticalListing toDisplay){

        if (toDisplay.getmImage() != null && toDisplay.getmImage().size() > 0 ){
            final ViewPager v = (ViewPager) findViewById(R.id.image_pager);
            DetailImageAdapter dIA = new DetailImageAdapter(this, toDisplay.getmImage());
            final TextView image_counter = (TextView) findViewById(R.id.image_counter);
            if (image_counter != null){
                // The counter starts at the first image, e.g. "1/5" for five images, and is
                // updated on each page change.
                image_counter.setText("1/" + toDisplay.getmImage().size());
            }
            if (v != null){
                v.setAdapter(dIA);
                v.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {

                    }

                    @Override
                    public void onPageSelected(int i) {
                        if (image_counter != null){
                            // Pages are zero-based, so selecting page index 2 of 5 shows "3/5".
                            image_counter.setText((i+1) + "/" + toDisplay.getmImage().size());
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });
            }
        } else {
            RelativeLayout galleryContainer = (RelativeLayout) findViewById(R.id.imageGalleryContainer);
            if (galleryContainer != null){
                galleryContainer.setVisibility(View.GONE);
            }
        }

        final ImageView detail_favorite_star = (ImageView) findViewById(R.id.detail_favorite_star);

        if (detail_favorite_star != null) {
            // Unlike the basic view, this reads the favorites map without a null check.
            if (MainApplication.favoriteProperties.containsKey(toDisplay.getmId())){
                detail_favorite_star.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_toggle_star));
                detail_favorite_star.setColorFilter(ContextCompat.getColor(mContext, R.color.md_yellow_400));
                detail_favorite_star.setVisibility(View.VISIBLE);
            } else {
                detail_favorite_star.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_toggle_star));
                detail_favorite_star.setColorFilter(ContextCompat.getColor(mContext, R.color.md_grey_400));
            }
            detail_favorite_star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (MainApplication.favoriteProperties.containsKey(toDisplay.getmId())) {
                        FavoriteDBHandler.deleteFavorite(toDisplay, VerticalsResults.mCurrentVertical);
                        detail_favorite_star.setColorFilter(ContextCompat.getColor(mContext, R.color.md_grey_400));
                    } else {
                        FavoriteDBHandler.putFavorite(toDisplay, mContext, VerticalsResults.mCurrentVertical);
                        detail_favorite_star.setColorFilter(ContextCompat.getColor(mContext, R.color.md_yellow_400));
                    }
                    try {
                        ResultList.resultAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        Log.log("D", "VerticalDetail debug error trying to update Adapter e = " + e);
                    }
                }
            });
        }

        TextView text1 = (TextView)findViewById(R.id.genericText1);
        TextView text2 = (TextView)findViewById(R.id.genericText2);
        TextView text3 = (TextView)findViewById(R.id.genericText3);
        TextView text4 = (TextView)findViewById(R.id.genericText4);
        TextView toolbarText = (TextView)findViewById(R.id.toolbar_text);
        TextView toolbarText2 = (TextView)findViewById(R.id.toolbar_text2);
        // The mode flags are tested in order: auto, home, job, then a fallback. Only the first
        // true flag's branch runs, and each maps the listing's text fields to different views.
        if (MainApplication.isAuto) {
            if(toolbarText != null) toolbarText.setText(toDisplay.getmTitle());
            if(toolbarText2 != null) toolbarText2.setText(toDisplay.getmType());
            if(text1 != null) text1.setText(toDisplay.getmTitle());
            if(text2 != null) text2.setText(toDisplay.getmTextBottomLeft());
            if(text3 != null){
                // An empty price string falls back to the unknown-price message instead of leaving
                // the field blank.
                if (!toDisplay.getmTextBottomRight().equals(""))
                    text3.setText(toDisplay.getmTextBottomRight());
                else
                    text3.setText(R.string.msg_unknown_price);
            }
            if(text4 != null){
                if (!toDisplay.getMileage().equals("")){
                    // A mileage of "42000" is shown as "42000 miles"; an empty string shows the
                    // unknown-mileage message.
                    text4.setText(toDisplay.getMileage().concat(" miles"));
                } else {
                    text4.setText(R.string.msg_unknown_mileage);
                }
            }
        } else if (MainApplication.isHome) {
            if(text1 != null)
                text1.setText(toDisplay.getmTextBottomLeft());

            if(text2 != null)
                text2.setText(toDisplay.getmTextTopLeft());

            if(text3 != null)
                text3.setText(toDisplay.getmTextBottomRight());

        } else if (MainApplication.isJob) {

            final WebView detailedJobWebView = (WebView)findViewById(R.id.job_detailed_view);

            if(detailedJobWebView!=null){
                // Links clicked inside the job page are loaded into the same web view, and
                // returning true tells the web view the load was handled here.
                detailedJobWebView.setWebViewClient(new CustomWebViewClient(this){
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });
            }
            if (detailedJobWebView != null){

                detailedJobWebView.getSettings().setJavaScriptEnabled(true);
                Log.log("D", "TODISPLAY 1 =" + toDisplay.getmUrl().replace("\\/", "\\"));
                String url = toDisplay.getmUrl();
                // Each backslash-slash pair becomes a single backslash, so "a\/b" becomes "a\b".
                url = url.replace("\\/","\\");
                // When the listing carries no URL, a job page address is built from the listing id
                // instead.
                if (url.equals("")) {
                        url = "http://jobview.local-jobs.monster.com/Job-US-" + toDisplay.getmId() + ".aspx";
                }
                detailedJobWebView.loadUrl(url);
            }
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null) {
                // For jobs, the toolbar's extra button becomes a share action and is made visible.
                ImageButton extra_button = ((ImageButton) toolbar.findViewById(R.id.extra_button));
                if (extra_button != null){
                    Log.log("D", "VerticalsDetail inside extra_button for job toolbar setup");
                    extra_button.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.share_black));
                    extra_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            Log.log("D", "TODISPLAY 2 =" + toDisplay.getmUrl().replace("\\/", "\\"));
                            // The URL is rebuilt at tap time with the same replacement and
                            // empty-string fallback as the web view load above, so the shared link
                            // matches the page shown.
                            String url = toDisplay.getmUrl();
                            url = url.replace("\\/","\\");
                            if (url.equals("")) {
                                url = "http://jobview.local-jobs.monster.com/Job-US-" + toDisplay.getmId() + ".aspx";
                            }
                            // Shares plain text made of the title, a space, then the URL.
                            sendIntent.putExtra(Intent.EXTRA_TEXT, toDisplay.getmTitle() + " " + url);
                            startActivity(sendIntent);
                        }

                    });
                    extra_button.setVisibility(View.VISIBLE);
                }
            }

        } else {
            if(text1 != null)
                text1.setText(toDisplay.getmTextBottomLeft());

            if(text2 != null)
                text2.setText(toDisplay.getmTextTopLeft());

            if(text3 != null)
                text3.setText(toDisplay.getmTextBottomRight());
        }
        Log.log("D", "genericTextDebug " + toDisplay.getmTextBottomLeft() + " space " + toDisplay.getmTextTopLeft() + " space " + toDisplay.getmTextTopRight() + " space " + toDisplay.getmTextBottomRight());

        // Bedroom and bathroom counts are read from the raw JSON Attributes array. Any parse error
        // is only printed, so the rest of the screen still fills.
        try {
            JSONObject obj = new JSONObject(toDisplay.getmObjectJSON());
            if (obj.has("Attributes")){
                JSONArray attributes = obj.getJSONArray("Attributes");
                String bedrooms = "";
                String bathrooms = "";
                for (int i = 0; i < attributes.length(); i++){
                    JSONObject curObject = attributes.getJSONObject(i);
                    if(curObject.has("displayas") && curObject.has("value")){
                        if (curObject.getString("displayas").equals("Bedrooms")){
                            // A value of "1" gets the singular word; any other value is followed
                            // by the attribute name, e.g. "3" gives "3 Bedrooms".
                            if (curObject.getString("value").equals("1")){
                                bedrooms = "1 Bedroom";
                            } else {
                                bedrooms = curObject.getString("value") + " " + curObject.getString("displayas");
                            }
                        }
                        if (curObject.getString("displayas").equals("Bathrooms")) {
                            if (curObject.getString("value").equals("1")){
                                bathrooms = "1 Bathroom";
                            } else {
                                bathrooms = curObject.getString("value") + " " + curObject.getString("displayas");
                            }
                        }
                    }
                    // This check runs on every pass of the loop, so text4 is written once both
                    // values have been found and rewritten if a later attribute changes either
                    // one.
                    if (MainApplication.isHome && !bedrooms.equals("") && !bathrooms.equals("") && text4 != null){
                        text4.setText(bedrooms + " | " + bathrooms);
                    }
                }

            }
        } catch (Exception e){
            e.printStackTrace();
        }

        final TextView description = ((TextView)findViewById(R.id.genericDescription));

        if(description != null)
        {
            description.setText(toDisplay.getmDescription());
        }

        ImageView mapView = (ImageView) findViewById(R.id.genericMapView);
        // The map is hidden when either coordinate is an empty string; otherwise a zoom-14 road
        // map with a marker is requested.
        if (toDisplay.getmLatitude().equals("") || toDisplay.getmLongitude().equals("")) {
            if (mapView != null) mapView.setVisibility(View.GONE);
        } else {
            String url = getString(R.string.url_static_map) + "?size=800x600&zoom=14&center=" + toDisplay.getmLatitude() + "," + toDisplay.getmLongitude() + "&markers=color:red|" + toDisplay.getmLatitude() + "," + toDisplay.getmLongitude() + "&key=" + getString(R.string.google_maps_static_api_key);
            Log.log("D", "Static Map url = " + url);
            mAQuery.id(mapView).image(url);
        }

        final Button genericMoreDetailsButton = (Button) findViewById(R.id.genericMoreDetailsButton);
        final TextView genericMoreDetailsText = (TextView) findViewById(R.id.genericMoreDetailsText);
        // The details text works as a toggle. Empty text means collapsed, so a tap builds the text
        // and switches the label to less details; a tap with text present clears it and restores
        // the label.
        if (genericMoreDetailsButton != null){
            genericMoreDetailsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (genericMoreDetailsText != null && genericMoreDetailsText.getText().length() == 0){
                        genericMoreDetailsButton.setText(R.string.str_less_details);
                        try {
                            JSONObject obj = new JSONObject(toDisplay.getmObjectJSON());
                            String text = "";
                            if (obj.has("school_districts")){
                                // Each present field adds one line, such as "School District: "
                                // followed by the value and a newline.
                                text = text.concat("School District: " + obj.getString("school_districts") + "\n");
                            }
                            if(obj.has("acres")){
                                text = text.concat("Acres: " + obj.getString("acres") + "\n");
                            }
                            if (obj.has("sellername")){
                                text = text.concat("Seller Name: " + obj.getString("sellername") + "\n");
                            }
                            if (obj.has("Attributes")){
                                JSONArray attributes = obj.getJSONArray("Attributes");

                                // Every attribute with both keys adds a "name: value" line, so
                                // bedrooms and bathrooms appear here too alongside any other
                                // attributes.
                                for(int i = 0; i < attributes.length(); i++){
                                    JSONObject toCheck = attributes.getJSONObject(i);
                                    if (toCheck.has("displayas") && toCheck.has("value")){
                                        text = text.concat(toCheck.getString("displayas"));
                                        text = text + ": " + toCheck.getString("value") + "\n";
                                    }

                                }
                            }
                            genericMoreDetailsText.setText(text);

                        } catch (JSONException e){
                            e.printStackTrace();
                        }
                    } else if (genericMoreDetailsText != null){
                        genericMoreDetailsButton.setText(R.string.str_more_details);
                        genericMoreDetailsText.setText("");
                    }
                }
            });

        }

    }



    /**
     * Sets up a web view for a job page: JavaScript, DOM storage, app cache, wide viewport and
     * single-column layout, with scroll bars hidden. Links clicked in the page open in
     * WebActivity.
     */
    private void setupDetailedJobWebView(WebView detailedJobWebView, View rootView, String mainUrl) {

        detailedJobWebView.getSettings().setJavaScriptEnabled(true);
        // Where the platform lacks this setter, the resulting NoSuchMethodError is logged and
        // setup continues.
        try {
            detailedJobWebView.getSettings().setAllowContentAccess(true);
        } catch (NoSuchMethodError e) {
            Log.log("D", "NO SUCH METHOD");
        }
        detailedJobWebView.getSettings().setAppCacheEnabled(true);
        detailedJobWebView.getSettings().setUseWideViewPort(true);
        detailedJobWebView.getSettings().setUseWideViewPort(true);
        detailedJobWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        detailedJobWebView.setHorizontalScrollBarEnabled(false);
        detailedJobWebView.getSettings().setDomStorageEnabled(true);
        detailedJobWebView.setVerticalScrollBarEnabled(false);
        detailedJobWebView.setWebViewClient(new CustomWebViewClient(this) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The clicked URL is passed to WebActivity under URLTOLOAD, and this screen is
                // then finished, so the back button does not return here.
                Intent inte=new Intent(mContext, WebActivity.class);
                inte.putExtra("URLTOLOAD",url);
                startActivity(inte);
                finish();
                return true;
            }
        });

        detailedJobWebView.loadUrl(mainUrl);

        final View ROOT_VIEW = rootView;
        ROOT_VIEW.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    // Makes the listener act only on the first layout pass; later layout passes do
                    // nothing.
                    boolean isLoaded = false;

                    @Override
                    public void onGlobalLayout() {
                        if (!isLoaded) {
                            Log.log("D", "17554 loading the site");
                            // scale the web view relative to a 300px reference width
                            int percentScale = 100 * detailedJobWebView.getMeasuredWidth() / 300;
                            detailedJobWebView.setInitialScale(percentScale);
                             detailedJobWebView.loadUrl(mainUrl);
                            isLoaded = true;
                        }

                    }
                });
    }


    @Override
    public String getTag() {
        return TAG;
    }
}
