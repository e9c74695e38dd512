package com.galratro.core.common.bean;

import android.os.Handler;
import android.os.Looper;

import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.utils.EncryptUtil;
import com.galratro.core.utils.HttpUtil;
import com.galratro.core.utils.MapUtil;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK service: its address, its request sign and its signed form posts.
 */
public class ServiceInfo {
    public static final String API = "https://api.sdk-service.example/api/v1/";

    /**
     * @return md5 of the pairs sorted by key as "k=v" joined by "&amp;", followed by the server secret
     */
    public static String getSign(Map<String, Object> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> entry : MapUtil.sortMapByKey(params).entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return EncryptUtil.md5(text.append(SdkInfo.getInstance().getUnionServerSecret()).toString());
    }

    /**
     * Posts params to API + path with game_id (unless given), ad_id, ts and sign added. The
     * callback runs on the UI thread: onSuccess with the reply's data when its ret is 1, else
     * onFailure with its msg.
     */
    public static void post(String path, Map<String, Object> params, final UnionCallBack<JSONObject> callBack) {
        if (!params.containsKey("game_id")) {
            params.put("game_id", SdkInfo.getInstance().getAppId());
        }
        params.put("ad_id", SdkInfo.getInstance().getUnionChannel());
        params.put("ts", System.currentTimeMillis() / 1000);
        params.put("sign", getSign(params));
        HttpUtil.getInstance().post(API + path, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callBack, null, "网络异常，请稍后重试");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject body = new JSONObject(response.body().string());
                    if (body.optInt("ret") == 1) {
                        JSONObject data = body.optJSONObject("data");
                        deliver(callBack, data == null ? new JSONObject() : data, null);
                    } else {
                        deliver(callBack, null, body.optString("msg"));
                    }
                } catch (JSONException e) {
                    deliver(callBack, null, "服务器数据异常");
                }
            }
        });
    }

    private static void deliver(final UnionCallBack<JSONObject> callBack, final JSONObject data, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (data != null) {
                    callBack.onSuccess(data);
                } else {
                    callBack.onFailure(msg);
                }
            }
        });
    }
}
