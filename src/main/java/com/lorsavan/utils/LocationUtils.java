/*
 * Static helpers that check whether device location is on, prompt the user to turn it on, choose a
 * provider, compare location fixes, and start or stop updates. useGps registers a ContentObserver
 * on the allowed-providers setting, prompts if location is off, and requests updates from the best
 * coarse provider. stopGps undoes that work and must get the same observer and listener instances.
 * The only shared state is the static mDialog, which stops a second prompt from opening while one
 * is already showing.
 */
package com.lorsavan.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Switch;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.library.preferences.SPEnter2;
import com.library.utilities.StringUtils;
import com.telsavio.gridview.app.R;

import java.util.List;

public class LocationUtils {

    private static final String TAG = "LOCATION_UTILS";
    /**
     * One minute in milliseconds, the same unit as Location.getTime; isBetterLocation uses it as
     * the limit for "significantly newer" or "older".
     */
    private static final int ONE_MINUTE = 1000 * 60;
    /**
     * Kept static so a later call can tell a prompt is already showing and so either button can
     * dismiss it.
     */
    private static AlertDialog mDialog;

    /**
     * The dialog opens only when the GPS and network providers are both off; OK opens the system
     * location settings, and Close unchecks the given switch or, if there is none, shows a toast.
     */
    public static void promptUserToEnableLocationInSystemSettings(final Context context, final Switch  locationSwitch) {
        LocationManager mLocService = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        boolean gps_enabled = false;
        boolean network_enabled = false;

        // With no LocationManager both flags stay false, so the prompt is shown.
        if(mLocService != null){
            gps_enabled = mLocService.isProviderEnabled(LocationManager.GPS_PROVIDER);
            network_enabled = mLocService.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }

        // The cast requires an Activity; any other Context throws ClassCastException here.
        if(!gps_enabled && !network_enabled && !((Activity)context).isFinishing()){
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getResources().getString(R.string.msg_location_dialog));
            builder.setPositiveButton(context.getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    context.startActivity(settingsIntent);

                    if(mDialog != null && mDialog.isShowing()){
                        mDialog.dismiss();
                    }

                }
            });
            builder.setNegativeButton(context.getString(R.string.btn_close), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (locationSwitch != null) {
                        locationSwitch.setChecked(false);
                    } else
                        Toast.makeText(context, R.string.msg_location_disabled, Toast.LENGTH_LONG).show();

                    if(mDialog != null && mDialog.isShowing()){
                        mDialog.dismiss();
                    }
                }
            });
            // If a dialog from an earlier call is still showing, the one just built is discarded.
            if (mDialog == null || !mDialog.isShowing()) {
                mDialog = builder.create();
                mDialog.show();
            }
        }
    }

    public static boolean isLocationEnabled(Context context) {
        // Both branches give LOCATION_MODE_OFF, so if reading the setting fails the mode stays off
        // and the method returns false.
        int locationMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT? Settings.Secure.LOCATION_MODE_OFF:
                Settings.Secure.LOCATION_MODE_OFF;

        String locationProviders;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Exception e) {
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;

        }else{
            // On older API levels, location counts as on whenever the comma-separated
            // allowed-providers setting is non-empty.
            locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Asks for a coarse, medium-power provider among enabled ones; the result is null when none
     * matches, or "" when there is no LocationManager.
     */
    public static String returnBestCoarseLocationProviderEnabled(Context context) {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setPowerRequirement(Criteria.POWER_MEDIUM);

        String bestProvider = returnBestLocationProviderEnabled(criteria, context);

        return bestProvider;
    }

    private static String returnBestLocationProviderEnabled(Criteria criteria, Context context) {
        LocationManager mLocationManager = (LocationManager) context.getSystemService(context.LOCATION_SERVICE);
        if (mLocationManager == null) return "";
        return mLocationManager.getBestProvider(criteria, true);
    }

    /**
     * The order here is fixed, unlike the criteria version: gps, then network, then passive, and
     * "" when none is enabled or there is no manager.
     */
    private static String returnBestLocationProviderEnabled(Context context) {
        LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String ret = "";

        if (mLocationManager != null) {
            // Pick the first enabled provider in order of preference.
            List<String> mProviderNames = mLocationManager.getProviders(true);
            if (mProviderNames.contains("gps"))
                ret = "gps";
            else if (mProviderNames.contains("network"))
                ret = "network";
            else if (mProviderNames.contains("passive"))
                ret = "passive";
        }

        return ret;
    }

    /**
     * Trace: a fix 90 s newer returns true and one 90 s older returns false. A fix 30 s newer that
     * is 30 m less accurate fails the first test but passes the second when it comes from the same
     * provider, since 30 is at most 200.
     */
    public static boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            return true;
        }

        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > ONE_MINUTE;
        boolean isSignificantlyOlder = timeDelta < -ONE_MINUTE;
        boolean isNewer = timeDelta > 0;

        // If it's been more than one minute since the current location, use
        // the new location
        // because the user has likely moved.
        if (isSignificantlyNewer) {
            return true;
            // If the new location is more than one minute older, it must be
            // worse
        } else if (isSignificantlyOlder) {
            return false;
            // new location is older but not so older than the current, it may
            // still be better
        }

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate) return true;
        else if ((isNewer && !isLessAccurate) || (isNewer && !isSignificantlyLessAccurate && isFromSameProvider)) return true;
        return false;

    }

    /**
     * Two null providers count as the same provider.
     */
    private static boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    public static boolean isLocationServiceEnabled(Context context) {
        // Uses the fixed gps/network/passive order rather than criteria, and treats passive-only
        // as disabled.
        String bestProvider = LocationUtils.returnBestLocationProviderEnabled(context);
        // When no provider is enabled ("") or the best one is passive, location counts as off.
        return !(LocationManager.PASSIVE_PROVIDER.equalsIgnoreCase(bestProvider) || TextUtils.isEmpty(bestProvider));
    }


    /**
     * Falls back from the given location to the stored "latitude"/"longitude" preferences and then
     * to fixed coordinates; a stored value that is not a number makes Double.valueOf throw
     * NumberFormatException.
     */
    public static LatLng getCoordinate(Context context, Location location) {
        LatLng coordinate;
        if (location != null)
            coordinate = new LatLng(location.getLatitude(), location.getLongitude());
        else {
            if (SPEnter2.contains(context, "latitude") && SPEnter2.contains(context, "longitude"))
                coordinate = new LatLng(Double.valueOf(SPEnter2.getString(context,"latitude", "41.578518")), Double.valueOf(SPEnter2.getString(context,"longitude", "-85.804958")));
            else
                coordinate = new LatLng(34.10639, -117.5922);
        }
        return coordinate;
    }


    public static void useGps(Context c, ContentObserver cob, LocationListener locListener) {
        // The observer watches the allowed-providers setting and its descendant URIs, so the
        // caller hears when providers are switched on or off.
        c.getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED), true, cob);
        if(!isLocationEnabled(c)) {
            // Passing a null switch means Close shows a toast; c must be an Activity because the
            // prompt casts it.
            promptUserToEnableLocationInSystemSettings(c, null);
        }

        LocationManager locationManager = (LocationManager)c.getSystemService(Context.LOCATION_SERVICE);
        if(locationManager != null) {
            String bestProvider = returnBestCoarseLocationProviderEnabled(c);
            if(!StringUtils.isStringNullOrEmpty(bestProvider)) {
                try {
                    // Updates come at most every 35000 ms and only after at least 10 m of
                    // movement; a missing location permission throws SecurityException, which is
                    // ignored, so no updates arrive and nothing reports it.
                    locationManager.requestLocationUpdates(bestProvider, 35000L, 10.0F, locListener);

                } catch (NullPointerException | SecurityException e) {
                }
            }
        }
    }

    /** Undoes useGps: removes the location updates and unregisters the observer, each when given. */
    public static void stopGps(Context c, ContentObserver cob, LocationListener locListener) {
        // removeUpdates must get the same listener instance that useGps registered.
        if (locListener != null) {
            ((LocationManager) c.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locListener);
        }
        if (cob != null) {
            // Unregistering needs the same observer instance that useGps registered.
            c.getContentResolver().unregisterContentObserver(cob);
        }
    }
}
