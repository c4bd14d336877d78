/*
 * Provides one shared OkHttpClient built with the SSL socket factory and trust manager from
 * HttpsUtil. getInstance delegates to the Singleton holder, whose create() builds the manager and
 * stores it in instance.
 */
package com.eltator.jubaofang.config;

import com.eltator.jubaofang.utils.HttpsUtil;
import com.eltator.jubaofang.utils.Singleton;
import okhttp3.OkHttpClient;

/**
 * okhttp自定义
 */

public class OkHttpManager {

    private static OkHttpClient okHttpClient;
    private static volatile OkHttpManager instance;

    private static final Singleton<OkHttpManager> singleton = new Singleton<OkHttpManager>() {
        @Override
        protected OkHttpManager create() {
            return (instance = new OkHttpManager());
        }
    };

    public static OkHttpManager getInstance() {
        return singleton.get();
    }

    private OkHttpManager() {
        // instance is set only after the constructor returns, so the first build passes and any
        // later construction, such as one made by reflection, throws.
        if (instance != null) {
            throw new RuntimeException("no more OkHttpManager's constructor!");
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpsUtil.SSLParams sslParams = HttpsUtil.getSslSocketFactory();
        builder.sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager);
        okHttpClient = builder.build();
    }

    public OkHttpClient getClient() {
        return okHttpClient;
    }
}
