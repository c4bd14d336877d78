/*
 * Presents a platform android.webkit.WebResourceResponse as the X5 response type, so interceptor
 * results can be returned from X5 WebViewClient callbacks; each getter reads from the wrapped
 * response.
 */
package com.u2020.sdk.x5;

import android.annotation.TargetApi;
import android.os.Build;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.io.InputStream;
import java.util.Map;

/**
 * WebResourceResponse 对象的x5适配类
 * mostly mirror from {@link android.webkit.WebResourceResponse}
 */
public class WebResourceResponseAdapter extends com.tencent.smtt.export.external.interfaces.WebResourceResponse {

    public android.webkit.WebResourceResponse response;

    public WebResourceResponseAdapter(android.webkit.WebResourceResponse response) {
        this.response = response;
    }

    public static WebResourceResponseAdapter adapter(android.webkit.WebResourceResponse response) {
        // Null maps to null, so an interceptor miss reaches the WebView as no override instead of
        // as a wrapper around nothing.
        if (response == null) {
            return null;
        }
        return new WebResourceResponseAdapter(response);
    }

    /**
     * Reason phrase, status code and headers are marked for API 21 because the platform response
     * only gained those getters at that level.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public String getReasonPhrase() {
        return response.getReasonPhrase();
    }

    @Override
    public String getMimeType() {
        return response.getMimeType();
    }

    @Override
    public String getEncoding() {
        return response.getEncoding();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public int getStatusCode() {
        return response.getStatusCode();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public Map<String, String> getResponseHeaders() {
        return response.getResponseHeaders();
    }

    @Override
    public InputStream getData() {
        return response.getData();
    }
}
