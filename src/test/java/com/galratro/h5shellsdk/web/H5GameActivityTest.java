/*
 * Tests the web H5GameActivity: its launch with splash and loading dialog, the failure dialog when
 * channel init fails, which requests are served from bundled assets, and the "ZKh5game" bridge.
 * Each test launches the activity itself, after setUp has started SdkServiceStub and reset the
 * channel's init result and paid flag. The bridge answers the page by loading
 * "javascript:callback(json)" into the webview, and page() waits for that call and parses it.
 */
package com.galratro.h5shellsdk.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galratro.core.res.UIManager;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import prj.chameleon.channelapi.ChannelInterface;
import stub.SdkServiceStub;
import testsupport.Ui;

@RunWith(RobolectricTestRunner.class)
public class H5GameActivityTest {
    private H5GameActivity activity;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        SdkServiceStub.start();
        ChannelInterface.setInitResult(0);
        // Payments fail until a test sets the paid flag, and the pay checks rely on that.
        ChannelInterface.setPaid(false);
    }

    private void launch() {
        activity = Robolectric.buildActivity(H5GameActivity.class).setup().get();
        web = activity.findViewById(UIManager.getID(activity, "wv_h5"));
    }

    @Test
    public void launchShowsSplashAndLoadingUntilTheGameFinishesLoading() {
        launch();
        RelativeLayout layout = (RelativeLayout) web.getParent();
        assertTrue(((ImageView) layout.getChildAt(1)).getDrawable() != null);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        assertEquals(activity.getRequestUrl(), shadowOf(web).getLastLoadedUrl());
        // A secure game page loads no plain-http script that could reach the bridge.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, activity.getRequestUrl());
        assertFalse(loading.isShowing());
        assertEquals(1, layout.getChildCount());

        // A failed host lookup replaces the game with the bundled error page.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", activity.getRequestUrl());
        assertEquals("file:///android_asset/error.html", shadowOf(web).getLastLoadedUrl());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void initFailureShowsTheFailureDialogInsteadOfTheGame() throws Exception {
        // An init result of 1 makes the channel init fail.
        ChannelInterface.setInitResult(1);
        launch();
        // The first dialog shown is the loading dialog, and it is dismissed before the failure
        // dialog appears.
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(failed.isShowing());
        assertEquals("初始化失败", shadowOf(failed).getMessage().toString());
        // The game URL is never loaded when init fails.
        assertNull(shadowOf(web).getLastLoadedUrl());
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polled, because the exit may finish only after later UI-thread work.
        Ui.until("exit", activity::isFinishing);
    }

    @Test
    public void interceptServesEachConfigEntryAndNothingElse() throws Exception {
        launch();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // This is an exact match even with a query string appended, and the script comes from the
        // bundled js folder.
        WebResourceResponse exact = client.shouldInterceptRequest(web, "https://game.example/jzxjz/js/game.min.js?v=2");
        assertArrayEquals(asset("wk_h5_resource/js/game.min.js"), exact.getData().readAllBytes());
        assertEquals("text/javascript", exact.getMimeType());

        WebResourceResponse rewritten = client.shouldInterceptRequest(web, "https://game.example/jzxjz/config/version.json");
        // version.json comes back as this JSON, with the game's base URL as its cdn.
        assertEquals("{\"cdn\":\"https://game.example/jzxjz/\",\"version\":\"1.0.3\",\"entry\":\"jl.html\"}",
                new String(rewritten.getData().readAllBytes(), StandardCharsets.UTF_8));
        assertEquals("application/json", rewritten.getMimeType());

        // A different host and path prefix still gets engine.js, so this entry matches on the end
        // of the path; its mime type also differs from game.min.js.
        WebResourceResponse partial = client.shouldInterceptRequest(web, "https://cdn.game.example/v3/libs/engine.js");
        assertArrayEquals(asset("wk_h5_resource/libs/engine.js"), partial.getData().readAllBytes());
        assertEquals("application/x-javascript", partial.getMimeType());

        // An unmapped URL returns null, which lets the webview fetch it from the network.
        assertNull(client.shouldInterceptRequest(web, "https://game.example/jzxjz/img/bg.png"));
    }

    @Test
    public void bridgeAnswersThePageThroughItsCallbacks() throws Exception {
        launch();
        H5GameJsImpl bridge = (H5GameJsImpl) shadowOf(web).getJavascriptInterface("ZKh5game");
        bridge.sdkInit("{\"callback\":\"onInit\"}");
        assertEquals(1, page("onInit").getInt("state"));

        JSONObject info = new JSONObject(bridge.getSdkInfo());
        assertEquals("1001/2001/1.0.0", info.get("app_id") + "/" + info.get("ad_id") + "/" + info.get("sdk_version"));
        // The sign is the MD5 of the pairs sorted by key and joined as k=v with "&". Values are
        // not URL-encoded and the secret follows with no separator, so {"b":"x y","a":1} becomes
        // "a=1&b=x y" followed by the secret.
        byte[] md5 = MessageDigest.getInstance("MD5").digest("a=1&b=x yzk5demo7secret3key".getBytes(StandardCharsets.UTF_8));
        // The positive BigInteger with "%032x" keeps leading zero digits, so the result is always
        // 32 hex characters.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), bridge.getSign("{\"b\":\"x y\",\"a\":1}"));

        bridge.login("{\"callback\":\"onLogin\"}");
        JSONObject login = page("onLogin");
        assertTrue(login.getInt("state") == 1 && login.getJSONObject("data").has("token"));
        bridge.logout("{\"callback\":\"onLogout\"}");
        assertEquals(1, page("onLogout").getInt("state"));
        ChannelInterface.logoutFromFloatMenu();
        // A logout from the float menu reaches the page through a fixed global function, not
        // through a callback the page named.
        Ui.until("float logout", () -> "javascript:window.zkH5gameFloatLogout()".equals(shadowOf(web).getLastLoadedUrl()));
        bridge.onLoginRsp("{\"uid\":\"u1\"}");
        // The raw login response is passed straight to ChannelInterface.
        assertEquals("{\"uid\":\"u1\"}", ChannelInterface.getLoginRsp());

        bridge.pay("{\"callback\":\"onPay0\",\"out_trade_no\":\"o1\",\"total_charge\":600}");
        // With the paid flag off, the pay callback reports state 0.
        assertEquals(0, page("onPay0").getInt("state"));
        ChannelInterface.setPaid(true);
        bridge.pay("{\"callback\":\"onPay1\",\"out_trade_no\":\"o2\",\"total_charge\":600}");
        assertEquals(1, page("onPay1").getInt("state"));
        // An empty argument loads nothing new: the last call is still onPay1's, which page()
        // accepts.
        bridge.pay("");
        page("onPay1");

        // An empty report sends nothing, so only the role report below reaches the service, as the
        // size check confirms.
        bridge.reportInfo("");
        bridge.reportInfo("{\"event\":\"enter\",\"server_id\":\"3\",\"role_id\":\"2343\",\"role_name\":\"勇者\",\"role_level\":\"10\"}");
        Ui.until("role report", () -> !SdkServiceStub.roleReports.isEmpty());
        Map<String, String> role = SdkServiceStub.roleReports.get(0);
        // The service receives the role fields as sent, plus game_id 19 and type 0 for the "enter"
        // event.
        assertEquals("2343 勇者 10 19 0", role.get("role_id") + " " + role.get("role_name") + " "
                + role.get("role_level") + " " + role.get("game_id") + " " + role.get("type"));
        assertEquals(1, SdkServiceStub.roleReports.size());
    }

    /** Runs the UI thread until the page is called back by name; returns what it was handed. */
    private JSONObject page(String callback) throws Exception {
        String call = "javascript:" + callback + "(";
        // String.valueOf turns a null URL, seen before anything has loaded, into "null", which
        // never matches the prefix.
        Ui.until(callback, () -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith(call));
        String url = shadowOf(web).getLastLoadedUrl();
        // Strips the prefix and the closing parenthesis, so "javascript:onInit({\"state\":1})"
        // yields {"state":1}.
        return new JSONObject(url.substring(call.length(), url.length() - 1));
    }

    private byte[] asset(String path) throws Exception {
        // The bytes of a bundled asset, compared with what the interceptor serves.
        return activity.getAssets().open(path).readAllBytes();
    }
}
