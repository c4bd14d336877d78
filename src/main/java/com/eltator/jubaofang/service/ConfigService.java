package com.eltator.jubaofang.service;

import com.eltator.jubaofang.config.OkHttpManager;
import com.eltator.jubaofang.pojo.Config;
import com.eltator.jubaofang.utils.Logger;
import com.google.gson.Gson;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

/**
 * 获取客户端配置
 */
public final class ConfigService {
    /**
     * The config's address. The system property "jbf.config.url" points a run or a test elsewhere.
     */
    public static final String CONFIG_URL = "https://www.config-host.example/app/android/config";

    /**
     * Asynchronous. The callback runs on the HTTP client's worker thread, never on the main
     * thread.
     */
    public static void get(final ConfigCallback callback) {
        Request request = new Request.Builder()
                .get()
                .url(System.getProperty("jbf.config.url", CONFIG_URL))
                .build();

        OkHttpManager.getInstance().getClient().newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Both network failure and parse failure report null, so callers must treat null
                // as a failed load.
                if (callback != null) callback.callback(null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (callback != null) {
                    Gson gson = new Gson();
                    try {
                        // The body can be read only once. An error status or an empty body gives
                        // null, and malformed JSON ends in the catch below.
                        Config config = response.isSuccessful()
                                ? gson.fromJson(response.body().string(), Config.class) : null;
                        callback.callback(config);
                    } catch (Exception e) {
                        Logger.e(e);
                        callback.callback(null);
                    }
                }
            }
        });
    }

    public interface ConfigCallback {
        void callback(Config config);
    }
}
