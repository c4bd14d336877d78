/*
 * Hosts the app's web pages in a cached WebView. The start URL comes from preferences or a
 * default, and its "$" placeholder is replaced by an app_version parameter before loading. A ready
 * page covers the WebView until the load-process callback reports a finished load. Non-web links,
 * .apk links and downloads go to other apps through ACTION_VIEW. Page file choosers go through a
 * storage-permission check and the system picker, then back through onActivityResult to the saved
 * ValueCallback. Back walks the web history and, once there is none, kills the process, as an
 * ACTION_APP_EXIT intent also does.
 */
package com.eltator.jubaofang.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import com.eltator.jubaofang.R;
import com.eltator.jubaofang.dialog.CommonDialog;
import com.eltator.jubaofang.twpermission.PermissionCheck;
import com.eltator.jubaofang.utils.AppUtil;
import com.eltator.jubaofang.utils.Logger;
import com.eltator.jubaofang.webview.inter.IWebview;
import com.eltator.jubaofang.webview.inter.WebViewLoadProcess;
import com.eltator.jubaofang.webview.webview.H5CacheWebview;
import com.eltator.jubaofang.webview.webview.TwWebViewClient;

import java.io.File;
import java.lang.ref.WeakReference;

import com.u2020.sdk.x5.cache.WebViewCacheInterceptorInst;

public class MainActivity11 extends H5BaseActivity {

    /**
     * Name of the private preferences file that may hold a stored start URL under SP_DOMAIN.
     */
    private final String SP = "jbf_config";
    private final String JS = "jbfMoblie";
    private final String SP_DOMAIN = "domain";
    /**
     * loadUrl replaces the "$" with "&app_version=" plus the version name, so the parameter lands
     * before the "#" fragment: "?os=android$#/home" becomes "?os=android&app_version=NAME#/home".
     */
    private final String DEF_DOMAIN = "https://www.jbf-site.example/wap/index.html?os=android$#/home";
    /**
     * Cached start URL; loadUrl reads preferences only while it is empty.
     */
    private String domain;
    private SharedPreferences sp;
    private IWebview mWebView;
    private View mReadyPage;
    private WebViewLoadProcess webViewLoadProcess;

    /**
     * Intent action that makes checkIntent kill the process, whether it arrives in onCreate or
     * onNewIntent.
     */
    public static final String ACTION_APP_EXIT = "android.intent.action.APP_EXIT";

