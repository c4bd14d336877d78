/*
 * Bridges page JavaScript to native code. Once an instance is added to a WebView, scripts can call
 * the @JavascriptInterface methods, and each one logs the call and forwards it to a ScriptFace.
 */
package com.eltator.jubaofang.config;

import android.webkit.JavascriptInterface;

import com.eltator.jubaofang.utils.Logger;

public class MobileScript {

    private ScriptFace scriptFace;

    public interface ScriptFace {
        void checkApp(String p);
        void toActionView(String p);
        void reportDevice();
    }

    public MobileScript(ScriptFace scriptFace) {
        this.scriptFace = scriptFace;
    }

    @JavascriptInterface
    public void checkApp(String params) {
        Logger.d("JavascriptInterface checkApp, params: " + params);
        // With a null ScriptFace, every bridge call is only logged and otherwise ignored.
        if (scriptFace != null)
            scriptFace.checkApp(params);
    }

    @JavascriptInterface
    public void startBrowser(String params) {
        Logger.d("JavascriptInterface startBrowser, params: " + params);
        if (scriptFace != null)
            scriptFace.toActionView(params);
    }

    @JavascriptInterface
    public void login() {
        Logger.d("JavascriptInterface login");
        if (scriptFace != null)
            scriptFace.reportDevice();
    }

}
