/*
 * Hosts one cached X5 web view that shows the site's mobile pages and connects it to the app's
 * services, update prompts and external apps. onCreate handles any incoming intent, requests
 * permissions and starts X5 initialization, and X5InitStateListener then calls loadUrl, which
 * builds and attaches the web view and loads a pending deep link or the stored domain.
 * PageWebClient sends APK and non-http links to other apps, shows the error view when a load
 * fails, and hides the loading view once a page finishes. After the first resume, IdleCacheHandler
 * loads config, starts and binds BaniService and trims the web cache; the domain and deepLink
 * fields are shared by all of these paths.
 */
package com.eltator.jubaofang.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.SharedPreferencesCompat;

import org.apache.commons.lang3.StringUtils;

import com.google.android.material.snackbar.Snackbar;
import com.eltator.jubaofang.R;
import com.eltator.jubaofang.config.MobileScript;
import com.eltator.jubaofang.controller.LoaderImpl;
import com.eltator.jubaofang.controller.MainContract;
import com.eltator.jubaofang.pojo.Config;
import com.eltator.jubaofang.service.BaniService;
import com.eltator.jubaofang.utils.AppUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.bugly.crashreport.crash.h5.H5JavaScriptInterface;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.u2020.sdk.permissions.Permissions;
import com.u2020.sdk.x5.H5X5CacheWebVew;
import com.u2020.sdk.x5.WebViewCacheClient;
import com.u2020.sdk.x5.WebViewCacheConfig;
import com.u2020.sdk.x5.X5FileChooser;
import com.u2020.sdk.x5.X5InitListener;
import com.u2020.sdk.x5.X5Manager;
import com.u2020.sdk.x5.cache.WebViewCacheInterceptorInst;
import com.u2020.sdk.x5.cache.utils.FileUtils;
import com.u2020.sdk.x5.cache.utils.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives the web view's file-input requests through X5FileChooser and the BaniService binding
 * through ServiceConnection, and is handed to LoaderImpl and MobileScript as their callback
 * target.
 */
