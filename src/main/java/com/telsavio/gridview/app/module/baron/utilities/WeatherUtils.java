/*
 * Static helpers for the weather screens, with no shared state. One turns a coordinate into a city
 * name through the platform Geocoder. One builds the address of a condition background image on
 * the app's server. One maps a numeric condition code to a drawable icon and falls back to the
 * "na" icon.
 */
package com.telsavio.gridview.app.module.baron.utilities;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;
import com.library.utilities.StringUtils;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.utils.MainUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class WeatherUtils {


    /**
     * Geocoder.getFromLocation is synchronous, so this blocks the calling thread until the lookup
     * ends. Callers can get back either an empty string or null.
     */
    public static String getCityFromLatLng(Context c, LatLng location){
        Geocoder geoCoder = new Geocoder(c, Locale.getDefault()); // use the device's default locale
        String city = "";
        try{
            // Only the first match is used, and its locality can be null. No match or an
            // IOException leaves the empty string.
            List<Address> addresses = geoCoder.getFromLocation(location.latitude, location.longitude, 1);

            if (addresses != null && !addresses.isEmpty()) {
                city = addresses.get(0).getLocality();
            }
        }catch (IOException e){

        }

        return city;
    }

    /**
     * Joins the server name, passed through StringUtils.addProtocolDefault, with a fixed path. For
     * weatherCode "14" and dayTime false, the address ends in
     * /eeLayout/application_images/background_14_night.png. A null weatherCode makes String.concat
     * throw a NullPointerException.
     */
    public static String getImageUrlForWeatherCode(Context context, String weatherCode, boolean dayTime){
        String url = StringUtils.addProtocolDefault(MainUtils.getServerName(context)).concat("/eeLayout/application_images/").concat("background_").concat(weatherCode).concat("_").concat(dayTime ?  "day" : "night").concat(".png");
        return url;
    }

    public static int getWeatherConditionResourceId(String weatherCondition, boolean isDayTime) {
        int icon = R.drawable.na;
        int code = -1;

        try
        {
            // parseInt neither trims nor accepts decimals, so null, " 14" or "14.0" all throw here
            // and leave code at -1.
            code = Integer.parseInt(weatherCondition);
        }
        catch(Exception ignored)
        {

        }

        // unknown or unparsable codes keep the "na" icon
        switch (code)
        {
            // Codes below 100: for example "14" gives the rain icon, and "6" gives clear day or
            // clear night depending on isDayTime. Only codes 6, 9000 to 9004 and 9101 to 9107
            // consult isDayTime.
            case 2:
            case 3:
                icon = R.drawable.fog;
                break;
            case 4:
            case 5:
                icon = R.drawable.smoky;
                break;
            case 6:
                icon = isDayTime ? R.drawable.clear_day : R.drawable.clear_night;
                break;
            case 11:
                icon = R.drawable.hail;
                break;
            case 12:
                icon = R.drawable.flurries;
                break;
            case 13:
                icon = R.drawable.scattered_showers;
                break;
            case 14:
                icon = R.drawable.rain;
                break;
            case 16:
            case 17:
                icon = R.drawable.snow;
                break;
            case 18:
            case 28:
            case 29:
            case 30:
                icon = R.drawable.sleet;
                break;
            case 19:
            case 20:
                icon = R.drawable.freezing_rain;
                break;
            case 21:
                icon = R.drawable.thunderstorm;
                break;
            case 22:
            case 23:
                icon = R.drawable.thundershowers;
                break;
            case 24:
            case 25:
            case 27:
                icon = R.drawable.snow_rain_mix;
                break;
            case 26:
                icon = R.drawable.sleet_mix;
                break;

            // The 2000-range codes repeat most of the low codes with 2000 added, but not all. 2016
            // gives snow_rain_mix while 16 gives snow, and 2011 has no case, so it returns na.
            case 2012:
                icon = R.drawable.flurries;
                break;
            case 2013:
                icon = R.drawable.scattered_showers;
                break;
            case 2014:
                icon = R.drawable.rain;
                break;
            case 2016:
            case 2024:
            case 2025:
            case 2027:
                icon = R.drawable.snow_rain_mix;
                break;
            case 2017:
                icon = R.drawable.snow;
                break;
            case 2018:
            case 2028:
            case 2029:
            case 2030:
                icon = R.drawable.sleet;
                break;
            case 2019:
            case 2020:
                icon = R.drawable.freezing_rain;
                break;
            case 2021:
                icon = R.drawable.thunderstorm;
                break;
            case 2022:
            case 2023:
                icon = R.drawable.thundershowers;
                break;
            case 2026:
                icon = R.drawable.sleet_mix;
                break;

            // 9000-range codes cover sky cover: 9000 and 9001 are clear, 9002 to 9004 are partly
            // cloudy and 9005 is cloudy.
            case 9000:
            case 9001:
                icon = isDayTime ? R.drawable.clear_day : R.drawable.clear_night;
                break;
            case 9002:
            case 9003:
            case 9004:
                icon = isDayTime ? R.drawable.partly_cloudy_day : R.drawable.partly_cloudy_night;
                break;
            case 9005:
                icon = R.drawable.cloudy;
                break;

            // In the 9100 range only 9100 has its own icon, windy. Codes 9101 to 9107 all reuse
            // the clear day or night icon.
            case 9100:
                icon = R.drawable.windy;
                break;
            case 9101:
            case 9102:
            case 9103:
            case 9104:
            case 9105:
            case 9106:
            case 9107:
                icon = isDayTime ? R.drawable.clear_day : R.drawable.clear_night;
                break;

            // 9200 and 9201 are the only cases above 9107. Gaps such as 9006 or 9108 return na.
            case 9200:
                icon = R.drawable.snow_rain_mix;
                break;
            case 9201:
                icon = R.drawable.thunderstorm;
                break;
        }
        return icon;
    }

}
