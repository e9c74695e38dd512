package com.galratro.core;

import android.content.Context;

import com.galratro.core.common.bean.RoleInfo;
import com.galratro.core.common.bean.ServiceInfo;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.server.login.LoginResponse;
import com.galratro.core.utils.LogUtil;

import java.util.Map;

import org.json.JSONObject;

public class UnionSDK {
    private static final UnionSDK INSTANCE = new UnionSDK();

    /**
     * Set by the SDK's caller; the login screens hand it each login's result.
     */
    public static UnionCallBack<LoginResponse> sLoginInnerCallback;

    public static UnionSDK getInstance() {
        return INSTANCE;
    }

    /**
     * Nothing in the SDK asks for a permission, so each result is only logged.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            LogUtil.d("permission " + permissions[i] + " result " + grantResults[i] + " (request " + requestCode + ")");
        }
    }

    /**
     * Posts the role to the SDK service for the game gameId.
     */
    public void onLogReport(Context context, RoleInfo roleInfo, int gameId) {
        Map<String, Object> params = roleInfo.toParams();
        params.put("game_id", gameId);
        ServiceInfo.post("role/report", params, new UnionCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                LogUtil.d("role report sent");
            }

            @Override
            public void onFailure(String failureMsg) {
                LogUtil.e("role report failed: " + failureMsg);
            }
        });
    }
}
