/*
 * Exposes the channel SDK to the game page as JavaScript-callable methods. Calls arrive on the
 * WebView's bridge thread, and methods that call the channel SDK switch to the UI thread with
 * runOnUiThread. Results go back to the page through onCallback, which posts a javascript: URL
 * naming the callback function given by the caller. Each result is the JSON built by
 * makeCallbackParams with state 1 or 0. sdkInit depends on H5GameActivity.isInit and blocks until
 * the activity's channel init has reported.
 */
package com.galratro.h5shellsdk.specialweb;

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

public class H5GameJsImpl extends H5GameJsInterface {


    // ===============================================================================
    // Js调用
    // ===============================================================================
    /**
     * 初始化SDK
     *
     * @param str 参数
     */
    @Override
    @JavascriptInterface
    public void sdkInit(String str) {
        LogUtil.d("h5 init " + H5GameActivity.isInit);
        LogUtil.d("h5 init Params = " + str);

        // Blocks the bridge thread, checking every 100 ms, until the activity's init callback
        // moves isInit off IS_NOT_INIT. If init never reports, this call never returns. An
        // interrupt is only logged and the polling continues.
        while (H5GameActivity.isInit == H5GameActivity.IS_NOT_INIT) {

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }


        // Success answers state 1 and failure answers state 0, each to the function named by the
        // callback key in str.
        if (H5GameActivity.isInit == H5GameActivity.INIT_SUCCESS) {
            LogUtil.d("h5 init 成功");
            onCallback(getCallback(str), makeCallbackParams(1, null));

        } else if (H5GameActivity.isInit == H5GameActivity.INIT_FAIL) {
            LogUtil.d("h5 init 失败");
            onCallback(getCallback(str), makeCallbackParams(0, null));
        }

    }

    /**
     * 获取SDKInfo
     *
     * @return SdkInfo
     */
    @Override
    @JavascriptInterface
    public String getSdkInfo() {

        LogUtil.d("h5 getSdkInfo");
        // If a put fails, the exception is only logged and the partly filled object is still
        // returned as text.
        JSONObject params = new JSONObject();
        try {
            params.put("ad_id", SdkInfo.getInstance().getUnionChannel());
            params.put("app_id", SdkInfo.getInstance().getAppId());
            params.put("sdk_version", SdkInfo.getInstance().getSdkVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String sdkInfo = params.toString();
        LogUtil.d("getSdkInfo = " + sdkInfo);
        return sdkInfo;
    }

    /**
     * 获取签名
     *
     * @param json 参数
     * @return 签名
     */
    @SuppressWarnings("unchecked")
    @Override
    @JavascriptInterface
    public String getSign(String json) {
        LogUtil.d("h5 getSign");

        // Every top-level value is read with getString, which also turns numbers and booleans into
        // their text, so all values are signed as strings.
        Map<String, Object> parameterMap = new HashMap<>();

        try {
            //将json字符串转换为json对象
            JSONObject loginParams = new JSONObject(json);
            //获取json的key数组集合
            Iterator<String> sIterator = loginParams.keys();

            while (sIterator.hasNext()) {
                //获得key
                String key = sIterator.next();
                //根据key获取值
                String value = loginParams.getString(key);
                parameterMap.put(key, value);
            }
        } catch (JSONException e) {
            LogUtil.e("h5 getSign is error" + e.getMessage());
            e.printStackTrace();
            // Invalid JSON returns null to the page instead of a signature.
            return null;
        }

        Map<String, Object> sortMap = MapUtil.sortMapByKey(parameterMap);

        // Builds key=value pairs joined by &. For entries a=1 then b=2 the text is a=1&b=2& before
        // trimming; the last & is removed, and the server secret is appended with no separator.
        // The result, a=1&b=2 followed by the secret, is MD5-hashed. An empty object skips the
        // trim, so only the secret is hashed.
        StringBuilder signString = new StringBuilder("");
        //拼接参数
        for (Map.Entry<String, Object> entry : sortMap.entrySet()) {
            signString = signString.append(entry.getKey() + "=" + entry.getValue() + "&");
        }

        if (signString.length() > 0) {
            signString.deleteCharAt(signString.length() - 1);
        }
        signString.append(SdkInfo.getInstance().getUnionServerSecret());

        return EncryptUtil.md5(signString.toString());
    }

    /**
     * 用户登录
     *
     * @param str 参数
     */
    @Override
    @JavascriptInterface
    public void login(final String str) {

        LogUtil.d("h5 login Params = " + str);
        ((Activity) mWebView.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChannelInterface.login((Activity) mWebView.getContext(), new IDispatcherCb() {
                    @Override
                    public void onFinished(int resultCode, JSONObject object) {
                        // Result 0 is success and passes the SDK's JSON through as data. Any other
                        // code reports state 0 with empty data.
                        if (resultCode == 0) {
                            LogUtil.d("h5 login 成功");

                            onCallback(getCallback(str), makeCallbackParams(1, object));
                        } else {
                            LogUtil.d("h5 login 失败");
                            onCallback(getCallback(str), makeCallbackParams(0, null));
                        }
                    }
                }, new AccountActionListener() {
                    @Override
                    public void onAccountLogout() {
                        LogUtil.d("h5 onAccountLogout");
                        // A logout started from the SDK side calls a fixed global function with no
                        // arguments, producing javascript:window.zkH5gameFloatLogout().
                        onCallback("window.zkH5gameFloatLogout", "");
                    }
                });
            }
        });
    }

