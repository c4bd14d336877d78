package com.eltator.jubaofang.utils;

import android.util.Log;

import com.eltator.jubaofang.BuildConfig;

/**
 * App log: debug and info lines only in debug builds, errors always.
 */
public class Logger {

    private static final String TAG = "jubaofang";

    public static boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    public static void d(String msg) {
        if (isDebug()) Log.d(TAG, msg);
    }

    public static void i(String msg) {
        if (isDebug()) Log.i(TAG, msg);
    }

    public static void e(Throwable e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
