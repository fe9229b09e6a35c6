// Stand-in for the Velocity Weather SDK (not served by any registry): only the members this app calls.
// Each request is one HTTP GET on the app's content server (APIClient.url), run on one background thread:
//   <server>/weather/metar?lat=<lat>&lon=<lon>&key=<key>
//     -> {"weatherCode":"6","weatherText":"Partly cloudy","daylight":true,"temperature":21.5}
//   <server>/weather/hourly?lat=..&lon=..&time=<yyyy-MM-dd'T'HH:mm:ss'Z'>&key=..
//     -> {"forecasts":[{"validBegin":"2024-05-01T13:00:00Z","validEnd":"2024-05-01T14:00:00Z",
//                       "weatherCode":"6","daylight":true,"temperature":21.5}, ...]}
//   <server>/weather/daily?lat=..&lon=..&time=..&key=..
//     -> {"forecasts":[{"validBegin":"2024-05-01T00:00:00Z","validEnd":"2024-05-02T00:00:00Z",
//                       "weatherCode":"2","temperatureMin":12.0,"temperatureMax":24.0}, ...]}
//   <server>/weather/legend?product=<code>&key=..  -> {"items":[{"color":"#00FF00","label":"Light"}, ...]}
//   <server>/weather/tiles/<code>/<z>/<x>/<y>.png?config=<config>&time=<time>  (map tiles, PNG)
// Temperatures are in degrees Celsius, times in UTC. Of the forecasts returned, the one whose
// validBegin <= time < validEnd is used; else, if some carry no validBegin, these repeat in turn (one per
// hour for hourly, per day for daily, counted from 1970 UTC) and take the requested time as validBegin;
// else it is an error. The METAR answer reaches its callback on
// the main thread, the hourly and daily answers on the background thread, each exactly once.
package com.baronservices.velocityweather.Core;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class VelocityWeatherAPI {

    public interface RequestMetarCallback {
        void onResponse(Condition condition, Throwable error);
    }

    public interface RequestHourlyCallback {
        void onResponse(HourlyForecast hourlyForecast, Throwable error);
    }

    public interface RequestDailyCallback {
        void onResponse(DailyForecast dailyForecast, Throwable error);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void requestMETAR(final LatLng position, final RequestMetarCallback callback) {
        APIClient.EXECUTOR.execute(() -> {
            Condition condition = null;
            Throwable error = null;
            try {
                JSONObject o = APIClient.getInstance().getJson("metar", position(position));
                condition = new Condition();
                condition.weatherCodeValue = o.optString("weatherCode", null);
                condition.weatherCodeText = o.optString("weatherText", "");
                condition.daylight = o.optBoolean("daylight", true);
                condition.temperature = temperature(o, "temperature");
            } catch (Exception e) {
                condition = null;
                error = e;
            }
            final Condition c = condition;
            final Throwable err = error;
            MAIN.post(() -> callback.onResponse(c, err));
        });
    }

    public static void requestNDFDHourly(final LatLng position, final Date time, final RequestHourlyCallback callback) {
        APIClient.EXECUTOR.execute(() -> {
            HourlyForecast f = null;
            Throwable error = null;
            try {
                JSONObject o = forecastAt(APIClient.getInstance().getJson("hourly", position(position) + "&time=" + format(time)), time, 3600000L);
                f = new HourlyForecast();
                f.validBegin = parse(o.getString("validBegin"));
                f.weatherCodeValue = o.optString("weatherCode", null);
                f.daylight = o.optBoolean("daylight", true);
                f.temperature = temperature(o, "temperature");
            } catch (Exception e) {
                f = null;
                error = e;
            }
            callback.onResponse(f, error);
        });
    }

    public static void requestNDFDBasic(final LatLng position, final Date time, final RequestDailyCallback callback) {
        APIClient.EXECUTOR.execute(() -> {
            DailyForecast f = null;
            Throwable error = null;
            try {
                JSONObject o = forecastAt(APIClient.getInstance().getJson("daily", position(position) + "&time=" + format(time)), time, 86400000L);
                f = new DailyForecast();
                f.daytimeForecast = new DailyForecast.DayPart();
                f.daytimeForecast.validBegin = parse(o.getString("validBegin"));
                f.daytimeForecast.weatherCodeValue = o.optString("weatherCode", null);
                f.temperatureMin = temperature(o, "temperatureMin");
                f.temperatureMax = temperature(o, "temperatureMax");
            } catch (Exception e) {
                f = null;
                error = e;
            }
            callback.onResponse(f, error);
        });
    }

    private static String position(LatLng p) {
        return "lat=" + p.latitude + "&lon=" + p.longitude;
    }

    private static Temperature temperature(JSONObject o, String name) {
        return o.has(name) && !o.isNull(name) ? new Temperature(o.optDouble(name)) : null;
    }

    private static JSONObject forecastAt(JSONObject reply, Date time, long step) throws Exception {
        JSONArray list = reply.getJSONArray("forecasts");
        java.util.List<JSONObject> undated = new java.util.ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            if (!o.has("validBegin")) {
                undated.add(o);
            } else if (!time.before(parse(o.getString("validBegin"))) && time.before(parse(o.getString("validEnd")))) {
                return o;
            }
        }
        if (undated.isEmpty()) {
            throw new Exception("No forecast for " + format(time));
        }
        JSONObject o = new JSONObject(undated.get((int) (time.getTime() / step % undated.size())).toString());
        return o.put("validBegin", format(time));
    }

    private static SimpleDateFormat iso() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    public static String format(Date date) {
        return iso().format(date);
    }

    static Date parse(String s) throws ParseException {
        return iso().parse(s);
    }
}
