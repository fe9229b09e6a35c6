// Stand-in for Google Play services' availability check (play-services-basement), whose answer comes from the
// Google Play services app that is not on this machine: only the members this app calls.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
