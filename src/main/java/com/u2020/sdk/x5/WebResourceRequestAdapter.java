/*
 * Presents an X5 WebResourceRequest as an android.webkit.WebResourceRequest so the cache
 * interceptor, which is given the platform type, can read it. Each getter forwards straight to the
 * wrapped request.
 */
package com.u2020.sdk.x5;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;

import java.util.Map;

/**
 * WebResourceRequest 对象的x5适配类
 * mostly mirror from {@link android.webkit.WebResourceRequest}
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class WebResourceRequestAdapter implements WebResourceRequest {
    /**
     * The wrapped request is not null-checked, so a null request makes every getter throw
     * NullPointerException.
     */
    public com.tencent.smtt.export.external.interfaces.WebResourceRequest request;

    public WebResourceRequestAdapter(com.tencent.smtt.export.external.interfaces.WebResourceRequest request) {
        this.request = request;
    }

    public static WebResourceRequestAdapter adapter(com.tencent.smtt.export.external.interfaces.WebResourceRequest request) {
        // Always builds a new wrapper, even for null input, unlike the response adapter's factory.
        return new WebResourceRequestAdapter(request);
    }

    @Override
    public String getMethod() {
        return request.getMethod();
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        return request.getRequestHeaders();
    }

    @Override
    public Uri getUrl() {
        return request.getUrl();
    }

    @Override
    public boolean hasGesture() {
        return request.hasGesture();
    }

    @Override
    public boolean isForMainFrame() {
        return request.isForMainFrame();
    }

    @Override
    public boolean isRedirect() {
        return request.isRedirect();
    }
}
