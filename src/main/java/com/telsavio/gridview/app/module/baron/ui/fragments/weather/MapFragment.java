/*
 * Shows a weather map inside a fragment and connects a shared static map wrapper to the view, the
 * toolbar, two toggle buttons and values saved in SPWeather. After the view is inflated,
 * onViewCreated runs setup(), which checks the network, builds the wrapper and attaches click and
 * legend callbacks. When the wrapper reports it has loaded, updateProducts() rebuilds the map
 * type, units and layers from the saved preferences, and it does so again when the layer picker
 * returns. Location comes in through a listener and a content observer, registered in onAttach or
 * after permission is granted, and each update moves the camera. The lifecycle callbacks forward
 * to the wrapper, and onDestroy releases it and clears the static field.
 */
package com.telsavio.gridview.app.module.baron.ui.fragments.weather;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.databinding.DataBindingUtil;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baronservices.velocityweather.Core.APIClient;
import com.baronservices.velocityweather.Core.Legend;
import com.baronservices.velocityweather.Core.ProductInstance;
import com.baronservices.velocityweather.Core.WeatherMapException;
import com.baronservices.velocityweather.Map.ManualStormVector.ManualStormVectorLayer;
import com.baronservices.velocityweather.Map.ManualStormVector.ManualStormVectorLayerOptions;
import com.baronservices.velocityweather.Map.TileProductLayer.TileProductLayer;
import com.baronservices.velocityweather.Map.WeatherMap;
import com.baronservices.velocityweather.Map.WeatherMapExt;
import com.lorsavan.MainApplication;
import com.lorsavan.fragment.BaseFragment;
import com.lorsavan.utils.LocationUtils;
import com.library.preferences.SPWeather;
import com.library.utilities.Utils;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.databinding.BaronFragmentWeatherMapBinding;
import com.telsavio.gridview.app.module.baron.LayersActivity;
import com.telsavio.gridview.app.module.baron.ui.layout.WeatherMapToolbarLayout;

import java.util.List;

/**
 * Receives the map's ready, loaded and timeline callbacks because it registers itself as both
 * listener and delegate in setupWeatherMap.
 */
public class MapFragment extends BaseFragment implements WeatherMap.OnWeatherMapDelegate, WeatherMap.OnCreateWeatherMapListener {

    /**
     * Static, so every instance of this fragment shares one wrapper; it is null before
     * setupWeatherMap runs and after onDestroy, and several methods check for null to decide
     * whether to run setup() again.
     */
    public static WeatherMapExt weatherMapExt;

