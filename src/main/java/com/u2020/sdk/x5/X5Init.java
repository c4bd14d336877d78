/*
 * Starts the X5 browser core and reports at most one outcome to an X5InitListener, racing the
 * core's view-init callback against a timeout. The static initialized flag is shared by every
 * instance. Whichever of the timer or onViewInitFinished sets it first decides between
 * onInitSuccess and onInitFail, and the other then does nothing. init also starts the cache setup,
 * registers a download listener, and applies the TBS settings before calling initX5Environment
 * last.
 */
package com.u2020.sdk.x5;

import android.content.Context;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;
import com.u2020.sdk.x5.cache.utils.Logger;

import java.util.HashMap;

/**
 * x5内核初始化时的一些配置,回调操作
 */
public class X5Init {

    public Context context;
    public long initTimeout;
    /**
     * Volatile so a flag set by one callback is seen by the other, whichever thread delivers it.
     */
    public static volatile boolean initialized = false;

    public X5Init(X5InitBuilder builder) {
        this.context = builder.context;
        this.initTimeout = builder.initTimeout;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean markInitialized() {
        initialized = true;
        return true;
    }

    public void init(final X5InitListener listener) {
        // 透传调用的情况下, 重复init, 避免多次listener回调
        if (X5Init.isInitialized()) {
            if (listener != null) {
                listener.onInitSuccess();
            }
            return;
        }

        if (listener != null) {
            Logger.i( "x5內核初始化开始");
            listener.onInitStart();
        }

        // Example with the default 20000 ms: if onViewInitFinished(true) arrives at 5 s, it sets
        // the flag and reports success, and the timer at 20 s sees the flag and stays silent; if
        // it arrives at 25 s, the timer has already reported failure and the late result is
        // dropped. A timeout of zero or less posts no timer, leaving the outcome to the X5
        // callback alone.
        new TimerUtil().startTimer(new Runnable() {
            @Override
            public void run() {
                if (!X5Init.isInitialized()) {
                    X5Init.markInitialized();
                    if (listener != null) {
                        Logger.i( "X5初始化超时,调用原生webview");
                        listener.onInitFail();
                    }
                }
            }
        }, initTimeout);

        /**
         * 设置 cache 初始化
         */
        WebViewCacheConfig.init(context);

        QbSdk.setDownloadWithoutWifi(true);

        registerTbsListener(listener);

        // 调用预初始化方法
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onCoreInitFinished() {
                Logger.i("X5 QbSdk onCoreInitFinished");
            }

            @Override
            public void onViewInitFinished(boolean success) {

                Logger.i(" onViewInitFinished is " + success
                        + "  x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核");

                if (!X5Init.isInitialized()) {
                    X5Init.markInitialized();
                    if (success) {
                        if (listener != null) {
                            Logger.i("x5內核初始化成功");
                            listener.onInitSuccess();
                        }
                    } else {
                        if (listener != null) {
                            Logger.i("x5內核初始化不成功, x5内部自动切换到原生webview");
                            listener.onInitFail();
                        }
                    }
                }

            }
        };
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
        QbSdk.initX5Environment(context.getApplicationContext(), cb);
    }

    private void registerTbsListener(final X5InitListener listener) {
        QbSdk.setTbsListener(new TbsListener() {
            private boolean installed = false;
            private int downloadPercent = 0;
            private boolean installCallbackFired = false;

            @Override
            public void onDownloadProgress(int i) {
                Logger.i("X5 core download onDownloadProgress is " + i);
            }

            @Override
            public void onInstallFinish(int i) {
                Logger.i("X5 core download onInstallFinish");
                installed = true;

                // onX5CoreInstalled fires at most once per registered listener, and only if
                // onDownloadFinish ran before the first install finish; otherwise it is skipped.
                if (!installCallbackFired) {
                    installCallbackFired = true;
                    if (downloadPercent == 100 && listener != null) {
                        listener.onX5CoreInstalled();
                    }
                }
            }

            @Override
            public void onDownloadFinish(int i) {
                Logger.i("X5 core download onDownloadFinish i = " + i);
                downloadPercent = 100;
            }
        });
    }
}
