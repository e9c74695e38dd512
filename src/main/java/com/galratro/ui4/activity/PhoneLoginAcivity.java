/*
 * Runs a phone-number login screen: onCreate inflates the layout, initVariable finds the views by
 * resource name, and initListener wires them up. Tapping the code button, once the agreement
 * checkbox is ticked, asks the server for a verification code; on success a 60-second countdown
 * keeps that button disabled. Typing a four-character code into the code field sends a login with
 * the entered phone number. A successful login closes the top stacked SDK activity and forwards
 * the response to UnionSDK.sLoginInnerCallback, while a failed one clears the code field and shows
 * the message.
 */
package com.galratro.ui4.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galratro.core.UnionSDK;
import com.galratro.core.common.bean.SdkInfo;
import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.manager.SdkActivityStackManager;
import com.galratro.core.manager.ThirdLoginManager;
import com.galratro.core.res.UIManager;
import com.galratro.core.server.account.AccountManager;
import com.galratro.core.server.login.LoginResponse;
import com.galratro.core.utils.UiUtil;
import com.galratro.core.utils.ValidatorUtil;
import com.galratro.ui.base.BaseActivity;
import com.galratro.ui3.listener.CommonTextWatcher;

import java.lang.ref.WeakReference;

public class PhoneLoginAcivity extends BaseActivity {

