package com.obbetro.listener.tracker;

import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Request parameters of one tracker event; every value is a String.
 */
public class MPayload {
    private final HashMap<String, Object> map = new HashMap<>();

    /** Adds the pair unless the value is null or empty. */
    public void add(String key, String value) {
        if (key == null || value == null || value.isEmpty()) return;
        map.put(key, value);
    }

    public Object get(String key) {
        return map.get(key);
    }

    public void addMap(Map<String, Object> values) {
        if (values == null) return;
        for (Map.Entry<String, Object> e : values.entrySet()) {
            if (e.getValue() != null) add(e.getKey(), String.valueOf(e.getValue()));
        }
    }

    /** Adds values as one JSON text: base64 (URL-safe) under keyEncoded, or plain under keyNotEncoded. */
    public void addMap(Map<String, Object> values, boolean base64Encoded, String keyEncoded, String keyNotEncoded) {
        if (values == null) return;
        String json = new JSONObject(values).toString();
        if (base64Encoded) {
            add(keyEncoded, Base64.encodeToString(json.getBytes(Charset.forName("UTF-8")), Base64.URL_SAFE | Base64.NO_WRAP));
        } else {
            add(keyNotEncoded, json);
        }
    }

    public Map<String, Object> getMap() {
        return map;
    }

    @Override
    public String toString() {
        return new JSONObject(map).toString();
    }
}
