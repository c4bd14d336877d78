/*
 * Shows a web page inside a dialog fragment. The url, title and flags come from a constructor or
 * setUrl and take effect when initView builds the views and loads the page. The WebView runs
 * JavaScript and exposes a jslistener bridge. After each page finishes, a script is injected so
 * that clicking the first btn-hasread or van-button element calls back into Java and dismisses the
 * dialog. getPingMuFangxiang measures the screen, and onStart uses that to size the window either
 * to full screen or relative to the shorter side.
 */
package com.eltator.jubaofang.ui;

import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltator.jubaofang.R;

/**
 * web对话框
 */
public class CommomWebViewDialog extends BaseDialogFragment {
    private String TAG = "jubaofang";
    private TextView jbf_xieyi_back;
    private String url;
    private String title;
    /**
     * When true, onStart sizes the window to the full display metrics instead of a fraction of the
     * shorter side.
     */
    private boolean isFullScreen = false;
    private boolean isFinish = false;
    /**
     * When true, initView hides the button row jbf_ll_btn.
     */
    private boolean isHintButton = false;
    private boolean isNotitle = false;
    /**
     * Filled by getPingMuFangxiang, together with pingmu: pingmu holds the shorter screen side in
     * pixels, and this is true when width exceeds height.
     */
    private boolean isHengping = false;
    private WebView jbf_dialog_webview;
    private TextView jbf_tv_top_title;
    private TextView jbf_tv_webdialog_lift;
    private TextView jbf_tv_webdialog_right;
    private LinearLayout jbf_ll_btn;
    private LinearLayout jbf_ll_web;
    /**
     * The full-screen branch of onStart reads these metrics without refreshing them, so initView
     * must have run getPingMuFangxiang first.
     */
    private DisplayMetrics dmDisplayMetrics;
    private int pingmu;
    private View.OnClickListener rightClickListener;
    private View.OnClickListener liftClickListener;

    /**
     * Leaves url null, so no page loads unless setUrl runs before initView.
     */
    public CommomWebViewDialog() {
    }

    public CommomWebViewDialog(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public CommomWebViewDialog(String url, String title, boolean isFullScreen) {
        this.url = url;
        this.title = title;
        this.isFullScreen = isFullScreen;
    }

    public void setNotitle(boolean isNotitle) {
        this.isNotitle = isNotitle;
    }

    /**
     * initView and onStart read these values, so call this before the dialog is shown.
     */
    public void setUrl(String url, String title, boolean isFullScreen, boolean isHintButton) {
        this.url = url;
        this.title = title;
        this.isFullScreen = isFullScreen;
        this.isHintButton = isHintButton;
    }


    @Override
    public void initView(View view) {
        jbf_dialog_webview = view.findViewById(R.id.jbf_dialog_webview);
        jbf_tv_top_title = view.findViewById(R.id.jbf_tv_top_title);
        jbf_tv_webdialog_lift = view.findViewById(R.id.jbf_tv_webdialog_lift);
        jbf_tv_webdialog_right = view.findViewById(R.id.jbf_tv_webdialog_right);

        jbf_ll_web = view.findViewById(R.id.jbf_ll_web);
        jbf_ll_btn = view.findViewById(R.id.jbf_ll_btn);
        jbf_xieyi_back = view.findViewById(R.id.jbf_xieyi_back);

        if (isHintButton) {
            jbf_ll_btn.setVisibility(View.GONE);
        }
        jbf_xieyi_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        // Measured here so the full-screen size in onStart has metrics to use.
        getPingMuFangxiang();
        Log.e(TAG, "url :" + url);
        isFinish = false;
        jbf_tv_top_title.setText(title);

        if (isNotitle) {
            jbf_tv_top_title.setVisibility(View.GONE);
        }
        // A button without a caller listener gets none here, so tapping it does nothing from this
        // code.
        if (liftClickListener != null) {
            jbf_tv_webdialog_lift.setOnClickListener(liftClickListener);
        }
        if (rightClickListener != null) {
            jbf_tv_webdialog_right.setOnClickListener(rightClickListener);
        }
        initWebView();
    }


    @Override
    public int getLayoutId() {
        return R.layout.jbf_dialog_commom_webview;
    }

    /**
     * 初始化Webview
     */
    private void initWebView() {
        // Of the three setLayoutAlgorithm calls, the last one, NARROW_COLUMNS, is the one that
        // stays in effect.
        jbf_dialog_webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//设置内容自适应屏幕布局
        jbf_dialog_webview.getSettings().setSupportZoom(true);//支持缩放
        jbf_dialog_webview.getSettings().setBuiltInZoomControls(true);//是否出现缩放工具
        jbf_dialog_webview.getSettings().setUseWideViewPort(true);//让webview读取网页设置的viewport
        jbf_dialog_webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        jbf_dialog_webview.getSettings().setLoadWithOverviewMode(true);//缩放至屏幕大小
        jbf_dialog_webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//允许JS自动打开窗口
        jbf_dialog_webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//支持内容重新布局
        jbf_dialog_webview.getSettings().setDomStorageEnabled(true);
        jbf_dialog_webview.getSettings().setJavaScriptEnabled(true);
        // The bridge name must match window.jslistener in the injected script; the constructor
        // does not keep the context passed in.
        jbf_dialog_webview.addJavascriptInterface(new JavascriptInterfaces(mContext), "jslistener");

        // This client also triggers the script injection in onPageFinished.
        jbf_dialog_webview.setWebViewClient(new NewWebViewClient());
        jbf_dialog_webview.setWebChromeClient(new WebChromeClient());

        jbf_dialog_webview.getSettings().setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets some http content load on an https page.
            jbf_dialog_webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // A null or empty url skips loading, leaving a blank page.
        if (!TextUtils.isEmpty(url)) {
            jbf_dialog_webview.loadUrl(url);
        }
        jbf_dialog_webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
        jbf_dialog_webview.getSettings().setAllowFileAccess(true);
        jbf_dialog_webview.getSettings().setAllowFileAccessFromFileURLs(false);
    }

    /**
     * Two separate scripts each bind the first element of one class. A page lacking that class
     * makes its script fail inside the WebView, where the catch below cannot see it, and the other
     * script still runs.
     */
    private void clickXieyiback() {
        Log.e(TAG, "注入js函数");
        try {
            jbf_dialog_webview.loadUrl(
                    "javascript:(function(){" +
                            "var btnback=document.getElementsByClassName(\"btn-hasread\")[0];" +
                            "btnback.onclick=function(){" +
                            "window.jslistener.xieyi(); " +
                            "};" +
                            "})();");
            jbf_dialog_webview.loadUrl(
                    "javascript:(function(){" +
                            "var btnback=document.getElementsByClassName(\"van-button\")[0];" +
                            "btnback.onclick=function(){" +
                            "window.jslistener.xieyi(); " +
                            "};" +
                            "})();");


        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage().toString() + "---bnt-back is null");
        }
    }

