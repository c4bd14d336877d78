/*
 * Base for full-screen web activities. onCreate drops the title bar, locks the screen to portrait
 * through OrientationUtil, and sets the fullscreen and keep-screen-on flags. It then shows a
 * JbfXieyiDialog unless the IS_AGREE_XIEYI flag is already stored through SPUtils. Subclasses also
 * get helpers that hide the system bars and detect a navigation bar.
 */
package com.eltator.jubaofang.ui;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import com.eltator.jubaofang.utils.OrientationUtil;
import com.eltator.jubaofang.webview.util.SPUtils;

/**
 * H5基础Activity
 */
public abstract class H5BaseActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before any content is set, so subclasses should set their
        // layout after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setOrientation();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        loadXieyi();
    }


    private void setOrientation() {
        OrientationUtil orientationUtil = new OrientationUtil();
        orientationUtil.setOrientation(this, "portrait");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



    protected void hideBottomUIMenu() {
        // Above Honeycomb and below KitKat, only the navigation bar is hidden. From KitKat, sticky
        // immersive mode also hides the status bar and brings the bars back only briefly after a
        // swipe. Honeycomb and older versions change nothing.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int uiOptions =
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
    }


    /**
     * From Jelly Bean MR1 the real display height is compared with the usable height; for example,
     * 2340 against 2214 means a bar takes the gap, and the result is true.
     */
    public boolean checkDeviceHasNavigationBar() {
        boolean hasNavigationBar = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            Point realSize = new Point();
            display.getSize(size);
            display.getRealSize(realSize);
            hasNavigationBar = realSize.y != size.y;
        } else {
            // Older devices count as having a bar only when they have neither a menu key nor a
            // back key.
            boolean menu = ViewConfiguration.get(this).hasPermanentMenuKey();
            boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            if (!menu && !back) {
                hasNavigationBar = true;
            }
        }
        return hasNavigationBar;
    }


    public void hideNavigationBar() {

        // Sets the flags on the window attributes and again on the decor view. From KitKat sticky
        // immersive mode is used; older versions fall back to low-profile.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        window.setAttributes(params);

        int visibility = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                : View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        getWindow().getDecorView().setSystemUiVisibility(visibility);


    }

    /**
     * 弹出协议弹框
     */
    private void loadXieyi() {
        // An absent key reads as false, so the dialog shows on first launch.
        boolean isAgree = SPUtils.get(this, "IS_AGREE_XIEYI", false);
        if (!isAgree) {
            JbfXieyiDialog dialog = new JbfXieyiDialog();
            // Not cancelable, so back or an outside touch cannot close it; only the result
            // callback ends it.
            dialog.setCancelable(false);
            dialog.setCallBack(new JbfXieyiDialog.XieyiInterface() {
                @Override
                public void result(int result) {
                    // A refuse result means the user declined, and the whole process ends. Any
                    // other value stores the acceptance and closes the dialog.
                    if (result == JbfXieyiDialog.XieyiInterface.refuse) {
                        System.exit(0);
                    } else {
                        SPUtils.put(H5BaseActivity.this, "IS_AGREE_XIEYI", true);
                        dialog.dismissAllowingStateLoss();
                    }
                }
            });

            if (dialog.isAdded() || dialog.isVisible() || dialog.isRemoving()) {
                getFragmentManager().beginTransaction().show(dialog).commitAllowingStateLoss();
            } else {
                // Added under the tag "dialog"; commitAllowingStateLoss does not throw if state
                // was already saved.
                getFragmentManager().beginTransaction().add(dialog, "dialog").commitAllowingStateLoss();
            }
        }
    }


}
