/*
 * Shows the weather for the device's location: current conditions, hourly forecasts for the next
 * 24 hours, and up to seven daily forecasts. When attached, it starts location updates through
 * LocationUtils if both location permissions are held; otherwise it asks for them and starts the
 * updates once they are granted. setCoordinate runs on every location fix, every location-setting
 * change and every resume. It resolves a coordinate, shows the city name and starts three
 * independent requests. The hourly and daily requests each fan out on a pool thread, wait for all
 * their callbacks through a latch, sort the results by start time and install a fresh adapter on
 * the main thread. onDetach stops the updates.
 */
package com.telsavio.gridview.app.module.baron.ui.fragments.weather;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baronservices.velocityweather.Core.Condition;
import com.baronservices.velocityweather.Core.DailyForecast;
import com.baronservices.velocityweather.Core.HourlyForecast;
import com.baronservices.velocityweather.Core.Units;
import com.baronservices.velocityweather.Core.VelocityWeatherAPI;
import com.baronservices.velocityweather.Utilities.AsyncTask;
import com.lorsavan.MainApplication;
import com.lorsavan.fragment.BaseFragment;
import com.lorsavan.utils.LocationUtils;
import com.google.android.gms.maps.model.LatLng;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.databinding.BaronFragmentWeatherForecastBinding;
import com.telsavio.gridview.app.module.baron.utilities.WeatherUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

public class ForecastFragment extends BaseFragment {
    /**
     * Lets onRequestPermissionsResult pick out the answer to this fragment's own location request.
     */
    private static final int REQUEST_COARSE_LOCATION_PERMISSION = 1340;

    private BaronFragmentWeatherForecastBinding binding;
    private ContentObserver locationObserver;
    private LocationListener locationListener;
    /**
     * Picasso keeps only a weak reference to a Target, so the background target is held in this
     * field to keep it from being garbage-collected before the image arrives.
     */
    private Target backgroundTarget;

    public ForecastFragment() { }

    public static ForecastFragment newInstance() {
        // The arguments bundle is empty; nothing in this fragment reads it.
        ForecastFragment fragment = new ForecastFragment();
        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both entries of LOCATION_PERMISSIONS must be held before location updates start; if
        // either is missing, both are requested.
        boolean hasFirstLocationPermission = hasPermission(MainApplication.LOCATION_PERMISSIONS[0]);
        boolean hasSecondLocationPermission = hasPermission(MainApplication.LOCATION_PERMISSIONS[1]);

        if (hasFirstLocationPermission && hasSecondLocationPermission) {
            locationObserver = getLocationObserver();
            locationListener = getLocationListener();
            // noinspection MissingPermission
            LocationUtils.useGps(
                    context,
                    locationObserver,
                    locationListener
                  );
        } else {
            // The answer arrives in onRequestPermissionsResult under
            // REQUEST_COARSE_LOCATION_PERMISSION, which then registers the same observer and
            // listener as the branch above.
            requestPermissionsSafely(
                    MainApplication.LOCATION_PERMISSIONS,
                    REQUEST_COARSE_LOCATION_PERMISSION
                                    );
        }
    }

