/*
 * WebView for red-packet H5 pages that, unlike H5CacheWebview, turns on app cache and database
 * storage and prefers cached resources over the network. It installs its own WebViewClient during
 * construction, which keeps navigation inside this view. Its setCallback is empty, so no
 * load-finished notification is delivered. Explicit loads still pass through
 * H5WebviewManager.loadUrl.
 */
package com.eltator.jubaofang.webview.webview;

import android.content.Context;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eltator.jubaofang.webview.inter.IWebview;
import com.eltator.jubaofang.webview.inter.WebViewLoadProcess;

public class H5RedpacketCacheWebview extends WebView implements IWebview{

    private WebViewLoadProcess mH5WebviewLoadCallback;
    private Context mContext;

    public H5RedpacketCacheWebview(Context context) {
        super(context);
        Log.i("jubaofang", "H5RedpacketCacheWebview webview");
        mContext = context;
        initwebview();
    }

    public H5RedpacketCacheWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.i("jubaofang", "H5RedpacketCacheWebview webview");
        mContext = context;
        initwebview();
    }

    /**
     * Runs from both constructors, so the settings and client are in place before any caller can
     * load a URL.
     */
    private H5RedpacketCacheWebview initwebview() {
        setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAllowFileAccess(true);
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setAppCacheEnabled(true);
        getSettings().setDatabaseEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK uses any cached copy, even an expired one, and fetches from the
        // network only when nothing is cached.
        getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        getSettings().setJavaScriptEnabled(true);
        setWebChromeClient(new WebChromeClient());

        //Set web view client
        setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            // Loading the URL in this same view and returning true keeps links from being handed
            // elsewhere. This plain client calls loadUrl directly and overrides no request
            // interception, so link clicks never reach the cache interceptor.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        return this;
    }

    /**
     * This view keeps the client set in initwebview, so a callback passed here is dropped.
     */
    @Override
    public void setCallback(WebViewLoadProcess callback){
    }

    @Override
    public H5RedpacketCacheWebview setBasicUrl(String basicUrl) {
        return this;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    public void loadwebUrl(String url){
        // Going through the manager means pre-Lollipop devices load via the cache interceptor,
        // while newer ones call loadUrl directly.
        H5WebviewManager.loadUrl(this, url);
    }

    @Override
    public void loadBlank(){
        Log.i("jubaofang", "gameUrl is loadBlank");
        loadUrl("about:blank");
    }

    @Override
    public void setBackgroundResource(int res){
        super.setBackgroundResource(res);
    }

    @Override
    public void onDestroy(){
        mContext = null;
        mH5WebviewLoadCallback = null;
    }
}
