package com.quadevia.paywall;

import com.lorsavan.Log;
import com.library.utilities.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base model implementation to dynamically read and store the information
 */
abstract class TaPaywallBaseModel {
    private Map<String, String> data = new HashMap<>();

    /**
     * Store the value of the given key on the model
     *
     * @param key   to identify the model field
     * @param value to store on the given key
     */
    void setValue(String key, String value) {
        data.put(key, value);
    }

    /**
     * Read from the model the value of the given key
     *
     * @param key          to identify the model field
     * @param defaultValue to return if the model doesn't contain a value fot the given key
     * @return the value of the given key or the default value
     */
    String getValue(String key, String defaultValue) {
        // Empty values count as missing, so a stored "" returns the default.
        return hasKey(key) ? data.get(key) : defaultValue;
    }

    /**
     * Read from the model the value as int of the given key
     *
     * @param key          to identify the model field
     * @param defaultValue to return if the model doesn't contain a value fot the given key
     * @return the value of the given key or the default value
     */
    int getInt(String key, int defaultValue) {
        int result = defaultValue;
        try {
            // Non-numeric text such as "abc" falls back to the default, while "12" gives 12.
            result = Integer.valueOf(getValue(key, String.valueOf(defaultValue)));
        } catch (Exception ignore) {
        }
        return result;
    }

    /**
     * Checks if the model contains the value for the given key
     *
     * @param key to identify the model field
     * @return true if the model contains the value for the given key
     */
    boolean hasKey(String key) {
        // Both null and "" count as absent, even when the key is in the map.
        return data.containsKey(key) && !StringUtils.isStringNullOrEmpty(data.get(key));
    }

    private JSONObject toJson() {
        log("=== save model ===");
        JSONObject fundidate = new JSONObject();
        for (String key : data.keySet()) {
            try {
                // Only the key is logged: values may hold passwords or tokens
                log(key);
                fundidate.put(key, data.get(key));
            } catch (JSONException e) {
                log(e.getMessage());
                e.printStackTrace();
            }
        }
        return fundidate;
    }

    /**
     * Prepare the model from the given json
     *
     * @param jsonString to parse into the model
     */
    public void fromJson(String jsonString) {
        try {
            log("=== init model ===");
            JSONObject jsonObject = new JSONObject(jsonString);
            // The old map is replaced only after the text parses, so invalid JSON leaves the model
            // unchanged.
            data = new HashMap<>();
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Every value is stored as text: 5 becomes "5", and JSON null becomes "null",
                // which hasKey counts as present.
                data.put(key, String.valueOf(jsonObject.get(key)));
                log(key);
            }
        } catch (JSONException e) {
            log(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Get the model as string json
     *
     * @return the model as string json
     */
    @Override
    public String toString() {
        // The output holds every value, passwords and tokens included.
        String json = toJson().toString();
        return json;
    }

    private void log(String message) {
        Log.log(getTag(), message);
    }

    /**
     * The Simple Log Tag
     *
     * @return the tag
     */
    abstract String getTag();
}
