package com.galratro.h5shellsdk.web;

import android.webkit.WebView;

/**
 * js桥接口类
 */

public abstract class H5GameJsInterface {
    public static final String INTERFACE_NAME = "ZKh5game";  //接口名

    protected WebView mWebView;

    public void setWebView(WebView webView) {
        this.mWebView = webView;
    }

    /**
     * js调用java的初始化接口，接口返回成功才可以执行后续操作
     *
     * @param params 初始化参数
     */
    public abstract void sdkInit(String params);


    public abstract String getSign(String params);

    /**
     * 登陆接口
     *
     * @param params 登录参数
     */
    public abstract void login(String params);

    /**
     * 登出接口
     *
     * @param params 登出参数
     */
    public abstract void logout(String params);


    /**
     * 游戏平台登录后回调
     * @param params 游戏平台返回数据
     */
    public abstract void onLoginRsp(String params);

    /**
     * 支付接口
     *
     * @param params 支付参数
     */
    public abstract void pay(String params);

    /**
     * 查询渠道服信息
     */
    public abstract String getSdkInfo();


    /**
     * 上报接口(渠道所需参数)
     *
     * @param params 上报参数
     */
    public abstract void uploadBuyData(String params);

    public abstract void uploadUserData(String params);

}
