/*
 * Sets up app-wide startup for subclasses: onCreate installs leak detection when debug logging is
 * on, then configures Bugly crash reporting with channel, version, package and a crash callback.
 * The callback forwards each crash to two abstract hooks, so a subclass decides which extra
 * key-values and bytes go into the report.
 */
package com.eltator.jubaofang.config;

import androidx.multidex.MultiDexApplication;

import com.eltator.jubaofang.utils.AppUtil;
import com.eltator.jubaofang.utils.ClassInvokeUtil;
import com.eltator.jubaofang.utils.Logger;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Map;

public abstract class BaseApp extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        if (Logger.isDebug()) {        //内存泄露的监听
            ClassInvokeUtil.installLeakCanary(this);
        }

        //init crash handler - bugly, filter&report crash
        /**
         * bugly
         */
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setAppChannel("eltator");
        strategy.setAppVersion(AppUtil.getVersionName(this));
        // 仅在主进程或进程名为空时上报
        String processName = AppUtil.getProcessName(android.os.Process.myPid());
        String packageName = getPackageName();
        strategy.setAppPackageName(packageName);
        // Only the main process, whose name equals the package name, or a process whose name can't
        // be read uploads reports, so a ":push" process does not.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));

        // 12 * 1000 ms gives a 12-second delay before reporting.
        strategy.setAppReportDelay(12 * 1000L);
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            // Synchronized so that crashes on different threads reach the hooks one at a time.
            @Override
            public synchronized Map<String, String> onCrashHandleStart(int i, String s, String s1, String s2) {
                return onJBFCrashHandleStart(i, s, s1, s2);
            }

            @Override
            public synchronized byte[] onCrashHandleStart2GetExtraDatas(int i, String s, String s1, String s2) {
                return onJBFCrashHandleStart2GetExtraData(i, s, s1, s2);
            }
        });
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false, strategy);
        CrashReport.setIsDevelopmentDevice(this, false);
    }

    abstract Map<String, String> onJBFCrashHandleStart(int i, String s, String s1, String s2);
    abstract byte[] onJBFCrashHandleStart2GetExtraData(int i, String s, String s1, String s2);
}
