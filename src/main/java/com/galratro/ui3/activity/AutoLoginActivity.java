/*
 * Automatic re-login for the last used account. It reads the current account name and its stored
 * secret from UserDao, shows the account in the layout's tip text (masked phone, WeChat nickname,
 * or the plain name) and spins a loader. After AUTO_LOGIN_DELAY a main-looper runnable logs in
 * unless the switch button has cleared isAuto or the activity is finishing. Pressing switch opens
 * HistoryAccountActivity instead. A successful login closes the top SDK activity and tells the
 * SDK's inner login callback; a failed one opens ViewCommonContainerActivity, passing the phone
 * number for phone-login accounts.
 */
package com.galratro.ui3.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galratro.core.UnionSDK;
import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.db.UserDao;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.manager.SdkActivityStackManager;
import com.galratro.core.res.UIManager;
import com.galratro.core.server.account.AccountManager;
import com.galratro.core.server.login.LoginResponse;
import com.galratro.core.utils.PreferenceUtil;
import com.galratro.core.utils.UiUtil;
import com.galratro.core.utils.ValidatorUtil;
import com.galratro.ui.base.BaseActivity;

import java.lang.ref.WeakReference;

public class AutoLoginActivity extends BaseActivity {
    /** How long the last account shows with the spinner before it is logged in. */
    private static final long AUTO_LOGIN_DELAY = 2000;

