/*
 * Wraps the X5 WebView as a page host that stays hidden until content has loaded, sends every
 * resource request through the shared cache interceptor, and passes file-chooser and load-finished
 * events to optional callbacks. Both constructors run initWebView, which sets the web settings and
 * installs a WebViewCacheClient subclass and a WebChromeClient. The view becomes visible when a
 * non-blank page finishes while a load listener is set, or when progress reaches 100. Callers set
 * the listener and chooser through the setters, and must call onDestroy, which drops both
 * callbacks before tearing the view down.
 */
package com.u2020.sdk.x5;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.u2020.sdk.x5.cache.WebViewCacheInterceptorInst;
import com.u2020.sdk.x5.cache.utils.Logger;
import com.u2020.sdk.x5.cache.utils.MimeUtils;
import com.u2020.sdk.x5.cache.utils.NetworkUtils;

import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

public class H5X5CacheWebVew extends WebView {

    /**
     * Notified when a non-blank page finishes; may be null, in which case onPageFinished skips
     * both the callback and the visibility change.
     */
    public X5LoadListener loadListener;
    /**
     * Receives file-chooser requests; while it is null those requests are not handled here.
     */
    public X5FileChooser fileChooser;
    public Context context;

    public H5X5CacheWebVew(Context context) {
        super(context);
        Logger.i("H5X5CacheWebview webview");
        this.context=context;
        initWebView();
    }

    public H5X5CacheWebVew(Context context, AttributeSet attrs) {
        super(context, attrs);
        Logger.i("H5X5CacheWebview webview");
        this.context=context;
        initWebView();
    }

    private void initWebView() {
        // Starts hidden so a partly drawn page is not shown; onPageFinished or onProgressChanged
        // makes it visible.
        this.setVisibility(View.INVISIBLE);
        this.setLayerType(View.LAYER_TYPE_HARDWARE,null);
        WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);
        this.getSettings().setDatabaseEnabled(true);
        final IX5WebSettingsExtension ext = this.getSettingsExtension();
        if (ext != null) {
            ext.setDisplayCutoutEnable(true);
        }
        // The cache mode is chosen once, at construction: with a network the normal HTTP cache
        // rules apply, and offline any cached copy is used even when expired, with the network as
        // the fallback.
        if (NetworkUtils.isNetworkAvailable(context)) {
            this.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            this.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Remote debugging of page content follows the logger's debug flag.
        WebView.setWebContentsDebuggingEnabled(Logger.isDebug());
        this.setWebViewClient(new WebViewCacheClient() {

            @Override
            public void onPageFinished(WebView webView, String s) {
                Logger.i("load finish");
                Logger.i("webView.getUrl() is " + webView.getUrl());
                // Checks getUrl(), not the s argument, so a null or empty URL, or the about:blank
                // loaded by loadBlank, does not count as a finished page.
                if (!TextUtils.isEmpty(webView.getUrl())
                        && loadListener != null
                        && !webView.getUrl().equals("about:blank")) {
                    loadListener.onLoadFinish();
                    if (H5X5CacheWebVew.this.getVisibility() != View.VISIBLE) {
                        H5X5CacheWebVew.this.setVisibility(View.VISIBLE);
                    }
                }
                super.onPageFinished(webView, s);
            }


            /**
             * <br>功能简述:拦截资源请求. </br>
             */
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // A null from the interceptor stays null through the adapter, so the WebView
                // fetches that resource itself.
                return WebResourceResponseAdapter.adapter(WebViewCacheInterceptorInst.getInstance().interceptRequest(url));
            }

            /**
             * <br>功能简述:支持5.0以上的缓存的拦截. </br>
             */
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // The X5 request is wrapped as an android.webkit request because that is the type
                // the interceptor is given.
                WebResourceRequestAdapter adapter = WebResourceRequestAdapter.adapter(request);
                return WebResourceResponseAdapter.adapter(WebViewCacheInterceptorInst.getInstance().interceptRequest(adapter));
            }
        });

        this.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int percent) {
                super.onProgressChanged(webView, percent);
                // Only a full 100 percent makes the view visible; this path does not depend on
                // loadListener, so it also covers pages loaded with no listener set.
                if (percent == 100) {
                    try {
                        if (H5X5CacheWebVew.this.getVisibility() != View.VISIBLE) {
                            H5X5CacheWebVew.this.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams parms) {
                Logger.i("onShowFileChooser >= 5.0");
                if (fileChooser != null) {
                    fileChooser.onShowFileChooser(view, callback, parms);
                }
                // True tells the WebView the chooser now owns the callback; with no chooser, false
                // hands the request back to the WebView's default handling.
                return fileChooser != null;
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
                Logger.i("openFileChooser > 4.1.1");
                if (fileChooser != null) {
                    // Older single-Uri chooser entry; with no chooser set, the callback is not
                    // invoked here.
                    fileChooser.openFileChooser(callback, acceptType, capture);
                }
            }
        });
    }

    public void loadBlank() {
        Logger.i("gameUrl is loadBlank");
        loadUrl("about:blank");
    }

    public void loadWebUrl(String url) {
        loadUrl(url);
    }

    public void onDestroy() {
        // Callbacks are cleared first so no load or chooser event reaches the owner while the view
        // is being torn down.
        loadListener = null;
        fileChooser = null;
        // Stops loading, detaches child views and stops cookie sync before destroy(); any
        // Throwable is only logged, so teardown never throws to the caller.
        try {
            super.stopLoading();
            super.removeAllViewsInLayout();
            super.removeAllViews();
            CookieSyncManager.getInstance().stopSync();
            super.destroy();
        } catch (Throwable e) {
            Logger.e(e);
        }
    }


    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public void setX5FileChooser(X5FileChooser fileChooser) {
        this.fileChooser = fileChooser;
    }

    public void setX5LoadListener(X5LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    /**
     * 构建带跨域响应头的 WebResourceResponse.
     */
    public static WebResourceResponse createCorsResponse(String mimiType, InputStream inputStream) {
        // The MIME type comes from MimeUtils.getMimeType applied to the given value, the encoding
        // is fixed at UTF-8, and the caller's stream becomes the body.
        WebResourceResponse response = new WebResourceResponse(MimeUtils.getMimeType(mimiType), "UTF-8", inputStream);
        Map<String, String> resHeader = new HashMap<>();
        // Together these headers let any origin read the response, using the listed methods and
        // the X-Requested-With header.
        resHeader.put("Access-Control-Allow-Headers", "X-Requested-With");
        resHeader.put("Access-Control-Allow-Methods", "PUT,POST,GET,DELETE,OPTIONS");
        resHeader.put("Access-Control-Allow-Origin", "*");
        response.setResponseHeaders(resHeader);
        return response;
    }


    // 渲染服务的状态
    @Retention(RetentionPolicy.CLASS)
    public @interface RenderVERIFYMSG {
        /**
         * Constants kept in class files only: 0 means verification failed and 1 means it
         * succeeded.
         */
        int VERIFY_FAIL = 0;
        int VERIFY_SUCCESS = 1;
    }
}
