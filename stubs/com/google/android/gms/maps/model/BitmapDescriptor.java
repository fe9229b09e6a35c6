// Stand-in for Google Play services' maps (play-services-maps): only the members this app, the weather SDK stand-in
// and android-maps-utils 0.5 call.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** A marker's image, made by BitmapDescriptorFactory. */
public final class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
