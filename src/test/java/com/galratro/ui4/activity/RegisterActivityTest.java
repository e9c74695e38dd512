package com.galratro.ui4.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.galratro.core.res.UIManager;
import com.zkyouxi.media.ZKMeidaManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.SdkServiceStub;
import testsupport.Ui;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Before
    public void setUp() throws Exception {
        // start() clears the recorded requests on each call, but the server and its in-memory
        // accounts last for the whole JVM, so each test uses its own account name.
        SdkServiceStub.start();
    }

    private static RegisterActivity register(String account, String password) {
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) screen.findViewById(UIManager.getID(screen, "zk_new_main_edt_account"))).setText(account);
        ((EditText) screen.findViewById(UIManager.getID(screen, "zk_new_main_edt_pwd"))).setText(password);
        // The click only sends the work off; the replies come back later on okhttp threads, so
        // callers must wait with Ui.until rather than check at once.
        screen.findViewById(UIManager.getID(screen, "zk_new_main_tv_account_login")).performClick();
        return screen;
    }

    @Test
    public void refusesPhoneNumber() throws Exception {
        RegisterActivity screen = register("13800005061", "pass5061");
        Ui.until("the toast", () -> "手机号无需注册，可直接手机登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void registersLogsInAndClosesThenRefusesTakenAccount() throws Exception {
        RegisterActivity screen = register("zkreg5062", "pass5062");
        Ui.until("the screen to close", screen::isFinishing);
        List<String[]> reported = ZKMeidaManager.getSingleInstance().registrations;
        assertArrayEquals(new String[]{"quick", "zkreg5062"}, reported.get(reported.size() - 1));
        Ui.until("the toast", () -> "快速注册登录成功～".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one user/login form for this account is expected; setUp cleared the list, so the
        // count covers this test only.
        assertEquals(1, SdkServiceStub.requests.stream().filter(r -> r.get("path").equals("user/login")
                && "zkreg5062".equals(r.get("account"))).count());

        // The service keeps the first password it got for an account, so a second registration
        // with a different password fails with its own message, and the screen must stay open.
        RegisterActivity again = register("zkreg5062", "other5062");
        Ui.until("the server's message", () -> "账号已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }
}