    private BaronFragmentWeatherMapBinding binding;
    /**
     * One dialog reference serves both showAlert and showWifiAlert, so while either dialog is
     * showing, the other will not open.
     */
    private AlertDialog alertDialog;
    /**
     * The observer and listener are kept so that onDetach can pass the same instances to stopGps.
     */
    private ContentObserver locationObserver;
    private LocationListener locationListener;
    /**
     * Request code for the layer picker, matched in onActivityResult.
     */
    private static final int PRODUCT_PICKER = 101;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked and the layers item does not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.baron_action_bar, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
            case R.id.layers:
                // Animation is stopped before the picker opens.
                weatherMapExt.stopAnimation();
                final Intent intent = new Intent(activity, LayersActivity.class);
                // The picker's result arrives in onActivityResult, which rebuilds the products.
                startActivityForResult(intent, PRODUCT_PICKER);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.baron_fragment_weather_map, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The map view receives onCreate before setup() runs, because setup() builds the wrapper
        // over binding.mapView.
        binding.mapView.onCreate(savedInstanceState);
        setup();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The wrapper may not exist yet, or may already be destroyed, so lifecycle forwarding is
        // skipped while it is null.
        if (weatherMapExt != null) {
            weatherMapExt.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (weatherMapExt != null) {
            weatherMapExt.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (weatherMapExt != null) {
            weatherMapExt.onDestroy();
            // Clearing the static field lets the next call to setCoordinate or updateProducts see
            // null and build a new wrapper through setup().
            weatherMapExt = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // GPS starts only if both location permissions are held; if either is missing, both are
        // requested and onRequestPermissionsResult starts GPS instead.
        final boolean hasPermission1 = hasPermission(MainApplication.LOCATION_PERMISSIONS[0]);
        final boolean hasPermission2 = hasPermission(MainApplication.LOCATION_PERMISSIONS[1]);
        if (hasPermission1 && hasPermission2) {
            locationObserver = getLocationObserver();
            locationListener = getLocationListener();
            LocationUtils.useGps(activity, locationObserver, locationListener);
        } else {
            requestPermissionsSafely(MainApplication.LOCATION_PERMISSIONS, MainApplication.LOCATION_REQUEST);
        }
    }

    @Override
    public void onDetach() {
        // When the context is already gone, stopGps is skipped, but the references are still
        // cleared.
        Context context = getContext();
        if (context != null) {
            LocationUtils.stopGps(context, locationObserver, locationListener);
        }
        locationListener = null;
        locationObserver = null;
        super.onDetach();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        // GPS starts only when the code matches, the result count equals the requested permission
        // count and the first two results are both granted; on a denial nothing happens and no new
        // request is made.
        if (requestCode == MainApplication.LOCATION_REQUEST && grantResults.length == MainApplication.LOCATION_PERMISSIONS.length &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            locationObserver = getLocationObserver();
            locationListener = getLocationListener();
            LocationUtils.useGps(activity, locationObserver, locationListener);
        }
    }

    private LocationListener getLocationListener() {
        return new LocationListener() {
            @Override
            public void onLocationChanged(Location currentLocation) {
                // The fix is stored in static MainApplication fields, and setCoordinate reads
                // currentLocation back from there.
                MainApplication.currentLocation = currentLocation;
                MainApplication.currentLatitude = currentLocation.getLatitude();
                MainApplication.currentLongitude = currentLocation.getLongitude();
                setCoordinate();
            }

            @Override
            public void onStatusChanged(final String provider, int status, final Bundle extras) {
            }

            @Override
            public void onProviderEnabled(final String provider) {
            }

            @Override
            public void onProviderDisabled(final String provider) {
            }

        };
    }

    private ContentObserver getLocationObserver() {
        // The Handler is created on the thread that calls this method, so onChange is delivered on
        // that thread's looper.
        return new ContentObserver(new Handler()) {

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                // A settings change moves the camera only when location is currently enabled.
                if (LocationUtils.isLocationEnabled(activity)) {
                    setCoordinate();
                }
            }
        };
    }

    private void setupWeatherMap() {
        weatherMapExt = new WeatherMapExt(binding.mapView, activity, this);
        weatherMapExt.setOnWeatherMapDelegate(this);
        weatherMapExt.setRefreshPeriod(5);
    }

    @Override
    public void onWeatherMapReady() {
        setCoordinate();
    }

    private void setCoordinate() {
        // Nothing happens unless the fragment is added and the network is up, so a location update
        // that arrives while offline is dropped.
        if (isAdded() && Utils.isNetworkAvailable(activity)) {
            if (weatherMapExt == null) {
                // When the wrapper has been destroyed, the full setup runs again, including the
                // network check and every click and legend callback.
                setup();
            }
            if (weatherMapExt != null) {
                // Moves the camera to the coordinate derived from the stored location at zoom
                // level 14.
                weatherMapExt.moveCamera(LocationUtils.getCoordinate(activity, MainApplication.currentLocation), 14f);
            }
        }
    }

    public static MapFragment newInstance() {
        final MapFragment mapFragment = new MapFragment();
        final Bundle args = new Bundle();
        mapFragment.setArguments(args);
        return mapFragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked, so leaving the picker with back also rebuilds the
        // products.
        if (requestCode == PRODUCT_PICKER) {
            updateProducts();
        }
    }

    /**
     * setupNetwork runs before setupWeatherMap, so the Wi-Fi alert sees no wrapper on the first
     * setup; setupWeatherMap must come before setupLegendsUpdate, which calls the wrapper.
     */
    private void setup() {
        setupNetwork();
        setupWeatherMap();
        setupToolbar();
        setupPin();
        setupStormVector();
        setupLegendsUpdate();
    }


    private void setupLegendsUpdate() {
        weatherMapExt.setOnLegendsUpdatedCallback(new WeatherMap.OnLegendsUpdatedCallback() {

            @Override
            public void onLegendsUpdated(List<Pair<String, Legend>> list, Throwable error) {

                // Only the legend whose key equals the saved WEATHER_PRODUCT counts, and it uses
                // the same default as setWeatherLayer, so the label follows the radar product
                // currently shown.
                for (Pair<String, Legend> pair : list) {

                    if (pair.first.equals(SPWeather.getString(activity, "WEATHER_PRODUCT", "C39-0x031A-0"))) {

                        // The label is built from the second value of the first and the last
                        // legend item, which are put into the string resource's two slots.
                        final String first = pair.second.items.get(0).second;
                        final String last = pair.second.items.get(pair.second.items.size() - 1).second;
                        // getView() is null once the view is destroyed, and the label update is
                        // then skipped.
                        if (getView() != null) {
                            TextView textView = (TextView) getView().findViewById(R.id.wm_legend_TextView_product);
                            if (textView != null)
                                textView.setText(String.format(getResources().getString(R.string.velocity_map_legend_view_text), first, last));
                        }
                    }
                }
            }
        });
    }

    private void setupNetwork() {
        // Offline opens the Retry/Cancel alert; online dismisses any alert that is showing.
        if (!Utils.isNetworkAvailable(activity)) {
            showWifiAlert();
        } else {
            hideAlert();
        }
    }

    private void setupToolbar() {
        binding.weatherMapToolbar.setOnToolbarClickListener(new WeatherMapToolbarLayout.OnToolbarClickListener() {
            @Override
            public void onStateButtonClick(int state) {
                // state 0: animation is stopped, so start it
                if (state == 0) {
                    if (Utils.isNetworkAvailable(activity)) {
                        // Exceptions from startAnimation are printed instead of thrown, so
                        // pressing the button cannot crash the fragment.
                        try {
                            weatherMapExt.startAnimation();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showWifiAlert();
                    }
                } else {
                    // Any state other than 0 stops the animation.
                    weatherMapExt.stopAnimation();
                }
            }
        });
    }

    private void setupPin() {
        binding.pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pin and the storm vector are exclusive: a click on either first switches the
                // other off.
                hideStormTracking();
                // The button's selected state is the toggle's state, so a second click hides what
                // the first click showed.
                if (binding.pin.isSelected()) {
                    hideMetarPin();
                } else {
                    showMetarPin();
                }
            }
        });
    }

    private void showMetarPin() {
        binding.pin.setSelected(true);
        // The pin is placed at the camera's centre at the moment of the click and does not follow
        // later camera moves.
        weatherMapExt.showMetarPin(weatherMapExt.getCameraPosition().target);
    }

    private void hideMetarPin() {
        binding.pin.setSelected(false);
        weatherMapExt.hideMetarPin();
    }

    private void setupStormVector() {
        binding.manualStormVector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMetarPin();

                if (binding.manualStormVector.isSelected()) {
                    hideStormTracking();
                } else {
                    showStormTracking();
                }
            }
        });
    }

    private void showStormTracking() {
        // The animation is stopped before the storm vector layer is added.
        weatherMapExt.stopAnimation();
        try {
            // The button is selected before addLayer and is reset when WeatherMapException is
            // thrown, so its state shows whether the layer was actually added.
            binding.manualStormVector.setSelected(true);
            weatherMapExt.addLayer(ManualStormVectorLayer.class, new ManualStormVectorLayerOptions());
        } catch (WeatherMapException e) {
            binding.manualStormVector.setSelected(false);
        }
    }

    private void hideStormTracking() {
        binding.manualStormVector.setSelected(false);
        // Removes every layer of this type, not only the last one added.
        weatherMapExt.removeLayersByType(ManualStormVectorLayer.class);
    }


    /**
     * Runs from onWeatherMapLoaded and from onActivityResult; tile layers are removed before the
     * weather and warning tiles are added again, so repeated calls do not stack duplicate tiles.
     */
    public void updateProducts() {
        if (weatherMapExt == null)
            setup();
        setMapType();
        setMeasurementSystem();
        setWeatherToolbarName();
        weatherMapExt.removeLayersByType(TileProductLayer.class);
        setWeatherLayer();
        setWarningLayer();
        setSensor();
        weatherMapExt.updateLegends();
        weatherMapExt.showLegendView();
    }

    private void setMapType() {
        // Falls back to 1 when no map type is saved.
        final int mapType = SPWeather.getInteger(activity, "MAP_TYPE_KEY", 1);
        weatherMapExt.setMapType(mapType);
    }

    private void setMeasurementSystem() {
        final int measurementSystem = SPWeather.getInteger(activity, "MEASUREMENT_SYSTEM", 1);
        // Sets the unit system on the shared APIClient instance, not on this map alone.
        APIClient.getInstance().setMeasurementSystem(measurementSystem);
    }

    private void setWeatherToolbarName() {
        final String productName = SPWeather.getString(activity, "WEATHER_PRODUCT_NAME", getString(R.string.velocity_settings_radar_button_national_radar));
        binding.weatherMapToolbar.setWeatherProduct(productName);
    }

    private void setWeatherLayer() {
        final String product = SPWeather.getString(activity, "WEATHER_PRODUCT", "C39-0x031A-0");
        // The saved value is divided by 100 into a fraction: a saved 60 becomes 0.6, and the
        // default 100 becomes 1.0.
        final int pos = SPWeather.getInteger(activity, "TRANSPARENCY", 100);
        weatherMapExt.addTileProduct(product, "Standard-Mercator", pos / 100.f, 10f, true, 0.4f);
    }

    private void setWarningLayer() {
        final String warningProduct = SPWeather.getString(activity, "WARNING_PRODUCT", "");
        // "" is no alerts. "alerts-poly" is not added as a tile product; every other value is.
        if (!warningProduct.isEmpty() && !warningProduct.equals("alerts-poly")) {
            // Warning tiles are added with opacity 1, independent of the TRANSPARENCY setting.
            weatherMapExt.addTileProduct(warningProduct, "Standard-Mercator", 1, 0, false, 0);
        }
        // Alert polygons are switched on for any alerts choice, including "alerts-poly".
        weatherMapExt.setNWSAlertPolygonsEnabled(!warningProduct.isEmpty());
    }

    private void setSensor() {
        // Existing map products are cleared first, so at most one of the choices below is on the
        // map.
        weatherMapExt.removeMapProducts();
        final String product = SPWeather.getString(activity, "OTHER_PRODUCT", "");
        // A value that matches no case, including the default "", leaves no map product after the
        // clear above.
        switch (product) {
            case "sensor_basic":
                weatherMapExt.addMapProduct(WeatherMapExt.Product.BASIC_SENSORS, 0.9f);
                return;
            case "sensor_advanced":
                weatherMapExt.addMapProduct(WeatherMapExt.Product.ADVANCED_SENSORS, 0.9f);
                return;
            case "nhc_track":
                weatherMapExt.addMapProduct(WeatherMapExt.Product.NHC_TRACK, 0.9f);
                return;
            case "spaghetti_plots":
                weatherMapExt.addMapProduct(WeatherMapExt.Product.SPAGHETTI_PLOTS, 0.9f);
                return;
            case "hurricane_hunter":
                weatherMapExt.addMapProduct(WeatherMapExt.Product.HURRICANE_HUNTER, 0.9f);
                return;
            case "nws_storm_vectors":
                weatherMapExt.addMapProduct(WeatherMapExt.Product.NWS_STORM_VECTORS, 0.9f);
                return;
            case "baron_storm_vectors":
                weatherMapExt.addMapProduct(WeatherMapExt.Product.BARON_STORM_VECTORS, 0.9f);
                return;
            case "lightning_strikes":
                weatherMapExt.addMapProduct(WeatherMapExt.Product.LIGHTNING_STRIKES, 0.9f);
                return;
        }

    }

    @Override
    public void onWeatherMapLoaded(final Throwable error) {
        // A null error means loading succeeded and the layers are built; otherwise the error's
        // message is shown in a dialog.
        if (error == null) {
            updateProducts();
        } else {
            showAlert(activity, error.getMessage());
        }
    }

    @Override
    public void onTimelineStateChanged(final int buttonState, final ProductInstance productInstance, final int progress) {
        try {
            // When activity is null the toolbar update is skipped.
            if (activity != null) {
                // The toolbar views are updated through runOnUiThread, so they are changed on the
                // main thread whichever thread the callback comes from.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        binding.weatherMapToolbar.setProgress(progress);
                        binding.weatherMapToolbar.setTime(productInstance);
                        binding.weatherMapToolbar.setButtonState(buttonState);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void showAlert(final Context context, final String message) {
        // If a dialog is already showing, this message is dropped and not queued.
        if (alertDialog == null || !alertDialog.isShowing()) {
            alertDialog = new AlertDialog.Builder(context)
                    .setTitle(getString(R.string.error))
                    .setMessage(message)
                    .setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            alertDialog.dismiss();
                        }
                    }).show();
        }
    }

    private void showWifiAlert() {
        // Only one alert at a time; while another dialog is showing, this call does nothing.
        if (alertDialog == null || !alertDialog.isShowing()) {
            // setup() opens this alert before it builds the map, so the map is checked here.
            final boolean mapBuilt = weatherMapExt != null;
            alertDialog = new AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.error_internet_connection))
                    .setMessage(getString(R.string.error_feature_only_works_with_internet))
                    .setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // Cancel closes the whole activity when no map had been built when
                            // the alert opened, since there is nothing to show offline.
                            if (!mapBuilt) {
                                activity.finish();
                            } else {
                                hideAlert();
                            }
                        }
                    }).setPositiveButton(getString(R.string.btn_retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // Retry dismisses and checks again; if still offline, setupNetwork
                            // reopens the alert because none is showing any more, and mapBuilt is
                            // captured anew.
                            hideAlert();
                            setupNetwork();
                        }
                    }).setCancelable(false).show();
        }
    }

    private void hideAlert() {
        // Does nothing when there is no dialog or it is already closed, so callers need no check
        // of their own.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }
}
