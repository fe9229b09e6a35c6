// Stand-in for Google Play services' maps (play-services-maps): only the members this app, the weather SDK stand-in
// and android-maps-utils 0.5 call.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
