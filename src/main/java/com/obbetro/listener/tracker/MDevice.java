/*
 * Gathers device details into maps of plain values that callers can merge into tracker payloads.
 * Each method builds a fresh map and returns it empty, or partly filled, when information is
 * unavailable.
 */
package com.obbetro.listener.tracker;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Device facts sent with tracker events: last known location (when permitted) and mobile network.
 */
public class MDevice {
    private final Context context;

    public MDevice(Context context) {
        // Keeps the application context when there is one, so holding this object does not keep an
        // activity alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Map<String, Object> getDeviceLocation() {
        Map<String, Object> map = new HashMap<>();
        // Either coarse or fine permission is enough; only when both are missing is an empty map
        // returned.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return map;
        }
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            if (lm != null) {
                // Checks every enabled provider's last fix and keeps the newest by timestamp,
                // whatever its accuracy.
                for (String provider : lm.getProviders(true)) {
                    Location l = lm.getLastKnownLocation(provider);
                    if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
                }
            }
            if (best != null) {
                map.put("latitude", best.getLatitude());
                map.put("longitude", best.getLongitude());
                map.put("altitude", best.getAltitude());
                map.put("accuracy", best.getAccuracy());
                map.put("timestamp", best.getTime());
            }
        } catch (SecurityException e) {
            // Clears anything gathered before the permission was refused, so callers get all
            // location fields or none.
            map.clear();
        }
        return map;
    }

    public Map<String, Object> getDeviceMobile() {
        Map<String, Object> map = new HashMap<>();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The carrier is added only when the operator name is non-empty, for example not on a
        // device without a SIM.
        if (tm != null && tm.getNetworkOperatorName() != null && !tm.getNetworkOperatorName().isEmpty()) {
            map.put("carrier", tm.getNetworkOperatorName());
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            // Any connected type other than Wi-Fi, such as ethernet, is reported as "mobile".
            map.put("networkType", info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile");
            if (info.getSubtypeName() != null && !info.getSubtypeName().isEmpty()) map.put("networkTechnology", info.getSubtypeName());
        } else {
            // With no connected active network the type is "offline" and no technology is added.
            map.put("networkType", "offline");
        }
        return map;
    }
}
