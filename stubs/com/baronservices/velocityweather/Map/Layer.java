// Stand-in for the Velocity Weather SDK (not served by any registry): only the members this app calls.
package com.baronservices.velocityweather.Map;

import com.google.android.gms.maps.GoogleMap;

/** Something a WeatherMap draws; shown once the Google map is ready. */
public abstract class Layer {
    protected abstract void show(GoogleMap map, WeatherMap weatherMap);

    protected abstract void hide();

    /** Called when the timeline moves to another frame. */
    protected void onFrameChanged() {
    }
}
