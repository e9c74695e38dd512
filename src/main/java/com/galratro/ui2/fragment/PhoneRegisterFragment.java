/*
 * A phone-number registration screen: the user first asks for an SMS code, which locks the code
 * button behind a 60-second countdown, then submits phone, code and password. register checks its
 * inputs in a fixed order, sends the registration and, on success, logs in with the same UserInfo.
 * The shared login callback passes the result to the SDK's inner login callback and, if the
 * fragment is still attached, closes the host activity with RESULT_OK. mContext comes from
 * onAttach and view from onCreateView, and both must be set before initVariable looks up the child
 * views that initListener then wires.
 */
package com.galratro.ui2.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sdk.invoke.InvokeUi;
import com.galratro.core.UnionSDK;
import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.res.UIManager;
import com.galratro.core.server.account.AccountManager;
import com.galratro.core.server.login.LoginResponse;
import com.galratro.core.utils.UiUtil;
import com.galratro.core.utils.ValidatorUtil;
import com.galratro.ui.base.BaseFragment;

public class PhoneRegisterFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Root of the inflated layout; initVariable finds every child view in it, so it needs
     * onCreateView to have run first.
     */
    private View view;
    private EditText accountEtx;
    private EditText passwordEtx;
    private CheckBox agreementChk;
    private TextView agreementTv;
    private Button registerBtn;
    private AccountManager mAccountManager;
    private EditText verifyCodeEtx;
    private Button getVerificationCodeBtn;
    /**
     * Set once a code request passes the phone check and never cleared, so register only knows
     * that a request was sent, not that it succeeded.
     */
    private boolean isVerifyCodeBtnClick = false;
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Android calls onAttach before onCreateView, so the layout lookup in onCreateView can use
        // this context.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is looked up by name at runtime through UIManager; attachToRoot is false
        // because the fragment host adds the view itself.
        view = inflater.inflate(UIManager.getLayout(mContext,"zk_res2_fragment_phone_register"), container, false);
        return view;
    }

    @Override
    protected void initVariable() {
        accountEtx = view.findViewById(UIManager.getID(mContext,"zk_res2_etx_phone"));
        passwordEtx = view.findViewById(UIManager.getID(mContext,"zk_res2_etx_pwd"));
        agreementChk = view.findViewById(UIManager.getID(mContext,"zk_res2_chk_agreement"));
        agreementTv = view.findViewById(UIManager.getID(mContext,"zk_res2_tv_protocol"));
        registerBtn = view.findViewById(UIManager.getID(mContext,"zk_res2_btn_reg"));
        verifyCodeEtx = view.findViewById(UIManager.getID(mContext,"zk_res2_etx_verify_code"));
        getVerificationCodeBtn = view.findViewById(UIManager.getID(mContext,"zk_res2_btn_get_verify_code"));
        // One AccountManager serves the code request, the registration and the login that follows
        // it.
        mAccountManager = new AccountManager();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {
        registerBtn.setOnClickListener(this);
        agreementTv.setOnClickListener(this);
        getVerificationCodeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Clicks are routed by comparing the clicked view's id with each wired view's id, so every
        // view handled here must have a distinct id.
        int id = v.getId();
        if (id == registerBtn.getId()) {
            register();
        } else if (id == agreementTv.getId()) {
            // 查看用户协议
            InvokeUi.invokeFragmentCommonContainer(mContext, 12);
        } else if (id == getVerificationCodeBtn.getId()) {
            // 获取验证码
            requestVerifyCode();
        }
    }

    private void requestVerifyCode() {
        String phone = accountEtx.getText().toString();
        if (!ValidatorUtil.validatePhoneNum(phone)) {
            UiUtil.showShortToast(mContext, "手机号码不正确～");
            return;
        }
        // The button is locked and the countdown started before the network call, so repeated taps
        // cannot send a second request while the first is pending; the timer unlocks it after 60
        // seconds.
        getVerificationCodeBtn.setClickable(false);
        countDownTimer.start();
        isVerifyCodeBtnClick = true;
        mAccountManager.requestVerifyCode(phone, "user_register", new UnionCallBack() {
            @Override
            public void onSuccess(Object o) {
            }

            @Override
            public void onFailure(String msg) {
                // The failure may arrive off the main thread, so the toast uses the UI-thread
                // helper and the button changes are posted to the UI thread.
                UiUtil.showShortToastOnUiThread(getActivity(), msg);
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cancelling first stops a pending onTick from overwriting the resend
                        // label set next.
                        countDownTimer.cancel();
                        getVerificationCodeBtn.setClickable(true);
                        getVerificationCodeBtn.setText("重新发送");
                    }
                });
            }
        });
    }

    private void register() {
        // Checks run in order: agreement, phone format, code requested, code non-empty, password
        // rule; the first that fails shows its toast and stops.
        if (agreementChk.isChecked()) {
            final String account = accountEtx.getText().toString();
            final String password = passwordEtx.getText().toString();
            final String verifyCode = verifyCodeEtx.getText().toString();
            if (!ValidatorUtil.validatePhoneNum(account)) {
                UiUtil.showShortToast(mContext, "手机号码不正确～");
                return;
            }

            if (!isVerifyCodeBtnClick) {
                UiUtil.showShortToast(mContext, "请先获取验证码～");
                return;
            }

            if (TextUtils.isEmpty(verifyCode)) {
                UiUtil.showShortToast(mContext, "请输入验证码～");
                return;
            }

            if (!ValidatorUtil.validatePassword(password)) {
                UiUtil.showShortToast(mContext, "密码不能少于6位哦～");
                return;
            }
            final UserInfo userInfo = new UserInfo();
            userInfo.setTelNum(account);
            // The phone number fills both the phone and the account field, so the same object can
            // be passed straight to the automatic login.
            userInfo.setUserAccount(account);
            userInfo.setPassword(password);
            userInfo.setVerifyCode(verifyCode);
            UiUtil.showProgressDialog(getActivity());
            mAccountManager.registerByPhone(userInfo, new UnionCallBack() {
                @Override
                public void onSuccess(Object o) {
                    UiUtil.hideProgressDialog(mContext);
                    // 注册成功后自动为其登录
                    mAccountManager.login(mContext, userInfo, 1,
                            loginResponseUnionCallBack);
                }

                @Override
                public void onFailure(String msg) {
                    UiUtil.hideProgressDialog(mContext);
                    UiUtil.showShortToastOnUiThread(mContext, msg);
                }
            });

        } else {
            UiUtil.showShortToast(mContext, "必须同意用户协议哦～");
        }
    }

    /**
     * Counts 60 seconds in 1-second steps; onTick shows whole seconds left by integer division,
     * e.g. 45,300 ms left shows 45.
     */
    CountDownTimer countDownTimer = new CountDownTimer(60000L, 1000L) {
        @Override
        public void onTick(long millisUntilFinished) {
            getVerificationCodeBtn.setText(millisUntilFinished / 1000 + "秒后重发");
        }

        @Override
        public void onFinish() {
            getVerificationCodeBtn.setClickable(true);
            getVerificationCodeBtn.setText("重新发送");
        }

    };

    /**
     * Shared by every successful registration; the SDK callback is notified first, even if the
     * fragment has since been detached.
     */
    private UnionCallBack<LoginResponse> loginResponseUnionCallBack = new UnionCallBack<LoginResponse>() {
        @Override
        public void onSuccess(LoginResponse loginResponse) {
            if (UnionSDK.sLoginInnerCallback != null)
                UnionSDK.sLoginInnerCallback.onSuccess(loginResponse);
            final Activity activity = getActivity();
            // getActivity returns null once the fragment is detached, and then there is no screen
            // to close.
            if (activity == null)
                return;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            });
        }

        @Override
        public void onFailure(String msg) {
            if (UnionSDK.sLoginInnerCallback != null)
                UnionSDK.sLoginInnerCallback.onFailure(msg);
        }
    };

    @Override
    public void onDestroy() {
        // Stops the countdown so onTick and onFinish cannot touch the button after the fragment is
        // destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }
}
