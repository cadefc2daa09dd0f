package com.mivanor.css.utils;

import android.util.Log;

/**
 * Log wrappers; set DEBUG false to silence them in a release.
 */
public class UtilLog {
    public static boolean DEBUG = true;

    public static void e(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }
}
