/*
 * Maps layout resource ids and root-view tag strings to the generated binding classes for fifteen
 * layouts, so the data binding runtime can turn an inflated view into its typed binding object.
 * getDataBinder checks that the view's tag matches the single tag string expected for that layout
 * before it builds the binding, and getLayoutId does the reverse lookup from tag to layout id.
 * Both switches use the same tag strings, so a layout added to one must be added to the other with
 * an identical tag. Unknown layouts yield null or 0 rather than an exception.
 */
package android.databinding;

import android.view.View;

import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.databinding.BaronActivityLayersBinding;
import com.telsavio.gridview.app.databinding.BaronActivityWeatherBinding;
import com.telsavio.gridview.app.databinding.BaronAlertDescriptionLayoutBinding;
import com.telsavio.gridview.app.databinding.BaronDailyForecastListItemBinding;
import com.telsavio.gridview.app.databinding.BaronFragmentLayersAlertsBinding;
import com.telsavio.gridview.app.databinding.BaronFragmentLayersDisplayBinding;
import com.telsavio.gridview.app.databinding.BaronFragmentLayersRadarBinding;
import com.telsavio.gridview.app.databinding.BaronFragmentLayersSensorsBinding;
import com.telsavio.gridview.app.databinding.BaronFragmentWeatherForecastBinding;
import com.telsavio.gridview.app.databinding.BaronFragmentWeatherMapBinding;
import com.telsavio.gridview.app.databinding.BaronHourlyForecastListItemBinding;
import com.telsavio.gridview.app.databinding.BaronLegendLayoutBinding;
import com.telsavio.gridview.app.databinding.BaronWeatherMapToolbarBinding;
import com.telsavio.gridview.app.databinding.FragmentOptionPageOfflineNativeBinding;
import com.telsavio.gridview.app.databinding.ToolbarBinding;

/**
 * Holds no state; every answer comes from the switch tables below, so the constructor does nothing
 * and the methods can be called in any order.
 */
class DataBinderMapperImpl extends DataBinderMapper {
  public DataBinderMapperImpl() {
  }

