/*
 * Concrete application that keeps BaseApp's startup unchanged and supplies crash hooks that add
 * nothing: an empty map of extra fields and null extra data.
 */
package com.eltator.jubaofang.config;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 应用自定义Application类
 */
public class JuBaoFangApp extends BaseApp {

    @Override
    public void onCreate() {
        super.onCreate();
        //在baseApp中init crash handler - bugly, filter&report crash
    }

    @Override
    public Map<String, String> onJBFCrashHandleStart(int i, String s, String s1, String s2) {
        Map<String, String> result = new LinkedHashMap<>();
        return result;
    }

    @Override
    public byte[] onJBFCrashHandleStart2GetExtraData(int i, String s, String s1, String s2) {
        // Null means no extra binary data is attached to the report.
        return null;
    }
}
