/*
 * Static helpers that choose how a WebView loads pages by Android version. On Lollipop and later,
 * loads go straight to WebView.loadUrl. Older devices route both the first load and link
 * navigation through the cache interceptor singleton.
 */
package com.eltator.jubaofang.webview.webview;

import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eltator.jubaofang.webview.inter.WebViewLoadProcess;

import com.u2020.sdk.x5.cache.WebViewCacheInterceptorInst;

public class H5WebviewManager {

    public static void loadUrl(WebView webView, String url) {
        Log.i("jubaofang", "the gameUrl is " + url);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.loadUrl(url);
        } else {
            WebViewCacheInterceptorInst.getInstance().
                    loadUrl(webView,url);
        }
    }

    public static WebViewClient getWebViewClient(final WebView webview, WebViewLoadProcess callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new TwWebViewClient(callback);
        } else {
            // Overriding both shouldOverrideUrlLoading overloads sends navigation to the
            // interceptor with the captured webview, and returning true stops the WebView from
            // loading the URL itself. On these older versions only the String overload is called,
            // because the request variant exists from API 24.
            return new TwWebViewClient(callback){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    WebViewCacheInterceptorInst.getInstance().loadUrl(webview, request.getUrl().toString());
                    return true;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    WebViewCacheInterceptorInst.getInstance().loadUrl(webview, url);
                    return true;
                }
            };
        }
    }
}
