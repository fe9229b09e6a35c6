/*
 * Tests two separate things with Robolectric. The first is the pure lookups in WeatherUtils: from
 * a weather code string and a day flag to a drawable, and from a code and flag to a background
 * image URL. The second is the layer screen's starting settings, and how choosing metric there
 * changes the temperature on the weather screen's forecast. The unit choice is carried in the
 * APIClient singleton, so the @After hook sets it back after each test.
 */
package com.telsavio.gridview.app.module.baron;

import android.app.Activity;
import android.content.Context;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baronservices.velocityweather.Core.APIClient;
import com.google.android.gms.maps.model.LatLng;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.baron.utilities.WeatherUtils;

import launch.AppRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the weather screens rest on: weather codes to icons and pictures, and the layer settings the map reads. */
@RunWith(RobolectricTestRunner.class)
public class WeatherRulesTest {

    @After
    public void imperial() {
        // Runs after every test. APIClient is one instance for the whole process, so without this
        // reset the metric choice made in the second test would stay in force for any test run
        // later in the same JVM.
        APIClient.getInstance().setMeasurementSystem(1);
    }

    @Test
    public void weatherCodesGiveTheirIconAndBackground() {
        // The same code gives two drawables: true picks the day picture and false the night one,
        // as the next line shows for code "6".
        assertEquals(R.drawable.clear_day, WeatherUtils.getWeatherConditionResourceId("6", true));
        assertEquals(R.drawable.clear_night, WeatherUtils.getWeatherConditionResourceId("6", false));
        assertEquals(R.drawable.partly_cloudy_night, WeatherUtils.getWeatherConditionResourceId("9003", false));
        assertEquals(R.drawable.cloudy, WeatherUtils.getWeatherConditionResourceId("9005", false));
        assertEquals(R.drawable.snow, WeatherUtils.getWeatherConditionResourceId("16", true));
        assertEquals(R.drawable.snow_rain_mix, WeatherUtils.getWeatherConditionResourceId("2016", true));
        assertEquals(R.drawable.thunderstorm, WeatherUtils.getWeatherConditionResourceId("9201", true));
        // The lookup needs an exact key. An unmapped code, a decimal form of a known code, a
        // leading space, an empty string and null all fall back to the na drawable instead of
        // throwing.
        for (String unknown : new String[]{"2011", "7", "6.0", " 6", "", null}) {
            // The input is passed as the assertion message, so a failure names the code that did
            // not fall back.
            assertEquals(unknown, R.drawable.na, WeatherUtils.getWeatherConditionResourceId(unknown, true));
        }
        Context app = RuntimeEnvironment.getApplication();
        // The URL is assembled from the code and a night suffix chosen by the false flag, on the
        // app's configured image location.
        assertEquals("http://localhost:8080/eeLayout/application_images/background_9002_night.png",
                WeatherUtils.getImageUrlForWeatherCode(app, "9002", false));
        // For this point under Robolectric, the city lookup returns an empty string, not null or
        // an exception.
        assertEquals("", WeatherUtils.getCityFromLatLng(app, new LatLng(34.1, -117.6)));
    }

    @Test
    public void layerSettingsStartAtWhatTheMapDrawsAndUnitsApplyToTheForecast() throws Exception {
        // Both the local server and the providers are started before either activity is built.
        AppRun.startServer();
        AppRun.installProviders();
        Activity layers = Robolectric.buildActivity(LayersActivity.class).setup().get();
        assertTrue(((RadioButton) layers.findViewById(R.id.national_radar)).isChecked());
        // Each tab click switches panes. idle lets the switch finish before the pane's radio
        // buttons are read.
        layers.findViewById(R.id.alerts).performClick();
        AppRun.idle(100);
        assertTrue(((RadioButton) layers.findViewById(R.id.no_alerts)).isChecked());
        layers.findViewById(R.id.display).performClick();
        AppRun.idle(100);
        assertTrue(((RadioButton) layers.findViewById(R.id.measurement_system_imperial)).isChecked());
        // The transparency bar starts at 100, and its label reads Opaque for that value.
        assertEquals(100, ((SeekBar) layers.findViewById(R.id.transparency_seek_bar)).getProgress());
        assertEquals("Opaque", ((TextView) layers.findViewById(R.id.transparency_value)).getText().toString());
        // This metric choice is what the forecast below reflects as °C. The two activities are
        // built separately, so the choice reaches the weather screen only through shared state.
        layers.findViewById(R.id.measurement_system_metric).performClick();

        Activity weather = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        weather.findViewById(R.id.map).performClick();
        // Opening the forecast waits until the map has shown its product label.
        AppRun.await(() -> weather.findViewById(R.id.product_text) != null);
        weather.findViewById(R.id.forecast).performClick();
        TextView temperature = AppRun.await(() -> weather.findViewById(R.id.temperature));
        // The lambda returns null while the text is still empty, so await keeps polling until the
        // forecast has been bound. The expected value is in Celsius because of the metric choice.
        assertEquals("11°C", AppRun.await(() -> temperature.getText().length() > 0 ? temperature.getText().toString() : null));
    }
}
