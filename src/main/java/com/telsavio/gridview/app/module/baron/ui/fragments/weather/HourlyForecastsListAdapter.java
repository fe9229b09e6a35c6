/*
 * Shows hourly forecasts as RecyclerView items, in the order of the list given to the constructor.
 * The adapter copies the caller's entries into its own list. onCreateViewHolder inflates an item
 * whose holder caches its data binding, and onBindViewHolder passes the entry at each position to
 * bindHourlyForecast. That method resets the item and then fills in the hour label, temperature
 * and a weather icon chosen with the entry's own daylight flag.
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

import com.baronservices.velocityweather.Core.HourlyForecast;
import com.baronservices.velocityweather.Core.Units;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.databinding.BaronHourlyForecastListItemBinding;
import com.telsavio.gridview.app.module.baron.utilities.WeatherUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

class HourlyForecastsListAdapter extends RecyclerView.Adapter<HourlyForecastsListAdapter.HourlyForecastViewHolder> {

    /**
     * The adapter's own copy of the entries. Nothing here changes it after construction, so the
     * item count stays fixed.
     */
    private ArrayList<HourlyForecast> mHourlyForecasts = new ArrayList<>();

    /**
     * addAll copies the references. Later changes to the caller's list don't reach the adapter,
     * and a null argument throws a NullPointerException.
     */
    HourlyForecastsListAdapter(ArrayList<HourlyForecast> hourlyForecasts) {
        mHourlyForecasts.addAll(hourlyForecasts);
    }

    @Override
    public int getItemCount() {
        return mHourlyForecasts.size();
    }

    @Override
    public void onBindViewHolder(
            @NonNull HourlyForecastViewHolder hourlyForecastViewHolder,
            int i
                                ) {
        // The position indexes the list directly, so the entries must already be in display order;
        // the forecast screen sorts them by start time first.
        hourlyForecastViewHolder.bindHourlyForecast(mHourlyForecasts.get(i));
    }

    @NonNull
    @Override
    public HourlyForecastViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent,
            int i
                                                      ) {
        // attachToRoot is false because RecyclerView attaches the item itself, while the parent
        // still supplies the layout parameters.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(
                        R.layout.baron_hourly_forecast_list_item,
                        parent,
                        false
                        );
        return new HourlyForecastViewHolder(view);
    }

    class HourlyForecastViewHolder extends RecyclerView.ViewHolder {
        private BaronHourlyForecastListItemBinding binding;
        private Context context;

        HourlyForecastViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
            // Requires a data-binding layout; the binding gives direct access to the time,
            // temperature and icon views.
            binding = DataBindingUtil.bind(itemView);
        }

        /**
         * A null entry renders nothing. Each field below is cleared first and set only when its
         * value is present.
         */
        void bindHourlyForecast(HourlyForecast hourlyForecast) {
            // Recycled holders keep their earlier contents, so every field is blanked before any
            // value is written.
            binding.time.setText("");
            binding.temperature.setText("");
            binding.icon.setImageBitmap(null);
            if (hourlyForecast == null) {
                return;
            }
            if (hourlyForecast.validBegin != null) {
                // "ha" gives the hour on a 12-hour clock followed by the AM/PM marker, for example
                // "3PM" in an English locale for a start time of 15:00.
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "ha",
                        Locale.getDefault()
                                                           );

                String hour = sdf.format(hourlyForecast.validBegin);
                binding.time.setText(hour);
            }

            if (hourlyForecast.temperature != null) {
                binding.temperature.setText(
                        hourlyForecast.temperature.getDescription(
                                Units.Celsius,
                                Units.Fahrenheit
                                                                 )
                                           );
            }

            // The icon variant follows the entry's daylight flag, so night hours can show night
            // icons, whereas the daily rows always use the daytime variant.
            if (hourlyForecast.weatherCodeValue != null) {
                Bitmap bitmap = BitmapFactory.decodeResource(
                        context.getResources(),
                        WeatherUtils.getWeatherConditionResourceId(
                                hourlyForecast.weatherCodeValue,
                                hourlyForecast.daylight
                                                     )
                                             );
                binding.icon.setImageBitmap(bitmap);
            }
        }
    }
}
