package com.eltator.jubaofang.utils;

import android.app.Application;

/**
 * Calls optional libraries by reflection, so the app builds and runs without them.
 */
public class ClassInvokeUtil {

    /**
     * Installs LeakCanary when it is on the class path; does nothing when it is absent.
     */
    public static void installLeakCanary(Application application) {
        try {
            Class.forName("com.squareup.leakcanary.LeakCanary")
                    .getMethod("install", Application.class)
                    .invoke(null, application);
        } catch (Exception e) {
            Logger.d("LeakCanary is not installed: " + e);
        }
    }
}
