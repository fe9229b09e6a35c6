// Stand-in for the Velocity Weather SDK (not served by any registry): only the members this app calls.
// Reads weather data as JSON over HTTP from the app's content server (the format is described in VelocityWeatherAPI).
package com.baronservices.velocityweather.Core;

import com.lorsavan.MainApplication;
import com.telsavio.gridview.app.utils.MainUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class APIClient {
    private static APIClient instance;
    static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "velocity-weather");
        t.setDaemon(true);
        return t;
    });

    private String key = "";
    private int measurementSystem = 1;

    public static synchronized APIClient getInstance() {
        if (instance == null) {
            instance = new APIClient();
        }
        return instance;
    }

    public void setKeyAndSecret(String key, String secret) {
        this.key = key == null ? "" : key;
    }

    /** 0 metric, 1 imperial. */
    public void setMeasurementSystem(int measurementSystem) {
        this.measurementSystem = measurementSystem;
    }

    int getMeasurementSystem() {
        return measurementSystem;
    }

    /** The weather URL base: the app's server with its default protocol, then "/weather/". */
    public String url(String path) {
        if (MainApplication.getInstance() == null) {
            throw new IllegalStateException("No application");
        }
        return MainUtils.getServerNameWithDefaultProtocol(MainApplication.getInstance()) + "/weather/" + path;
    }

    public JSONObject getJson(String path, String query) throws IOException, JSONException {
        HttpURLConnection c = (HttpURLConnection) new URL(url(path) + "?" + query + "&key=" + URLEncoder.encode(key, "UTF-8")).openConnection();
        c.setConnectTimeout(15000);
        c.setReadTimeout(15000);
        try {
            if (c.getResponseCode() != 200) {
                throw new IOException("HTTP " + c.getResponseCode());
            }
            InputStream in = c.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } finally {
            c.disconnect();
        }
    }
}
