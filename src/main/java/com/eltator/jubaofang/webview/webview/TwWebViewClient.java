/*
 * WebViewClient that passes each resource request to the cache interceptor singleton and reports a
 * finished page to a WebViewLoadProcess. H5WebviewManager builds it and adds link routing on older
 * Android.
 */
package com.eltator.jubaofang.webview.webview;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eltator.jubaofang.webview.inter.WebViewLoadProcess;

import com.u2020.sdk.x5.cache.WebViewCacheInterceptorInst;

public class TwWebViewClient extends WebViewClient{
    private WebViewLoadProcess mH5WebviewLoadCallback;

    public TwWebViewClient(WebViewLoadProcess callback){
        mH5WebviewLoadCallback = callback;
    }

    /**
     * The no-argument form leaves the callback null, so page-finished events are only logged.
     */
    public TwWebViewClient(){}

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.i("webloader", "load finish");
        // This tests the view's current URL rather than url, so a null, empty or about:blank page,
        // such as the one loadBlank shows, never triggers onLoadFinish.
        if(!TextUtils.isEmpty(view.getUrl()) && !view.getUrl().equals("about:blank")){
            Log.i("webloader", "url isn't blank");
            if (mH5WebviewLoadCallback != null) {
                mH5WebviewLoadCallback.onLoadFinish();
            }
        }
        super.onPageFinished(view, url);
    }

    /**
     * Intercept the request
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // The interceptor's result is used as the response; a null response lets the WebView fetch
        // the resource normally.
        return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Older WebViews call this String overload, which hands the same request to the
        // interceptor by URL.
        return WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
    }

}