    /**
     * Created in onCreate before initListener runs; both the code request and the login go through
     * this one instance.
     */
    AccountManager mAccountManager;
    /**
     * Set to this in onCreate and used as the context for dialogs, toasts, the protocol text and
     * the login calls.
     */
    private PhoneLoginAcivity mContext;
    private EditText zk_new_main_edt_phone;
    private EditText zk_new_input_phone_code;
    private TextView zk_new_tv_phone_code;
    private ImageView zk_new_main_iv_phone_close;
    private ImageView zk_new_main_redpackage_iv_back;
    private TextView zk_new_tv_phone_tip;
    /**
     * Counts down 60 seconds in one-second ticks and is started only when a code request succeeds;
     * the label shows whole seconds left by integer division, so 59500 ms remaining displays 59.
     */
    CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            zk_new_tv_phone_code.setEnabled(false);
            zk_new_tv_phone_code.setText("重新获取(" + millisUntilFinished / 1000 + ")");

        }

        @Override
        public void onFinish() {
            // When the countdown ends, the button is enabled again so the user can ask for another
            // code.
            zk_new_tv_phone_code.setEnabled(true);
            zk_new_tv_phone_code.setText("重新获取");
            ValidatorUtil.validatePhoneNum(zk_new_main_edt_phone.getText().toString());
        }
    };
    private TextView zk_new_main_tv_quick_protocol_tip;
    private CheckBox zk_new_main_cb_quick_protocol;

    /**
     * Left empty; the views are looked up in initVariable instead.
     */
    @Override
    protected void initView() {

    }

    @Override
    protected void initVariable() {
        // Views are resolved by name through UIManager.getID, so each of these names must exist in
        // the layout that onCreate inflates.
        zk_new_main_edt_phone = findViewById(UIManager.getID(this, "zk_new_main_edt_phone"));
        zk_new_input_phone_code = findViewById(UIManager.getID(this, "zk_new_input_phone_code"));
        zk_new_tv_phone_code = findViewById(UIManager.getID(this, "zk_new_tv_phone_code"));
        zk_new_main_iv_phone_close = findViewById(UIManager.getID(this, "zk_new_main_iv_phone_close"));
        zk_new_main_redpackage_iv_back = findViewById(UIManager.getID(this, "zk_new_main_redpackage_iv_back"));
        zk_new_tv_phone_tip = findViewById(UIManager.getID(this, "zk_new_tv_phone_tip"));
        zk_new_main_cb_quick_protocol=findViewById(UIManager.getID(this,"zk_new_main_cb_quick_protocol"));
        zk_new_main_tv_quick_protocol_tip=findViewById(UIManager.getID(this,"zk_new_main_tv_quick_protocol_tip"));
    }

    @Override
    protected void initListener() {
        // LinkMovementMethod is what lets the clickable spans in the protocol text react to taps.
        zk_new_main_tv_quick_protocol_tip.setMovementMethod(LinkMovementMethod.getInstance());	//设置TextView可点击
        zk_new_main_tv_quick_protocol_tip.setText(makeProtocolString(mContext,"#50c5f0"));
        zk_new_main_tv_quick_protocol_tip.setHighlightColor(getResources().getColor(android.R.color.transparent)); //设置点击后的颜色为透明，否则会一直出现高亮
        zk_new_tv_phone_tip.setVisibility(View.VISIBLE);
        // When the extra is true the screen was opened as the main entry, so the back button is
        // hidden and gets no listener.
        Boolean ismain = getIntent().getBooleanExtra("zk_invoke_phone_login", false);
        if (ismain) {
            zk_new_main_redpackage_iv_back.setVisibility(View.GONE);
        } else {
            zk_new_main_redpackage_iv_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Back pops the top entry from SdkActivityStackManager and finishes it, then
                    // starts a third-party login from this screen when the register type is
                    // "phone".
                    WeakReference<Activity> activity = SdkActivityStackManager.getInstance()
                            .popActivity();
                    if (activity != null) {
                        activity.get().finish();
                    }

                    if (SdkInfo.getInstance().getRegisterType().equals("phone")) {
                        ThirdLoginManager.getInstance().login(mContext);
                    }
                }
            });
        }

        zk_new_tv_phone_code.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The agreement checkbox gates the code request: if it is unticked, a toast is
                // shown and no network call is made.
                if (!zk_new_main_cb_quick_protocol.isChecked()){
                    Toast.makeText(PhoneLoginAcivity.this, "请先阅读并同意协议", Toast.LENGTH_LONG).show();
                    return;
                }
                requestPhoneCode();
            }
        });

        zk_new_main_edt_phone.addTextChangedListener(new CommonTextWatcher(null) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);

                // The clear icon is visible only while the phone field holds text.
                if (s.length() == 0) {
                    zk_new_main_iv_phone_close.setVisibility(View.GONE);
                } else {
                    ValidatorUtil.validatePhoneNum(s.toString());
                    zk_new_main_iv_phone_close.setVisibility(View.VISIBLE);
                }
            }
        });

        zk_new_main_iv_phone_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears both fields; emptying the phone field also fires the watcher above, which
                // hides this icon.
                zk_new_main_edt_phone.setText("");
                zk_new_input_phone_code.setText("");
            }
        });

        zk_new_input_phone_code.addTextChangedListener(new CommonTextWatcher(null) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                try {
                    // The login fires whenever the length becomes exactly 4: typing the fourth
                    // digit triggers it, a fifth does not, and deleting back from five to four
                    // triggers it again.
                    if (s.length() == 4) {
                        if (TextUtils.isEmpty(zk_new_main_edt_phone.getText())) {
                            // With no phone number the code is wiped, so the user has to type all
                            // four digits again after filling in the number.
                            zk_new_input_phone_code.setText("");
                            UiUtil.showShortToastOnUiThread(mContext, "手机号不能为空");
                            return;
                        }
                        UserInfo userInfo = new UserInfo();
                        userInfo.setTelNum(zk_new_main_edt_phone.getText().toString());
                        userInfo.setVerifyCode(zk_new_input_phone_code.getEditableText().toString());

                        mAccountManager.login(mContext, userInfo, 1, new UnionCallBack<LoginResponse>() {
                            @Override
                            public void onSuccess(LoginResponse loginInfo) {
                                // The soft keyboard is hidden before the stacked activity is
                                // closed.
                                InputMethodManager imm = (InputMethodManager) zk_new_input_phone_code.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (imm != null) {
                                    imm.hideSoftInputFromWindow(zk_new_input_phone_code.getWindowToken(),
                                            InputMethodManager.HIDE_NOT_ALWAYS);
                                }

                                // Closes whatever activity is on top of SdkActivityStackManager's
                                // stack; this activity is not finished directly here.
                                WeakReference<Activity> activity = SdkActivityStackManager.getInstance()
                                        .popActivity();
                                if (activity != null) {
                                    activity.get().finish();
                                }
                                if (UnionSDK.sLoginInnerCallback != null)
                                    UnionSDK.sLoginInnerCallback.onSuccess(loginInfo);
                            }

                            @Override
                            public void onFailure(final String failureMsg) {
                                // Views are touched here, so the work is posted to the UI thread.
                                // The code is cleared and the toast shown whether or not
                                // sLoginInnerCallback is set; only the callback waits for it.
                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        zk_new_input_phone_code.setText("");
                                        if (UnionSDK.sLoginInnerCallback != null) {
                                            UnionSDK.sLoginInnerCallback.onFailure(failureMsg);
                                        }
                                        UiUtil.showShortToastOnUiThread(mContext, failureMsg);
                                    }
                                });
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any exception while starting the login shows the resource-error toast and
                    // closes the screen.
                    e.printStackTrace();
                    Toast.makeText(PhoneLoginAcivity.this, "资源加载出现问题，请退出重试", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });
    }

    /**
     * Order matters: mContext and mAccountManager must be set before initListener, because the
     * listeners and the protocol text use them, and initVariable must run before initListener so
     * the views exist. Any failure shows a toast and finishes the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        try {
            mAccountManager = new AccountManager();
            setContentView(UIManager.getLayout(mContext, "zk_new_main_redpackage_common_phone_layout"));
            initVariable();
            initListener();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(PhoneLoginAcivity.this, "资源加载出现问题，请退出重试", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Shows a progress dialog and requests a code for the typed number with the "user_login2"
     * purpose; the result decides whether the countdown starts or the button is re-enabled.
     */
    private void requestPhoneCode() {
        UiUtil.showProgressDialog(mContext);
        mAccountManager.requestVerifyCode(zk_new_main_edt_phone.getText().toString(), "user_login2",
                new UnionCallBack() {

                    @Override
                    public void onSuccess(Object obj) {
                        // Guards against a missing context before touching the UI.
                        if (mContext == null) {
                            return;
                        }

                        // The success work is posted to the UI thread, because it hides the
                        // dialog, starts the timer and disables the button.
                        mContext.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                UiUtil.hideProgressDialog(mContext);
                                countDownTimer.start();
                                zk_new_tv_phone_code.setEnabled(false);
                            }
                        });
                    }

                    @Override
                    public void onFailure(String failureMsg) {
                        if (mContext == null) {
                            return;
                        }
                        UiUtil.hideProgressDialog(mContext);
                        // On failure the button is enabled again at once, so the user can retry
                        // without waiting for a countdown.
                        zk_new_tv_phone_code.setEnabled(true);
                        UiUtil.showShortToastOnUiThread(mContext, failureMsg);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops onTick and onFinish from updating views after the activity is
        // destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }
}
