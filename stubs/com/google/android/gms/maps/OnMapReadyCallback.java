// Stand-in for Google Play services' maps (play-services-maps): only the members this app and the weather SDK
// stand-in call.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