    private Activity mActivity;
    private WeakReference<MainActivity11> weakReference;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so an exit intent ends the process before
        // any view or WebView is built.
        checkIntent(getIntent());

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);
        if (mActivity == null || mActivity.equals(this)) {
            mActivity = this;
        } else {
            finish();
        }
        setContentView(R.layout.activity_main);
        mWebView = findViewById(R.id.tw_game_webview);
        mReadyPage = findViewById(R.id.tw_homepage_readypage);
        // The empty listener makes the ready page consume taps, so they do not reach the views
        // beneath it while it is shown.
        mReadyPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Also handed to TwWebViewClient in loadUrl. When a load finishes, the WebView is revealed
        // and the ready page is removed from layout.
        webViewLoadProcess = new WebViewLoadProcess() {
            @Override
            public void onLoadFinish() {
                mWebView.setVisibility(View.VISIBLE);
                mReadyPage.setVisibility(View.GONE);
            }
        };
        mWebView.setCallback(webViewLoadProcess);

        loadUrl();
    }

    /**
     * Ensures the idle handler is queued once per activity instance rather than on every resume.
     */
    private boolean isShayLaIdle;

    @Override
    protected void onResume() {
        super.onResume();
        if (!isShayLaIdle) {
            Looper.myQueue().addIdleHandler(new ShayLaIdle(this));
            isShayLaIdle = true;
        }
    }

    /**
     * A static class holds no implicit reference to the activity, and the activity is kept only
     * weakly.
     */
    private static class ShayLaIdle implements MessageQueue.IdleHandler {

        private WeakReference<MainActivity11> weakReference;

        public ShayLaIdle(MainActivity11 activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public boolean queueIdle() {
            Logger.i("ShayLaIdle");
            try {
                // Any exception from the cache library or the file walk is printed and swallowed,
                // so the idle pass cannot crash the main thread.
                File cacheFloder = WebViewCacheInterceptorInst.getInstance().getCachePath();
                if (cacheFloder != null) {
                    long currSize = getFileLength(cacheFloder);
                    // clear the web cache once it grows beyond 800 MB
                    if (8.388608E08 < currSize) {
                        WebViewCacheInterceptorInst.getInstance().clearCache();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning false removes this handler from the queue, so the size check runs only at
            // the first idle moment after registration.
            return false;
        }


        /**
         * Sums sizes recursively, depth first: a plain file returns its own length, and a
         * directory returns the total of everything beneath it.
         */
        public static long getFileLength(File f) {
            if (f.isFile()) {
                return f.length();
            }
            long size = 0;
            File flist[] = f.listFiles();
            for (File file : flist) {
                if (file.isFile()) {
                    size += file.length();
                } else {
                    size += getFileLength(file);
                }
            }
            return size;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first walks the WebView history and exits the whole app only when there is
            // nothing left to go back to. Returning true suppresses the default handling, which
            // would finish the activity.
            if (mWebView != null && ((H5CacheWebview) mWebView).canGoBack()) {
                ((H5CacheWebview) mWebView).goBack();
            } else {
                exit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded; uploadPicture ignores any whose request code is not the file
        // chooser's.
        uploadPicture(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Loading is stopped and child views are removed before the decor view is cleared and the
        // WebView is destroyed. The field is then nulled so later null checks skip it.
        super.onDestroy();

        ((H5CacheWebview) mWebView).stopLoading();
        ((H5CacheWebview) mWebView).removeAllViewsInLayout();
        ((H5CacheWebview) mWebView).removeAllViews();

        try {
            // CookieSyncManager.getInstance throws if no instance was ever created; that failure
            // is ignored here.
            CookieSyncManager.getInstance().stopSync();
        } catch (Exception e) {

        }

        ((ViewGroup) (getWindow().getDecorView())).removeAllViews();
        ((H5CacheWebview) mWebView).destroy();
        mWebView = null;
    }


    /**
     * Offered after storage permission is refused; the positive button opens a system settings
     * screen.
     */
    public void goToSettings() {

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("权限提醒")
                .setMessage("使用该功能需要授予储存权限，由于您已拒绝，该功能暂不可用，如需使用，请手动前往设置打开，立即前往请点击\"立即前往\"")
                .setNegativeButton("取消", null).setPositiveButton("立即前往", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        // Above API 21 the app's own details page opens, exactly API 21 gets the
                        // general settings screen, and the last branch covers older releases.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            intent.setAction(android.provider.Settings.ACTION_SETTINGS);
                        } else {
                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_SETTINGS);//5.0以下
                            intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                        }
                        startActivity(intent);
                    }

                }).create();
        dialog.show();
    }


    /**
     * Opens url in whatever app handles ACTION_VIEW. A missing handler throws, and the exception
     * is dropped, so the tap then does nothing.
     */
    public void toActionView(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Cancels notification id 1 and finishes the activity, then ends the process rather than
     * leaving it in the background.
     */
    private void exit() {
        NotificationManagerCompat.from(getApplicationContext()).cancel(1);
        finish();
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    private void loadUrl() {
        if (TextUtils.isEmpty(domain)) {
            domain = getSharedPreferences().getString(SP_DOMAIN, DEF_DOMAIN);
            if (domain.contains("$")) {
                domain = domain.replace("$", "&app_version=" + AppUtil.getVersionName(this));
            }
        }
        mWebView.loadwebUrl(domain);

//      支援上傳圖片
        ((H5CacheWebview) mWebView).setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // The callback is held in urisValueCallback until a pick, refusal or cancel
                // answers it. Returning true tells the WebView the app owns the chooser, even when
                // the callback is null.
                if (filePathCallback != null) {
                    urisValueCallback = filePathCallback;
                    showFileChooser();
                } else {
                    Log.e("jubaofang", "filePathCallback is null");
                }
                return true;
            }
        });

//      支援跳轉
        ((H5CacheWebview) mWebView).setWebViewClient(new TwWebViewClient(webViewLoadProcess) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("jubaofang", "shouldOverrideUrlLoading : " + url);

                // A URL containing ".apk" goes straight to another app. Any other non-empty URL
                // not starting with "http" (this test also covers "https") is opened externally as
                // an app scheme. Both cases return true, so the WebView never loads them itself.
                if (!TextUtils.isEmpty(url) && url.contains(".apk")) {
                    toActionView(url);
                    return true;
                } else if (!TextUtils.isEmpty(url) && !url.startsWith("http") && !url.startsWith("https")) {
                    Log.e("jubaofang", "不是http或者https,跳转浏览器");
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (Exception e) {
                    }

                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // If the payment scheme's package is missing, loading stops and the WebView steps
                // back off the link. For the chat scheme, a missing package only produces a toast.
                if (url.startsWith("alipays:")) {
                    if (!isAppInstalled(mActivity, "com.eg.android.AlipayGphone")) {
                        Toast.makeText(mActivity, "您未安装支付宝，请选择其它支付方式", Toast.LENGTH_SHORT).show();
                        view.stopLoading();
                        view.goBack();
                    }
                } else if (url.startsWith("mqqwpa")) {
                    if (!isAppInstalled(mActivity, "com.tencent.mobileqq")) {
                        Toast.makeText(mActivity, "您未安装手机QQ，不能使用该功能", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }
        });

//      WebView開始下載
        ((H5CacheWebview) mWebView).setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                Log.e("jubaofang", "开始下载");
                // Downloads are not handled in the app; toActionView hands the URL to the system
                // ACTION_VIEW handler and drops one that no app can view.
                toActionView(url);
            }
        });
    }

    /**
     * Opens the private preferences file once and reuses it on later calls.
     */
    private SharedPreferences getSharedPreferences() {
        if (sp == null) {
            sp = getSharedPreferences(SP, Activity.MODE_PRIVATE);
        }
        return sp;
    }

    private final static int FILE_CHOOSER_REQUEST_CODE = 10086;

    private void showFileChooser() {

        // Write and read storage must both be granted already; otherwise a dialog explains the
        // need before any request is made.
        if (!PermissionCheck.check(MainActivity11.this, permissionGroup[1])
                || !PermissionCheck.check(MainActivity11.this, permissionGroup[0])) {
            Log.e("jubaofang", "无权限申请选择照片");
            CommonDialog commonDialog = CommonDialog.getInstance();
            commonDialog.setTitle("温馨提示").setContent(getString(R.string.jbf_qx_tips)).setDiaCancelable(false);
            commonDialog.setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the chooser request code so that onRequestPermissionsResult can
                    // continue on to the picker.
                    ActivityCompat.requestPermissions(MainActivity11.this, permissionGroup, FILE_CHOOSER_REQUEST_CODE);
                    commonDialog.dismissAllowingStateLoss();
                }
            });
            commonDialog.setLiftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining answers the page with an empty array and clears the callback,
                    // since the WebView opens no further chooser while one is left unanswered.
                    if (urisValueCallback != null) {
                        urisValueCallback.onReceiveValue(new Uri[0]);
                        urisValueCallback = null;
                    }
                    commonDialog.dismissAllowingStateLoss();
                }
            });
            commonDialog.show(getFragmentManager(), "CommonDialog");
        } else {
            Log.e("jubaofang", "有权限，选择照片");
            chooseFileChooser();
        }

    }

    private void chooseFileChooser() {
        // GET_CONTENT with CATEGORY_OPENABLE limits picks to images that can be opened as streams.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "选择图片"), FILE_CHOOSER_REQUEST_CODE);
    }

    private void uploadPicture(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            if (urisValueCallback != null) {

                // Multiple picks fill results from ClipData, but a non-null data string then
                // replaces them with a one-element array. A cancelled or data-less result sends
                // null. In every case the callback is cleared, so it is answered exactly once.
                if (resultCode == RESULT_OK && data != null) {
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();
                    Uri[] results = null;
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                    urisValueCallback.onReceiveValue(results);
                    urisValueCallback = null;
                } else {
                    urisValueCallback.onReceiveValue(null);
                    urisValueCallback = null;
                }
            }
        }

    }

    /**
     * Raw-typed pending callback from onShowFileChooser; it is non-null only while a chooser
     * request is still unanswered.
     */
    private ValueCallback urisValueCallback;

    /**
     * 判断是否安装目标应用
     *
     * @param packageName 目标应用安装后的包名
     * @return 是否已安装目标应用
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        // getPackageInfo throws for a package that is not installed, and any exception is treated
        // as not installed.
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            packageInfo = null;
        }
        return packageInfo != null;
    }

    private void checkIntent(Intent intent) {
        if (intent != null && ACTION_APP_EXIT.equals(intent.getAction())) {
            exit();
        }
    }

    /**
     * Index 0 is write storage and index 1 is read storage; showFileChooser checks both.
     */
    private String[] permissionGroup = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,};

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            Log.e("jubaofang", "grantResults.length:" + grantResults.length);
            Log.e("jubaofang", "grantResults.length:" + grantResults.length);
            if (grantResults.length > 0) {
                Log.e("jubaofang", "grantResults[0]:" + grantResults[0]);
            }
            // Only the first grant result, for write storage, decides. On refusal the page gets an
            // empty array and the user is pointed to settings.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                chooseFileChooser();
            } else {
                if (urisValueCallback != null) {
                    urisValueCallback.onReceiveValue(new Uri[0]);
                    urisValueCallback = null;
                }
                goToSettings();
            }
        }
    }
}
