/*
 * Wraps android.util.Log at debug and info level; tag gives a class's simple name for use as the
 * log tag.
 */
package com.belrito.android.logging;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static String tag(Class<?> type) {
        return type.getSimpleName();
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }
}
