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
        boolean isHasPermission = false;
        int code = ContextCompat.checkSelfPermission(activity, permission);
        if (code == PackageManager.PERMISSION_GRANTED) {
            isHasPermission = true;
        }
        return isHasPermission;
    }

}
