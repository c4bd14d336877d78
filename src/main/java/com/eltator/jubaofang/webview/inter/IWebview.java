package com.eltator.jubaofang.webview.inter;

/**
 * What a screen needs of its caching web view.
 */
public interface IWebview {

    void setCallback(WebViewLoadProcess callback);

    IWebview setBasicUrl(String basicUrl);

    void setVisibility(int visibility);

    void loadwebUrl(String url);

    void loadBlank();

    void setBackgroundResource(int res);

    void onDestroy();
}
