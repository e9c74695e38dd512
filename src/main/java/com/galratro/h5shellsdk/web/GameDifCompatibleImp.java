/*
 * Maps request URLs to bundled asset resources, using a JSON config read from assets once in the
 * constructor. If parsing fails the config stays null, canLoadLocal reports false and
 * getLocalResResponse returns null. getLocalResResponse looks the request URL up without its query
 * string as an exact key. getLocalResourcePath instead takes the first key found anywhere inside
 * the URL. Both return what the matching key maps to.
 */
package com.galratro.h5shellsdk.web;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import java.util.Iterator;

import org.json.JSONObject;

public class GameDifCompatibleImp implements IGameDifCompatible {
    private static final String TAG = "lisi-h5-dif";

    private Activity mActivity;

    /**
     * Keys are request URLs; values are either an asset path string or a JSON object that
     * ReplaceResourceUtil receives whole.
     */
    private JSONObject gameJsonConfig = null;

    public GameDifCompatibleImp(Activity curActivity){
        mActivity = curActivity;
        try {
            gameJsonConfig = new JSONObject(AssetsUtil.readFile(curActivity, "wk_h5_resource/config.json"));
        }catch (Exception e){
            e.printStackTrace();
            Log.i(TAG,"解析自定义wk_h5_resource--->config.json参数失败");
        }
    }

    @Override
    public boolean canLoadLocal() {
        return gameJsonConfig != null;
    }

    @Override
    public String transferGameUrl(Activity act, String url) {
        return url;
    }

    @Override
    public ResourceResponse getLocalResResponse(String webUrl, String requestUrl) {

        // The entry page URL can turn local loading off with the canLoadLocal=0 parameter; a
        // substring match, so it works in any position of the URL.
        if(webUrl.contains("canLoadLocal=0")){
            Log.i(TAG, "webview 入口rul---->" + webUrl + " 关闭了加载本地资源");
            return null;
        }

        if(gameJsonConfig == null){
            return null;
        }
        //过滤处理
        String cleanUrl = requestUrl.split("\\?")[0];
        // optString gives an empty string for a missing key, which the check below turns into
        // null. For an object value it gives the object's JSON text, so both value forms pass that
        // check.
        String localPath = gameJsonConfig.optString(cleanUrl);
        JSONObject jsonObject = gameJsonConfig.optJSONObject(cleanUrl);

        if(TextUtils.isEmpty(localPath)){
            return null;
        }
        Log.i(TAG, "localPath:" + localPath);
        // A string value goes to the path overload; an object value goes to the JSONObject
        // overload.
        if (jsonObject == null) {
            return ReplaceResourceUtil.getWebResourceResponse(mActivity, requestUrl, localPath);
        } else {
            Log.i(TAG, "jsonObject:" + jsonObject);
            return ReplaceResourceUtil.getWebResourceResponse(mActivity, requestUrl, jsonObject);
        }
    }

    @Override
    public String getLocalResourcePath(String requestUrl) {

        // gameJsonConfig is dereferenced without a null check, so callers must see canLoadLocal
        // return true first. When several keys occur in the URL, JSONObject key order decides
        // which one wins.
        Iterator<String> iterator = gameJsonConfig.keys();

        while (iterator.hasNext()){
            String key = iterator.next();
            if(requestUrl.contains(key)){
                return gameJsonConfig.optString(key);
            }
        }

        return null;
    }

}
