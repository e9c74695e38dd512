/*
 * Tests AutoLoginActivity, which reads the current account from UserDao and logs it in after a
 * short pause. The tests fill the store with store() or with a real earlier login, then advance
 * the main looper with pause() so the delayed step runs. Four outcomes are covered: a stored phone
 * logs in and the screen closes; the switch button opens account history instead; a stale token
 * opens the container with the phone; an empty store shows a toast and finishes.
 */
package com.galratro.ui3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.db.UserDao;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.res.UIManager;
import com.galratro.core.server.account.AccountManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.SdkServiceStub;
import testsupport.Ui;

@RunWith(RobolectricTestRunner.class)
public class AutoLoginActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        SdkServiceStub.start();
    }

    /** Runs an AccountManager call to its answer. */
    private static class Answer implements UnionCallBack {
        /**
         * volatile so the polling thread sees the write from whichever thread runs the callback.
         */
        volatile boolean done;

        public void onSuccess(Object data) {
            done = true;
        }

        public void onFailure(String msg) {
            done = true;
        }
    }

    private AutoLoginActivity launch() {
        return Robolectric.buildActivity(AutoLoginActivity.class).setup().get();
    }

    private static String tip(AutoLoginActivity a) {
        return ((TextView) a.findViewById(UIManager.getID(a, "zk_new_main_tv_auto_login_tip_top"))).getText().toString();
    }

    private static long logins() {
        // Counts recorded login requests, which the pause tests compare before and after.
        return SdkServiceStub.requests.stream().filter(r -> r.get("path").equals("user/login")).count();
    }

    private static void pause() {
        // Moves the main looper's clock two seconds ahead, which runs whatever the screen posted
        // with a delay up to then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Writes the same shape a login leaves: the credential under its account key, and "cur" naming
     * that key.
     */
    private void store(String account, String credential) {
        UserDao.getInstance(app).save(account, credential);
        UserDao.getInstance(app).save("cur", account);
    }

    @Test
    public void logsInStoredPhoneAfterPauseAndCloses() throws Exception {
        String phone = "13800005011";
        AccountManager accounts = new AccountManager();
        Answer sent = new Answer();
        accounts.requestVerifyCode(phone, "user_login2", sent);
        Ui.until("the code", () -> sent.done);
        UserInfo user = new UserInfo();
        user.setTelNum(phone);
        user.setVerifyCode(SdkServiceStub.smsCodes.get(phone));
        Answer earlier = new Answer();
        // A real code login leaves the phone key and its token stored, so the screen finds a
        // current phone account.
        accounts.login(app, user, 1, earlier);
        Ui.until("the earlier login", () -> earlier.done);

        AutoLoginActivity screen = launch();
        // The tip masks the middle four digits, so 13800005011 shows as 138****5011.
        assertTrue(tip(screen), tip(screen).startsWith("138****5011"));
        assertNotNull(screen.findViewById(UIManager.getID(screen, "zk_new_main_iv_auto_login_loading")).getAnimation());
        // Only the earlier login so far, because the screen has not logged in before the pause.
        assertEquals(1, logins());
        pause();
        Ui.until("the screen to close", screen::isFinishing);
        assertEquals(2, logins());
    }

    @Test
    public void switchDuringPauseOpensHistoryInstead() {
        store("zkuser5021", "secret5021");
        AutoLoginActivity screen = launch();
        assertTrue(tip(screen), tip(screen).startsWith("zkuser5021"));
        View switchButton = screen.findViewById(UIManager.getID(screen, "zk_new_main_iv_auto_login_switch"));
        assertEquals(View.VISIBLE, switchButton.getVisibility());
        // The switch is pressed before the pause ends, so no login is sent.
        switchButton.performClick();
        pause();
        assertTrue(screen.isFinishing());
        assertEquals(HistoryAccountActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, logins());
    }

    @Test
    public void wrongStoredTokenOpensContainerWithPhone() throws Exception {
        // A phone key whose stored token the service does not accept.
        store("手机登录:13800005031", "stale-token");
        AutoLoginActivity screen = launch();
        pause();
        Ui.until("the container", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ViewCommonContainerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("item", -1));
        // The phone is taken from the key after its prefix and handed to the container.
        assertEquals("13800005031", next.getStringExtra("loginErrorPhone"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void noStoredAccountToastsAndFinishes() {
        AutoLoginActivity screen = launch();
        // With nothing stored, the screen shows this resource-problem toast and starts no other
        // screen.
        assertEquals("资源加载出现问题，请退出重试", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
