/*
 * Ordered list of plist values; it is built with type ARRAY and no text, so scalar reads on it
 * throw.
 */
package com.library.plist;

import java.util.ArrayList;

/**
 * A plist array.
 */
public class PListArray extends PListObject {
    private final ArrayList<PListObject> list = new ArrayList<>();

    public PListArray() {
        super(Type.ARRAY, null);
    }

    /**
     * Package-private, so only code in this package, such as PListParser, can append; elements
     * arrive in the order they appear.
     */
    void add(PListObject value) {
        list.add(value);
    }

    public int size() {
        return list.size();
    }

    public PListObject get(int index) throws PListException {
        // Bounds are checked here so a bad index surfaces as the checked PListException: on a
        // 3-element array, index 3 or -1 fails.
        if (index < 0 || index >= list.size()) throw new PListException("No index: " + index);
        return list.get(index);
    }

    public String getString(int index) throws PListException {
        // Throws when the element is an array or dict; any scalar, even a number, gives its text.
        return get(index).asString();
    }

    public PListDict getPListDict(int index) throws PListException {
        PListObject value = get(index);
        // The type is checked before the cast so a mismatch is a PListException rather than a
        // ClassCastException.
        if (!value.isDict()) throw new PListException("Not a dict at " + index);
        return (PListDict) value;
    }
}
