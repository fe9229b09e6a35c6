/*
 * Lets the user pick one alert overlay from a radio group and keeps that choice under
 * "WARNING_PRODUCT" in the SPWeather store. When the view is created, the stored key is read and
 * the matching button is checked. Only then is the group's listener attached, so restoring the
 * saved state does not write it back. After that, each selection change maps the checked button id
 * to one of the key constants and saves it at once.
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
import com.telsavio.gridview.app.databinding.BaronFragmentLayersAlertsBinding;

/***********************************************************************************************************************
 * ALERTS FRAGMENT
 **********************************************************************************************************************/

public class AlertsFragment extends BaseFragment {

/* CONSTANTS **********************************************************************************************************/

    public static final String NO_ALERTS = "";
    /**
     * These are the stored keys for each choice. The read switch in setSavedValueAsChecked and the
     * write switch in the listener must list the same set, or a saved key will save correctly but
     * not restore its button.
     */
    public static final String ALL_ALERTS = "alerts-all";
    public static final String POLY_ALERTS = "alerts-poly";
    public static final String MARINE_ALERTS = "alerts-marine";

/* FIELDS *************************************************************************************************************/

    private BaronFragmentLayersAlertsBinding binding;

/***********************************************************************************************************************
 * OVERRIDE METHODS
 **********************************************************************************************************************/

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout using Data Binding
        binding = DataBindingUtil.inflate(layoutInflater, R.layout.baron_fragment_layers_alerts, container, false);
        // The binding is kept in a field because setup, which runs later from onViewCreated,
        // reaches the radio buttons through it.
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // setup runs here rather than in onCreateView so the inflated view hierarchy already
        // exists when buttons are checked and listeners attached.
        setup();
    }

/***********************************************************************************************************************
 * SETUP
 **********************************************************************************************************************/

    private void setup()
    {
        // The saved button is checked before the listener exists because setChecked on a button in
        // the group would otherwise fire onCheckedChanged and rewrite the value just read.
        setSavedValueAsChecked();
        setupOnCheckedChangeListener();
    }

/***********************************************************************************************************************
 * SETUP: SAVED VALUE AS CHECKED
 **********************************************************************************************************************/

    private void setSavedValueAsChecked() {
        // NO_ALERTS is passed as the fallback, so nothing saved yet and an explicit "none" choice
        // both land on the first case. The default branch catches any other stored string, such as
        // a key from an option no longer listed, and also checks the no-alerts button.
        switch (SPWeather.getString(activity, "WARNING_PRODUCT", NO_ALERTS))
        {
            case NO_ALERTS:
                binding.noAlerts.setChecked(true);
                break;
            case ALL_ALERTS:
                binding.allAlerts.setChecked(true);
                break;
            case MARINE_ALERTS:
                binding.marineAlerts.setChecked(true);
                break;
            case POLY_ALERTS:
                binding.polyAlerts.setChecked(true);
                break;
            default:
                binding.noAlerts.setChecked(true);
                break;
        }
    }

    /***********************************************************************************************************************
     * SETUP: ON CHECKED CHANGE LISTENER
     **********************************************************************************************************************/

    private void setupOnCheckedChangeListener() {
        // This fires once per selection change with the id of the newly checked button and saves
        // immediately, so nothing is held in the fragment between calls.
        binding.alerts.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String productKey;

                switch (checkedId) {
                    case R.id.no_alerts:
                        productKey = NO_ALERTS;
                        break;
                    case R.id.all_alerts:
                        productKey = ALL_ALERTS;
                        break;
                    case R.id.marine_alerts:
                        productKey = MARINE_ALERTS;
                        break;
                    case R.id.poly_alerts:
                        productKey = POLY_ALERTS;
                        break;
                    // RadioGroup passes -1 when its check is cleared, and that value or any
                    // unlisted id is saved as NO_ALERTS.
                    default:
                        productKey = NO_ALERTS;
                        break;
                }

                // Save the product
                SPWeather.setString(activity, "WARNING_PRODUCT", productKey);
            }
        });
    }

/******************************************************************************************************************
 * SETUP: SET NEW INSTANCE
 ******************************************************************************************************************/

    public static AlertsFragment newInstance() {
        // The empty Bundle gives getArguments a non-null object even though no arguments are
        // defined.
        AlertsFragment fragment = new AlertsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
}
