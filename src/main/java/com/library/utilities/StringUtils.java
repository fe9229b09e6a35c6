/*
 * Static helpers for URL encoding and decoding, query and fragment parameter splitting, scheme
 * handling, type and JSON checks, hashing, SQL IN lists and JSON conversion. The four parameter
 * readers all go through the private splitParams and differ only in the separator, in whether they
 * decode, and in which part of the URL they pass in. The only shared state is the constant
 * patterns and scheme list, so every method is a pure function of its arguments.
 */
package com.library.utilities;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String, URL-parameter and JSON helpers.
 */
public class StringUtils {
    /**
     * addProtocolDefault prepends all of this, or only "http:" when the address already starts
     * with "//".
     */
    private static final String DEFAULT_PROTOCOL = "http://";
    private static final Pattern SCHEME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*:");
    /**
     * Matches http or https in any case, then a host with no whitespace, slash, "?" or "#", then
     * any non-whitespace rest.
     */
    private static final Pattern URL_WITH_SCHEME = Pattern.compile("^(?i)https?://[^\\s/?#]+\\S*$");
    /**
     * Matches a bare host: localhost, a dotted name whose last label has two or more letters, or
     * four dotted groups of 1 to 3 digits. An optional port and path, query or fragment may
     * follow. "example.com:8080/a" matches and "example" does not.
     */
    private static final Pattern URL_NO_SCHEME = Pattern.compile(
            "^(?i)(localhost|[a-z0-9-]+(\\.[a-z0-9-]+)*\\.[a-z]{2,}|\\d{1,3}(\\.\\d{1,3}){3})(:\\d+)?([/?#]\\S*)?$");
    /**
     * These are the lower-case scheme names that containsNativeProtocol treats as web schemes; any
     * other scheme counts as native.
     */
    private static final String[] WEB_SCHEMES = {"http", "https", "file", "about", "javascript", "data", "blob", "content", "local"};

