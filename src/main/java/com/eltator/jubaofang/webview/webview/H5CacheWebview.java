/*
 * Android WebView for H5 pages that sets itself up on construction with JavaScript, DOM storage,
 * zoom and cookies, and tells WebView to skip the HTTP cache. Page loads go through
 * H5WebviewManager. Page-finished reporting only starts once setCallback installs the manager's
 * client, and onDestroy only drops the references this class holds.
 */
package com.eltator.jubaofang.webview.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.eltator.jubaofang.webview.inter.IWebview;
import com.eltator.jubaofang.webview.inter.WebViewLoadProcess;

public class H5CacheWebview extends WebView implements IWebview{

    private WebViewLoadProcess mH5WebviewLoadCallback;
    private Context mContext;

    public H5CacheWebview(Context context) {
        super(context);
        Log.i("jubaofang", "H5CacheWebview webview");
        mContext = context;
        initwebview();
    }

    public H5CacheWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.i("jubaofang", "H5CacheWebview webview");
        mContext = context;
        initwebview();
    }

    /**
     * Both constructors call this, so a view built in code and one inflated from XML get the same
     * settings. The returned this only allows chaining; the constructors ignore it.
     */
    private H5CacheWebview initwebview() {
        setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAllowFileAccess(true);
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setLoadWithOverviewMode(true);
        // LOAD_NO_CACHE sends every load to the network, unlike H5RedpacketCacheWebview, which
        // prefers cached copies.
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        getSettings().setJavaScriptEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        setWebChromeClient(new WebChromeClient());
        return this;
    }

    @Override
    public void setCallback(WebViewLoadProcess callback){
        mH5WebviewLoadCallback = callback;
        // The callback reaches page events only through the client built here, and on pre-Lollipop
        // devices that client also routes link navigation through the cache interceptor.
        setWebViewClient(H5WebviewManager.getWebViewClient(this, callback));
    }

    @Override
    public H5CacheWebview setBasicUrl(String basicUrl) {
        return this;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    public void loadwebUrl(String url){
        H5WebviewManager.loadUrl(this, url);
    }

    @Override
    public void loadBlank(){
        Log.i("jubaofang", "gameUrl is loadBlank");
        // This clears the page, and TwWebViewClient does not report onLoadFinish for this URL.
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
