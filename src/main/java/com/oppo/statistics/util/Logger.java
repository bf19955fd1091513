/*
 * Wraps android.util.Log. logException writes at warning level with only the exception's text,
 * while error also logs the stack trace.
 */
package com.oppo.statistics.util;

import android.util.Log;

public class Logger {

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, Exception e) {
        Log.e(tag, e.toString(), e);
    }

    public static void logException(String tag, Exception e) {
        Log.w(tag, e.toString());
    }
}
