/*
 * Shows three display settings: measurement system, map type and layer transparency. Each is read
 * from the SPWeather store when the view is created and written back as the user changes it. setup
 * runs the three parts in turn, and each part restores its saved value into the widgets before
 * attaching its listener, so restoring never triggers a write. The two radio groups save on every
 * selection change, while the seek bar updates its label on every progress step but saves only
 * when a touch drag ends.
 */
package com.telsavio.gridview.app.module.baron.ui.fragments.layers;

import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.lorsavan.fragment.BaseFragment;
import com.library.preferences.SPWeather;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.databinding.BaronFragmentLayersDisplayBinding;

/***********************************************************************************************************************
 * DISPLAY FRAGMENT
 **********************************************************************************************************************/

public class DisplayFragment extends BaseFragment {

/* FIELDS *************************************************************************************************************/

    private BaronFragmentLayersDisplayBinding binding;

/***********************************************************************************************************************
 * OVERRIDE METHODS
 **********************************************************************************************************************/

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout using Data Binding
        binding = DataBindingUtil.inflate(layoutInflater, R.layout.baron_fragment_layers_display, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // setup needs the inflated view and binding, so it runs here after onCreateView has
        // returned them.
        setup();
    }

/***********************************************************************************************************************
 * SETUP
 **********************************************************************************************************************/

    private void setup()
    {
        setupMeasurementSystem();
        setupMapSettings();
        setupSeekBar();
    }

/***********************************************************************************************************************
 * SETUP: MEASUREMENT SYSTEM
 **********************************************************************************************************************/

    private void setupMeasurementSystem()
    {
        setMeasurementSystemSavedValueAsChecked();
        setupMeasurementSystemOnCheckedChangeListener();
    }

    private void setMeasurementSystemSavedValueAsChecked()
    {
        // 1 is the fallback, so with nothing saved the imperial button is checked. A stored 0
        // picks metric, and any other stored integer, say 5, also falls to imperial.
        switch (SPWeather.getInteger(activity, "MEASUREMENT_SYSTEM", 1))
        {
            case 0: // METRIC
                binding.measurementSystemMetric.setChecked(true);
                break;
            default: // IMPERIAL
                binding.measurementSystemImperial.setChecked(true);
                break;
        }
    }

    private void setupMeasurementSystemOnCheckedChangeListener()
    {
        binding.measurementSystemRadioButtons.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                int measurementSystem;
                switch (checkedId)
                {
                    case R.id.measurement_system_imperial:
                        measurementSystem = 1;
                        break;
                    case R.id.measurement_system_metric:
                        measurementSystem = 0;
                        break;
                    // The codes written here, 1 for imperial and 0 for metric, must match the ones
                    // read in setMeasurementSystemSavedValueAsChecked. An unknown id, such as -1
                    // after the group is cleared, saves 1.
                    default:
                        measurementSystem = 1;
                        break;
                }
                SPWeather.setInteger(activity, "MEASUREMENT_SYSTEM", measurementSystem);
            }
        });
    }

/***********************************************************************************************************************
 * SETUP: MAP SETTINGS
 **********************************************************************************************************************/

    private void setupMapSettings()
    {
        setMapSettingsSavedValueAsChecked();
        setupMapSettingsOnCheckedChangeListener();
    }

    private void setMapSettingsSavedValueAsChecked()
    {
        // No fallback argument is passed here, so whatever SPWeather returns for a missing key
        // decides the case. Any value other than 1, 2, 100 or 101 checks the basic button.
        switch (SPWeather.getInteger(getContext(), "MAP_TYPE_KEY"))
        {
            case 1: // Basic
                binding.mapSettingsBasic.setChecked(true);
                break;
            case 100: // Baron light
                binding.mapSettingsBaronLight.setChecked(true);
                break;
            case 101: // Baron dark
                binding.mapSettingsBaronDark.setChecked(true);
                break;
            case 2: // Satellite
                binding.mapSettingsSatellite.setChecked(true);
                break;
            default:
                binding.mapSettingsBasic.setChecked(true);
                break;
        }
    }

    private void setupMapSettingsOnCheckedChangeListener()
    {
        binding.mapSettingsRadioButtons.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                int mapType;

                // This writes the same integer codes the reader above matches, so adding a map
                // option means adding a case to both switches. An unlisted id saves 1, which
                // restores as basic.
                switch (checkedId)
                {
                    case R.id.map_settings_basic:
                        mapType = 1;
                        break;
                    case R.id.map_settings_baron_light:
                        mapType = 100;
                        break;
                    case R.id.map_settings_baron_dark:
                        mapType = 101;
                        break;
                    case R.id.map_settings_satellite:
                        mapType = 2;
                        break;
                    default:
                        mapType = 1;
                        break;
                }

                // Save the map type
                SPWeather.setInteger(getContext(), "MAP_TYPE_KEY", mapType);
            }
        });
    }

/***********************************************************************************************************************
 * SETUP: SEEK BAR
 **********************************************************************************************************************/

    private void setupSeekBar()
    {
        // 100 is used until a value has been saved, the opacity the map draws with by default.
        int transparency = SPWeather.getInteger(getContext(), "TRANSPARENCY", 100);

        // The label and progress are set directly because the change listener is attached only
        // afterwards, so its onProgressChanged does not run for this initial value.
        binding.transparencyValue.setText(getTransparencyValue(transparency));
        binding.transparencySeekBar.setProgress(transparency);
        // SRC_IN with black keeps each drawable's shape and alpha but paints its pixels black,
        // which tints both the thumb and the bar.
        binding.transparencySeekBar.getThumb().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        binding.transparencySeekBar.getProgressDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);

        setupOpacityOnSeekBarChangeListener();
    }

    private void setupOpacityOnSeekBarChangeListener()
    {
        binding.transparencySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This runs for every step of a drag, so the label tracks the bar without touching
                // storage.
                binding.transparencyValue.setText(getTransparencyValue(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saving only when the touch ends gives one write per drag. Dragging from 100 to
                // 40 updates the label many times but stores just 40.
                SPWeather.setInteger(getContext(), "TRANSPARENCY", seekBar.getProgress());
            }
        });
    }

    /**
     * The two end values map to words and anything in between to its number. 0 gives the
     * transparent string, 100 gives the opaque string, and 55 gives "55".
     */
    private String getTransparencyValue(int transparency)
    {
        if (transparency == 0) {
            return getString(R.string.velocity_settings_transparency_transparent);
        } else if (transparency == 100) {
            return getString(R.string.velocity_settings_transparency_opaque);
        }
        return String.valueOf(transparency);
    }

/***********************************************************************************************************************
 * INITIATE FRAGMENT
 **********************************************************************************************************************/

    public static DisplayFragment newInstance() {
        // The empty Bundle gives getArguments a non-null object for this fragment.
        DisplayFragment fragment = new DisplayFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
}
