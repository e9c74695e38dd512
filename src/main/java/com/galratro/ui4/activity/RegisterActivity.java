/*
 * Shows an account-and-password form that registers a new account and then logs straight into it.
 * onCreate inflates the layout by name, then initVariable looks up every view and initListener
 * wires the watchers and clicks, so lookup must finish before listeners are attached. On the
 * register button the typed pair goes to AccountManager.register. On success the same UserInfo is
 * passed to login. The login result goes to UnionSDK.sLoginInnerCallback after the top SDK
 * activity is popped and finished.
 */
package com.galratro.ui4.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galratro.core.UnionSDK;
import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.manager.SdkActivityStackManager;
import com.galratro.core.res.UIManager;
import com.galratro.core.server.account.AccountManager;
import com.galratro.core.server.login.LoginResponse;
import com.galratro.core.utils.UiUtil;
import com.galratro.core.utils.ValidatorUtil;
import com.galratro.ui.base.BaseActivity;
import com.galratro.ui3.listener.CommonTextWatcher;
import com.galratro.ui3.listener.ZKViewOnClickListener;
import com.zkyouxi.media.ZKMeidaManager;

import java.lang.ref.WeakReference;

public class RegisterActivity extends BaseActivity {
    /**
     * Shared by the register call and the follow-up login; it is created in initVariable, so it is
     * null before onCreate runs.
     */
    private AccountManager mAccountManager;
    /**
     * Set to this in onCreate before initVariable runs, because the first view lookup there passes
     * it to UIManager.
     */
    private Context mContext;
    private CheckBox zk_new_cb_quick_pwd_eye, zk_new_main_cb_quick_protocol;
    private TextView zk_new_main_tv_account_quick_login, zk_new_main_tv_quick_protocol_tip, zk_new_main_tv_quick_protocol;
    private EditText zk_new_main_edt_quick_account, zk_new_main_edt_quick_pwd;
    private ImageView zk_new_main_iv_quick_account_close, zk_new_main_iv_quick_pwd_close, zk_new_main_redpackage_iv_back;

    @Override
    protected void initView() {

    }

    @Override
    protected void initVariable() {
        mAccountManager = new AccountManager();
        zk_new_main_redpackage_iv_back = findViewById(UIManager.getID(mContext, "zk_new_main_redpackage_iv_back"));
        // Ids are resolved from resource names at run time. A name with no matching view in this
        // layout leaves its field null, and initListener then throws on it; the catch in onCreate
        // turns that into a toast and finish.
        zk_new_main_edt_quick_account = findViewById(UIManager.getID(this, "zk_new_main_edt_account"));
        zk_new_main_iv_quick_account_close = findViewById(UIManager.getID(this, "zk_new_main_iv_account_close"));
        zk_new_main_edt_quick_pwd = findViewById(UIManager.getID(this, "zk_new_main_edt_pwd"));
        zk_new_main_iv_quick_pwd_close = findViewById(UIManager.getID(this, "zk_new_main_iv_pwd_close"));
        zk_new_cb_quick_pwd_eye = findViewById(UIManager.getID(this, "zk_new_iv_eye"));
        zk_new_main_tv_account_quick_login = findViewById(UIManager.getID(this, "zk_new_main_tv_account_login"));
        zk_new_main_tv_quick_protocol_tip = findViewById(UIManager.getID(this, "zk_new_main_tv_quick_protocol_tip"));
        zk_new_main_cb_quick_protocol = findViewById(UIManager.getID(this, "zk_new_main_cb_quick_protocol"));
        zk_new_main_tv_quick_protocol = findViewById(UIManager.getID(this, "zk_new_main_tv_quick_protocol"));

    }

