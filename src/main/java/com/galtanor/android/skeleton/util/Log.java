package com.galtanor.android.skeleton.util;

/**
 * Writes the app's log lines to the platform log under the tag's name.
 */
public class Log {
    /** Set once at start-up; release builds write nothing to the platform log. */
    public static boolean enabled = true;

    private static String name(LogTag tag) {
        // A null tag logs under the literal "null" instead of failing.
        return tag == null ? "null" : tag.toString();
    }

    public static void d(LogTag tag, String message) {
        // String.valueOf turns a null message into "null" before it reaches the platform log.
        if (enabled) android.util.Log.d(name(tag), String.valueOf(message));
    }

    public static void e(LogTag tag, String message) {
        if (enabled) android.util.Log.e(name(tag), String.valueOf(message));
    }

    public static void e(LogTag tag, String message, Throwable throwable) {
        if (enabled) android.util.Log.e(name(tag), String.valueOf(message), throwable);
    }

    public static void i(LogTag tag, String message) {
        if (enabled) android.util.Log.i(name(tag), String.valueOf(message));
    }

    public static void v(LogTag tag, String message) {
        if (enabled) android.util.Log.v(name(tag), String.valueOf(message));
    }

    public static void w(LogTag tag, String message) {
        if (enabled) android.util.Log.w(name(tag), String.valueOf(message));
    }

    public static void printStackTrace(Throwable throwable) {
        // This prints to standard error rather than through a tag, and like the other methods it
        // is skipped when logging is off.
        if (enabled && throwable != null) throwable.printStackTrace();
    }
}
