// Stand-in for Google Play services' availability check (play-services-base): the map host is the plain stand-in
// of com.google.android.gms.maps, so the services always answer that they are there. Only the members this app calls.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
