/*
 * Configures the shared resource cache and the static asset cache manager on a new background
 * thread, so init returns before either is ready and reports completion only through a log line.
 */
package com.u2020.sdk.x5;

import android.content.Context;

import com.u2020.sdk.x5.cache.CacheConfig;
import com.u2020.sdk.x5.cache.CacheStrategy;
import com.u2020.sdk.x5.cache.WebViewCacheInterceptorInst;
import com.u2020.sdk.x5.cache.utils.CacheManager;
import com.u2020.sdk.x5.cache.utils.Logger;

import java.io.File;
import java.util.HashSet;

public class WebViewCacheConfig {

    /**
     * 20 * 1024 * 1024 * 50 is evaluated as int arithmetic and equals 1,048,576,000 bytes, about
     * 1000 MiB, which still fits below Integer.MAX_VALUE.
     */
    public static long CACHE_SIZE = 20 * 1024 * 1024 * 50;


    public static void init(final Context context) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                CacheConfig.Builder builder = new CacheConfig.Builder(context);
                builder.cacheStrategy = CacheStrategy.FORCE;
                // Cache files go in a gameCache folder under the app's external files directory.
                builder.cacheDir = new File(context.getExternalFilesDir(null), "gameCache");
                // A value of 1024 or less leaves the builder's own default size in place.
                if (CACHE_SIZE > 1024) {
                    builder.cacheSize = CACHE_SIZE;
                }
                builder.connectTimeout = 20;
                builder.readTimeout = 20;
                builder.assetsEnabled = true;
                builder.assetsDir = "static";

                WebViewCacheInterceptorInst.getInstance().init(builder);
                CacheManager cacheManager = CacheManager.getInstance();
                cacheManager.context = context;
                cacheManager.files = new HashSet();

                cacheManager.dirName = "static";
                cacheManager.loadDir("static");
                Logger.i("cache初始化完成");
            }
        }).start();


    }
}
