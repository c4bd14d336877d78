/*
 * Collects the context and timeout for X5Init; the timeout defaults to 20 * 1000, which becomes
 * the 20000 ms delay passed to the timer.
 */
package com.u2020.sdk.x5;

import android.content.Context;

public class X5InitBuilder {

    public Context context;
    public long initTimeout;

    public X5InitBuilder(Context context) {
        this.context = context;
        this.initTimeout = 20 * 1000;
    }

    public X5InitBuilder setInitTimeout(long initTimeout) {
        this.initTimeout = initTimeout;
        return this;
    }

    public X5Init build() {
        return new X5Init(this);
    }
}
