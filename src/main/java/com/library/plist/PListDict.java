/*
 * Map of string keys to plist values, filled by PListParser and read through typed getters that
 * throw PListException on a missing key or a wrong type.
 */
package com.library.plist;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * A plist dict; keys keep their document order.
 */
public class PListDict extends PListObject {
    private final LinkedHashMap<String, PListObject> map = new LinkedHashMap<>();

    public PListDict() {
        super(Type.DICT, null);
    }

    /**
     * A repeated key replaces the earlier value but keeps the earlier key's place in iteration
     * order.
     */
    void put(String key, PListObject value) {
        map.put(key, value);
    }

    /**
     * The returned set is the map's live key view.
     */
    public Set<String> keySet() {
        return map.keySet();
    }

    public boolean has(String key) {
        return map.containsKey(key);
    }

    public PListObject get(String key) throws PListException {
        // The parser never stores null, so null here means the key is absent; has tests for a key
        // without throwing.
        PListObject value = map.get(key);
        if (value == null) throw new PListException("No key: " + key);
        return value;
    }

    public String getString(String key) throws PListException {
        return get(key).asString();
    }

    public boolean getBool(String key) throws PListException {
        // Throws unless the value is a BOOL element; a string element holding "true" is rejected.
        return get(key).asBool();
    }

    public int getInt(String key) throws PListException {
        // Accepts INTEGER and REAL values, so a REAL 2.7 reads as 2.
        return get(key).asInt();
    }

    public PListArray getPListArray(String key) throws PListException {
        PListObject value = get(key);
        if (!value.isArray()) throw new PListException("Not an array: " + key);
        return (PListArray) value;
    }

    public PListDict getPListDict(String key) throws PListException {
        PListObject value = get(key);
        if (!value.isDict()) throw new PListException("Not a dict: " + key);
        return (PListDict) value;
    }
}
