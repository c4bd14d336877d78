/*
 * Lets a web view hand a page's file input to the host: onShowFileChooser answers with an array of
 * Uris, openFileChooser with a single Uri.
 */
package com.u2020.sdk.x5;

import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * Answers a page's file input for H5X5CacheWebVew.
 */
public interface X5FileChooser {

    boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                              WebChromeClient.FileChooserParams fileChooserParams);

    void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture);
}
