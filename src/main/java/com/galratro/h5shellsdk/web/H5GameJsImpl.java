/*
 * Implements the JavaScript bridge that page script calls to initialise, sign parameters, log in
 * and out, pay, and report role data. Bridge calls arrive on the WebView's bridge thread. Those
 * that use ChannelInterface are moved to the UI thread through the WebView's Activity context, so
 * mWebView must be set before the page calls in. Each asynchronous result is turned into a
 * state/msg/data JSON string by makeCallbackParams. onCallback then delivers it by running the
 * page function named in the request's "callback" field through loadUrl.
 */
package com.galratro.h5shellsdk.web;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.galratro.core.UnionSDK;
import com.galratro.core.common.bean.RoleInfo;
import com.galratro.core.common.bean.SdkInfo;
import com.galratro.core.utils.EncryptUtil;
import com.galratro.core.utils.MapUtil;
import com.galratro.core.utils.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import prj.chameleon.channelapi.AccountActionListener;
import prj.chameleon.channelapi.ChannelInterface;
import prj.chameleon.channelapi.IDispatcherCb;

/**
 * js桥实现类
 */

public class H5GameJsImpl extends H5GameJsInterface{

    /**
     * 初始化接口
     *
     * @param initParams 包括cp自己设置的回调方法名
     */
    @Override
    @JavascriptInterface
    public void sdkInit(String initParams) {
        LogUtil.d("h5 init " + H5GameActivity.isInit);
        LogUtil.d("h5 init Params = " + initParams);
        // Blocks the calling bridge thread, polling every 100 ms, until H5GameActivity.isInit
        // leaves IS_NOT_INIT. An interrupt is only logged and the wait goes on, so the call never
        // returns while init stays pending.
        while (H5GameActivity.isInit == H5GameActivity.IS_NOT_INIT) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Only INIT_SUCCESS and INIT_FAIL produce a callback; any other value of isInit ends the
        // call without telling the page.
        if (H5GameActivity.isInit == H5GameActivity.INIT_SUCCESS) {
            LogUtil.d("h5 init 成功");
            onCallback(getCallback(initParams), makeCallbackParams(1, null));
        } else if (H5GameActivity.isInit == H5GameActivity.INIT_FAIL) {
            LogUtil.d("h5 init 失败");
            onCallback(getCallback(initParams), makeCallbackParams(0, null));
        }
    }

    @Override
    @JavascriptInterface
    public String getSdkInfo() {
        LogUtil.d("h5 getSdkInfo");
        // Returned synchronously as a JSON string; if a put throws, the fields already added are
        // still returned.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ad_id", SdkInfo.getInstance().getUnionChannel());
            jsonObject.put("app_id", SdkInfo.getInstance().getAppId());
            jsonObject.put("sdk_version", SdkInfo.getInstance().getSdkVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d("getSdkInfo = " + jsonObject.toString());
        return jsonObject.toString();
    }

    @Override
    @JavascriptInterface
    public String getSign(String params) {
        LogUtil.d("h5 getSign");
        Map<String, Object> map = new HashMap<>();
        try {

            // Flattens the request object into a map of key to string value; malformed JSON
            // returns null to the page instead of a signature.
            JSONObject jsonObject = new JSONObject(params);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = jsonObject.getString(key);
                map.put(key, value);
            }
        } catch (JSONException e) {
            LogUtil.e("h5 getSign is error" + e.getMessage());
            e.printStackTrace();
            return null;
        }
        // Entries are joined in the order sortMapByKey returns them: with a then b,
        // {"a":"1","b":"2"} gives "a=1&b=2", the secret is appended with no separator, and the
        // whole string is MD5-hashed.
        Map<String, Object> newMap = MapUtil.sortMapByKey(map);
        StringBuilder result = new StringBuilder("");
        for (Map.Entry<String, Object> entry : newMap.entrySet()) {
            result.append(entry.getKey() + "=" + entry.getValue() + "&");
        }

        // 去掉末尾的"&"
        if (result.length() > 0) {
            result.deleteCharAt(result.length() - 1);
        }
        // For an empty object "{}" the builder is still empty here, so the hash covers only the
        // secret.
        result.append(SdkInfo.getInstance().getUnionServerSecret());
        return EncryptUtil.md5(result.toString());
    }

