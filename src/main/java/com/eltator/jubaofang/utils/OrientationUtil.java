package com.eltator.jubaofang.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * 锁定屏幕方向
 */
public class OrientationUtil {

    /**
     * "landscape" locks the screen to landscape, any other value to portrait.
     */
    public void setOrientation(Activity activity, String orientation) {
        activity.setRequestedOrientation("landscape".equals(orientation)
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
