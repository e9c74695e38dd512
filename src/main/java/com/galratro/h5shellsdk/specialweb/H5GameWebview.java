/*
 * WebView subclass that sets itself up the same way from both constructors. It registers an
 * H5GameJsImpl instance as a JavaScript bridge under H5GameJsInterface.INTERFACE_NAME. It turns on
 * JavaScript, DOM storage, app cache and database storage, with paths under the app's files
 * directory. It hides scroll bars, disables overscroll and installs default web and chrome
 * clients.
 */
package com.galratro.h5shellsdk.specialweb;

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

public class H5GameWebview extends WebView {
    public H5GameWebview(Context context) {
        super(context);
        this.initSetting();
    }

    public H5GameWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initSetting();
    }

    private void initSetting() {
        H5GameJsInterface jsInterface = new H5GameJsImpl();
        // Passes this view to the bridge before it is exposed to pages, so the bridge's mWebView
        // is already set when JavaScript first calls it.
        jsInterface.setWebView(this);
        // The bridge is registered before any URL is loaded, because pages only see interfaces
        // added before their load starts.
        this.addJavascriptInterface(jsInterface, H5GameJsInterface.INTERFACE_NAME);
        WebSettings webSetting = this.getSettings();
        webSetting.setAppCacheEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setDomStorageEnabled(true);
        // Cache and database files are placed in "cache/" and "db/" under the app's private files
        // directory, not in shared storage.
        webSetting.setAppCachePath(this.getContext().getFilesDir().getAbsolutePath() + "/cache/");
        // 209715200 bytes is 200 × 1024 × 1024, a 200 MB cache limit.
        webSetting.setAppCacheMaxSize(209715200L);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDatabasePath(this.getContext().getFilesDir().getAbsolutePath() + "/db/");
        webSetting.setDatabaseEnabled(true);
        // These plain default clients replace any set earlier; a caller that needs interception or
        // error handling must set its own clients after construction.
        this.setWebViewClient(new WebViewClient());
        this.setWebChromeClient(new WebChromeClient());
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        this.setScrollContainer(false);
        this.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // setWebContentsDebuggingEnabled exists only from API 19 (KITKAT), so older devices skip
        // this block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ApplicationInfo appInfo = this.getContext().getApplicationInfo();
            // enable remote debugging only for debuggable builds
            if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        // Mixed content mode exists only from API 21; on older versions the platform default
        // applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }
}
