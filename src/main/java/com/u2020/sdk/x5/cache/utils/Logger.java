package com.u2020.sdk.x5.cache.utils;

import android.util.Log;

/**
 * Log of the X5 and cache classes. Info lines and web contents debugging are on when the tag's
 * level is DEBUG (adb shell setprop log.tag.x5cache DEBUG); errors are always logged.
 */
public class Logger {

    private static final String TAG = "x5cache";

    public static boolean isDebug() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void i(String msg) {
        if (isDebug()) Log.i(TAG, msg);
    }

    public static void e(Throwable e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
