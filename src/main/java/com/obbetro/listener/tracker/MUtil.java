/*
 * Tracker helpers for random UUID event ids and for converting org.json objects into plain nested
 * Maps and Lists.
 */
package com.obbetro.listener.tracker;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Tracker helpers.
 */
public class MUtil {

    public static String getEventId() {
        return UUID.randomUUID().toString();
    }

    /** The object as nested Maps and Lists. */
    public static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, unwrap(json.opt(key)));
        }
        return map;
    }

    /**
     * Recurses through nested objects and arrays, and turns JSONObject.NULL into a Java null. For
     * example, {"a":[1,{"b":null}]} becomes {a=[1,{b=null}]}. Strings, numbers and booleans pass
     * through unchanged.
     */
    private static Object unwrap(Object value) {
        if (value instanceof JSONObject) return toMap((JSONObject) value);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(unwrap(array.opt(i)));
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
