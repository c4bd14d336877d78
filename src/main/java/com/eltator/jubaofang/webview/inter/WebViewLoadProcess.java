package com.eltator.jubaofang.webview.inter;

/**
 * Told when a page other than about:blank has finished loading.
 */
public interface WebViewLoadProcess {

    void onLoadFinish();
}
