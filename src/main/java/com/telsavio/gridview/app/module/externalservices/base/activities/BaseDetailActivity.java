/*
 * Shows the full detail screen for one service item of type T. onCreate reads the item from the
 * launching intent, wires the toolbar's back button and logo, and then calls displayObject.
 * displayObject fills an image pager with a page counter, the text fields, and a static map that
 * opens a maps app when tapped. Subclasses supply the logo through loadLogo and the extra text
 * block through setOtherInfo. Every view lookup is null-checked, so a layout that omits a view
 * skips that part.
 */
package com.telsavio.gridview.app.module.externalservices.base.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.library.utilities.StringUtils;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.externalservices.base.adapters.DetailImageAdapter;
import com.telsavio.gridview.app.module.externalservices.base.models.BaseItem;

public abstract class BaseDetailActivity<T extends BaseItem> extends BaseServiceActivity {

    private String layoutType;
    private T item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_result_detail);


        //Get extras
        item = (T) getIntent().getSerializableExtra("objectJSON");
        // Finishing and returning here keeps displayObject from ever running with a null item,
        // since every later step dereferences it.
        if(item == null){
            finish();
            return;
        }

        layoutType = getIntent().getStringExtra("layoutType");


        /*
         * Inicializamos el toolbar se procesa de forma manual pero de manera similar a como inicializan los toolbar
         * mediante la interfaz de usuario
         */
        Toolbar toolbar = findViewById(R.id.toolbar);
        if(toolbar != null){
            ImageButton btnSearch = toolbar.findViewById(R.id.back_button);
            if(btnSearch != null){
                btnSearch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }

            // imgLogo is the field inherited from BaseServiceActivity; the subclass's loadLogo
            // decides what goes into it, and it receives null when the toolbar has no logo view.
            imgLogo = toolbar.findViewById(R.id.toolbar_logo);
            loadLogo(imgLogo);

        }

        displayObject();


    }

    /**
     * Display the object information
     */
    private void displayObject(){
        ViewPager imagePager = findViewById(R.id.image_pager);
        ImageView imgItem = findViewById(R.id.imv_item);
        TextView txvTitle = findViewById(R.id.txv_title);
        TextView txvDate = findViewById(R.id.txv_date);
        TextView txvImageCounter = findViewById(R.id.txv_image_counter);
        TextView txvCategory = findViewById(R.id.txv_category);
        TextView txvSummary = findViewById(R.id.txv_summary);
        TextView txvOtherInfo = findViewById(R.id.txv_other_info);

        ImageView mapView = findViewById(R.id.mapView);
        LinearLayout llyMapView = findViewById(R.id.llyMapView);

        // With at least one image URL the pager shows them; with a null or empty list the single
        // image view shows the not-available placeholder instead, and the counter is hidden
        // further down.
        if(item.getImage() != null && item.getImage().size() > 0){
            if(imagePager != null){
                imagePager.setAdapter(new DetailImageAdapter(this, item.getImage()));
                imagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        if(txvImageCounter != null) {
                            // The counter shows the 1-based page over the total, so the second of
                            // three images reads 2 - 3; it is rewritten on every scroll callback
                            // from the position the pager reports.
                            txvImageCounter.setText(position + 1 + " - " + item.getImage().size());
                        }
                    }

                    @Override
                    public void onPageSelected(int position) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
            }

        }else{
            if(imgItem != null){
                imgItem.setImageDrawable(getResources().getDrawable(R.drawable.image_not_available));
                imgItem.setVisibility(View.VISIBLE);
            }
        }

        if(txvImageCounter != null){
            if(item.getImage() != null && item.getImage().size() > 0){
                // Sets the text for the first page before any scroll happens, for example 1 - 4
                // when there are four images.
                txvImageCounter.setText("1" + " - " + item.getImage().size());
            }else{
                txvImageCounter.setVisibility(View.GONE);
            }
        }

        if(txvTitle != null){
            // Each text field follows the same rule: it is set when the value is non-empty, and
            // hidden with GONE when null or empty so it takes no space.
            if(!StringUtils.isStringNullOrEmpty(item.getTitle())){
                txvTitle.setText(item.getTitle());
            }else{
                txvTitle.setVisibility(View.GONE);
            }
        }

        if(txvDate != null){
            if(!StringUtils.isStringNullOrEmpty(item.getDate())){
                txvDate.setText(item.getDate());
            }else{
                txvDate.setVisibility(View.GONE);
            }
        }

        if(txvCategory != null){
            if(!StringUtils.isStringNullOrEmpty(item.getCategory())){
                txvCategory.setText(item.getCategory());
            }else{
                txvCategory.setVisibility(View.GONE);
            }
        }

        if(txvSummary != null){
            if(!StringUtils.isStringNullOrEmpty(item.getSummary())){
                txvSummary.setText(item.getSummary());
            }else{
                txvSummary.setVisibility(View.GONE);
            }
        }

        if(txvOtherInfo != null){
            // The subclass builds this text from the item; returning null or an empty string hides
            // the view.
            String otherInfo = setOtherInfo(item);
            if(!StringUtils.isStringNullOrEmpty(otherInfo)){
                txvOtherInfo.setText(otherInfo);
            }else{
                txvOtherInfo.setVisibility(View.GONE);
            }
        }

        //Map
        if(mapView != null){
            // The map appears only when both coordinates are non-zero, so latitude 40.4 with
            // longitude 0 hides it together with its container.
            if(item.getLongitude() != 0 && item.getLatitude() != 0) {

                // The URL requests a 1280 by 1280 image at scale 2 and zoom 17, centred on the
                // item with a red marker at the same point; the base URL and the key come from
                // string resources.
                String googleMapsUrl = getString(R.string.url_static_map) + "?size=1280x1280&scale=2&zoom=17"
                        + "&center=" + item.getLatitude() + "," + item.getLongitude()
                        + "&markers=color:red|" + item.getLatitude() + "," + item.getLongitude()
                        + "&key=" + getString(R.string.google_maps_static_api_key);

                Glide.with(BaseDetailActivity.this).load(googleMapsUrl).into(mapView);

                mapView.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {

                        // The geo URI asks a maps app to search for the coordinates and labels the
                        // result with the item's title in parentheses.
                        Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + item.getLatitude() + "," + item.getLongitude() + "(" + item.getTitle() + ")");
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        // setPackage prefers Google Maps; without that app the intent goes to any
                        // maps app, and with none at all nothing opens.
                        mapIntent.setPackage("com.google.android.apps.maps");
                        if(mapIntent.resolveActivity(getPackageManager()) == null){
                            mapIntent.setPackage(null);
                        }
                        // If even the intent without a package finds no handler, the exception is
                        // caught and only logged, so the tap does nothing instead of crashing.
                        try {
                            startActivity(mapIntent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }

                    }
                });

            }else{

                if(llyMapView != null){
                    llyMapView.setVisibility(View.GONE);
                }

                mapView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Returns the extra text for the other-info view; null or empty hides that view.
     */
    protected abstract String setOtherInfo(T item);
}
