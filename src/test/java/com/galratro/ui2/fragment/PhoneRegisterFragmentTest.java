/*
 * Mounts PhoneRegisterFragment in a bare activity and drives its register form. The main test
 * meets each refusal in the order the form checks them: agreement, phone length, requested code,
 * typed code and password length. It then completes a registration that logs in and finishes the
 * host with RESULT_OK.
 */
package com.galratro.ui2.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galratro.core.res.UIManager;
import com.galratro.ui3.activity.ViewCommonContainerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.SdkServiceStub;
import testsupport.Ui;

@RunWith(RobolectricTestRunner.class)
public class PhoneRegisterFragmentTest {
    private Activity host;
    private View view;

    @Before
    public void setUp() throws Exception {
        SdkServiceStub.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        PhoneRegisterFragment fragment = new PhoneRegisterFragment();
        // commitNow attaches the fragment at once, so its view exists when setUp reads it.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        view = fragment.getView();
    }

    private View v(String name) {
        return view.findViewById(UIManager.getID(host, name));
    }

    private void type(String name, String text) {
        ((TextView) v(name)).setText(text);
    }

    private void registerRefuses(String toast) {
        v("zk_res2_btn_reg").performClick();
        // The refusal is checked through the text of the latest toast.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusesInOrderThenRegistersLogsInAndFinishesHost() throws Exception {
        registerRefuses("必须同意用户协议哦～");
        v("zk_res2_chk_agreement").performClick();
        // Seven digits fail the phone check, which comes after the agreement check.
        type("zk_res2_etx_phone", "1380000");
        registerRefuses("手机号码不正确～");
        String phone = "13800005001";
        type("zk_res2_etx_phone", phone);
        registerRefuses("请先获取验证码～");
        v("zk_res2_btn_get_verify_code").performClick();
        // Requesting the code is asynchronous, so the test waits until SdkServiceStub has recorded
        // a code for this phone.
        Ui.until("the code", () -> SdkServiceStub.smsCodes.containsKey(phone));
        registerRefuses("请输入验证码～");
        type("zk_res2_etx_verify_code", SdkServiceStub.smsCodes.get(phone));
        type("zk_res2_etx_pwd", "12345");
        // Five characters is one short of the six-character minimum.
        registerRefuses("密码不能少于6位哦～");
        type("zk_res2_etx_pwd", "123456");
        v("zk_res2_btn_reg").performClick();
        Ui.until("the host to finish", host::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        // Registering is followed by a user/login request with the same phone as the account.
        assertTrue(SdkServiceStub.requests.stream().anyMatch(r -> r.get("path").equals("user/login")
                && phone.equals(r.get("account"))));
    }

    @Test
    public void agreementLinkOpensContainerOnItem12() {
        v("zk_res2_tv_protocol").performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ViewCommonContainerActivity.class.getName(), started.getComponent().getClassName());
        // The agreement link opens the common container and passes the page in the "item" extra.
        assertEquals(12, started.getIntExtra("item", -1));
    }
}
