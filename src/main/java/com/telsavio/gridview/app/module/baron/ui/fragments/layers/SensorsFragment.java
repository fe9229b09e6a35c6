/*
 * Lets the user pick one overlay from a radio group of sensor, storm and tropical options and
 * keeps the choice under "OTHER_PRODUCT" in the SPWeather store. Setup first checks the button
 * matching the stored key, then attaches the group listener, so restoring the state writes
 * nothing. Each later selection maps the checked id to a key constant and saves it at once.
 * NO_SENSORS is both a selectable option and the value saved for any unknown id.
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
import com.telsavio.gridview.app.databinding.BaronFragmentLayersSensorsBinding;

/***********************************************************************************************************************
 * SENSORS FRAGMENT
 **********************************************************************************************************************/

public class SensorsFragment extends BaseFragment {

/* CONSTANTS **********************************************************************************************************/

    public static final String NO_SENSORS = "";
    /**
     * These keys are saved under "OTHER_PRODUCT". A new option needs its constant added to both
     * switches below with the matching button id, or it will save but restore as noSensors.
     */
    public static final String BASIC_SENSORS = "sensor_basic";
    public static final String ADVANCED_SENSORS = "sensor_advanced";
    public static final String TROPICAL_HURRICANE = "nhc_track";
    public static final String HURRICANE_HUNTER = "hurricane_hunter";
    public static final String LIGHTNING_STRIKES = "lightning_strikes";
    public static final String NWS_STORM_VECTORS = "nws_storm_vectors";
    public static final String BARON_STORM_VECTORS = "baron_storm_vectors";
    public static final String SPAGHETTI_PLOTS = "spaghetti_plots";

/* FIELDS *************************************************************************************************************/

    private BaronFragmentLayersSensorsBinding binding;

/***********************************************************************************************************************
 * OVERRIDE METHODS
 **********************************************************************************************************************/

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout using Data Binding
        binding = DataBindingUtil.inflate(layoutInflater, R.layout.baron_fragment_layers_sensors, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // setup reads the binding's buttons, so it must run after onCreateView has inflated them.
        setup();
    }

/***********************************************************************************************************************
 * SETUP
 **********************************************************************************************************************/

    private void setup()
    {
        // Restoring first and registering second keeps the setChecked call from firing
        // onCheckedChanged and saving the value just read.
        setSavedValueAsChecked();
        setupOnCheckedChangeListener();
    }

/***********************************************************************************************************************
 * SETUP: SAVED VALUE AS CHECKED
 **********************************************************************************************************************/

    private void setSavedValueAsChecked() {
        // Any stored string outside the nine constants, for example a key of an option since
        // removed, goes to default and checks the no-sensors button. That is the same result as an
        // explicit NO_SENSORS.
        switch (SPWeather.getString(activity, "OTHER_PRODUCT", "")) {
            case NO_SENSORS:
                binding.noSensors.setChecked(true);
                break;
            case BASIC_SENSORS:
                binding.basicSensors.setChecked(true);
                break;
            case ADVANCED_SENSORS:
                binding.advancedSensors.setChecked(true);
                break;
            case TROPICAL_HURRICANE:
                binding.tropicalHurricane.setChecked(true);
                break;
            case HURRICANE_HUNTER:
                binding.hurricaneHunter.setChecked(true);
                break;
            case LIGHTNING_STRIKES:
                binding.lightningStrikes.setChecked(true);
                break;
            case NWS_STORM_VECTORS:
                binding.nwsStormVectors.setChecked(true);
                break;
            case BARON_STORM_VECTORS:
                binding.baronStormVectors.setChecked(true);
                break;
            case SPAGHETTI_PLOTS:
                binding.spaghettiPlots.setChecked(true);
                break;
            default:
                binding.noSensors.setChecked(true);
                break;
        }
    }

    /***********************************************************************************************************************
     * SETUP: ON CHECKED CHANGE LISTENER
     **********************************************************************************************************************/

    private void setupOnCheckedChangeListener()
    {
        // Only one overlay is stored at a time because the group allows one checked button.
        // Picking lightning strikes, for example, replaces a saved basic sensors key.
        binding.sensors.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String productKey;

                switch (checkedId) {
                    case R.id.no_sensors:
                        productKey = NO_SENSORS;
                        break;
                    case R.id.basic_sensors:
                        productKey = BASIC_SENSORS;
                        break;
                    case R.id.advanced_sensors:
                        productKey = ADVANCED_SENSORS;
                        break;
                    case R.id.tropical_hurricane:
                        productKey = TROPICAL_HURRICANE;
                        break;
                    case R.id.hurricane_hunter:
                        productKey = HURRICANE_HUNTER;
                        break;
                    case R.id.lightning_strikes:
                        productKey = LIGHTNING_STRIKES;
                        break;
                    case R.id.nws_storm_vectors:
                        productKey = NWS_STORM_VECTORS;
                        break;
                    case R.id.baron_storm_vectors:
                        productKey = BARON_STORM_VECTORS;
                        break;
                    case R.id.spaghetti_plots:
                        productKey = SPAGHETTI_PLOTS;
                        break;
                    // RadioGroup reports -1 after its check is cleared, and that value or any
                    // unlisted id is saved as NO_SENSORS.
                    default:
                        productKey = NO_SENSORS;
                        break;
                }

                // Save the product
                SPWeather.setString(activity, "OTHER_PRODUCT", productKey);
            }
        });
    }

/*****************************************************************************************************************
 * SETUP: SET NEW INSTANCE
 ******************************************************************************************************************/

    public static SensorsFragment newInstance() {
        // The empty Bundle is attached so getArguments returns a non-null object.
        SensorsFragment fragment = new SensorsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
}
