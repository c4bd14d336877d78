package com.u2020.sdk.x5.cache;

import android.content.Context;

import java.io.File;

/**
 * Settings of the web resource cache, handed to WebViewCacheInterceptorInst.init.
 */
public class CacheConfig {

    public static class Builder {
        public Context context;
        public CacheStrategy cacheStrategy = CacheStrategy.NORMAL;
        public File cacheDir;
        /** Bytes the cache folder may hold; 100 MiB unless set. */
        public long cacheSize = 100 * 1024 * 1024;
        /** Seconds. */
        public long connectTimeout;
        /** Seconds. */
        public long readTimeout;
        /** Answers from the app's assets under assetsDir, when they hold the requested file. */
        public boolean assetsEnabled;
        public String assetsDir;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }
    }
}