public class MainActivity extends AppCompatActivity
        implements X5FileChooser, ServiceConnection
        , MainContract.View, MobileScript.ScriptFace {

    /**
     * An intent carrying this action makes checkIntent call exit(), which ends the whole process.
     */
    public static final String ACTION_APP_EXIT = "android.intent.action.APP_EXIT";
    /**
     * Sent by showFileChooser and matched in uploadPicture, so results for other request codes are
     * ignored.
     */
    public static final int FILE_CHOOSER_REQUEST_CODE = 10086;

    /**
     * Name of the private preferences file, which is opened lazily by getSharedPreferences.
     */
    public final String SP = "jbf_config";
    /**
     * Name under which mobileScript is exposed to page JavaScript; onDestroy removes the bridge
     * under the same name.
     */
    public final String JS = "jbfMoblie";

    /**
     * Preference key for the saved site address; DEF_DOMAIN is used when nothing is saved, and
     * also as the reference host in isSiteUrl while domain is empty.
     */
    public final String SP_DOMAIN = "domain";
    public final String DEF_DOMAIN = "https://www.sample-site.example/wap";

    /**
     * Holds the result of bindService, so destroyIdleService unbinds only a binding that
     * succeeded, and only once.
     */
    public boolean isBindService;
    /**
     * Set when the idle handler is queued, so onResume queues it once per activity instance.
     */
    public boolean isShayLaIdle;

    public FrameLayout content;
    public View loadView;
    public TextView errView;
    /**
     * The page's pending file-input callback; uploadPicture answers it once and then clears it.
     */
    public ValueCallback urisValueCallback;
    /**
     * Created lazily by loadUrl and destroyed and cleared in onDestroy.
     */
    public H5X5CacheWebVew x5CacheWebVew;

    public String[] permissionGroup = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
    };
    public Permissions permissions;

    public SharedPreferences sp;
    /**
     * Current site address, filled from preferences in loadUrl or replaced by showUpdateView when
     * the config supplies a link.
     */
    public String domain;

    /**
     * A deep link that arrived before the web view existed; loadUrl opens it once.
     */
    private String deepLink;

    public MainContract.Action action;
    public MobileScript mobileScript;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before the web view exists, so a deep link is only stored in deepLink here; an exit
        // intent ends the process before any layout is built.
        checkIntent(getIntent());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        content = findViewById(R.id.content);
        loadView = findViewById(R.id.loadView);
        errView = findViewById(R.id.errView);
        checkNeedPermissionState();
        // Initialization times out after 6666 ms; the listener calls loadUrl whether init succeeds
        // or fails, so the page loads even without the X5 core.
        X5Manager.getDefault().createBuilder(getApplicationContext())
                .setInitTimeout(6666L).build()
                .init(new X5InitStateListener(this));
        action = new LoaderImpl(this);
        mobileScript = new MobileScript(this);
    }

    @Override
    public void onDestroy() {
        // The JS bridge is removed and the view detached from its parent before the web view is
        // destroyed, and the field is nulled so later checks see no view.
        super.onDestroy();
        if (x5CacheWebVew != null) {
            x5CacheWebVew.removeJavascriptInterface(JS);
            ((ViewGroup) x5CacheWebVew.getParent()).removeView(x5CacheWebVew);
            x5CacheWebVew.onDestroy();
            x5CacheWebVew = null;
        }
        destroyIdleService();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through web history first; with no history, the task moves to the background
        // instead of finishing, so the page is kept. Returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (x5CacheWebVew != null && x5CacheWebVew.canGoBack()) {
                x5CacheWebVew.goBack();
            } else {
                moveTaskToBack(true);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later intents go through the same checks; now that the web view exists, a site deep link
        // is loaded directly.
        checkIntent(intent);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        if (filePathCallback != null) {
            urisValueCallback = filePathCallback;
            showFileChooser();
        } else {
            if (getApplicationContext() != null) {
                Toast.makeText(getApplicationContext(), "该设备功能不可用请前往示例应用公众号或官网", Toast.LENGTH_LONG).show();
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uploadPicture(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Idle handlers run whenever the main queue goes idle; this one returns false from
        // queueIdle, so it runs once.
        if (!isShayLaIdle) {
            Looper.myQueue().addIdleHandler(new IdleCacheHandler(this));
            isShayLaIdle = true;
        }
    }

    @Override
    @Deprecated
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.i("onServiceConnected");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.i("onServiceDisconnected");
    }

    /**
     * Every startActivity call from this activity, including toActionView, PageWebClient and the
     * update dialog, also steps the web view back one page when it can.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        if (x5CacheWebVew != null && x5CacheWebVew.canGoBack()) {
            x5CacheWebVew.goBack();
        }
    }

    @Override
    public void toActionView(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void checkApp(String pkg) {
        // Acts only on a non-empty package that isInstalledApp reports missing; three known
        // package names each get a toast asking the user to install that app or allow reading the
        // app list, and any other package is silently ignored.
        if (!TextUtils.isEmpty(pkg) && !isAppInstalled(this, pkg)) {
            switch (pkg) {
                case "com.tencent.mm":
                    Toast.makeText(this, "请安装微信,或允许读取应用列表权限", Toast.LENGTH_LONG).show();
                    break;
                case "com.tencent.mobileqq":
                    Toast.makeText(this, "请安装QQ,或允许读取应用列表权限", Toast.LENGTH_LONG).show();
                    break;
                case "com.eg.android.AlipayGphone":
                    Toast.makeText(this, "请安装支付宝,或允许读取应用列表权限", Toast.LENGTH_LONG).show();
                    break;
            }

        }
    }

    @Override
    public void showUpdateView(@NonNull Config.DataEntity versionInfo) {
        String link = versionInfo.getUpgradeClientDownloadLink();
        String text = versionInfo.getUpgradeClientInfoList();
        if (versionInfo.getVersionCode() > AppUtil.getVersionCode(this)
                && !TextUtils.isEmpty(link) && link.startsWith("http")) {
            new AlertDialog.Builder(this)
                    .setTitle("应用更新")
                    .setMessage(TextUtils.isEmpty(text)
                            ? "\n示例应用版本更新" : StringUtils.join("\n", text))
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                                startActivity(intent);
                            } catch (Exception e) {
                                Logger.e(e);
                            }
                        }
                    }).create().show();
        }
        // Separately, any non-empty link from the config is saved to preferences and becomes
        // domain at once, so the next loadUrl uses it.
        if (!TextUtils.isEmpty(versionInfo.getLink())) {
            SharedPreferences.Editor edit = getSharedPreferences()
                    .edit().putString(SP_DOMAIN, versionInfo.getLink());
            // apply writes the preference asynchronously instead of blocking the main thread.
            SharedPreferencesCompat.EditorCompat
                    .getInstance().apply(edit);
            domain = versionInfo.getLink();
        }
    }

    @Override
    public void reportDevice() {
    }

    /**
     * Collects the name of every installed package the system lets this app see and checks whether
     * pkg is among them, so an app hidden by package visibility counts as not installed.
     */
    public static boolean isAppInstalled(Context context, String pkg) {
        List<PackageInfo> pkgInfos = context.getPackageManager().getInstalledPackages(0);
        List<String> pkgs = new ArrayList<>();
        for (int i = 0; i < pkgInfos.size(); i++) {
            pkgs.add(pkgInfos.get(i).packageName);
        }
        return pkgs.contains(pkg);
    }

    private SharedPreferences getSharedPreferences() {
        // The preferences file is opened once and then cached in sp.
        if (sp == null) {
            sp = getSharedPreferences(SP, Context.MODE_PRIVATE);
        }
        return sp;
    }

    private void startIdleService() {
        // Config is loaded before the service starts; the service is both started and bound with
        // BIND_AUTO_CREATE, and the bind result is recorded for destroyIdleService.
        if (action != null) {
            action.loadConfig();
        }
        Intent intent = new Intent(this, BaniService.class);
        startService(intent);
        isBindService = bindService(intent, this, BIND_AUTO_CREATE);
    }

    private void destroyIdleService() {
        // The service is always stopped, but it is unbound only if bindService succeeded;
        // resetting the flag keeps a second call from unbinding again.
        stopService(new Intent(this, BaniService.class));
        if (isBindService) {
            unbindService(this);
            isBindService = false;
        }
    }

    private void exit() {
        // Cancels notification id 1, stops the service and finishes, then kills this process.
        NotificationManagerCompat.from(getApplicationContext()).cancel(1);
        destroyIdleService();
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    private void checkIntent(Intent intent) {
        if (intent != null && ACTION_APP_EXIT.equals(intent.getAction())) {
            exit();
        }
        // deep links of the app scheme are opened as https pages
        if (intent != null && !TextUtils.isEmpty(intent.getScheme())) {
            String dStr = intent.getDataString();
            if (!TextUtils.isEmpty(dStr)) {
                String result = dStr.replace("jubaofang://", "https://");
                if (x5CacheWebVew == null) {
                    deepLink = result;
                } else if (!result.equals(domain) && isSiteUrl(result)) {
                    x5CacheWebVew.loadWebUrl(result);
                }
            }
        }
    }

    private boolean isSiteUrl(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String siteHost = Uri.parse(TextUtils.isEmpty(domain) ? DEF_DOMAIN : domain).getHost();
        return "https".equalsIgnoreCase(uri.getScheme())
                && !TextUtils.isEmpty(host) && host.equalsIgnoreCase(siteHost);
    }

    private void uploadPicture(int requestCode, int resultCode, @Nullable Intent data) {
        // Only our request code with a pending callback is handled; the callback is cleared in
        // both branches so the page can open the chooser again.
        if (requestCode == FILE_CHOOSER_REQUEST_CODE && urisValueCallback != null) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                Uri[] results = null;
                // Multiple picks arrive as ClipData, but a single data string replaces that array;
                // if neither is present, results stays null and null is delivered.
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

    private void checkNeedPermissionState() {
        // Runtime permissions exist only from API 23; the Permissions helper is created once and
        // reused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissions == null) {
                permissions = new Permissions(this);
            }
            permissions.ensureEach(null, permissionGroup);
        }
    }

    private void loadUrl() {
        // Called by the X5 listener and by the error snackbar's refresh action. The web view, its
        // client, file chooser and JS bridge are set up once, and the view is added only when it
        // is not already the first child of content.
        if (x5CacheWebVew == null) {
            x5CacheWebVew = new H5X5CacheWebVew(this);
            x5CacheWebVew.setWebViewClient(new PageWebClient(this));
            x5CacheWebVew.setX5FileChooser(this);
            x5CacheWebVew.addJavascriptInterface(mobileScript, JS);
        }
        if (content != null && !x5CacheWebVew.equals(content.getChildAt(0))) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            x5CacheWebVew.setLayoutParams(params);
            content.addView(x5CacheWebVew);
        }
        // The domain is taken from memory first, then from preferences, then from DEF_DOMAIN.
        // A site deep link from the start is loaded in its place.
        if (TextUtils.isEmpty(domain)) {
            domain = getSharedPreferences()
                    .getString(SP_DOMAIN, DEF_DOMAIN);
        }
        if (x5CacheWebVew != null) {
            // The deep link is used at most once and cleared either way; one that fails isSiteUrl
            // falls back to domain. The crash monitor is registered again on each load.
            x5CacheWebVew.loadWebUrl(deepLink != null && isSiteUrl(deepLink) ? deepLink : domain);
            deepLink = null;
            setJavascriptMonitor();
        }
    }

    private void showFileChooser() {
        // Skipped once the activity is destroyed; otherwise it asks for openable images only,
        // through a system chooser, and the result comes back through onActivityResult.
        if (!isDestroyed()) {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            Intent intent = Intent.createChooser(i, "选择图片");
            startActivityForResult(intent, FILE_CHOOSER_REQUEST_CODE);
        }
    }

    @SuppressLint("DefaultLocale")
    private void showErrView(int code, String failingUrl) {
        // The error code and failing URL are shown in errView and reported to the crash service as
        // a caught exception.
        String text = String.format("错误码: %d, 描述: \n%s", code, failingUrl);
        CrashReport.postCatchedException(new Throwable(text));
        Logger.i("showErrView");
        errView.setText(text);
        showLoadView(View.INVISIBLE, 0);
        errView.setVisibility(View.VISIBLE);
        // The snackbar stays until used; its action hides the error, shows the loader and calls
        // loadUrl, which reloads the domain or a pending deep link rather than the page that
        // failed.
        Snackbar.make(findViewById(R.id.footer), "请检查网络状态,重新加载", Snackbar.LENGTH_INDEFINITE)
                .setActionTextColor(Color.WHITE)
                .setAction("刷新首页", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        errView.setVisibility(View.GONE);
                        showLoadView(View.VISIBLE, 0);
                        loadUrl();
                    }
                }).show();
    }

    public int getLoadViewState() {
        // Treats a missing loadView as visible, so callers do not try to show it again.
        return loadView == null ? View.VISIBLE : loadView.getVisibility();
    }

    private void showLoadView(final int i, long delayMillis) {
        if (loadView != null) {
            // The change is posted even with zero delay, and the destroyed state and current
            // visibility are checked when it runs; onPageFinished, for example, hides the loader
            // 1777 ms later.
            loadView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isDestroyed()&&loadView.getVisibility() != i) {
                        loadView.setVisibility(i);
                    }
                }
            }, delayMillis);
        }

    }

    private void setJavascriptMonitor() {
        // Gives the crash service's JavaScript monitor an adapter that forwards each call to
        // x5CacheWebVew as the field is at call time; the JavaScript-enable request is ignored.
        CrashReport.setJavascriptMonitor(new CrashReport.WebViewInterface() {
            @Override
            public void setJavaScriptEnabled(boolean b) {
            }

            @Override
            public String getUrl() {
                return x5CacheWebVew.getUrl();
            }

            @Override
            public void loadUrl(String s) {
                x5CacheWebVew.loadUrl(s);
            }

            @Override
            public void addJavascriptInterface(H5JavaScriptInterface h5JavaScriptInterface, String s) {
                x5CacheWebVew.addJavascriptInterface(h5JavaScriptInterface, s);
            }

            @Override
            public CharSequence getContentDescription() {
                return x5CacheWebVew.getContentDescription();
            }
        }, true, false);
    }

    /**
     * Holds the activity only weakly, so X5 initialization does not keep it alive; each callback
     * checks for a cleared reference.
     */
    public static class X5InitStateListener implements X5InitListener {

        public WeakReference<MainActivity> weakReference;

        public X5InitStateListener(MainActivity activity) {
            this.weakReference = new WeakReference<>(activity);
        }

        @Override
        public void onInitStart() {
            Logger.i(System.currentTimeMillis() + ", onInitStart");
            MainActivity activity = weakReference.get();
            if (activity != null && activity.getLoadViewState() != View.VISIBLE) {
                activity.showLoadView(View.VISIBLE, 0);
            }
        }

        @Override
        public void onInitFail() {
            Logger.i(System.currentTimeMillis() + ", onInitFail");
            MainActivity activity = weakReference.get();
            if (activity != null) {
                activity.loadUrl();
            }
        }

        @Override
        public void onInitSuccess() {
            Logger.i(System.currentTimeMillis() + ", onInitSuccess");
            MainActivity activity = weakReference.get();
            if (activity != null) {
                activity.loadUrl();
            }
        }

        @Override
        public void onX5CoreInstalled() {
            Logger.i(System.currentTimeMillis() + ", onX5CoreInstalled");
        }
    }

    public static class PageWebClient extends WebViewCacheClient {
        public WeakReference<MainActivity> weakReference;

        public PageWebClient(MainActivity activity) {
            this.weakReference = new WeakReference<>(activity);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any URL containing ".apk" goes to toActionView and is always consumed. A URL with no
            // "http" anywhere, such as "tel:123", is opened with ACTION_VIEW, and if that throws,
            // the default handling runs.
            if (!TextUtils.isEmpty(url) && url.contains(".apk")) {
                MainActivity activity = weakReference.get();
                if (activity != null) {
                    activity.toActionView(url);
                }
                return true;
            }
            if (!TextUtils.isEmpty(url)&&!url.contains("http")) {
                try {
                    MainActivity activity = weakReference.get();
                    if (activity != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(intent);
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @SuppressLint("DefaultLocale")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger.i(String.format("onReceivedError url: %s, code: %d des: %s", failingUrl, errorCode, description));
            MainActivity activity = weakReference.get();
            if (activity != null) {
                // The failing URL and the description are passed on separate lines to the error
                // view.
                activity.showErrView(errorCode, failingUrl + "\n" + description);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.i("onPageFinished");
            MainActivity activity = weakReference.get();
            if (activity != null) {
                // The loader is hidden 1777 ms after a page finishes, and only if it is visible
                // now.
                if (activity.getLoadViewState() == View.VISIBLE) {
                    activity.showLoadView(View.INVISIBLE, 1777);
                }
            }
        }
    }

    /**
     * Runs once on the main thread when its queue first goes idle after resume, keeping startup
     * work off the first frames.
     */
    public static class IdleCacheHandler implements MessageQueue.IdleHandler {
        public WeakReference<MainActivity> weakReference;

        public IdleCacheHandler(MainActivity activity) {
            this.weakReference = new WeakReference<>(activity);
        }

        @Override
        public boolean queueIdle() {
            Logger.i("ShayLaIdle");
            MainActivity activity = weakReference.get();
            if (activity != null) {
                activity.startIdleService();
            }
            // clear the web cache once it passes 80% of its size limit
            File cachePath = WebViewCacheInterceptorInst
                    .getInstance().getCachePath();
            // Cached files are cleared once they take up more than 80% of CACHE_SIZE; if that
            // limit were 100 MB, clearing would start above 80 MB.
            if (cachePath != null && WebViewCacheConfig.CACHE_SIZE * 0.8 < FileUtils.getFileLength(cachePath)) {
                WebViewCacheInterceptorInst.getInstance().clearCache();
            }
            // Returning false removes this handler after a single run.
            return false;
        }
    }
}