    /**
     * 登出
     *
     * @param str 参数
     */
    @Override
    @JavascriptInterface
    public void logout(final String str) {
        LogUtil.d("h5 logout Params = " + str);
        ((Activity) mWebView.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChannelInterface.logout((Activity) mWebView.getContext(), new IDispatcherCb() {
                    @Override
                    public void onFinished(int resultCode, JSONObject object) {
                        // Logout success is result code 22, not the 0 that login and pay treat as
                        // success.
                        if (22 == resultCode) {
                            LogUtil.d("h5 logout 成功");
                            onCallback(getCallback(str), makeCallbackParams(1, null));
                        } else {
                            LogUtil.d("h5 logout 失败");
                            onCallback(getCallback(str), makeCallbackParams(0, null));
                        }
                    }
                });
            }
        });
    }

    /**
     * 登录响应
     *
     * @param str 参数
     */
    @Override
    @JavascriptInterface
    public void onLoginRsp(final String str) {

        LogUtil.d("h5 onLoginRsp = " + str);
        ((Activity) mWebView.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Passes the page's raw login response to the channel SDK unchanged, on the UI
                // thread.
                ChannelInterface.onLoginRsp(str);
            }
        });
    }

    @Override
    @JavascriptInterface
    public void uploadUserData(String str) {

    }

    @Override
    @JavascriptInterface
    public void uploadBuyData(String str) {

    }

    /**
     * 支付
     *
     * @param str 参数
     */
    @Override
    @JavascriptInterface
    public void pay(final String str) {

        LogUtil.d("h5 buy Params = " + str);

        try {
            // Null or empty input returns without any callback, so the page gets no answer.
            if (str == null || str.length() == 0) {
                LogUtil.e("h5 buy Params is null ");
                return;
            }

            // Missing keys do not fail: optString gives an empty string and optInt gives 0, so a
            // request without total_charge is sent with a charge of 0. The callback name is read
            // here directly rather than through getCallback.
            JSONObject params = new JSONObject(str);

            final String out_trade_no = params.optString("out_trade_no");
            final int total_charge = params.optInt("total_charge");
            final String callback_url = params.optString("callback_url");
            final String product_id = params.optString("product_id");
            final String product_name = params.optString("product_name");
            final String product_desc = params.optString("product_desc");
            final int product_amount = params.optInt("product_amount");
            final String server_id = params.optString("server_id");
            final String role_id = params.optString("role_id");
            final String role_name = params.optString("role_name");
            final String extend = params.optString("extend");
            final String callback = params.optString("callback");

            ((Activity) mWebView.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ChannelInterface.buy((Activity) mWebView.getContext(), out_trade_no, total_charge, callback_url, product_id, product_name,
                            product_amount, product_desc, role_id, role_name, server_id, extend, new IDispatcherCb() {
                                @Override
                                public void onFinished(int resultCode, JSONObject object) {
                                    // As with login, 0 is success; the SDK's result object is not
                                    // passed on to the page.
                                    if (resultCode == 0) {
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
            // Unparseable JSON is only logged, and the page receives no callback.
            LogUtil.e("h5 buy get json Params is error");
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void getHtmlContent(String html) {
        // Prints the given HTML to standard output.
        System.out.println("====>html=" + html);
    }

    /**
     * 从JSON字符串中解析出通讯参数
     *
     * @param jsonStr JSON字符串
     * @return 通讯参数
     */
    private String getParams(String jsonStr) {

        try {
            JSONObject params = new JSONObject(jsonStr);
            return params.getString("");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 从JSON字符串中解析出回调方法
     *
     * @param jsonStr JSON字符串
     * @return 回调方法名称
     */
    private String getCallback(String jsonStr) {

        // Returns null when jsonStr is not a JSON object or has no callback key. getString turns a
        // non-string value into its text.
        try {
            JSONObject params = new JSONObject(jsonStr);
            return params.getString("callback");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 封装回调参数
     *
     * @param state 状态
     * @param data  数据
     * @return JSON字符串
     */
    private String makeCallbackParams(int state, JSONObject data) {

        // For state 1 and null data the result is {"state":1,"msg":"success","data":"{}"}. Null
        // data becomes the string "{}", not an empty object, and any state other than 0 reads as
        // success.
        JSONObject params = new JSONObject();

        try {
            params.put("state", state);
            params.put("msg", state == 0 ? "fail" : "success");
            params.put("data", data == null ? "{}" : data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtil.d("callbackParams = " + params);

        return params.toString();
    }

    /**
     * 执行H5回调方法
     *
     * @param method 方法
     * @param params 参数
     */
    private void onCallback(final String method, final String params) {


        // Posted to the WebView because loadUrl must run on its thread. The params text is
        // inserted raw as the argument, so JSON becomes an object literal, as in
        // cb({"state":1,...}). A null method name is concatenated as the text null.
        mWebView.post(new Runnable() {
            @Override
            public void run() {

                LogUtil.d("js callback method = " + method
                        + ", params = " + params);

                mWebView.loadUrl("javascript:" + method + "(" + params + ")");
            }
        });

    }

    @JavascriptInterface
    public void reportInfo(String str) {

        try {

            LogUtil.d("reportInfo type: " + str);
            // Empty input is logged and ignored.
            if(str==null || str.length()==0){
                LogUtil.e("h5 reportInfo Params is null ");
                return;
            }

            JSONObject params = new JSONObject(str);
            String event = params.optString("event"); // 事件标识
            String server_zone = params.optString("server_zone");// 服务器分组
            int server_id = params.optInt("server_id");// 服务器ID
            String server_name = params.optString("server_name");// 服务器名称
            // Unlike the opt calls, get throws when role_id is missing, which ends in the
            // JSONException catch. The value is kept as an Object and turned into text, so both
            // string and numeric ids work.
            Object role_id = params.get("role_id");// 角色id
            int role_level = params.optInt("role_level");// 角色等级
            String role_name = params.optString("role_name");// 角色昵称
            int role_cts = params.optInt("role_cts");// 角色创建时间
            String group_name = params.optString("group_name");// 派系名称
            int game_coin = params.optInt("game_coin");// 游戏币数量
            int vip_level = params.optInt("vip_level");// VIP等级

            RoleInfo roleInfo = new RoleInfo();
            int type = -1;
            // Only enter (type 0) and levelUp (type 1) are reported. Any other event stops here,
            // including a missing one, which optString turns into an empty string.
            if (event.equals("enter")) {
                type = 0;
            } else if (event.equals("levelUp")) {
                type = 1;
            } else {
                LogUtil.e("h5 reportInfo event type incorrect");
                return;
            }
            roleInfo.setType(type);
            roleInfo.setRole_id_s(role_id + "");
            roleInfo.setServer_zone(server_zone);
            roleInfo.setServerID(server_id);
            roleInfo.setServerName(server_name);
            roleInfo.setRoleLevel(role_level);
            roleInfo.setRoleName(role_name);
            roleInfo.setRole_cts(role_cts);
            roleInfo.setGroupName(group_name);
            // VIP level and game coin are stored as text, from values that optInt sets to 0 when
            // absent.
            roleInfo.setVipLevel(vip_level+"");
            roleInfo.setGameCoin(game_coin+"");

            // The game id comes from the ogame_id meta-data and goes through Integer.parseInt. Its
            // NumberFormatException for non-numeric text is not caught by the JSONException
            // handler below.
            UnionSDK.getInstance().onLogReport(mWebView.getContext(), roleInfo, Integer.parseInt(SdkInfo.getMetaData(mWebView.getContext(), "ogame_id")));


        } catch (JSONException e) {
            LogUtil.e("h5 reportInfo get json Params is error");
            e.printStackTrace();
        }

    }


}
