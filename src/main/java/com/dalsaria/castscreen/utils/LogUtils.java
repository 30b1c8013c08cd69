package com.dalsaria.castscreen.utils;

import android.util.Log;

/**
 * Log switch of the cast library: debug lines are written only while isLoggable is set, errors
 * always.
 */
public final class LogUtils {
    public static boolean isLoggable = false;

    private LogUtils() {
    }

    public static void d(String tag, String msg) {
        if (isLoggable) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
