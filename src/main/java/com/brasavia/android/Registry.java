package com.brasavia.android;

import java.util.HashMap;

/**
 * Process-wide map of live objects by name (activities register themselves by class name).
 */
public class Registry {
    private static Registry instance;
    private final HashMap<String, Object> objects = new HashMap<>();

    public static synchronized Registry getInstance() {
        if (instance == null) {
            instance = new Registry();
        }
        return instance;
    }

    public synchronized void put(String name, Object object) {
        objects.put(name, object);
    }

    public synchronized Object get(String name) {
        return objects.get(name);
    }
}