    private Context mContext;
    private LinearLayout zk_new_main_iv_auto_login_top_layout;
    private TextView zk_new_main_tv_auto_login_tip_top;
    private Button zk_new_main_iv_auto_login_switch;
    private UserDao userDao;
    /**
     * Cleared by the switch button; the delayed runnable reads it, so pressing switch during the
     * pause cancels the login.
     */
    private volatile Boolean isAuto;
    private ImageView zk_new_main_iv_auto_login_loading;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Order matters: initView sets the content view that initVariable searches, and
        // initListener uses the views found there. Any exception, such as a missing resource,
        // shows a toast and closes the screen.
        try {
            initView();
            initVariable();
            initListener();
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this, "资源加载出现问题，请退出重试",Toast.LENGTH_LONG).show();
            finish();
        }

    }

    @Override
    protected void initView() {
        // Set here, before initListener posts the delayed runnable that reads it.
        isAuto = true;
        setContentView(UIManager.getLayout(mContext, "zk_new_main_account_auto_login_layout"));
    }

    @Override
    protected void initVariable() {
        mAccountManager = new AccountManager();
        userDao = UserDao.getInstance(mContext);
        zk_new_main_iv_auto_login_top_layout = findViewById(
                UIManager.getID(mContext, "zk_new_main_iv_auto_login_top_layout"));

        zk_new_main_tv_auto_login_tip_top = findViewById(
                UIManager.getID(mContext, "zk_new_main_tv_auto_login_tip_top"));

        zk_new_main_iv_auto_login_switch = findViewById(
                UIManager.getID(mContext, "zk_new_main_iv_auto_login_switch"));

        // The current account name is stored under the key "cur", and its secret is stored under
        // the account name itself.
        curacc = userDao.findPassword("cur");
        curpwd = userDao.findPassword(curacc);
        // Four account forms: containing the phone-login marker, the part after the first colon is
        // the phone number and is masked; containing "wechat", the nickname is read from
        // preferences under the account name plus "nick_name"; a valid phone number alone is
        // masked; anything else is shown as it is. Each fills the placeholder in the layout's text
        // through String.format.
        if (curacc.contains("手机登录")) {

            // split(":")[1] takes the text between the first and second colon, so for
            // "marker:number" it yields the number.
            zk_new_main_tv_auto_login_tip_top.setText(String.format(zk_new_main_tv_auto_login_tip_top.getText().toString()
                    , ValidatorUtil.ellipsesTel(curacc.split(":")[1])));

        } else if (curacc.contains("wechat")) {
            zk_new_main_tv_auto_login_tip_top.setText(String.format(zk_new_main_tv_auto_login_tip_top.getText().toString()
                    , PreferenceUtil.getString(mContext, curacc + "nick_name")));
        } else if (ValidatorUtil.validatePhoneNum(curacc)) {
            zk_new_main_tv_auto_login_tip_top.setText(String.format(zk_new_main_tv_auto_login_tip_top.getText().toString()
                    , ValidatorUtil.ellipsesTel(curacc)));
        } else {
            zk_new_main_tv_auto_login_tip_top.setText(String.format(zk_new_main_tv_auto_login_tip_top.getText().toString()
                    , curacc));
        }


        zk_new_main_iv_auto_login_loading = findViewById(
                UIManager.getID(mContext, "zk_new_main_iv_auto_login_loading"));

        final Animation rotaAnimation = AnimationUtils.loadAnimation(mContext,
                UIManager.getAnimId(mContext, "zk_loading_anim"));
        // A linear interpolator keeps the spin at a constant speed.
        rotaAnimation.setInterpolator(new LinearInterpolator());
        zk_new_main_iv_auto_login_loading.startAnimation(rotaAnimation);
    }


    @Override
    protected void initListener() {
        zk_new_main_iv_auto_login_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAuto = false;
                exit();

            }
        });

        // After a short pause, in which the spinner turns and switch can still be pressed, the
        // welcome text replaces the loading state and the login starts, unless switch was pressed
        // or the screen was left.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // isFinishing stops the login if the screen was left during the pause, including
                // through exit.
                if (isAuto && !isFinishing()) {
                    zk_new_main_iv_auto_login_loading.clearAnimation();
                    zk_new_main_iv_auto_login_loading.setVisibility(View.GONE);
                    // Same four account forms as in initVariable, but the welcome text is appended
                    // instead of filling the layout's format.
                    if (curacc.contains("手机登录")) {
                        zk_new_main_tv_auto_login_tip_top.setText(ValidatorUtil.ellipsesTel(curacc.split(":")[1]) + " ,欢迎回来");
                    } else if (curacc.contains("wechat")) {
                        zk_new_main_tv_auto_login_tip_top.setText(PreferenceUtil.getString(mContext, curacc + "nick_name") + " ,欢迎回来");
                    } else if (ValidatorUtil.validatePhoneNum(curacc)) {
                        zk_new_main_tv_auto_login_tip_top.setText(ValidatorUtil.ellipsesTel(curacc) + " ,欢迎回来");

                    } else {
                        zk_new_main_tv_auto_login_tip_top.setText(curacc + " ,欢迎回来");
                    }

                    // The switch is hidden once the login starts, so it can no longer be
                    // interrupted.
                    zk_new_main_iv_auto_login_switch.setVisibility(View.GONE);
                    autoLogin();
                }
            }
        }, AUTO_LOGIN_DELAY);
    }

    private String curacc;
    private String curpwd;

    private void autoLogin() {
        final UserInfo userInfo = new UserInfo();
        // Phone-login accounts are sent as phone number plus stored login token; all others as
        // account plus stored password.
        if (curacc.contains("手机登录")) {
            // 手机登录使用登录令牌
            userInfo.setTelNum(curacc.split(":")[1]);
            userInfo.setLoginToken(curpwd);
        } else {
            userInfo.setUserAccount(curacc);
            userInfo.setPassword(curpwd);
        }
        UiUtil.showProgressDialog(mContext);
        mAccountManager.login(mContext, userInfo, 1,
                new UnionCallBack<LoginResponse>() {
                    @Override
                    public void onSuccess(LoginResponse loginResponse) {
                        UiUtil.hideProgressDialog(mContext);
                        // Closes the screen as the other login screens do, then tells the SDK
                        // callback.
                        WeakReference<Activity> activity = SdkActivityStackManager.getInstance()
                                .popActivity();
                        if (activity != null) {
                            activity.get().finish();
                        }
                        // The SDK callback, if one is registered, gets the response only after the
                        // screen has been closed.
                        if (UnionSDK.sLoginInnerCallback != null)
                            UnionSDK.sLoginInnerCallback.onSuccess(loginResponse);

                    }

                    @Override
                    public void onFailure(String msg) {
                        UiUtil.hideProgressDialog(mContext);
                        UiUtil.showShortToastOnUiThread(mContext, msg);
                        // Runs after the toast and replaces this screen with the error container.
                        loginError();
                    }
                });
    }

    AccountManager mAccountManager;

    /**
     * Posts to the UI thread, closes the top SDK-stack activity and opens the account history
     * screen.
     */
    private void exit() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkActivityStackManager.getInstance().popActivity().get().finish();
                Intent intent = new Intent();
                intent.setClass(mContext, HistoryAccountActivity.class);
                mContext.startActivity(intent);

            }
        });
    }

    /**
     * Closes the top SDK-stack activity and opens ViewCommonContainerActivity with "item" set to
     * 0.
     */
    private void loginError() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkActivityStackManager.getInstance().popActivity().get().finish();
                Intent intent = new Intent();
                intent.setClass(mContext, ViewCommonContainerActivity.class);
                // Only a non-empty account without "qphone" can add an extra; a phone-login
                // account adds its number as "loginErrorPhone", and a "wechat" account adds
                // nothing.
                if (curacc != null && !TextUtils.isEmpty(curacc) && !curacc.contains("qphone")) {
                    if (curacc.contains("手机登录")) {
                        intent.putExtra("loginErrorPhone", curacc.split(":")[1]);
                    } else if (curacc.contains("wechat")) {
                    }
                }
                intent.putExtra("item", 0);
                mContext.startActivity(intent);

            }
        });

    }


}
