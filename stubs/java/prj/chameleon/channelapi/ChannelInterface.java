// Stand-in for the channel SDK (sign-in and billing), which this app cannot have: see README.
// Init succeeds, login hands back a session it makes, logout answers 22 when logged in, buy answers
// unpaid unless a test's own call says paid, exit answers 1.
package prj.chameleon.channelapi;

import android.app.Activity;
import android.content.Intent;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelInterface {
    private static int initResult = 0;
    private static boolean paid = false;
    private static JSONObject session;
    private static AccountActionListener accountListener;
    private static String loginRsp;

    /** A test's own call: the next inits answer resultCode (0 succeeds). */
    public static void setInitResult(int resultCode) {
        initResult = resultCode;
    }

    /** A test's own call: buys answer paid (true) or unpaid (false, the default). */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** The floating menu's logout: tells the listener that the last login handed in. */
    public static void logoutFromFloatMenu() {
        session = null;
        if (accountListener != null) {
            accountListener.onAccountLogout();
        }
    }

    /** @return what the game last handed to onLoginRsp */
    public static String getLoginRsp() {
        return loginRsp;
    }

    public static void init(Activity activity, boolean isDebug, IDispatcherCb cb) {
        cb.onFinished(initResult, null);
    }

    public static void login(Activity activity, IDispatcherCb cb, AccountActionListener listener) {
        accountListener = listener;
        try {
            session = new JSONObject().put("uid", "ch" + UUID.randomUUID().toString().substring(0, 8))
                    .put("token", UUID.randomUUID().toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        cb.onFinished(0, session);
    }

    public static void logout(Activity activity, IDispatcherCb cb) {
        boolean loggedIn = session != null;
        session = null;
        cb.onFinished(loggedIn ? 22 : 23, null);
    }

    public static void onLoginRsp(String rsp) {
        loginRsp = rsp;
    }

    public static void buy(Activity activity, String orderId, int totalCharge, String callbackUrl, String productId,
                           String productName, int productAmount, String productDesc, String roleId,
                           String roleName, String serverId, String extend, IDispatcherCb cb) {
        cb.onFinished(paid ? 0 : 1, null);
    }

    public static void exit(Activity activity, IDispatcherCb cb) {
        cb.onFinished(1, null);
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