    @Override
    @JavascriptInterface
    public void login(final String params) {
        LogUtil.d("h5 login Params = " + params);

        ((Activity) mWebView.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread; the WebView's context is cast to Activity, so this bridge
                // only works when the WebView was built with an Activity context.
                ChannelInterface.login((Activity) mWebView.getContext(),
                        new IDispatcherCb() {
                            @Override
                            public void onFinished(int resultCode, JSONObject jsonObject) {
                                // Result code 0 is success and passes the channel's JSON through
                                // as data; every other code reports state 0 with empty data. The
                                // callback name is read again from params for each result.
                                if (resultCode == 0) {
                                    LogUtil.d("h5 login 成功");
                                    onCallback(getCallback(params), makeCallbackParams(1, jsonObject));
                                } else {
                                    LogUtil.d("h5 login 失败");
                                    onCallback(getCallback(params), makeCallbackParams(0, null));
                                }

                            }
                        },
                        new AccountActionListener() {

                            @Override
                            public void onAccountLogout() {
                                LogUtil.d("h5 onAccountLogout");
                                // Fired on account logout, apart from any page request: calls the
                                // page's global window.zkH5gameFloatLogout with no arguments,
                                // since empty params yield "zkH5gameFloatLogout()".
                                onCallback("window.zkH5gameFloatLogout", "");
                            }
                        }
                );
            }
        });
    }

    @Override
    @JavascriptInterface
    public void logout(final String params) {
        LogUtil.d("h5 logout Params = " + params);
        ((Activity) mWebView.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChannelInterface.logout((Activity) mWebView.getContext(), new IDispatcherCb() {
                    @Override
                    public void onFinished(int resultCode, JSONObject jsonObject) {
                        // Here success is result code 22, not 0 as in login and pay.
                        if (22 == resultCode) {
                            LogUtil.d("h5 logout 成功");
                            onCallback(getCallback(params), makeCallbackParams(1, null));
                        } else {
                            LogUtil.d("h5 logout 失败");
                            onCallback(getCallback(params), makeCallbackParams(0, null));
                        }
                    }
                });
            }
        });

    }

    @Override
    @JavascriptInterface
    public void onLoginRsp(final String params) {
        LogUtil.d("h5 onLoginRsp = " + params);
        ((Activity) mWebView.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Passes the page's raw string unchanged to the channel; the page gets no
                // callback.
                ChannelInterface.onLoginRsp(params);
            }
        });
    }

    @Override
    @JavascriptInterface
    public void pay(final String params) {
        LogUtil.d("h5 buy Params = " + params);
        // Null or empty params end the call with no callback, since there is no callback name to
        // reply to.
        if (params == null || params.length() == 0) {
            LogUtil.e("h5 buy Params is null ");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            final String out_trade_no = jsonObject.optString("out_trade_no");
            final int total_charge = jsonObject.optInt("total_charge");
            final String callback_url = jsonObject.optString("callback_url");
            final String product_id = jsonObject.optString("product_id");
            final String product_name = jsonObject.optString("product_name");
            final String product_desc = jsonObject.optString("product_desc");
            final int product_amount = jsonObject.optInt("product_amount");
            final String server_id = jsonObject.optString("server_id");
            final String role_id = jsonObject.optString("role_id");
            final String role_name = jsonObject.optString("role_name");
            final String extend = jsonObject.optString("extend");
            // Unlike getCallback, this uses optString, so a missing field gives an empty name
            // rather than null.
            final String callback = jsonObject.optString("callback");
            ((Activity) mWebView.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ChannelInterface.buy((Activity) mWebView.getContext(), out_trade_no, total_charge, callback_url, product_id,
                            product_name, product_amount, product_desc, role_id, role_name,
                            server_id, extend, new IDispatcherCb() {
                                @Override
                                public void onFinished(int statusCode, JSONObject jsonObject) {
                                    // Status 0 is success; the channel's result JSON is not
                                    // forwarded, so the page only gets state and msg with empty
                                    // data.
                                    if (statusCode == 0) {
                                        LogUtil.d("h5 buy 成功");
                                        onCallback(callback, makeCallbackParams(1, null));
                                    } else {
                                        LogUtil.d("h5 buy 失败");
                                        onCallback(callback, makeCallbackParams(0, null));
                                    }
                                }
                            });
                }
            });
        } catch (JSONException e) {
            // Malformed JSON is only logged; the page gets no callback.
            LogUtil.e("h5 buy get json Params is error");
            e.printStackTrace();
        }
    }

    @Override
    @JavascriptInterface
    public void uploadUserData(String params) {

    }

    @Override
    @JavascriptInterface
    public void uploadBuyData(String params) {

    }

    /**
     * Callable from page script though not declared in H5GameJsInterface; it only echoes the given
     * text to standard output.
     */
    @JavascriptInterface
    public void getHtmlContent(String html) {
        System.out.println("====>html=" + html);
    }

    /**
     * 获取json串中指定参数
     *
     * @param params json串
     * @return 指定参数
     */
    private String getParams(String params) {
        String param = null;
        try {

            JSONObject jsonObject = new JSONObject(params);
            param = jsonObject.getString("");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * 获取回调函数名
     *
     * @param params json串
     * @return 回调函数名
     */
    private String getCallback(String params) {
        // Returns null when params is not valid JSON or has no "callback" key, because getString
        // throws for a missing key.
        String method = null;
        try {
            JSONObject jsonObject = new JSONObject(params);
            method = jsonObject.getString("callback");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return method;
    }

    /**
     * 制作返回参数
     *
     * @param state 状态码
     * @param obj   数据
     * @return 返回参数
     */
    private String makeCallbackParams(int state, JSONObject obj) {
        // For state 1 and a null obj this gives {"state":1,"msg":"success","data":"{}"}, where
        // data is the string "{}", not an empty object. Any non-zero state counts as success.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("state", state);
            jsonObject.put("msg", state == 0 ? "fail" : "success");
            jsonObject.put("data", obj == null ? "{}" : obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d("callbackParams = " + jsonObject);
        return jsonObject.toString();
    }

    /**
     * 执行js回调函数
     *
     * @param method 回调函数名
     * @param params 回调参数
     */
    private void onCallback(final String method, final String params) {
        // Posted to the WebView's UI thread because WebView methods such as loadUrl must be called
        // there, while sdkInit calls this from the bridge thread.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("js callback method = " + method + ", params = " + params);
                // params is spliced in as a JavaScript expression, so JSON text becomes an object
                // literal: method "cb" with {"state":1} runs cb({"state":1}), and an empty params
                // string gives cb().
                mWebView.loadUrl("javascript:" + method + "(" + params + ")");
            }
        });
    }

    @JavascriptInterface
    public void reportInfo(String params) {
        try {
//            {"event":"enter","server_zone":"jksdhi","server_id":"3","server_name":"大区","role_id":"2343","role_level":"10","role_name":"角色名字","role_cts":"423423","group_name":"公会","game_coin":"999","vip_level":"9999"}
            LogUtil.d("reportInfo type: "+params);
            // Null or empty input is logged and dropped, so nothing is reported.
            if (params == null || params.length() == 0) {
                LogUtil.e("h5 reportInfo Params is null ");
                return;
            }
            // optInt also reads numeric strings, so the sample's "role_level":"10" gives 10; a
            // non-numeric or missing value gives 0.
            JSONObject jsonObject = new JSONObject(params);
            String event = jsonObject.optString("event");
            String server_zone = jsonObject.optString("server_zone");
            int server_id = jsonObject.optInt("server_id");
            String server_name = jsonObject.optString("server_name");
            // role_id uses get, not opt, so a missing key throws JSONException and the report is
            // skipped. Its value may be a string or a number and is turned into text below.
            Object role_id = jsonObject.get("role_id");
            int role_level = jsonObject.optInt("role_level");
            String role_name = jsonObject.optString("role_name");
            int role_cts = jsonObject.optInt("role_cts");
            String group_name = jsonObject.optString("group_name");
            int game_coin = jsonObject.optInt("game_coin");
            int vip_level = jsonObject.optInt("vip_level");

            RoleInfo roleInfo = new RoleInfo();
            int type = -1;
            // Only "enter" (type 0) and "levelUp" (type 1) are reported; any other event,
            // including a missing one that optString turns into "", returns early.
            if (event.equals("enter")) {
                type = 0;
            } else if (event.equals("levelUp")) {
                type = 1;
            } else {
                LogUtil.e("h5 reportInfo event type incorrect");
                return;
            }
            roleInfo.setType(type);
            roleInfo.setRole_id_s(role_id+"");
            roleInfo.setServer_zone(server_zone);
            roleInfo.setServerID(server_id);
            roleInfo.setServerName(server_name);
            roleInfo.setRoleLevel(role_level);
            roleInfo.setRoleName(role_name);
            roleInfo.setRole_cts(role_cts);
            roleInfo.setGroupName(group_name);
            roleInfo.setVipLevel(vip_level+"");
            roleInfo.setGameCoin(game_coin+"");

            // The game id comes from the app's "ogame_id" meta-data and must parse as an int; only
            // JSONException is caught here.
            UnionSDK.getInstance().onLogReport(mWebView.getContext(), roleInfo,
                    Integer.parseInt(SdkInfo.getMetaData(mWebView.getContext(), "ogame_id")));

        } catch (JSONException e) {
            LogUtil.e("h5 reportInfo get json Params is error");
            e.printStackTrace();
        }
    }

}
