/*
 * Launches the special-web H5GameActivity and follows one run from start to finish. It covers the
 * activity's own H5GameWebview with its splash and loading dialog, the JavaScript bridge, a game
 * script served from local assets, and what happens on load and on error. The bridge answers the
 * page by loading "javascript:" calls into the webview, so each wait watches the last loaded URL.
 */
package com.galratro.h5shellsdk.specialweb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galratro.core.res.UIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import prj.chameleon.channelapi.ChannelInterface;
import testsupport.Ui;

@RunWith(RobolectricTestRunner.class)
public class H5GameActivityTest {

    @Test
    public void launchRunsTheGameWithItsOwnWebviewAndBridge() throws Exception {
        // An init result of 0 lets the launch go on to load the game page.
        ChannelInterface.setInitResult(0);
        H5GameActivity activity = Robolectric.buildActivity(H5GameActivity.class).setup().get();
        WebView web = activity.findViewById(UIManager.getID(activity, "wv_h5"));
        assertTrue(web instanceof H5GameWebview);
        RelativeLayout layout = (RelativeLayout) web.getParent();
        // The splash image sits over the webview as the layout's second child until the page
        // finishes.
        assertTrue(((ImageView) layout.getChildAt(1)).getDrawable() != null);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals(activity.getRequestUrl(), shadowOf(web).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

        // The page reaches the bridge under the name "ZKh5game".
        H5GameJsImpl bridge = (H5GameJsImpl) shadowOf(web).getJavascriptInterface("ZKh5game");
        bridge.sdkInit("{\"callback\":\"onInit\"}");
        // Signing no pairs gives web's answer: the secret's hash.
        assertEquals(new com.galratro.h5shellsdk.web.H5GameJsImpl().getSign("{}"), bridge.getSign("{}"));
        Ui.until("init callback", () -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:onInit({\"state\":1,"));
        bridge.login("{\"callback\":\"onLogin\"}");
        Ui.until("login callback", () -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:onLogin({\"state\":1,"));

        WebViewClient client = shadowOf(web).getWebViewClient();
        // A game URL ending in libs/engine.js is answered with the bundled asset's bytes instead
        // of a network fetch.
        assertArrayEquals(activity.getAssets().open("wk_h5_resource/libs/engine.js").readAllBytes(),
                client.shouldInterceptRequest(web, "https://game.example/jzxjz/libs/engine.js").getData().readAllBytes());
        client.onPageFinished(web, activity.getRequestUrl());
        assertFalse(loading.isShowing());
        // Finishing the page hides the loading dialog and removes the splash, leaving the webview
        // on its own.
        assertEquals(1, layout.getChildCount());
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", activity.getRequestUrl());
        // A load error swaps the game for the bundled error page.
        assertEquals("file:///android_asset/error.html", shadowOf(web).getLastLoadedUrl());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
