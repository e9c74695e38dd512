/*
 * Sets up a WebView for the H5 game. Each instance gets its own H5GameJsImpl bridge, JavaScript
 * and DOM storage, a file-backed cache and database under the app's files directory, and no
 * scrolling.
 */
package com.galratro.h5shellsdk.web;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * H5游戏的WebView
 */

public class H5GameWebview extends WebView {


    public H5GameWebview(Context context) {
        super(context);
        initSetting();
    }

    public H5GameWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSetting();
    }

    /**
     * 初始化webView设置
     */
    private void initSetting() {
        //告诉js回调方法
        H5GameJsInterface jsInterface = new H5GameJsImpl();
        jsInterface.setWebView(this);
        // setWebView comes first so the bridge's mWebView is set before any page script can call
        // it; pages reach the bridge as window.ZKh5game.
        this.addJavascriptInterface(jsInterface, H5GameJsInterface.INTERFACE_NAME);

        //允许网页访问本地存储，包括缓存
        final WebSettings webSettings = this.getSettings();
        webSettings.setAppCacheEnabled(true);
        //允许Cookie
        CookieManager.getInstance().setAcceptCookie(true);

        // Enable Javascript
        webSettings.setJavaScriptEnabled(true);
        //允许通过js打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //开启DOM存储
        webSettings.setDomStorageEnabled(true);

        //设置app缓存路径
        final String appCachePath = getContext().getFilesDir().getAbsolutePath() + "/cache/";
        // The cache lives in files/cache/ and is capped just below at 1024*1024*200 = 209,715,200
        // bytes.
        webSettings.setAppCachePath(appCachePath);
        //设置app缓存文件最大值
        webSettings.setAppCacheMaxSize(1024 * 1024 * 200);
        //开启缓存功能
        webSettings.setAppCacheEnabled(true);
        //设置数据库路径
        String databaseDir = getContext().getFilesDir().getAbsolutePath() + "/db/";
        webSettings.setDatabasePath(databaseDir);
        //设置是否开启数据库
        webSettings.setDatabaseEnabled(true);

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        this.setWebViewClient(new WebViewClient());

        this.setWebChromeClient(new WebChromeClient());

        // Disable scrolling
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        this.setScrollContainer(false);
        this.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Enable remote debug
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ApplicationInfo appInfo = getContext().getApplicationInfo();
            if (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                // Remote debugging is turned on only for debuggable builds and only on API 19+,
                // where this static call exists; it applies to every WebView in the process.
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21+ an HTTPS page may not load HTTP subresources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }
}
