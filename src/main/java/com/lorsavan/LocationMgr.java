/*
 * Keeps one LocationManager subscription per process and passes each accepted fix to listeners
 * registered under a class-name key. init must run before getInstance returns anything but null.
 * startListening and stopListening then subscribe and unsubscribe the instance itself as the
 * LocationListener. onLocationChanged keeps a fix only when LocationUtils.isBetterLocation prefers
 * it over the stored one. Until a fix arrives, getLatitude and getLongitude return the coordinates
 * saved in SPEnter2.
 */
package com.lorsavan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import com.lorsavan.listener.LocationChangeListener;
import com.library.dialog.DialogButton;
import com.library.dialog.DialogUtils;
import com.library.listener.OnAlertButtonClickListener;
import com.library.preferences.SPEnter2;
import com.library.utilities.StringUtils;
import com.telsavio.gridview.app.R;

import java.util.HashMap;

public class LocationMgr implements LocationListener  {
	
	private static final String TAG = "LOGATION_MGR";
	/**
	 * Keyed by class name, so each key holds one listener; a second addListener call with the same
	 * key keeps the first listener.
	 */
	private HashMap<String, LocationChangeListener> listeners;
	private LocationManager locationManager;
	private Location location;
	private String bestProvider;
	private Context appContext;
	/**
	 * Fallback coordinates, read once at construction; each is 0.0 when its key is missing or not
	 * numeric.
	 */
	private double defaultLatitude, defaultLongitude;
	

	private static LocationMgr instance;
	
	private LocationMgr(Context context){
		defaultLatitude = getValueFromPreferences(context, "latitude");
		defaultLongitude = getValueFromPreferences(context, "longitude");
		// Only the application context is kept, so the singleton does not hold on to the context
		// passed in.
		appContext = context.getApplicationContext();
		bestProvider = LocationUtils.returnBestCoarseLocationProviderEnabled(context);
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		listeners = new HashMap<>();
	}

	/**
	 * Later calls are ignored, so the first context passed decides the stored defaults.
	 */
	public static void init(Context context){
		if(instance == null){
			instance = new LocationMgr(context);
		}
	}
	
	public static LocationMgr getInstance(){
		return instance;
	}
	
	public void startListening(){
		// The provider is chosen again on each start, which picks up providers enabled since the
		// last start; a null result skips subscribing.
		bestProvider = LocationUtils.returnBestCoarseLocationProviderEnabled(appContext);
		if(isLocationEnabledFromPSetup() && instance != null && bestProvider != null){
			try {
				// Zero minimum time and distance request every update the provider emits. The last
				// known fix is then pushed through onLocationChanged so listeners get a value at
				// once. A SecurityException from a missing permission is swallowed, leaving the
				// instance unsubscribed.
				locationManager.requestLocationUpdates(bestProvider, 0, 0, instance);
				Location lastKnown = locationManager.getLastKnownLocation(bestProvider);
				if(lastKnown != null){
					onLocationChanged(lastKnown);
				}
			} catch (NullPointerException e){

			} catch (SecurityException e){

			}
		}
	}
	
	public void stopListening(){
		if(instance != null){
			locationManager.removeUpdates(instance);
		}
	}
	
	public Location getLocation(){
		return location;
	}
	
	public double getLatitude(){
		if(location == null){
			return defaultLatitude;
		} else {
			return location.getLatitude();
		}
	}
	
	public double getLongitude(){
		if(location == null){
			return defaultLongitude;
		} else {
			return location.getLongitude();
		}
	}
	
	public void removeListener(String className){
		if(listeners != null && listeners.containsKey(className)){
			listeners.remove(className);
		}
	}
	
	public void addListener(String className, LocationChangeListener listener){
		if(listener != null && listeners != null){
			if(!listeners.containsKey(className)){
				listeners.put(className, listener);
			}
			
			if(bestProvider != null && locationManager != null){
				Location lastKnownLoc = null;
				try {
					lastKnownLoc = locationManager.getLastKnownLocation(bestProvider);
				} catch (SecurityException e){

				}
				// A new listener at once receives the provider's last known fix when
				// isBetterLocation prefers it, and otherwise the stored location, which is null
				// before any fix. Example: with a stored fix 2 minutes old and a last known fix 30
				// seconds old, the newer one is delivered but is not stored.
				if(lastKnownLoc != null && LocationUtils.isBetterLocation(lastKnownLoc, location)){
					listener.onLocationChange(lastKnownLoc);
				} else {
					listener.onLocationChange(location);
				}
			}
		}
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// Rejected fixes are dropped without notice; an accepted one replaces the stored location
		// and goes to each non-null listener.
		if(LocationUtils.isBetterLocation(location , this.location)){
			this.location = location;
			
			for(String className : listeners.keySet()){
				if(listeners.get(className) != null){
					listeners.get(className).onLocationChange(this.location);
				} else {
					listeners.remove(className);
				}
			}
			
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.log(TAG, "Status changed " + status);
	}

	@Override
	public void onProviderEnabled(String provider) {
		Log.log(TAG, "Provider enabled " + provider);
	}

	@Override
	public void onProviderDisabled(String provider) {
		Log.log(TAG, "Provider disabled " + provider);
	}
	
	private double getValueFromPreferences(Context mContext, String key){
		// Example: a stored "45.5" returns 45.5, while a missing key or "abc" returns 0.0.
		if(SPEnter2.contains(mContext, key)){
			String value = SPEnter2.getString(mContext, key);
			if(StringUtils.isDouble(value)){
				return Double.parseDouble(value);
			}
		}		
		return 0.0;
	}
	
	public static void askToUser(final Activity context){
		if(isLocationEnabledFromPSetup()){
			// The service counts as disabled when no provider is enabled or when only the passive
			// one is.
			if(!LocationUtils.isLocationServiceEnabled(context)){
				askToEnableLocationService(context);
			} else if(getInstance() != null){
				getInstance().startListening();
			}
		}
	}

	private static void askToEnableLocationService(final Activity context) {
		
		DialogUtils.simpleAlertTwoButton(context,
				context.getString(R.string.title_location_dialog),
				context.getString(R.string.msg_location_dialog_system_settings),
				new DialogButton(context.getString(R.string.btn_ok), new OnAlertButtonClickListener() {
					@Override
					public void onClickListener() {
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						context.startActivityForResult(intent, 13);
					}
				}), new DialogButton(context.getString(R.string.btn_cancel), 
						new OnAlertButtonClickListener() {
							
							@Override
							public void onClickListener() {
							}
						}));
	}
	
	private static boolean isLocationEnabledFromPSetup(){
		return "1".equals(PSetup.getInstance().get("enableGeolocation"));
	}
	
}
