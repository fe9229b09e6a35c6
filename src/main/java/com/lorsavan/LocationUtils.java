package com.lorsavan;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Switch;
import android.widget.Toast;

import com.telsavio.gridview.app.R;

import java.util.List;

/**
 * Static helpers for provider choice, fix comparison and location settings prompts.
 */
public class LocationUtils {
	private static final String TAG = "LOCATION_UTILS";
	static final private int ONE_MINUTE = 1000 * 60;
	/**
	 * Shared across calls, so only one settings dialog can be shown at a time.
	 */
	private static AlertDialog mDialog;

	public static void promptUserToEnableLocationInSystemSettings(final Context context, final Switch button) {
		LocationManager manager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean gps_enabled = false, network_enabled = false;
		if (manager != null) {
			gps_enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			network_enabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}

		if (!gps_enabled && !network_enabled) {
			// The context must be an Activity, because of this cast.
			if (!((Activity) context).isFinishing()) {

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(context.getResources().getString(R.string.msg_location_dialog));
				builder.setPositiveButton(context.getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						context.startActivity(intent);
						if (mDialog != null && mDialog.isShowing())
							mDialog.dismiss();
					}
				});
				builder.setNegativeButton(context.getString(R.string.btn_close), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// if we show this in settings, uncheck the toogle
						if (button != null) {
							button.setChecked(false);
						} else {
							Toast.makeText(context, R.string.msg_location_disabled, Toast.LENGTH_LONG).show();
						}
						
						if (mDialog != null && mDialog.isShowing())
							mDialog.dismiss();
					}
				});
				// Prevents stacking a second dialog while one is still showing.
				if (mDialog == null || !mDialog.isShowing()) {
					mDialog = builder.create();
					mDialog.show();
				}
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@SuppressWarnings("deprecation")
	public static boolean isLocationEnabled(Context context) {
		boolean locationAvailable;

		// On API 19 and later, LOCATION_MODE decides. A failed read leaves 0, which equals
		// LOCATION_MODE_OFF, so the result is false.
		if (Build.VERSION.SDK_INT >= 19) {
			int locationMode = 0;
			try {
				locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

			} catch (Exception e) {
			}

			locationAvailable = locationMode != Settings.Secure.LOCATION_MODE_OFF;

		} else {
			// Older releases store a comma-separated list of allowed providers; a null or empty
			// list means off.
			String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			locationAvailable = !TextUtils.isEmpty(locationProviders);
		}
		return locationAvailable;
	}

	public static String returnBestCoarseLocationProviderEnabled(Context mContext) {
		Criteria slectedCriteria = new Criteria();
		// Coarse accuracy with medium power, so a network provider can qualify.
		slectedCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
		slectedCriteria.setPowerRequirement(Criteria.POWER_MEDIUM);

		return returnBestLocationProviderEnabled(slectedCriteria, mContext);
	}

	private static String returnBestLocationProviderEnabled(Criteria slectedCriteria, Context mContext) {
		LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

		// Only enabled providers are considered, and getBestProvider may return null. A missing
		// manager gives "".
		return locationManager == null ? "" : locationManager.getBestProvider(slectedCriteria, true);
	}
	
	private static String returnBestLocationProviderEnabled(Context mContext) {
		LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

		String bestProvider = "";
		
		if(locationManager != null){
			// getting the enabled providers
			List<String> list = locationManager.getProviders(true);
			
			// Priority is GPS, then network, then passive; "" if none is enabled.
			if (list.contains(LocationManager.GPS_PROVIDER))
				bestProvider = LocationManager.GPS_PROVIDER;
			else if (list.contains(LocationManager.NETWORK_PROVIDER))
				bestProvider = LocationManager.NETWORK_PROVIDER;
			else if (list.contains(LocationManager.PASSIVE_PROVIDER))
				bestProvider = LocationManager.PASSIVE_PROVIDER;
			else
				bestProvider = "";
		}

		return bestProvider;
	}

	/** Determines whether one Location reading is better than the current Location fix
	 * @param location  The new Location that you want to evaluate
	 * @param currentBestLocation  The current Location fix, to which you want to compare the new one
	 */
	static boolean isBetterLocation(Location location, Location currentBestLocation) {
		boolean isBetter = false;
		if (currentBestLocation == null) {
			// A new location is always better than no location
			isBetter = true;
		} else {
			// Check whether the new location fix is newer or older
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			// One-minute window. For example, a timeDelta of 90,000 ms is significantly newer, and
			// -90,000 ms is significantly older.
			boolean isSignificantlyNewer = timeDelta > ONE_MINUTE;
			boolean isSignificantlyOlder = timeDelta < -ONE_MINUTE;
			boolean isNewer = timeDelta > 0;

			// If it's been more than one minute since the current location, use the new location
			// because the user has likely moved
			if (isSignificantlyNewer) {
				isBetter = true;
				// If the new location is more than one minute older, it must be worse
			} else if (isSignificantlyOlder) {
				isBetter = false;
			} else {
				// Accuracy is a radius in meters, so lower is better. The cast truncates: 250.7 -
				// 40.2 gives 210, which is above 200 and so significantly less accurate.
				int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
				boolean isLessAccurate = accuracyDelta > 0;
				boolean isMoreAccurate = accuracyDelta < 0;
				boolean isSignificantlyLessAccurate = accuracyDelta > 200;

				// Check if the old and new location are from the same provider
				boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

				/** Determine location quality using a combination of timeliness and accuracy */
				if (isMoreAccurate) {
					isBetter = true;
				} else if (isNewer && !isLessAccurate) {
					isBetter = true;
				} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
					isBetter = true;
				}
			}
		}
		return isBetter;
	}

	/** Checks whether two providers are the same */
	private static boolean isSameProvider(String provider1, String provider2) {
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	static boolean isLocationServiceEnabled(Context context) {
		String bestProvider = returnBestLocationProviderEnabled(context);
		// No enabled provider ("") counts as disabled, and so does a passive-only result, because
		// passive receives only fixes that other requests produce.
		return !(LocationManager.PASSIVE_PROVIDER.equalsIgnoreCase(bestProvider) || TextUtils.isEmpty(bestProvider));
	}

}