    @Override
    public void onDetach() {
        // stopGps runs only when a context is still available. The fields are cleared either way,
        // so the listener and observer are not kept after detach.
        Context context = getContext();
        if (context != null) {
            LocationUtils.stopGps(context, locationObserver, locationListener);
        }
        locationListener = null;
        locationObserver = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
                            ) {
        // The callbacks later write into this binding. They check isAdded first so they don't
        // touch views after the fragment has been removed.
        binding = DataBindingUtil.inflate(
                inflater,
                R.layout.baron_fragment_weather_forecast,
                container,
                false
                                         );
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume as well as on location events, so returning to the screen
        // starts a new set of requests.
        setCoordinate();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults
                                          ) {
        // The result is used only when the request code matches and a result came back for every
        // requested permission; both must be granted before the listener is registered.
        if (requestCode == REQUEST_COARSE_LOCATION_PERMISSION
                && grantResults.length == MainApplication.LOCATION_PERMISSIONS.length) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // now that we've been granted permission, we'll listen for the current location
                locationObserver = getLocationObserver();
                // Registration goes through the same LocationUtils.useGps path as onAttach, so
                // onDetach's stopGps removes either registration.
                locationListener = getLocationListener();
                // noinspection MissingPermission
                LocationUtils.useGps(
                        activity,
                        locationObserver,
                        locationListener
                      );
            }
        }
    }

    private LocationListener getLocationListener() {
        return new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // The fix is stored in MainApplication's static fields because setCoordinate reads
                // MainApplication.currentLocation rather than a parameter.
                MainApplication.currentLocation = location;
                MainApplication.currentLatitude = location.getLatitude();
                MainApplication.currentLongitude = location.getLongitude();
                setCoordinate();
            }

            @Override
            public void onStatusChanged(
                    String provider,
                    int status,
                    Bundle extras
                                       ) { }

            @Override
            public void onProviderEnabled(String provider) { }

            @Override
            public void onProviderDisabled(String provider) { }
        };
    }

    private ContentObserver getLocationObserver() {
        // The no-argument Handler uses the looper of the thread creating it; since this runs from
        // lifecycle callbacks on the main thread, onChange is delivered there and can touch views.
        return new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                // A setting change triggers a refresh only while location is enabled; turning
                // location off leaves the last shown weather in place.
                if (LocationUtils.isLocationEnabled(activity)) {
                    setCoordinate();
                }
            }
        };
    }

    private void setupCurrentForecast(LatLng coordinate) {
        // The error is not examined. A null condition, or a fragment that is no longer added,
        // leaves the current views as they were.
        VelocityWeatherAPI.requestMETAR(
                coordinate,
                new VelocityWeatherAPI.RequestMetarCallback() {
                    @Override
                    public void onResponse(
                            Condition condition,
                            Throwable error
                                          ) {
                        if (isAdded()) {
                            if (condition != null) {
                                binding.weatherIcon.setImageBitmap(getWeatherConditionBitmap(condition));
                                binding.skyCondition.setText(condition.weatherCodeText);
                                binding.temperature.setText(
                                        condition.temperature.getDescription(
                                                Units.Celsius,
                                                Units.Fahrenheit
                                                                            )
                                                           );

                                // The background image depends on the weather code and whether it
                                // is daylight. Picasso loads it asynchronously, and only a
                                // successful load replaces the root background; failures and
                                // placeholders change nothing.
                                String imageUrlForWeatherCode = WeatherUtils.getImageUrlForWeatherCode(
                                        activity,
                                        condition.weatherCodeValue,
                                        condition.daylight
                                                                                         );
                                Picasso.get()
                                        .load(imageUrlForWeatherCode)
                                        .into(
                                                backgroundTarget = new Target() {
                                                    @Override
                                                    public void onBitmapLoaded(
                                                            Bitmap bitmap,
                                                            Picasso.LoadedFrom from
                                                                              ) {
                                                        binding.root
                                                                .setBackground(
                                                                        new BitmapDrawable(bitmap)
                                                                              );
                                                    }

                                                    @Override
                                                    public void onBitmapFailed(
                                                            Exception e,
                                                            Drawable errorDrawable
                                                                              ) { }

                                                    @Override
                                                    public void onPrepareLoad(Drawable placeHolderDrawable) { }
                                                }
                                              );
                            }
                        }
                    }
                }
                                              );
    }

    /**
     * Picks the icon resource from the condition's weather code and daylight flag, then decodes it
     * with this fragment's resources.
     */
    private Bitmap getWeatherConditionBitmap(@NonNull Condition condition) {
        int weatherConditionResourceId = WeatherUtils.getWeatherConditionResourceId(
                condition.weatherCodeValue,
                condition.daylight
                                                                                   );
        return BitmapFactory.decodeResource(getResources(), weatherConditionResourceId);
    }

    private void setupDailyForecasts(LatLng coordinate) {
        // Shared by every request callback below and read in onPostExecute once all of them have
        // answered.
        final ArrayList<DailyForecast> dailyForecasts = new ArrayList<>();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The count matches the seven requests. Each callback counts down exactly once,
                // whether it succeeded or failed, so await returns only after every day has
                // answered.
                CountDownLatch countDownLatch = new CountDownLatch(7);
                for (int i = 0; i < 7; i++) {
                    Date validTime = new Date();
                    // Day i is requested i whole days after now. For i = 3, 3*24*60*60*1000 =
                    // 259,200,000 ms; the largest offset, for i = 6, is 518,400,000 ms, which
                    // still fits in an int before the cast to long.
                    validTime.setTime(System.currentTimeMillis() + (long)
                            (i * 24 * 60 * 60 * 1000));
                    VelocityWeatherAPI.requestNDFDBasic(
                            coordinate,
                            validTime,
                            new VelocityWeatherAPI.RequestDailyCallback() {
                                @Override
                                public void onResponse(
                                        DailyForecast dailyForecast,
                                        Throwable error
                                                      ) {
                                    // Only days without an error are kept, so the list can hold
                                    // fewer than seven entries, and the rows then skip those days.
                                    if (error == null) {
                                        dailyForecasts.add(dailyForecast);
                                    }
                                    countDownLatch.countDown();
                                }
                            }
                                              );
                }
                try {
                    // Blocks the pool thread, not the UI thread. If interrupted, it logs the stack
                    // trace and continues with whatever entries have arrived.
                    countDownLatch.await();
                } catch (InterruptedException exception) {
                    exception.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // onPostExecute runs on the main thread, so the sort and adapter setup happen
                // after all the callbacks and can touch views.
                if (!isCancelled()) {
                    Collections.sort(
                            dailyForecasts,
                            new Comparator<DailyForecast>() {
                                @Override
                                public int compare(
                                        DailyForecast forecast1,
                                        DailyForecast forecast2
                                                  ) {
                                    // Any entry without a daytime start time compares equal to
                                    // every other entry, so it keeps no defined place in the
                                    // sorted order.
                                    if (forecast1.daytimeForecast == null ||
                                            forecast1.daytimeForecast.validBegin == null ||
                                            forecast2.daytimeForecast == null ||
                                            forecast2.daytimeForecast.validBegin == null) {
                                        return 0;
                                    }
                                    return forecast1.daytimeForecast.validBegin
                                            .compareTo(forecast2.daytimeForecast.validBegin);
                                }
                            }
                              );
                    // A new adapter and layout manager are installed on each refresh, replacing
                    // the previous list; the adapter takes its own copy of the sorted entries.
                    DailyForecastsListAdapter adapter = new DailyForecastsListAdapter(dailyForecasts);
                    binding.daily.setLayoutManager(
                            new LinearLayoutManager(
                                    activity,
                                    LinearLayoutManager.VERTICAL,
                                    false
                            )
                                                  );
                    binding.daily.setAdapter(adapter);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setupHourlyForecasts(LatLng coordinate) {
        final ArrayList<HourlyForecast> hourlyForecasts = new ArrayList<>();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Twenty-four requests, one for each of hours 1 through 24 from now. The latch
                // count must equal the loop's iteration count or await would never return.
                CountDownLatch countDownLatch = new CountDownLatch(24);
                for (int i = 1; i < 25; i++) {
                    Date validTime = new Date();
                    // The offset is computed in int milliseconds. For i = 1 it is 3,600,000, and
                    // for i = 24 it is 86,400,000, well within int range.
                    validTime.setTime(System.currentTimeMillis() + (i * 60 * 60 * 1000));
                    VelocityWeatherAPI.requestNDFDHourly(
                            coordinate,
                            validTime,
                            new VelocityWeatherAPI.RequestHourlyCallback() {
                                @Override
                                public void onResponse(
                                        HourlyForecast hourlyForecast,
                                        Throwable error
                                                      ) {
                                    // Unlike the daily requests, this keeps any non-null result
                                    // whatever the error value, and drops null results.
                                    if (hourlyForecast != null) {
                                        hourlyForecasts.add(hourlyForecast);
                                    }
                                    countDownLatch.countDown();
                                }
                            }
                                              );
                }
                try {
                    // If interrupted, it logs the stack trace and returns, and onPostExecute shows
                    // whatever hours have arrived.
                    countDownLatch.await();
                } catch (InterruptedException exception) {
                    exception.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (!isCancelled()) {
                    Collections.sort(
                            hourlyForecasts,
                            new Comparator<HourlyForecast>() {
                                @Override
                                public int compare(
                                        HourlyForecast forecast1,
                                        HourlyForecast forecast2
                                                  ) {
                                    // Null entries and entries without a start time compare equal
                                    // to everything, so their position after sorting is not
                                    // defined.
                                    if (forecast1 == null || forecast1.validBegin == null
                                            || forecast2 == null || forecast2.validBegin == null) {
                                        return 0;
                                    }
                                    return forecast1.validBegin.compareTo(forecast2.validBegin);
                                }
                            }
                              );
                    // The hourly strip scrolls horizontally, while the daily list above uses a
                    // vertical layout.
                    HourlyForecastsListAdapter adapter = new HourlyForecastsListAdapter(hourlyForecasts);
                    binding.hourly.setLayoutManager(
                            new LinearLayoutManager(
                                    activity,
                                    LinearLayoutManager.HORIZONTAL,
                                    false
                            )
                                                  );
                    binding.hourly.setAdapter(adapter);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Resolves the coordinate from the stored current location through LocationUtils. It updates
     * the views and starts requests only while the fragment is added, and each request then fills
     * its own part of the screen independently.
     */
    private void setCoordinate() {
        LatLng coordinate = LocationUtils.getCoordinate(
                activity,
                MainApplication.currentLocation
                                         );
        if (isAdded()) {
            binding.location.setText(WeatherUtils.getCityFromLatLng(activity, coordinate));
            setupCurrentForecast(coordinate);
            setupHourlyForecasts(coordinate);
            setupDailyForecasts(coordinate);
        }
    }

}
