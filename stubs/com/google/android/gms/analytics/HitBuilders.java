// Stand-in for Google Analytics (play-services-analytics-impl is not served): only the members this app calls.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** Builders of hit parameter maps. */
public class HitBuilders {

    /**
     * This stub keys hits as "t", "ec", "ea", "el" and "cd" plus index, unlike Google Analytics,
     * which prefixes each key with "&".
     */
    public static class EventBuilder {
        private final Map<String, String> params = new HashMap<>();

        public EventBuilder() {
            params.put("t", "event");
        }

        public EventBuilder setCategory(String category) {
            params.put("ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            params.put("ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            params.put("el", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    public static class ScreenViewBuilder {
        private final Map<String, String> params = new HashMap<>();

        public ScreenViewBuilder() {
            params.put("t", "screenview");
        }

        public ScreenViewBuilder setCustomDimension(int index, String dimension) {
            params.put("cd" + index, dimension);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }
}
