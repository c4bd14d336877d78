/*
 * Keeps the config as LiveData for observers; loadConfig asks ConfigService for it and posts
 * whatever arrives, which is null on failure.
 */
package com.eltator.jubaofang.model;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.eltator.jubaofang.pojo.Config;
import com.eltator.jubaofang.service.ConfigService;

public class MainViewModel extends ViewModel {
    /**
     * 可观察的配置信息
     */
    private MutableLiveData<Config> config;

    /**
     * 获取配置信息，首次调用时创建
     *
     * @return 可观察的配置信息
     */
    public MutableLiveData<Config> getConfig() {
        if (config == null) config = new MutableLiveData<>();
        return config;
    }

    public void loadConfig() {
        ConfigService.get(new ConfigService.ConfigCallback() {
            @Override
            public void callback(Config config) {
                // postValue is used because the OkHttp callback runs on a background thread.
                getConfig().postValue(config);
            }
        });
    }
}
