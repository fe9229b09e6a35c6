package com.lorsavan.listener;

import android.location.Location;

public interface LocationChangeListener {
    /** @param location the new location, may be null */
    void onLocationChange(Location location);
}
