/*
 * Reads the app's own version name and code from the package manager, with null and 0 when the
 * package is not found, and a process's name from its proc cmdline file.
 */
package com.eltator.jubaofang.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * 应用版本与进程信息
 */
public class AppUtil {

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Null when the package lookup failed.
        return info == null ? null : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Zero when the package lookup failed.
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Reads /proc/<pid>/cmdline; null when the process is unknown or the file cannot be read.
     */
    public static String getProcessName(int pid) {
        // Any read error, including a pid with no such file, ends in the catch and answers null.
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"))) {
            String line = reader.readLine();
            // Arguments in cmdline are NUL-separated, so the first segment is the process name:
            // "com.eltator.jubaofang:web\0" gives "com.eltator.jubaofang:web"; an empty file gives
            // "".
            String name = line == null ? "" : line.split("\0")[0].trim();
            return name.isEmpty() ? null : name;
        } catch (Exception e) {
            return null;
        }
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 ask for the basic package info only.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(e);
            return null;
        }
    }
}
