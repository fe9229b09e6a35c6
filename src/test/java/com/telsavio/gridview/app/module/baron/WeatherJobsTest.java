/*
 * Robolectric tests that reach the weather screen through the home drawer's "Weather" entry. They
 * check current conditions and the hourly and daily lists, the switch to the device's fix once
 * location permission is granted, product choice through LayersActivity, and the map pin's info
 * window. An AppRun instance opens the home screen and starts activities, while static AppRun
 * helpers poll until a condition holds. MainApplication's static location fields are shared
 * process state and are reset after every test.
 */
package com.telsavio.gridview.app.module.baron;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.lorsavan.MainApplication;
import com.lorsavan.utils.LocationUtils;
import com.telsavio.gridview.app.R;

import launch.AppRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The weather jobs, from the app's start: the forecast screen of the drawer and the map's layer settings. */
@RunWith(RobolectricTestRunner.class)
public class WeatherJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppRun run = new AppRun();

    @After
    public void noFix() {
        // Clearing the fix and coordinates keeps a location simulated in one test from setting the
        // place of the next test's forecast.
        MainApplication.currentLocation = null;
        MainApplication.currentLatitude = MainApplication.currentLongitude = 0;
    }

    /**
     * Opens home, picks "Weather" in the drawer, checks that the started intent targets
     * WeatherActivity, then starts that intent.
     */
    private Activity weatherFromDrawer() throws Exception {
        AppRun.drawer(run.home(null), "Weather");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WeatherActivity.class.getName(), next.getComponent().getClassName());
        return run.start(next, 0);
    }

    private static int count(Activity a, int list) {
        RecyclerView r = a.findViewById(list);
        // Returns 0 while no adapter is set yet, so await polls can call it before the data
        // arrives.
        return r.getAdapter() == null ? 0 : r.getAdapter().getItemCount();
    }

    @Test
    public void weatherOfTheDrawerShowsCurrentConditionsAndTheForecast() throws Exception {
        Activity w = weatherFromDrawer();
        // Waits until both lists have rows, then idles 300 ms before reading the views.
        AppRun.await(() -> count(w, R.id.hourly) > 0 && count(w, R.id.daily) > 0);
        AppRun.idle(300);
        assertEquals("Partly cloudy", ((TextView) w.findViewById(R.id.sky_condition)).getText().toString());
        assertEquals("71°F", ((TextView) w.findViewById(R.id.temperature)).getText().toString());
        assertEquals(24, count(w, R.id.hourly));
        assertEquals(7, count(w, R.id.daily));
        RecyclerView daily = w.findViewById(R.id.daily);
        // The list is measured and laid out by hand at 480 by 800 so that it creates child views
        // for getChildAt(0) to return.
        daily.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        daily.layout(0, 0, 480, 800);
        TextView today = daily.getChildAt(0).findViewById(R.id.day);
        // The first daily row must show today's weekday name, formatted in the default locale.
        assertEquals(new SimpleDateFormat("EEEE", Locale.getDefault()).format(new Date()), today.getText().toString());
        assertTrue(((TextView) daily.getChildAt(0).findViewById(R.id.temperature_max)).getText().toString().endsWith("°F"));

        // the location permission is asked for; once granted, the device's fix is the place of the forecast
        ShadowActivity.PermissionsRequest asked = shadowOf(w).getLastRequestedPermission();
        assertArrayEquals(MainApplication.LOCATION_PERMISSIONS, asked.requestedPermissions);
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // Grants are reported back to the activity as two granted results for the requested
        // permissions, as a finished permission dialog would report them.
        w.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.7);
        fix.setLongitude(-86.2);
        shadowOf((LocationManager) w.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // the forecast shows the weather of the server's place nearest to the fix, another place than the publication's
        TextView sky = w.findViewById(R.id.sky_condition);
        // Waits until the forecast switches to the nearer place's conditions, "Light snow" at
        // 27°F.
        AppRun.await(() -> "Light snow".contentEquals(sky.getText()));
        assertEquals(new LatLng(41.7, -86.2), LocationUtils.getCoordinate(w, MainApplication.currentLocation));
        assertEquals("27°F", ((TextView) w.findViewById(R.id.temperature)).getText().toString());
    }

    @Test
    public void radarChosenInTheLayersIsDrawnByTheMap() throws Exception {
        Activity w = weatherFromDrawer();
        // Clicking the map preview shows the map, and the legend gets text once the product has
        // loaded.
        w.findViewById(R.id.map).performClick();
        TextView legend = AppRun.await(() -> w.findViewById(R.id.wm_legend_TextView_product));
        AppRun.await(() -> legend.getText().length() > 0);
        assertEquals("National radar", ((TextView) w.findViewById(R.id.product_text)).getText().toString());
        // The layers menu item starts LayersActivity for a result, with national radar checked at
        // first.
        assertTrue(shadowOf(w).clickMenuItem(R.id.layers));
        ShadowActivity.IntentForResult picker = shadowOf(w).getNextStartedActivityForResult();
        assertEquals(LayersActivity.class.getName(), picker.intent.getComponent().getClassName());
        Activity layers = run.start(picker.intent, 300);
        assertTrue(((RadioButton) layers.findViewById(R.id.national_radar)).isChecked());
        // The choice is kept by the picker itself. The result comes back as RESULT_CANCELED with
        // no data, yet the map switches to surface temperatures with its legend, and a fresh
        // LayersActivity shows the same option checked.
        layers.findViewById(R.id.surface_temperatures).performClick();
        layers.finish();
        shadowOf(w).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        AppRun.await(() -> "Surface temperatures".contentEquals(((TextView) w.findViewById(R.id.product_text)).getText()));
        AppRun.await(() -> "Light … Heavy".contentEquals(legend.getText()));
        Activity again = run.start(new Intent(app, LayersActivity.class), 300);
        assertTrue(((RadioButton) again.findViewById(R.id.surface_temperatures)).isChecked());
    }

    /** The pin drops at the map's centre, and its info window shows the conditions there. */
    @Test
    public void pinOnTheMapShowsTheConditionsThere() throws Exception {
        Activity w = weatherFromDrawer();
        w.findViewById(R.id.map).performClick();
        MapView map = AppRun.await(() -> w.findViewById(R.id.map_view));
        // Dropping the pin must show the same conditions as the forecast fixture, "Partly cloudy"
        // and 71°F, inside the map view.
        w.findViewById(R.id.pin).performClick();
        AppRun.await(() -> AppRun.find(map, "Partly cloudy\n71°F"));
    }
}
