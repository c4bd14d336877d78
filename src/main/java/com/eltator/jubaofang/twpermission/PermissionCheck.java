/*
 * Reports whether the given permission is currently granted by comparing
 * ContextCompat.checkSelfPermission with PERMISSION_GRANTED; it never requests it.
 */
package com.eltator.jubaofang.twpermission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * 权限检测类
 */
public class PermissionCheck {
    /***
     * 检测是否有权限
     * @param permission
     */
    public static boolean check(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

}
