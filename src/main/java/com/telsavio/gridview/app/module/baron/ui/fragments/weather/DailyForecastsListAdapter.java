/*
 * Shows a list of daily forecasts in a RecyclerView, one row for each entry. The constructor
 * copies the caller's entries into a list the adapter owns, and their order becomes the row order.
 * onCreateViewHolder inflates a row and wraps it in a holder that binds the row's views once.
 * onBindViewHolder then hands the entry at each position to bindDailyForecast, which resets the
 * row and fills in the weekday, the weather icon and the minimum and maximum temperatures.
 */
package com.telsavio.gridview.app.module.baron.ui.fragments.weather;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baronservices.velocityweather.Core.DailyForecast;
import com.baronservices.velocityweather.Core.Units;
import com.library.utilities.StringUtils;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.databinding.BaronDailyForecastListItemBinding;
import com.telsavio.gridview.app.module.baron.utilities.WeatherUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

class DailyForecastsListAdapter extends RecyclerView.Adapter<DailyForecastsListAdapter.DailyForecastViewHolder> {

    /**
     * Backs every row. Nothing here changes it after construction, so getItemCount and
     * onBindViewHolder always see the same snapshot.
     */
    private ArrayList<DailyForecast> mDailyForecasts = new ArrayList<>();

    /**
     * Copies the element references, so later adds or removes on the caller's list do not change
     * the rows. A null argument makes addAll throw a NullPointerException.
     */
    DailyForecastsListAdapter(ArrayList<DailyForecast> dailyForecasts) {
        mDailyForecasts.addAll(dailyForecasts);
    }

    @Override
    public int getItemCount() {
        return mDailyForecasts.size();
    }

    @Override
    public void onBindViewHolder(
            @NonNull DailyForecastViewHolder dailyForecastViewHolder,
            int i
                                ) {
        // The position indexes the list directly, so the caller must sort the entries before
        // building the adapter (the forecast screen sorts them by start time).
        dailyForecastViewHolder.bindDailyForecast(mDailyForecasts.get(i));
    }

    @NonNull
    @Override
    public DailyForecastViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent,
            int i
                                                     ) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still lets the layout's own layout parameters apply.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(
                        R.layout.baron_daily_forecast_list_item,
                        parent,
                        false
                        );
        return new DailyForecastViewHolder(view);
    }

    /**
     * Holds the row's binding and context, looked up once per holder rather than on every bind.
     */
    class DailyForecastViewHolder extends RecyclerView.ViewHolder {
        private BaronDailyForecastListItemBinding binding;
        private Context context;

        DailyForecastViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
            // Works because the row layout is a data-binding layout; the generated binding exposes
            // the day, icon and temperature views by id.
            binding = DataBindingUtil.bind(itemView);
        }

        /**
         * A row needs the daytime part; without it the row stays empty. Each field is cleared
         * first and then written only when its source value is present.
         */
        void bindDailyForecast(DailyForecast dailyForecast) {
            // Holders are recycled, so the fields are blanked first. Without this, a row whose
            // entry lacks a value would keep the previous row's text or icon.
            binding.day.setText("");
            binding.icon.setImageBitmap(null);
            binding.temperatureMin.setText("");
            binding.temperatureMax.setText("");

            if (dailyForecast == null || dailyForecast.daytimeForecast == null) {
                return;
            }

            if (dailyForecast.daytimeForecast.validBegin != null) {
                // "EEEE" gives the full weekday name in the device locale, for example "Monday"
                // when the begin time falls on a Monday.
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "EEEE",
                        Locale.getDefault()
                                                           );

                String day = sdf.format(dailyForecast.daytimeForecast.validBegin);
                binding.day.setText(day);
            }

            // The icon always uses the daytime variant (true), because the row describes the
            // daytime part of the forecast.
            if (!StringUtils.isStringNullOrEmpty(dailyForecast.daytimeForecast.weatherCodeValue)) {
                Bitmap bitmap = BitmapFactory.decodeResource(
                        context.getResources(),
                        WeatherUtils.getWeatherConditionResourceId(
                                dailyForecast.daytimeForecast.weatherCodeValue,
                                true
                                                     )
                                             );
                binding.icon.setImageBitmap(bitmap);
            }

            // The minimum and maximum are handled separately, so a missing minimum leaves only
            // that field blank while the maximum still shows.
            if (dailyForecast.temperatureMin != null) {
                binding.temperatureMin.setText(
                        dailyForecast.temperatureMin.getDescription(
                                Units.Celsius,
                                Units.Fahrenheit
                                                                   )
                                              );
            }

            if (dailyForecast.temperatureMax != null) {
                binding.temperatureMax.setText(
                        dailyForecast.temperatureMax.getDescription(
                                Units.Celsius,
                                Units.Fahrenheit
                                                                   )
                                              );
            }
        }
    }
}