    @Override
    protected void initListener() {
        // The movement method lets the links in the text from makeProtocolString react to taps,
        // and the transparent highlight keeps a tapped span from being shaded.
        zk_new_main_tv_quick_protocol_tip.setMovementMethod(LinkMovementMethod.getInstance());
        zk_new_main_tv_quick_protocol_tip.setText(makeProtocolString(mContext, "#50c5f0"));
        zk_new_main_tv_quick_protocol_tip.setHighlightColor(getResources().getColor(
                android.R.color.transparent));
        zk_new_main_edt_quick_account.addTextChangedListener(new CommonTextWatcher(zk_new_main_edt_quick_account) {
            @Override
            public void afterTextChanged(final Editable editable) {
                super.afterTextChanged(editable);
                // Both visible branches need a non-empty account, so the clear icon shows exactly
                // when the account field has text; the password length does not change the
                // outcome.
                if (editable.length() != 0 && zk_new_main_edt_quick_pwd.getText().length() != 0) {
                    zk_new_main_iv_quick_account_close.setVisibility(View.VISIBLE);
                } else if (editable.length() != 0 && zk_new_main_edt_quick_pwd.getText().length() == 0){
                    zk_new_main_iv_quick_account_close.setVisibility(View.VISIBLE);
                } else {
                    zk_new_main_iv_quick_account_close.setVisibility(View.GONE);
                }
            }
        });
        zk_new_main_iv_quick_account_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Clearing the account also clears the password, so each watcher then hides its
                // own clear icon.
                zk_new_main_edt_quick_account.setText("");
                zk_new_main_edt_quick_pwd.setText("");
            }
        });
        //侦测编辑框输入状况
        zk_new_main_edt_quick_pwd.addTextChangedListener(new CommonTextWatcher(zk_new_main_edt_quick_pwd) {
            @Override
            public void afterTextChanged(final Editable editable) {
                super.afterTextChanged(editable);
                // Same rule as the account watcher: the icon follows only the password field's own
                // length.
                if (editable.length() != 0 && zk_new_main_edt_quick_account.getText().length() != 0) {
                    zk_new_main_iv_quick_pwd_close.setVisibility(View.VISIBLE);
                } else if (editable.length() != 0 && zk_new_main_edt_quick_account.getText().length() == 0){
                    zk_new_main_iv_quick_pwd_close.setVisibility(View.VISIBLE);
                } else {
                    zk_new_main_iv_quick_pwd_close.setVisibility(View.GONE);
                }

            }
        });
        zk_new_main_iv_quick_pwd_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Only the password is cleared here; the account text is kept.
                zk_new_main_edt_quick_pwd.setText("");

            }
        });
        zk_new_cb_quick_pwd_eye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs after the click has toggled the box, so the state passed is the new one.
                UiUtil.setPasswordVisibility(zk_new_cb_quick_pwd_eye.isChecked(), zk_new_main_edt_quick_pwd);

            }
        });
        zk_new_main_redpackage_iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes whatever activity is on top of the SDK stack rather than calling finish
                // on this one directly.
                WeakReference<Activity> activity = SdkActivityStackManager.getInstance().popActivity();
                if (activity != null) {
                    activity.get().finish();
                }
            }
        });
        zk_new_main_tv_account_quick_login.setOnClickListener(new ZKViewOnClickListener() {
            @Override
            public void banTouch() {
                super.banTouch();
                // An unchecked protocol box is ticked by simulating a tap, so registration goes
                // ahead instead of being blocked.
                if (!zk_new_main_cb_quick_protocol.isChecked()) {
                    zk_new_main_cb_quick_protocol.performClick();
                }
                final UserInfo userInfo = new UserInfo();
                userInfo.setUserAccount(zk_new_main_edt_quick_account.getText().toString());
                userInfo.setPassword(zk_new_main_edt_quick_pwd.getText().toString());
                // A phone-number account stops here with a toast, before the progress dialog or
                // any network call; such users are sent to phone login instead.
                if (ValidatorUtil.validatePhoneNum(userInfo.getUserAccount())) {
                    UiUtil.showShortToastOnUiThread(mContext, "手机号无需注册，可直接手机登录");
                    return;
                }
                // Each path below hides this dialog again: register failure, login failure and
                // login success.
                UiUtil.showProgressDialog(mContext);
                mAccountManager.register(userInfo, new UnionCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        // The new account is reported to the media manager, tagged "quick", before
                        // the automatic login starts.
                        ZKMeidaManager.getSingleInstance().register(new String[]{"quick",userInfo.getUserAccount()});
                        // Logs in with the same UserInfo, so the credentials just registered are
                        // reused without asking the user again.
                        mAccountManager.login(mContext, userInfo, 1, new UnionCallBack<LoginResponse>() {
                            @Override
                            public void onSuccess(LoginResponse data) {
                                // The screen is popped and finished before the toast and the
                                // callback, so the caller is told only after the form is gone.
                                WeakReference<Activity> activity = SdkActivityStackManager.getInstance().popActivity();
                                if (activity != null) {
                                    activity.get().finish();
                                }
                                UiUtil.showShortToastOnUiThread(mContext, "快速注册登录成功～");
                                UiUtil.hideProgressDialogOnUiThread(mContext);
                                // The inner login callback may be unset, so it is checked before
                                // use on both login outcomes.
                                if (UnionSDK.sLoginInnerCallback != null) {
                                    UnionSDK.sLoginInnerCallback.onSuccess(data);
                                }
                            }

                            @Override
                            public void onFailure(String msg) {
                                // A failed automatic login closes the dialog, shows the message and
                                // tells the inner login callback. The account stays registered.
                                UiUtil.hideProgressDialogOnUiThread(mContext);
                                UiUtil.showShortToastOnUiThread(mContext, msg);
                                if (UnionSDK.sLoginInnerCallback != null) {
                                    UnionSDK.sLoginInnerCallback.onFailure(msg);
                                }

                            }
                        });
                    }

                    @Override
                    public void onFailure(String msg) {
                        // A failed registration only closes the dialog and shows the message; the
                        // form stays open and the inner login callback is not told.
                        UiUtil.hideProgressDialogOnUiThread(mContext);
                        UiUtil.showShortToastOnUiThread(mContext,msg);
                    }
                });

            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // An exception from layout inflation, view lookup or listener wiring lands here, so a
        // missing resource closes the screen with a toast instead of crashing it.
        try {
            setContentView(UIManager.getLayout(this, "zk_new_main_redpackage_register"));
            initVariable();
            initListener();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "资源加载出现问题，请退出重试", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * The empty body swallows the back key, so the back icon is the way this screen is closed.
     */
    @Override
    public void onBackPressed() {
    }
}