    public static boolean isStringNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static String encode(String value) {
        // Null encodes to an empty string, whereas decode returns null for null.
        if (value == null) return "";
        try {
            // Uses form encoding, so spaces become "+": "a b&c" gives "a+b%26c".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public static String decode(String value) {
        if (value == null) return null;
        try {
            // A malformed escape such as "%zz" makes URLDecoder throw IllegalArgumentException,
            // and the raw value is returned unchanged.
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }

    /** Splits "a=1&b=2" into a map, URL-decoding keys and values. */
    public static HashMap<String, String> getParams(String query) {
        return splitParams(query, "&", true);
    }

    public static HashMap<String, String> getParamsNoDecode(String query) {
        return splitParams(query, "&", false);
    }

    /** Parameters of a URL (the part after the first "?") or of a bare query, not decoded. */
    public static HashMap<String, String> fetchParams(String url) {
        if (url == null) return new HashMap<>();
        // With no "?", indexOf gives -1 and substring(0) takes the whole string. "a.com/p?x=1&y"
        // gives {x=1, y=""}.
        return getParamsNoDecode(url.substring(url.indexOf('?') + 1));
    }

    /** Parameters after the first "#", separated by ";" (as in "#Intent;scheme=x;package=y;end"). */
    public static HashMap<String, String> fetchSharpParams(String url) {
        if (url == null || url.indexOf('#') < 0) return new HashMap<>();
        // Example: "#Intent;scheme=x;end" gives {Intent="", scheme=x, end=""}.
        return splitParams(url.substring(url.indexOf('#') + 1), ";", false);
    }

    private static HashMap<String, String> splitParams(String query, String separator, boolean decode) {
        HashMap<String, String> params = new HashMap<>();
        if (isStringNullOrEmpty(query)) return params;
        // The separator is quoted so it splits literally rather than as a regex. Empty pieces, as
        // in "a=1&&b=2", are skipped.
        for (String pair : query.split(Pattern.quote(separator))) {
            if (pair.length() == 0) continue;
            // Only the first "=" splits the pair, so "k=a=b" gives key k and value "a=b". A
            // repeated key overwrites the earlier one.
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode ? decode(key) : key, decode ? decode(value) : value);
        }
        return params;
    }

    /** Adds the default scheme to an address that has none; empty input is returned as is. */
    public static String addProtocolDefault(String url) {
        if (isStringNullOrEmpty(url) || url.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*")) return url;
        return url.startsWith("//") ? DEFAULT_PROTOCOL.substring(0, DEFAULT_PROTOCOL.length() - 2) + url : DEFAULT_PROTOCOL + url;
    }

    public static String removeProtocol(String url) {
        if (url == null) return "";
        return url.replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://", "");
    }

    public static boolean isUrl(String url) {
        if (isStringNullOrEmpty(url)) return false;
        // Surrounding whitespace is ignored, and a pattern must match the whole trimmed string.
        url = url.trim();
        return URL_WITH_SCHEME.matcher(url).matches() || URL_NO_SCHEME.matcher(url).matches();
    }

    /** True for a URL whose scheme is not a web one (market:, tel:, intent:, fb://...). */
    public static boolean containsNativeProtocol(String url) {
        if (url == null) return false;
        Matcher m = SCHEME.matcher(url.trim());
        if (!m.find()) return false;
        // The trailing colon is dropped and the scheme lower-cased with Locale.US, so "Market:"
        // and "market:" compare alike.
        String scheme = m.group().substring(0, m.group().length() - 1).toLowerCase(Locale.US);
        return !isItemInArray(WEB_SCHEMES, scheme);
    }

    public static boolean isInt(String value) {
        try {
            // Any parse failure, null included, gives false. "12.0" fails, and so do values
            // outside the int range.
            Integer.parseInt(value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isLong(String value) {
        try {
            Long.parseLong(value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isDouble(String value) {
        try {
            // Accepts whatever Double.parseDouble takes, such as "1e3", "NaN" or a number with
            // surrounding spaces.
            Double.parseDouble(value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isBoolean(String value) {
        return "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value);
    }

    public static boolean isJsonObject(String value) {
        if (value == null) return false;
        try {
            // Parsing is the test: the object is built and discarded, and malformed text throws,
            // which gives false.
            new JSONObject(value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isJsonArray(String value) {
        if (value == null) return false;
        try {
            new JSONArray(value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isJson(String value) {
        return isJsonObject(value) || isJsonArray(value);
    }

    /** The matcher positioned on the first match of regex in input, or null when there is none. */
    public static Matcher matchRegEx(String input, String regex) {
        if (input == null || isStringNullOrEmpty(regex)) return null;
        // The regex is compiled on every call. The returned matcher already sits on its first
        // match, so group() can be read at once, and a further find() continues from there.
        Matcher matcher = Pattern.compile(regex).matcher(input);
        return matcher.find() ? matcher : null;
    }

    public static String md5(String value) {
        return hash("MD5", value);
    }

    public static String generateHash(String value) {
        return hash("SHA-256", value);
    }

    private static String hash(String algorithm, String value) {
        try {
            // Null is hashed as the empty string, and the text is hashed as UTF-8 bytes.
            byte[] digest = MessageDigest.getInstance(algorithm).digest((value == null ? "" : value).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            // b & 0xff turns the signed byte into 0-255, so each byte becomes exactly two
            // lower-case hex digits: -1 gives "ff".
            for (byte b : digest) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            // Any failure, such as an unknown algorithm name, returns an empty string instead of
            // throwing.
            return "";
        }
    }

    /** Hex codes of the ASCII digits of the number: 123 gives "313233". */
    public static String getHexOfAsciiOfLong(long value) {
        StringBuilder sb = new StringBuilder();
        // A minus sign is encoded as well: -5 gives "2d35".
        for (char c : Long.toString(value).toCharArray()) sb.append(Integer.toHexString(c));
        return sb.toString();
    }

    public static boolean isItemInArray(String[] array, String item) {
        if (array == null || item == null) return false;
        for (String s : array) {
            // item.equals(s) tolerates null entries in the array.
            if (item.equals(s)) return true;
        }
        return false;
    }

    /** True when pSetup is one of the comma-separated names in list. */
    public static boolean isPSetupSpecialSection(String pSetup, String list) {
        if (isStringNullOrEmpty(pSetup) || isStringNullOrEmpty(list)) return false;
        // List entries are trimmed but pSetup is not, so "a, b" matches "b" while " b" never
        // matches.
        for (String s : list.split(",")) {
            if (pSetup.equals(s.trim())) return true;
        }
        return false;
    }

    /** Drops leading zeros of each number in a page label: "A01" gives "A1", "007" gives "7". */
    public static String replaceZeroInPageString(String page) {
        // A zero run is removed only when no digit comes before it and a digit follows. So "10"
        // and "A0" keep their zeros and "0" stays "0".
        return page == null ? null : page.replaceAll("(?<!\\d)0+(?=\\d)", "");
    }

    /** SQL IN list of quoted values: {"a","b"} gives "('a','b')". */
    public static String joinStringArrayForInCondition(String[] values) {
        StringBuilder sb = new StringBuilder("(");
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (i > 0) sb.append(',');
                // Embedded quotes are doubled and null entries become '', so {"O'Neil", null}
                // gives "('O''Neil','')". Null or empty input gives "()".
                sb.append('\'').append(values[i] == null ? "" : values[i].replace("'", "''")).append('\'');
            }
        }
        return sb.append(')').toString();
    }

    public static int[] convertStringArrayToIntArray(String[] values) {
        int[] result = new int[values == null ? 0 : values.length];
        for (int i = 0; i < result.length; i++) {
            try {
                // Unparsable or null entries become 0, so {" 4", "x", null} gives {4, 0, 0}.
                result[i] = Integer.parseInt(values[i].trim());
            } catch (Exception e) {
                result[i] = 0;
            }
        }
        return result;
    }

    public static HashMap<String, String> jsonObjectToMap(JSONObject json) {
        HashMap<String, String> map = new HashMap<>();
        if (json == null) return map;
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString turns each value, nested objects included, into its string form.
            map.put(key, json.optString(key));
        }
        return map;
    }

    public static String convertJsonToGetParams(JSONObject json) {
        StringBuilder sb = new StringBuilder();
        if (json == null) return "";
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (sb.length() > 0) sb.append('&');
            // Keys and values are appended as they are, without URL encoding, in the iteration
            // order of json.keys(). {"a":1,"b":"x"} gives "a=1&b=x".
            sb.append(key).append('=').append(json.optString(key));
        }
        return sb.toString();
    }
}
