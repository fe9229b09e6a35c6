// Stand-in for Google Play services' maps (play-services-maps): only the members this app calls. The stand-in
// needs no Google Play services app to set up its factories, so there is nothing to initialize.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
    public static int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
