// Stand-in for the Velocity Weather SDK (not served by any registry): only the members this app calls.
package com.baronservices.velocityweather.Map;

import android.app.Activity;

import com.google.android.gms.maps.MapView;

import java.util.EnumMap;
import java.util.Map;

/** A WeatherMap that also keeps point products (sensors, storm tracks) with their opacity. */
public class WeatherMapExt extends WeatherMap {

    public enum Product {
        BASIC_SENSORS, ADVANCED_SENSORS, NHC_TRACK, SPAGHETTI_PLOTS, HURRICANE_HUNTER, NWS_STORM_VECTORS,
        BARON_STORM_VECTORS, LIGHTNING_STRIKES
    }

    private final Map<Product, Float> mapProducts = new EnumMap<>(Product.class);

    public WeatherMapExt(MapView mapView, Activity activity, OnCreateWeatherMapListener listener) {
        super(mapView, activity, listener);
    }

    public void addMapProduct(Product product, float opacity) {
        mapProducts.put(product, opacity);
    }

    public void removeMapProducts() {
        mapProducts.clear();
    }
}
