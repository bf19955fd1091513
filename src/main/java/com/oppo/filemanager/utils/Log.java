/*
 * Forwards messages to android.util.Log only when their priority is at or above the private level
 * threshold. Each priority has one variant taking a caller tag and one using the fixed
 * "FileManager" tag.
 */
package com.oppo.filemanager.utils;

// Wrapper class for Log, NOT for debug
public class Log {

    private final static String TAG = "FileManager";

    /**
     * The value 2 equals android.util.Log.VERBOSE, so all five priorities pass. Setting it to 5
     * (WARN) would keep only w and e. The field is private and no method here assigns it, so it
     * stays 2 while the program runs.
     */
    private static int level = 2;

    public static void v(String logtag, String message) {
        if (level <= android.util.Log.VERBOSE) {
            android.util.Log.v(logtag, message);
        }
    }

    public static void v(String message) {
        if (level <= android.util.Log.VERBOSE) {
            android.util.Log.v(TAG, message);
        }
    }

    public static void d(String logtag, String message) {
        if (level <= android.util.Log.DEBUG) {
            android.util.Log.d(logtag, message);
        }
    }

    public static void d(String message) {
        if (level <= android.util.Log.DEBUG) {
            android.util.Log.d(TAG, message);
        }
    }

    public static void i(String logtag, String message) {
        if (level <= android.util.Log.INFO) {
            android.util.Log.i(logtag, message);
        }
    }

    public static void i(String message) {
        if (level <= android.util.Log.INFO) {
            android.util.Log.i(TAG, message);
        }
    }

    public static void w(String logtag, String message) {
        if (level <= android.util.Log.WARN) {
            android.util.Log.w(logtag, message);
        }
    }

    public static void w(String message) {
        if (level <= android.util.Log.WARN) {
            android.util.Log.w(TAG, message);
        }
    }

    public static void e(String logtag, String message) {
        if (level <= android.util.Log.ERROR) {
            android.util.Log.e(logtag, message);
        }
    }

    public static void e(String message) {
        if (level <= android.util.Log.ERROR) {
            android.util.Log.e(TAG, message);
        }
    }
}
