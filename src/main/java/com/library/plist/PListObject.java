/*
 * Single typed node of a parsed plist; PListArray and PListDict extend it as containers with null
 * text. Type tests and conversions read the type fixed at construction, and each conversion throws
 * PListException on a type it does not accept.
 */
package com.library.plist;

/**
 * One value of an Apple XML property list. Scalars keep their element text.
 */
public class PListObject {
    /**
     * DATE and DATA have no accessor of their own; their text is reachable only through asString.
     */
    public enum Type { STRING, INTEGER, REAL, BOOL, DATE, DATA, ARRAY, DICT }

    private final Type type;
    private final String text;

    /**
     * Protected, so PListParser in this package creates scalar nodes directly, and the container
     * subclasses pass their own type.
     */
    protected PListObject(Type type, String text) {
        this.type = type;
        this.text = text;
    }

    public Type getType() {
        return type;
    }

    public boolean isString() {
        return type == Type.STRING;
    }

    public boolean isInt() {
        return type == Type.INTEGER;
    }

    public boolean isReal() {
        return type == Type.REAL;
    }

    public boolean isBool() {
        return type == Type.BOOL;
    }

    public boolean isArray() {
        return type == Type.ARRAY;
    }

    public boolean isDict() {
        return type == Type.DICT;
    }

    /** Text of a scalar (booleans give "true"/"false"). */
    public String asString() throws PListException {
        // Arrays and dicts are the only rejected types; dates and data come back as the trimmed or
        // whitespace-stripped text the parser stored.
        if (isArray() || isDict()) throw new PListException("Not a scalar: " + type);
        return text;
    }

    public boolean asBool() throws PListException {
        if (!isBool()) throw new PListException("Not a boolean: " + type);
        // parseBoolean is true only for "true" in any case, which matches the element name the
        // parser stores.
        return Boolean.parseBoolean(text);
    }

    public int asInt() throws PListException {
        try {
            // Parsed as a long and then narrowed, so overflow wraps: 4294967297 becomes 1.
            if (isInt()) return (int) Long.parseLong(text.trim());
            // A real is truncated toward zero, so 2.9 gives 2 and -2.9 gives -2; values beyond the
            // int range clamp to its limits.
            if (isReal()) return (int) Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            throw new PListException("Bad number: " + text);
        }
        // Every other type is rejected, including a string element holding digits.
        throw new PListException("Not a number: " + type);
    }
}
