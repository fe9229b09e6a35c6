/*
 * Weather screen with a bottom bar of two items: forecast shows ForecastFragment and map shows
 * MapFragment, each as a new instance replacing the content of fragmentContainer. onCreate sets
 * the action bar title and subtitle, binds the layout, gives the shared APIClient its key and
 * secret, and attaches the listener.
 */
package com.telsavio.gridview.app.module.baron;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.view.MenuItem;

import com.baronservices.velocityweather.Core.APIClient;
import com.lorsavan.activity.BaseActivity;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.databinding.BaronActivityWeatherBinding;
import com.telsavio.gridview.app.module.baron.ui.fragments.weather.ForecastFragment;
import com.telsavio.gridview.app.module.baron.ui.fragments.weather.MapFragment;

public class WeatherActivity extends BaseActivity {

    private BaronActivityWeatherBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.velocity_support_action_bar_title));
            getSupportActionBar().setSubtitle(getString(R.string.velocity_support_action_bar_subtitle));
        }

        performDataBinding();

        // Set on every creation, before this activity adds the forecast fragment below.
        APIClient.getInstance()
                .setKeyAndSecret("YOUR_API_KEY", "YOUR_API_SECRET");

        // The listener has to be attached before setSelectedItemId, or the first selection would
        // put no fragment in place.
        binding.navigation.setOnNavigationItemSelectedListener(navigationItemSelectedListener);

        // Only a fresh start shows the forecast (selecting the item runs the listener). After
        // recreation the fragment manager restores the fragment it last saved.
        if (savedInstanceState == null) {
            binding.navigation.setSelectedItemId(R.id.forecast);
        }
    }

    private void performDataBinding() {
        binding = DataBindingUtil.setContentView(this, R.layout.baron_activity_weather);
        binding.executePendingBindings();
    }

    private BottomNavigationView.OnNavigationItemSelectedListener navigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.forecast:
                    navigateToForecast();
                    return true;
                case R.id.map:
                    navigateToRadar();
                    return true;
            }
            return false;
        }
    };

    /**
     * replace drops the previous fragment; commitAllowingStateLoss lets the switch run after state
     * is saved, though such a change may be lost on restore.
     */
    private void navigateToForecast() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, ForecastFragment.newInstance())
                .commitAllowingStateLoss();
    }

    private void navigateToRadar() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, MapFragment.newInstance())
                .commitAllowingStateLoss();
    }

    /**
     * Returns the simple class name, "WeatherActivity".
     */
    @Override
    public String getTag() {
        return WeatherActivity.class.getSimpleName();
    }
}
