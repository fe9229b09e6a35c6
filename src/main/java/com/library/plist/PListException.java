/*
 * Checked exception used for every plist failure: malformed input, unknown elements, missing keys
 * or indexes, and wrong types.
 */
package com.library.plist;

public class PListException extends Exception {
    public PListException(String message) {
        super(message);
    }
}
