// Stand-in for the Velocity Weather SDK (not served by any registry): only the members this app calls.
package com.baronservices.velocityweather.Map.ManualStormVector;

import com.baronservices.velocityweather.Map.Layer;
import com.baronservices.velocityweather.Map.WeatherMap;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/** A storm vector the user draws: the first map tap sets its start, the second its end. */
public class ManualStormVectorLayer extends Layer {
    private final ManualStormVectorLayerOptions options;
    private final List<LatLng> points = new ArrayList<>();
    private GoogleMap map;
    private Polyline line;

    public ManualStormVectorLayer(ManualStormVectorLayerOptions options) {
        this.options = options;
    }

    @Override
    protected void show(GoogleMap map, WeatherMap weatherMap) {
        this.map = map;
        map.setOnMapClickListener(point -> {
            if (points.size() == 2) {
                points.clear();
            }
            points.add(point);
            if (line != null) {
                line.remove();
            }
            line = this.map.addPolyline(new PolylineOptions().addAll(points).color(options.color).width(options.width));
        });
    }

    @Override
    protected void hide() {
        if (map != null) {
            map.setOnMapClickListener(null);
            map = null;
        }
        if (line != null) {
            line.remove();
            line = null;
        }
        points.clear();
    }
}
