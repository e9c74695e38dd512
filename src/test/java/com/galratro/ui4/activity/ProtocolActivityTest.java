/*
 * Tests ProtocolActivity, the launcher screen that fetches the agreement text from the service and
 * shows it in a "ProtocolDialog" fragment. The screen opens H5GameActivity once the player agrees
 * or no agreement is shown. Agreeing is remembered as "isAgree", so later launches go straight to
 * the game without a request. tearDown clears the device ids and the static callBack because both
 * outlive a single test.
 */
package com.galratro.ui4.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.widget.TextView;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.utils.PreferenceUtil;
import com.galratro.h5shellsdk.R;
import com.galratro.h5shellsdk.web.H5GameActivity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.SdkServiceStub;
import testsupport.Ui;

@RunWith(RobolectricTestRunner.class)
public class ProtocolActivityTest {
    /**
     * The agreement text SdkServiceStub serves, which is compared with what the dialog shows.
     */
    private static final String CONTENT = "欢迎来到游戏。请阅读并同意《用户协议》和《隐私政策》后开始游戏。";
    private ProtocolActivity activity;

    @Before
    public void setUp() throws Exception {
        SdkServiceStub.start();
    }

    @After
    public void tearDown() {
        MdidSdkHelper.setIds("", "", "");
        ProtocolActivity.callBack = null;
    }

    /** Fires the launcher intent at ProtocolActivity, as a launcher does. */
    private void launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), ProtocolActivity.class.getName());
        activity = Robolectric.buildActivity(ProtocolActivity.class, intent).setup().get();
    }

    private Dialog dialog() {
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag("ProtocolDialog");
        // Null while no dialog fragment has been added.
        return fragment == null ? null : fragment.getDialog();
    }

    private TextView view(int id) {
        return dialog().findViewById(id);
    }

    private String text(int id) {
        return view(id).getText().toString();
    }

    private void awaitDialog() throws InterruptedException {
        // The dialog comes up only after the service has answered, so the test polls for it.
        Ui.until("agreement dialog", () -> dialog() != null && dialog().isShowing());
    }

    private void assertOpensGame() throws InterruptedException {
        // Both conditions are needed: the game screen is started and the protocol screen finishes.
        Ui.until("game screen", () -> shadowOf(activity).peekNextStartedActivity() != null && activity.isFinishing());
        assertEquals(H5GameActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstLaunchShowsServedAgreementAgreeOpensGameAndSecondLaunchSkipsIt() throws Exception {
        launch();
        awaitDialog();
        // The stand-in serves the texts only to a form whose sign it accepts.
        Map<String, String> form = SdkServiceStub.requests.get(0);
        assertEquals("agreement/get", form.get("path"));
        assertEquals("1001", form.get("game_id"));
        assertEquals("2001", form.get("ad_id"));
        // The form carries exactly these keys, sign included, in sorted order.
        assertEquals(List.of("ad_id", "client_id", "game_id", "path", "sign", "trace_id", "ts"), List.copyOf(form.keySet()));
        assertEquals("用户协议与隐私政策", text(R.id.zk_protocol_title));
        assertEquals(CONTENT, text(R.id.zk_protocol_content));
        assertEquals("不同意", text(R.id.zk_protocol_disagree));
        view(R.id.zk_protocol_agree).performClick();
        // Agreeing is written to preferences before the game opens.
        assertTrue(PreferenceUtil.getBoolean(activity, "isAgree"));
        assertOpensGame();

        launch();
        assertOpensGame();
        // Still one request, because the second launch skipped the agreement fetch.
        assertEquals(1, SdkServiceStub.requests.size());
    }

    @Test
    public void disagreeShowsConfirmReviewReturnsAndExitFinishes() throws Exception {
        launch();
        awaitDialog();
        view(R.id.zk_protocol_disagree).performClick();
        // Disagreeing reuses the dialog as a confirmation, changing the content and both button
        // labels in place.
        assertEquals("不同意协议将无法进入游戏，是否再次查看协议？", text(R.id.zk_protocol_content));
        assertEquals("查看协议", text(R.id.zk_protocol_agree));
        assertEquals("退出游戏", text(R.id.zk_protocol_disagree));
        // Reviewing brings back the agreement text and the agree label.
        view(R.id.zk_protocol_agree).performClick();
        assertEquals(CONTENT, text(R.id.zk_protocol_content));
        assertEquals("同意", text(R.id.zk_protocol_agree));
        view(R.id.zk_protocol_disagree).performClick();
        // The first click returns to the confirmation; the second exits without starting the game
        // or storing agreement.
        view(R.id.zk_protocol_disagree).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(PreferenceUtil.getBoolean(activity, "isAgree"));
    }

    @Test
    public void agreementHiddenOrRequestFailedOpensGame() throws Exception {
        // With the agreement hidden, the game opens and no dialog is ever added.
        SdkServiceStub.agreement = "hide";
        launch();
        assertOpensGame();
        assertNull(dialog());

        // A dropped request still opens the game, and the static callBack hears of it once, as a
        // failure.
        SdkServiceStub.agreement = "drop";
        List<String> told = new CopyOnWriteArrayList<>();
        ProtocolActivity.callBack = new UnionCallBack() {
            @Override
            public void onSuccess(Object data) {
                told.add("success");
            }

            @Override
            public void onFailure(String msg) {
                told.add("failure");
            }
        };
        launch();
        assertOpensGame();
        assertNull(dialog());
        assertEquals(List.of("failure"), told);
    }

    @Test
    public void appStartStoresDeviceIdsAndLaunchSendsOaid() throws Exception {
        MdidSdkHelper.setIds("oaid-1", "vaid-1", "aaid-1");
        // Robolectric made the app before the ids were set: it starts again with them.
        RuntimeEnvironment.getApplication().onCreate();
        // The app stores each id from the device-id SDK under its own preference key.
        assertEquals("oaid-1", PreferenceUtil.getString(RuntimeEnvironment.getApplication(), "zkOaid"));
        assertEquals("vaid-1", PreferenceUtil.getString(RuntimeEnvironment.getApplication(), "zkVaid"));
        assertEquals("aaid-1", PreferenceUtil.getString(RuntimeEnvironment.getApplication(), "zkAaid"));
        launch();
        awaitDialog();
        // The oaid becomes the client_id of the first request.
        assertEquals("oaid-1", SdkServiceStub.requests.get(0).get("client_id"));
    }
}
