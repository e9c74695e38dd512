/*
 * Tests the code login of PhoneLoginAcivity. Requesting a code needs the protocol box checked and
 * starts a countdown. The login is then sent by itself, with no button press, once the code field
 * holds a full four-digit code.
 */
package com.galratro.ui4.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galratro.core.res.UIManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.SdkServiceStub;
import testsupport.Ui;

@RunWith(RobolectricTestRunner.class)
public class PhoneLoginAcivityTest {
    private PhoneLoginAcivity screen;

    @Before
    public void setUp() throws Exception {
        SdkServiceStub.start();
        screen = Robolectric.buildActivity(PhoneLoginAcivity.class).setup().get();
    }

    /**
     * The generic return lets each caller take the view type it needs without a cast.
     */
    private <T extends View> T v(String name) {
        return screen.findViewById(UIManager.getID(screen, name));
    }

    @Test
    public void requestsCodeAndLogsInOnFourthDigit() throws Exception {
        String phone = "13800005041";
        EditText code = v("zk_new_input_phone_code");
        TextView codeButton = v("zk_new_tv_phone_code");
        ((EditText) v("zk_new_main_edt_phone")).setText(phone);
        codeButton.performClick();
        // Without the protocol checked, the code request is refused with a toast.
        assertEquals("请先阅读并同意协议", ShadowToast.getTextOfLatestToast());
        v("zk_new_main_cb_quick_protocol").performClick();
        codeButton.performClick();
        // The button shows a countdown and is disabled while it runs.
        Ui.until("the countdown", () -> codeButton.getText().toString().startsWith("重新获取("));
        assertFalse(codeButton.isEnabled());
        String sent = SdkServiceStub.smsCodes.get(phone);
        for (char digit : sent.toCharArray()) {
            // The digits go in one at a time, so the login fires only once the code is complete;
            // the count of one below confirms this.
            code.append(String.valueOf(digit));
        }
        Ui.until("the screen to close", screen::isFinishing);
        assertEquals(1, SdkServiceStub.requests.stream().filter(r -> r.get("path").equals("user/login")).count());
    }

    @Test
    public void wrongCodeShowsFailureToast() throws Exception {
        ((EditText) v("zk_new_main_edt_phone")).setText("13800005042");
        ((EditText) v("zk_new_input_phone_code")).setText("0000");
        Ui.until("the failure toast", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The refused code is cleared for a new try, and the screen stays open.
        assertEquals("", ((EditText) v("zk_new_input_phone_code")).getText().toString());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void backReopensMainPhoneLogin() {
        v("zk_new_main_redpackage_iv_back").performClick();
        assertTrue(screen.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PhoneLoginAcivity.class.getName(), next.getComponent().getClassName());
        // Back finishes this screen and restarts it with "zk_invoke_phone_login" set.
        assertTrue(next.getBooleanExtra("zk_invoke_phone_login", false));
    }
}
