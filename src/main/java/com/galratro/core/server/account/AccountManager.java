package com.galratro.core.server.account;

import android.content.Context;
import android.text.TextUtils;

import com.galratro.core.common.bean.ServiceInfo;
import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.db.UserDao;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.server.login.LoginResponse;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Account calls to the SDK service. Every callback runs on the UI thread.
 */
public class AccountManager {
    private static final String PHONE_LOGIN = "手机登录:";

    public void requestVerifyCode(String phone, String scene, UnionCallBack callBack) {
        Map<String, Object> params = new TreeMap<>();
        params.put("phone", phone);
        params.put("scene", scene);
        ServiceInfo.post("sms/send", params, callBack);
    }

    public void register(UserInfo userInfo, UnionCallBack callBack) {
        Map<String, Object> params = new TreeMap<>();
        params.put("account", userInfo.getUserAccount());
        params.put("password", userInfo.getPassword());
        ServiceInfo.post("user/register", params, callBack);
    }

    public void registerByPhone(UserInfo userInfo, UnionCallBack callBack) {
        Map<String, Object> params = new TreeMap<>();
        params.put("phone", userInfo.getTelNum());
        params.put("password", userInfo.getPassword());
        params.put("code", userInfo.getVerifyCode());
        ServiceInfo.post("user/register_phone", params, callBack);
    }

    /**
     * Logs in with the account (or phone) and password when a password is given, else with the
     * phone and its SMS code, else with the phone and its login token. On success the account is
     * stored as the current one (UserDao "cur" → account key → credential): phone logins under
     * "手机登录:phone" with the token the service returned, account logins with the password.
     *
     * @param loginType the entry the login comes from; every screen here passes 1
     */
    public void login(Context context, UserInfo userInfo, int loginType, final UnionCallBack<LoginResponse> callBack) {
        final UserDao userDao = UserDao.getInstance(context);
        final Map<String, Object> params = new TreeMap<>();
        final String key;
        final String password = userInfo.getPassword();
        if (!TextUtils.isEmpty(password)) {
            key = TextUtils.isEmpty(userInfo.getUserAccount()) ? userInfo.getTelNum() : userInfo.getUserAccount();
            params.put("account", key);
            params.put("password", password);
        } else {
            key = PHONE_LOGIN + userInfo.getTelNum();
            params.put("phone", userInfo.getTelNum());
            if (!TextUtils.isEmpty(userInfo.getVerifyCode())) {
                params.put("code", userInfo.getVerifyCode());
            } else {
                params.put("token", userInfo.getLoginToken());
            }
        }
        ServiceInfo.post("user/login", params, new UnionCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                LoginResponse response = new LoginResponse(data);
                userDao.save(key, TextUtils.isEmpty(password) ? response.token : password);
                userDao.save("cur", key);
                callBack.onSuccess(response);
            }

            @Override
            public void onFailure(String failureMsg) {
                callBack.onFailure(failureMsg);
            }
        });
    }
}
