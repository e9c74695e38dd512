/*
 * Runs AccountManager against SdkServiceStub and checks both the service's answers and what
 * UserDao keeps. After a successful login the "cur" row names a credential key, and that key's row
 * holds the password for account logins or the token for code logins. A refused login leaves no
 * "cur" row. The last test checks how requests are signed and that the service refuses a form
 * changed after signing.
 */
package com.galratro.core.server.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galratro.core.common.bean.ServiceInfo;
import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.db.UserDao;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.server.login.LoginResponse;
import com.galratro.core.utils.HttpUtil;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.SdkServiceStub;
import testsupport.Ui;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {
    private final AccountManager accounts = new AccountManager();
    private final UserDao dao = UserDao.getInstance(RuntimeEnvironment.getApplication());

    @Before
    public void startService() throws Exception {
        SdkServiceStub.start();
    }

    /** Runs an SDK call and gives back its data, or "fail:" and the message it failed with. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Object call(Consumer<UnionCallBack> sdkCall) throws InterruptedException {
        // A single slot, so the anonymous callback can hand its result out; the wait ends once
        // either callback has filled it.
        Object[] result = new Object[1];
        sdkCall.accept(new UnionCallBack() {
            public void onSuccess(Object data) {
                result[0] = data;
            }

            public void onFailure(String msg) {
                // The prefix lets one assertEquals tell a refusal, and its message, apart from
                // returned data.
                result[0] = "fail:" + msg;
            }
        });
        Ui.until("the service's answer", () -> result[0] != null);
        return result[0];
    }

    private Object login(UserInfo user) throws InterruptedException {
        return call(cb -> accounts.login(RuntimeEnvironment.getApplication(), user, 1, cb));
    }

    @Test
    public void accountLoginStoresAccountWithPasswordAfterAWrongOneIsRefused() throws Exception {
        // The time suffix gives each run a new account, so registering does not clash with one
        // left on the service by an earlier run.
        String account = "acc" + System.nanoTime();
        UserInfo user = new UserInfo();
        user.setUserAccount(account);
        user.setPassword("secret1");
        assertTrue(call(cb -> accounts.register(user, cb)) instanceof org.json.JSONObject);

        user.setPassword("secret2");
        assertEquals("fail:账号或密码错误", login(user));
        assertNull(dao.findPassword("cur"));

        user.setPassword("secret1");
        // With the right password, "cur" names the account and that account's own row holds the
        // password.
        assertEquals(account, ((LoginResponse) login(user)).account);
        assertEquals(account, dao.findPassword("cur"));
        assertEquals("secret1", dao.findPassword(account));
    }

    @Test
    public void codeLoginStoresPhoneKeyWithTokenAfterAWrongCodeIsRefused() throws Exception {
        // "139" plus the clock's last eight decimal digits, zero-padded: 123456789 gives
        // "13923456789".
        String phone = String.format("139%08d", System.nanoTime() % 100000000);
        assertTrue(call(cb -> accounts.requestVerifyCode(phone, "user_login2", cb)) instanceof org.json.JSONObject);
        // The code the service sent, which SdkServiceStub keeps per phone number.
        String code = SdkServiceStub.smsCodes.get(phone);
        UserInfo user = new UserInfo();
        user.setTelNum(phone);
        // A code that is sure to differ: one is added and the result wrapped to four digits, so
        // "0412" gives "0413" and "9999" gives "0000".
        user.setVerifyCode(String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        assertEquals("fail:验证码错误", login(user));
        assertNull(dao.findPassword("cur"));

        user.setVerifyCode(code);
        LoginResponse response = (LoginResponse) login(user);
        // Code logins are stored under this prefix plus the number, and that row holds the token
        // rather than a password.
        String key = "手机登录:" + phone;
        assertEquals(key, dao.findPassword("cur"));
        assertEquals(36, response.token.length());
        assertEquals(response.token, dao.findPassword(key));
    }

    @Test
    public void signIsMd5OfSortedPairsAndSecretAndABadSignIsRefused() throws Exception {
        // The keys go in out of order, so the expected hash shows that getSign sorts the pairs by
        // key.
        Map<String, Object> pairs = new LinkedHashMap<>();
        pairs.put("ts", 5);
        pairs.put("a", "x");
        // md5 of "a=x&ts=5" followed by the manifest's ZK_SERVER_SECRET
        assertEquals("549d9e9105f1acc6389ad27278154656", ServiceInfo.getSign(pairs));

        Map<String, Object> form = new TreeMap<>(Map.of("game_id", "1001", "ad_id", "2001", "ts", 1, "phone", "13800000000"));
        // The form is signed over the first number and the number is then changed, so the sent
        // sign no longer fits the form.
        form.put("sign", ServiceInfo.getSign(form));
        form.put("phone", "13800000001");
        String[] body = new String[1];
        HttpUtil.getInstance().post(ServiceInfo.API + "sms/send", form, new Callback() {
            public void onFailure(Call call, IOException e) {
                // Storing the error also ends the wait, and it becomes the failing assertion's
                // message.
                body[0] = e.toString();
            }

            public void onResponse(Call call, Response response) throws IOException {
                body[0] = response.body().string();
            }
        });
        Ui.until("the service's answer", () -> body[0] != null);
        assertTrue(body[0], body[0].contains("签名错误"));
        // The refused form must not lead to a code being sent to the changed number.
        assertNull(SdkServiceStub.smsCodes.get("13800000001"));
    }
}
