// Stand-in for the Velocity Weather SDK (not served by any registry): only the members this app calls.
// A weather map over a Google MapView: it keeps the layers, products and options set on it, draws
// tile products and pins once the Google map is ready, and runs a timeline of frames.
package com.baronservices.velocityweather.Map;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baronservices.velocityweather.Core.APIClient;
import com.baronservices.velocityweather.Core.Legend;
import com.baronservices.velocityweather.Core.ProductInstance;
import com.baronservices.velocityweather.Core.Units;
import com.baronservices.velocityweather.Core.VelocityWeatherAPI;
import com.baronservices.velocityweather.Core.WeatherMapException;
import com.baronservices.velocityweather.Map.TileProductLayer.TileProductLayer;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.telsavio.gridview.app.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WeatherMap {

    public interface OnCreateWeatherMapListener {
        void onWeatherMapLoaded(Throwable error);
    }

    public interface OnWeatherMapDelegate {
        void onWeatherMapReady();

        /** buttonState 0 while animating, 2 when stopped. */
        void onTimelineStateChanged(int buttonState, ProductInstance productInstance, int progress);
    }

    public interface OnLegendsUpdatedCallback {
        void onLegendsUpdated(List<Pair<String, Legend>> legends, Throwable error);
    }

    private static final int FRAMES = 10;
    private static final long FRAME_DELAY_MS = 500;

    protected final MapView mapView;
    protected final Activity activity;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected GoogleMap googleMap;
    private final List<Layer> layers = new ArrayList<>();
    private OnWeatherMapDelegate delegate;
    private OnLegendsUpdatedCallback legendsCallback;
    private int refreshPeriod = 5;
    private int mapType = 1;
    private boolean nwsAlertPolygonsEnabled;
    private LatLng target = new LatLng(0, 0);
    private float zoom = 3;
    private LatLng metarPinPosition;
    private Marker metarPin;
    private View legendView;
    private int frame = FRAMES - 1;
    private boolean animating;
    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            frame = (frame + 1) % FRAMES;
            frameChanged(0);
            handler.postDelayed(this, FRAME_DELAY_MS);
        }
    };

    public WeatherMap(MapView mapView, Activity activity, final OnCreateWeatherMapListener listener) {
        this.mapView = mapView;
        this.activity = activity;
        mapView.getMapAsync(map -> {
            googleMap = map;
            applyMapType();
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(target, zoom));
            for (Layer layer : layers) {
                layer.show(googleMap, this);
            }
            if (metarPinPosition != null) {
                showMetarPin(metarPinPosition);
            }
        });
        handler.post(() -> {
            if (listener != null) {
                listener.onWeatherMapLoaded(null);
            }
            if (delegate != null) {
                delegate.onWeatherMapReady();
            }
        });
    }

    public void setOnWeatherMapDelegate(OnWeatherMapDelegate delegate) {
        this.delegate = delegate;
    }

    public void setOnLegendsUpdatedCallback(OnLegendsUpdatedCallback callback) {
        this.legendsCallback = callback;
    }

    /** Minutes between two frames of the timeline. */
    public void setRefreshPeriod(int minutes) {
        this.refreshPeriod = minutes;
    }

    public void onResume() {
        mapView.onResume();
    }

    public void onPause() {
        mapView.onPause();
    }

    public void onDestroy() {
        handler.removeCallbacks(nextFrame);
        animating = false;
        mapView.onDestroy();
    }

    public void startAnimation() {
        if (!animating) {
            animating = true;
            handler.post(nextFrame);
        }
    }

    public void stopAnimation() {
        handler.removeCallbacks(nextFrame);
        animating = false;
        frame = FRAMES - 1;
        frameChanged(2);
    }

    /** Time of the frame shown: the latest is now, each earlier one refreshPeriod minutes before. */
    public Date getFrameTime() {
        return new Date(System.currentTimeMillis() - (FRAMES - 1 - frame) * refreshPeriod * 60000L);
    }

    private void frameChanged(int buttonState) {
        for (Layer layer : layers) {
            layer.onFrameChanged();
        }
        if (delegate != null) {
            delegate.onTimelineStateChanged(buttonState, new ProductInstance(getFrameTime()), frame * 100 / (FRAMES - 1));
        }
    }

    public void moveCamera(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
        if (googleMap != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(target, zoom));
        }
    }

    public CameraPosition getCameraPosition() {
        return googleMap != null ? googleMap.getCameraPosition() : new CameraPosition(target, zoom, 0, 0);
    }

    /** A pin with the current conditions (METAR) at the position. */
    public void showMetarPin(LatLng position) {
        hideMetarPin();
        metarPinPosition = position;
        if (googleMap == null) {
            return;
        }
        final Marker pin = googleMap.addMarker(new MarkerOptions().position(position));
        metarPin = pin;
        VelocityWeatherAPI.requestMETAR(position, (condition, error) -> {
            if (condition != null && pin == metarPin) {
                pin.setTitle(condition.weatherCodeText);
                if (condition.temperature != null) {
                    pin.setSnippet(condition.temperature.getDescription(Units.Celsius, Units.Fahrenheit));
                }
                pin.showInfoWindow();
            }
        });
    }

    public void hideMetarPin() {
        metarPinPosition = null;
        if (metarPin != null) {
            metarPin.remove();
            metarPin = null;
        }
    }

    public void addLayer(Class<?> type, Object options) throws WeatherMapException {
        try {
            addLayer((Layer) type.getConstructor(options.getClass()).newInstance(options));
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new WeatherMapException("Cannot add layer " + type.getSimpleName());
        }
    }

    protected void addLayer(Layer layer) {
        layers.add(layer);
        if (googleMap != null) {
            layer.show(googleMap, this);
        }
    }

    public void removeLayersByType(Class<?> type) {
        for (int i = layers.size() - 1; i >= 0; i--) {
            if (type.isInstance(layers.get(i))) {
                layers.remove(i).hide();
            }
        }
    }

    /** 1 basic, 2 satellite, 100 light, 101 dark. */
    public void setMapType(int mapType) {
        this.mapType = mapType;
        applyMapType();
    }

    private void applyMapType() {
        if (googleMap != null) {
            googleMap.setMapType(mapType == 2 ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL);
        }
    }

    public void addTileProduct(String productCode, String productConfig, float opacity, float zIndex, boolean animated, float fadeOpacity) {
        addLayer(new TileProductLayer(productCode, productConfig, opacity, zIndex, animated, fadeOpacity));
    }

    public void setNWSAlertPolygonsEnabled(boolean enabled) {
        this.nwsAlertPolygonsEnabled = enabled;
    }

    /** Fetches the legend of every tile product, then reports them on the main thread. */
    public void updateLegends() {
        final List<String> codes = new ArrayList<>();
        for (Layer layer : layers) {
            if (layer instanceof TileProductLayer && !((TileProductLayer) layer).productCode.isEmpty()) {
                codes.add(((TileProductLayer) layer).productCode);
            }
        }
        new Thread(() -> {
            final List<Pair<String, Legend>> legends = new ArrayList<>();
            Throwable error = null;
            for (String code : codes) {
                try {
                    JSONArray items = APIClient.getInstance().getJson("legend", "product=" + code).getJSONArray("items");
                    Legend legend = new Legend();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        legend.items.add(new Pair<>(Color.parseColor(item.getString("color")), item.getString("label")));
                    }
                    legends.add(new Pair<>(code, legend));
                } catch (Exception e) {
                    error = e;
                }
            }
            final Throwable err = error;
            handler.post(() -> {
                if (legendsCallback != null) {
                    legendsCallback.onLegendsUpdated(legends, err);
                }
            });
        }).start();
    }

    /** Shows the legend strip (R.layout.baron_legend_layout) over the map. */
    public void showLegendView() {
        if (legendView == null && mapView.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) mapView.getParent();
            legendView = LayoutInflater.from(activity).inflate(R.layout.baron_legend_layout, parent, false);
            parent.addView(legendView);
        }
        if (legendView != null) {
            legendView.setVisibility(View.VISIBLE);
        }
    }
}
