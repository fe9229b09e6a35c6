/*
 * Layer-settings screen with a bottom navigation bar whose four items, radar, alerts, sensors and
 * display, each swap a new fragment into fragmentContainer. onCreate binds the layout, titles the
 * action bar and attaches the listener. On a fresh start only, it selects the radar item and shows
 * its fragment; after recreation the fragment saved by the fragment manager stays.
 */
package com.telsavio.gridview.app.module.baron;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.view.MenuItem;

import com.lorsavan.activity.BaseActivity;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.databinding.BaronActivityLayersBinding;
import com.telsavio.gridview.app.module.baron.ui.fragments.layers.AlertsFragment;
import com.telsavio.gridview.app.module.baron.ui.fragments.layers.DisplayFragment;
import com.telsavio.gridview.app.module.baron.ui.fragments.layers.RadarFragment;
import com.telsavio.gridview.app.module.baron.ui.fragments.layers.SensorsFragment;

public class LayersActivity extends BaseActivity {

    private BaronActivityLayersBinding binding;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Binding must come first: the listener below is attached through binding.navigation,
        // which is set only by this call.
        performDataBinding();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.velocity_layer_settings_title));
        }

        binding.navigation.setOnNavigationItemSelectedListener(navigationItemSelectedListener);

        if (savedInstanceState == null) {
            binding.navigation.setSelectedItemId(R.id.radar);
            showRadar();
        }
    }

    private void performDataBinding() {
        binding = DataBindingUtil.setContentView(this, R.layout.baron_activity_layers);
        binding.executePendingBindings();
    }

    private BottomNavigationView.OnNavigationItemSelectedListener navigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.radar:
                    showRadar();
                    return true;
                case R.id.alerts:
                    showAlerts();
                    return true;
                case R.id.sensors:
                    showSensors();
                    return true;
                case R.id.display:
                    showDisplay();
                    return true;
            }
            return false;
        }
    };

    /**
     * replace removes the current fragment, so leaving a tab drops its fragment and a return
     * builds a new one from newInstance(). commitAllowingStateLoss lets the switch run even after
     * the activity state is saved, but then the change may not survive a restore.
     */
    private void showRadar() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, RadarFragment.newInstance())
                .commitAllowingStateLoss();
    }

    private void showAlerts() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, AlertsFragment.newInstance())
                .commitAllowingStateLoss();
    }

    private void showSensors() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, SensorsFragment.newInstance())
                .commitAllowingStateLoss();
    }

    private void showDisplay() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, DisplayFragment.newInstance())
                .commitAllowingStateLoss();
    }

    /**
     * Returns the simple class name, "LayersActivity".
     */
    @Override
    public String getTag() {
        return LayersActivity.class.getSimpleName();
    }
}
