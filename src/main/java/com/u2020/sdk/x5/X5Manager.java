/*
 * Hands out a process-wide X5Manager, created on the first getDefault call, whose only job here is
 * to create an X5InitBuilder for a given context.
 */
package com.u2020.sdk.x5;

import android.content.Context;

/**
 * x5内核初始化方法调用封装管理方法
 */
public class X5Manager {

    public static X5Manager instance = null;

    public static X5Manager getDefault() {
        if (instance == null) {
            synchronized (X5Manager.class) {
                instance = new X5Manager();
            }
        }
        return instance;
    }

    public X5InitBuilder createBuilder(Context context) {
        return new X5InitBuilder(context);
    }

}