    public class JavascriptInterfaces {
        public JavascriptInterfaces(Context context) {

        }


        @JavascriptInterface
        public void xieyi() {
            // Reached from a page click through the injected onclick; it closes the dialog.
            Log.e(TAG, "点击了已阅读");
            dismissAllowingStateLoss();

        }


    }

    class NewWebViewClient extends WebViewClient {


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The default returns false, so the WebView itself loads every link.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load, leaving that page unshown.
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.e(TAG, "onPageFinished: " + url);
            // Runs after every finished load, so each newly loaded page gets its click hooks
            // again.
            clickXieyiback();
        }

    }

    /**
     * Chaining setters; initView attaches the listeners only if they were set before it runs.
     */
    public CommomWebViewDialog setRightClickListener(View.OnClickListener clickListener) {
        this.rightClickListener = clickListener;
        return this;
    }

    public CommomWebViewDialog setLiftClickListener(View.OnClickListener clickListener) {
        this.liftClickListener = clickListener;
        return this;
    }

    /**
     * pingmu and isHengping are updated only while a dialog window exists. For a 1080x2340 screen
     * the result is pingmu 1080 and isHengping false.
     */
    private void getPingMuFangxiang() {
        dmDisplayMetrics = new DisplayMetrics();
        android.view.Display display = getActivity().getWindowManager().getDefaultDisplay();
        display.getMetrics(dmDisplayMetrics);
        if (getDialog() != null && getDialog().getWindow() != null) {
            if (dmDisplayMetrics.widthPixels > dmDisplayMetrics.heightPixels) {
                pingmu = dmDisplayMetrics.heightPixels;
                isHengping = true;
            } else {
                pingmu = dmDisplayMetrics.widthPixels;
                isHengping = false;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Full screen uses the whole display size measured in initView.
        if (isFullScreen) {
            getDialog().getWindow().setLayout(
                    dmDisplayMetrics.widthPixels,
                    dmDisplayMetrics.heightPixels);
        } else {
            // Non-full-screen sizes: a landscape 2340x1080 screen gives pingmu 1080 and a
            // 1620x1058 window, and a portrait 1080x2340 screen gives 1026x1404.
            getPingMuFangxiang();
            if (isHengping) {
                getDialog().getWindow().setLayout(
                        (int) (pingmu * 1.5),
                        (int) (pingmu * 0.98));
            } else {
                getDialog().getWindow().setLayout(
                        (int) (pingmu * 0.95),
                        (int) (pingmu * 1.3));
            }

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the reference so the destroyed fragment no longer points at the WebView.
        jbf_dialog_webview = null;

    }
}
