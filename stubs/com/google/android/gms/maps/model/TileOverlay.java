// Stand-in for Google Play services' maps (play-services-maps): only the members this app, the weather SDK stand-in
// and android-maps-utils 0.5 call.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/** A layer of tiles on a GoogleMap. The plain view draws no tiles and fetches none. */
public final class TileOverlay {
    private final GoogleMap map;

    /** Made by GoogleMap.addTileOverlay. */
    public TileOverlay(GoogleMap map) {
        this.map = map;
    }

    public void remove() {
        map.removeOverlay(this);
    }

    /** No tile was fetched, so there is no cache to clear. */
    public void clearTileCache() {
    }
}
