/*
 * Reads and writes boolean flags in the private preferences file "jbf_config".
 */
package com.eltator.jubaofang.webview.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags kept in the app's preferences, "jbf_config".
 */
public class SPUtils {

    private static final String FILE_NAME = "jbf_config";

    public static boolean get(Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    public static void put(Context context, String key, boolean value) {
        // apply commits in memory at once and writes to disk in the background.
        preferences(context).edit().putBoolean(key, value).apply();
    }

    private static SharedPreferences preferences(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
