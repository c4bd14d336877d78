/*
 * Base X5 WebViewClient that answers resource requests from the shared
 * WebViewCacheInterceptorInst, covering both the URL-only callback and the request-object
 * callback; H5X5CacheWebVew extends it. The interceptor returns platform responses, which are
 * wrapped back into the X5 type, and a null stays null so the WebView loads the resource normally.
 */
package com.u2020.sdk.x5;

import android.annotation.TargetApi;
import android.os.Build;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.u2020.sdk.x5.cache.WebViewCacheInterceptorInst;

public class WebViewCacheClient extends WebViewClient {

    /**
     * <br>功能简述:拦截资源请求. </br>
     *
     * @see WebViewClient#shouldInterceptRequest(WebView, String)
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return WebResourceResponseAdapter.adapter(WebViewCacheInterceptorInst.getInstance().interceptRequest(url));
    }

    /**
     * <br>功能简述:支持5.0以上的缓存的拦截. </br>
     *
     * @see WebViewClient#shouldInterceptRequest(WebView, WebResourceRequest)
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // The request adapter lets the interceptor see the method, headers and frame details, not
        // only the URL.
        WebResourceRequestAdapter adapter = WebResourceRequestAdapter.adapter(request);
        return WebResourceResponseAdapter.adapter(WebViewCacheInterceptorInst.getInstance().interceptRequest(adapter));
    }
}
