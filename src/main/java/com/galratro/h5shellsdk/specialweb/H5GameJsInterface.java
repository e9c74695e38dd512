/*
 * Abstract bridge that page JavaScript reaches under the name in INTERFACE_NAME. Subclasses
 * implement the payment, login, logout, data upload, init, signing and info calls, all but
 * getSdkInfo taking one string. They can reach the page through the WebView handed in by
 * setWebView.
 */
package com.galratro.h5shellsdk.specialweb;

import android.webkit.WebView;

public abstract class H5GameJsInterface {
    /**
     * Null until setWebView is called, so subclasses must not use it during construction.
     */
    protected WebView mWebView;
    public static final String INTERFACE_NAME = "ZKh5game";

    public void setWebView(WebView webView) {
        mWebView = webView;
    }

    public abstract void pay(String params);

    public abstract void login(String params);

    public abstract void logout(String params);

    public abstract void uploadUserData(String params);

    public abstract void uploadBuyData(String params);

    public abstract void sdkInit(String params);

    public abstract String getSign(String params);

    public abstract String getSdkInfo();

    public abstract void onLoginRsp(String params);

}
