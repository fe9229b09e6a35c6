/*
 * Offers a single choice of weather product and stores it under "WEATHER_PRODUCT" in the SPWeather
 * store, along with a display name under "WEATHER_PRODUCT_NAME". When the view is created, the
 * stored product key is read and its radio button checked. The group listener is attached only
 * after that, so restoring does not cause a write. Each later selection maps the button id to both
 * a key constant and a localized label and saves the pair. Only the key is read back in this
 * class.
 */
package com.telsavio.gridview.app.module.baron.ui.fragments.layers;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.lorsavan.fragment.BaseFragment;
import com.library.preferences.SPWeather;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.databinding.BaronFragmentLayersRadarBinding;

/***********************************************************************************************************************
 * RADAR FRAGMENT
 **********************************************************************************************************************/

public class RadarFragment extends BaseFragment
{

/* CONSTANTS **********************************************************************************************************/

    public static final String NATIONAL_RADAR = "C39-0x031A-0";
    /**
     * These are the product keys stored under "WEATHER_PRODUCT". For a choice to be restored after
     * a restart, each key must appear, paired with its button, in both the restore switch and the
     * listener switch.
     */
    public static final String FUTURE_SCAN_RADAR = "C39-0x0309";
    public static final String SUNRISE_SUNSET = "astronomy";
    public static final String SURFACE_TEMPERATURES = "C09-0x0331-0";
    public static final String SURFACE_DEW_POINT = "C39-0x0352-0";
    public static final String SURFACE_HEAT_INDEX = "C39-0x0355-0";
    public static final String SURFACE_WIND_CHILL = "C39-0x0354-0";
    public static final String SURFACE_WIND_SPEEDS = "C09-0x0333-0";
    public static final String FOG = "C39-0x0347-0";

/* FIELDS *************************************************************************************************************/

    private BaronFragmentLayersRadarBinding binding;

/***********************************************************************************************************************
 * OVERRIDE METHODS
 **********************************************************************************************************************/

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout using Data Binding
        binding = DataBindingUtil.inflate(layoutInflater, R.layout.baron_fragment_layers_radar, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // This runs after the view is inflated, since setup checks buttons through the binding.
        setup();
    }

/***********************************************************************************************************************
 * SETUP
 **********************************************************************************************************************/

    private void setup()
    {
        // The saved button is checked before the listener is attached; otherwise setChecked would
        // fire onCheckedChanged and save the key and name again.
        setSavedValueAsChecked();
        setupOnCheckedChangeListener();
    }

/***********************************************************************************************************************
 * SETUP: SAVED VALUE AS CHECKED
 **********************************************************************************************************************/

    private void setSavedValueAsChecked()
    {
        // A stored value matching none of the constants, such as a key for a product no longer
        // offered, reaches default and checks the national radar button. That is the same product
        // the listener falls back to.
        switch (SPWeather.getString(activity, "WEATHER_PRODUCT", ""))
        {
            case NATIONAL_RADAR:
                binding.nationalRadar.setChecked(true);
                break;
            case FUTURE_SCAN_RADAR:
                binding.futureScanRadar.setChecked(true);
                break;
            case SUNRISE_SUNSET:
                binding.sunriseAndSunset.setChecked(true);
                break;
            case SURFACE_TEMPERATURES:
                binding.surfaceTemperatures.setChecked(true);
                break;
            case SURFACE_DEW_POINT:
                binding.surfaceDewPoint.setChecked(true);
                break;
            case SURFACE_HEAT_INDEX:
                binding.surfaceHeatIndex.setChecked(true);
                break;
            case SURFACE_WIND_CHILL:
                binding.surfaceWindChill.setChecked(true);
                break;
            case SURFACE_WIND_SPEEDS:
                binding.surfaceWindSpeeds.setChecked(true);
                break;
            case FOG:
                binding.fog.setChecked(true);
                break;
            default:
                binding.nationalRadar.setChecked(true);
                break;
        }
    }

/***********************************************************************************************************************
 * SETUP: ON CHECKED CHANGE LISTENER
 **********************************************************************************************************************/

    private void setupOnCheckedChangeListener()
    {
        binding.radar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String productKey;
                // The name is resolved from string resources at the moment of selection. It is
                // stored in whatever language the app is showing then and is not refreshed here if
                // the locale later changes.
                String productName;

                switch (checkedId) {
                    case R.id.national_radar:
                        productKey = NATIONAL_RADAR;
                        productName = getString(R.string.velocity_settings_radar_button_national_radar);
                        break;
                    case R.id.future_scan_radar:
                        productKey = FUTURE_SCAN_RADAR;
                        productName = getString(R.string.velocity_settings_radar_button_future_scan_radar);
                        break;
                    case R.id.sunrise_and_sunset:
                        productKey = SUNRISE_SUNSET;
                        productName = getString(R.string.velocity_settings_radar_button_sunrise_and_sunset);
                        break;
                    case R.id.surface_temperatures:
                        productKey = SURFACE_TEMPERATURES;
                        productName = getString(R.string.velocity_settings_radar_button_surface_temperatures);
                        break;
                    case R.id.surface_dew_point:
                        productKey = SURFACE_DEW_POINT;
                        productName = getString(R.string.velocity_settings_radar_button_surface_dew_point);
                        break;
                    case R.id.surface_heat_index:
                        productKey = SURFACE_HEAT_INDEX;
                        productName = getString(R.string.velocity_settings_radar_button_surface_heat_index);
                        break;
                    case R.id.surface_wind_chill:
                        productKey = SURFACE_WIND_CHILL;
                        productName = getString(R.string.velocity_settings_radar_button_surface_wind_chill);
                        break;
                    case R.id.surface_wind_speeds:
                        productKey = SURFACE_WIND_SPEEDS;
                        productName = getString(R.string.velocity_settings_radar_button_surface_wind_speeds);
                        break;
                    case R.id.fog:
                        productKey = FOG;
                        productName = getString(R.string.velocity_settings_radar_button_fog);
                        break;
                    // This covers -1, which RadioGroup passes when its check is cleared, and any
                    // id not listed. It saves the national radar key and name as a pair so the two
                    // stored values stay matched.
                    default:
                        productKey = NATIONAL_RADAR;
                        productName = getString(R.string.velocity_settings_radar_button_national_radar);
                        break;
                }

                // Save the product
                SPWeather.setString(activity, "WEATHER_PRODUCT", productKey);
                // Both values are written on every change, even when the same product is picked
                // again, so the stored name always belongs to the stored key.
                SPWeather.setString(activity, "WEATHER_PRODUCT_NAME", productName);
            }
        });
    }

/******************************************************************************************************************
 * SETUP: SET NEW INSTANCE
 ******************************************************************************************************************/

    public static RadarFragment newInstance() {
        // The empty Bundle gives getArguments a non-null object.
        RadarFragment fragment = new RadarFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
}
