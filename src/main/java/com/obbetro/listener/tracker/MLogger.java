/*
 * Log output is off by default: nothing is written until updateLogLevel raises the level. Each
 * method logs only when the current level is at or above its own in the enum's declaration order,
 * so VERBOSE lets all three through.
 */
package com.obbetro.listener.tracker;

import android.util.Log;

/**
 * Tracker log output, filtered by level (OFF < ERROR < DEBUG < VERBOSE). Messages are
 * String.format patterns.
 */
public class MLogger {
    public enum LogLevel { OFF, ERROR, DEBUG, VERBOSE }

    private static volatile LogLevel level = LogLevel.OFF;

    public static void updateLogLevel(LogLevel newLevel) {
        // A null level switches logging off instead of failing at the next compareTo.
        level = newLevel == null ? LogLevel.OFF : newLevel;
    }

    public static void e(String tag, String msg, Object... args) {
        if (level.compareTo(LogLevel.ERROR) >= 0) Log.e(tag, format(msg, args));
    }

    public static void d(String tag, String msg, Object... args) {
        if (level.compareTo(LogLevel.DEBUG) >= 0) Log.d(tag, format(msg, args));
    }

    public static void v(String tag, String msg, Object... args) {
        if (level.compareTo(LogLevel.VERBOSE) >= 0) Log.v(tag, format(msg, args));
    }

    private static String format(String msg, Object... args) {
        try {
            // Without arguments the text is logged as it is, so a literal "%" cannot throw. A
            // pattern that fails to format falls back to the raw text.
            return args == null || args.length == 0 ? msg : String.format(msg, args);
        } catch (RuntimeException e) {
            return msg;
        }
    }
}