  /**
   * Resolves a single root view to its binding: layoutId selects the case, and the view's tag then
   * confirms the view was inflated from that layout. For example, layoutId R.layout.toolbar with
   * tag "layout/toolbar_0" returns a new ToolbarBinding, while the same id with any other tag
   * throws IllegalArgumentException naming the received tag.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    switch(layoutId) {
                // Every case follows the same three steps: read the tag, fail with a
                // RuntimeException when it is missing, then build the binding only on an exact
                // string match and otherwise throw IllegalArgumentException.
                case R.layout.toolbar: {
          final Object tag = view.getTag();
          // The null check comes first because the equals test below is simply false for null,
          // which would otherwise surface as a misleading invalid-tag message instead of a
          // missing-tag one.
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          // Calling equals on the literal rather than on the tag means a tag of any other type
          // just fails the match instead of being asked to compare itself.
          if("layout/toolbar_0".equals(tag)) {
            return new ToolbarBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for toolbar is invalid. Received: " + tag);
        }
        case R.layout.baron_activity_layers: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if("layout/baron_activity_layers_0".equals(tag)) {
            return new BaronActivityLayersBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for baron_activity_layers is invalid. Received: " + tag);
        }
        case R.layout.baron_activity_weather: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if("layout/baron_activity_weather_0".equals(tag)) {
            return new BaronActivityWeatherBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for baron_activity_weather is invalid. Received: " + tag);
        }
        case R.layout.baron_alert_description_layout: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if("layout/baron_alert_description_layout_0".equals(tag)) {
            return new BaronAlertDescriptionLayoutBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for baron_alert_description_layout is invalid. Received: " + tag);
        }
        case R.layout.baron_daily_forecast_list_item: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if("layout/baron_daily_forecast_list_item_0".equals(tag)) {
            return new BaronDailyForecastListItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for baron_daily_forecast_list_item is invalid. Received: " + tag);
        }
        case R.layout.baron_fragment_layers_alerts: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if("layout/baron_fragment_layers_alerts_0".equals(tag)) {
            return new BaronFragmentLayersAlertsBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for baron_fragment_layers_alerts is invalid. Received: " + tag);
        }
        case R.layout.baron_fragment_layers_display: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if("layout/baron_fragment_layers_display_0".equals(tag)) {
            return new BaronFragmentLayersDisplayBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for baron_fragment_layers_display is invalid. Received: " + tag);
        }
        case R.layout.baron_fragment_layers_radar: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if("layout/baron_fragment_layers_radar_0".equals(tag)) {
            return new BaronFragmentLayersRadarBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for baron_fragment_layers_radar is invalid. Received: " + tag);
        }
        case R.layout.baron_fragment_layers_sensors: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if("layout/baron_fragment_layers_sensors_0".equals(tag)) {
            return new BaronFragmentLayersSensorsBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for baron_fragment_layers_sensors is invalid. Received: " + tag);
        }
        case R.layout.baron_fragment_weather_forecast: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if("layout/baron_fragment_weather_forecast_0".equals(tag)) {
            return new BaronFragmentWeatherForecastBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for baron_fragment_weather_forecast is invalid. Received: " + tag);
        }
        case R.layout.baron_fragment_weather_map: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if("layout/baron_fragment_weather_map_0".equals(tag)) {
            return new BaronFragmentWeatherMapBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for baron_fragment_weather_map is invalid. Received: " + tag);
        }
        case R.layout.baron_hourly_forecast_list_item: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if("layout/baron_hourly_forecast_list_item_0".equals(tag)) {
            return new BaronHourlyForecastListItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for baron_hourly_forecast_list_item is invalid. Received: " + tag);
        }
        case R.layout.baron_legend_layout: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if("layout/baron_legend_layout_0".equals(tag)) {
            return new BaronLegendLayoutBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for baron_legend_layout is invalid. Received: " + tag);
        }
        case R.layout.baron_weather_map_toolbar: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if("layout/baron_weather_map_toolbar_0".equals(tag)) {
            return new BaronWeatherMapToolbarBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for baron_weather_map_toolbar is invalid. Received: " + tag);
        }
        // Last listed layout; a layoutId outside these fifteen falls out of the switch without the
        // view's tag ever being read.
        case R.layout.fragment_option_page_offline_native: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if("layout/fragment_option_page_offline_native_0".equals(tag)) {
            return new FragmentOptionPageOfflineNativeBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_option_page_offline_native is invalid. Received: " + tag);
        }
    }
    // An unmatched layoutId returns null without inspecting the view, so no exception is thrown
    // for layouts this mapper does not list.
    return null;
  }

  /**
   * Multi-root variant: none of the listed layouts is handled here, so it returns null for every
   * layoutId and views array.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    return null;
  }

  /**
   * Reverse of getDataBinder: "layout/baron_legend_layout_0" gives R.layout.baron_legend_layout,
   * while "layout/baron_legend_layout_1" or any other unlisted tag gives 0.
   */
  @Override
  public int getLayoutId(String tag) {
    // A switch on a null String throws NullPointerException, so null is turned into the same 0
    // result as an unknown tag.
    if (tag == null) {
      return 0;
    }
    switch(tag) {
      case "layout/toolbar_0": {
        return R.layout.toolbar;
      }
      case "layout/baron_activity_layers_0": {
        return R.layout.baron_activity_layers;
      }
      case "layout/baron_activity_weather_0": {
        return R.layout.baron_activity_weather;
      }
      case "layout/baron_alert_description_layout_0": {
        return R.layout.baron_alert_description_layout;
      }
      case "layout/baron_daily_forecast_list_item_0": {
        return R.layout.baron_daily_forecast_list_item;
      }
      case "layout/baron_fragment_layers_alerts_0": {
        return R.layout.baron_fragment_layers_alerts;
      }
      case "layout/baron_fragment_layers_display_0": {
        return R.layout.baron_fragment_layers_display;
      }
      case "layout/baron_fragment_layers_radar_0": {
        return R.layout.baron_fragment_layers_radar;
      }
      case "layout/baron_fragment_layers_sensors_0": {
        return R.layout.baron_fragment_layers_sensors;
      }
      case "layout/baron_fragment_weather_forecast_0": {
        return R.layout.baron_fragment_weather_forecast;
      }
      case "layout/baron_fragment_weather_map_0": {
        return R.layout.baron_fragment_weather_map;
      }
      case "layout/baron_hourly_forecast_list_item_0": {
        return R.layout.baron_hourly_forecast_list_item;
      }
      case "layout/baron_legend_layout_0": {
        return R.layout.baron_legend_layout;
      }
      case "layout/baron_weather_map_toolbar_0": {
        return R.layout.baron_weather_map_toolbar;
      }
      case "layout/fragment_option_page_offline_native_0": {
        return R.layout.fragment_option_page_offline_native;
      }
    }
    // 0 is the not-found value for both a null and an unmatched tag, so a caller cannot tell those
    // two cases apart.
    return 0;
  }

  /**
   * Translates a binding-variable id to its name through the InnerBrLookup table; the range check
   * turns out-of-range ids into null instead of an ArrayIndexOutOfBoundsException.
   */
  @Override
  public String convertBrIdToString(int localId) {
    // With the one-entry table only localId 0 passes: 0 returns "_all", while 1 fails 1 < 1 and -1
    // fails the lower bound, both giving null.
    if (localId >= 0 && localId < InnerBrLookup.sKeys.length) {
      return InnerBrLookup.sKeys[localId];
    }
    return null;
  }

  /**
   * Keeps the id-to-name table in a nested class, so the array is built only when
   * convertBrIdToString first touches it; index i holds the name for id i.
   */
  private static class InnerBrLookup {
    static String[] sKeys = new String[]{
      "_all"};
  }
}
