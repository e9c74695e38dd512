/*
 * Acts as a launch gate in front of the app's real entry activity. If the "isAgree" preference is
 * set, it goes straight to start(); otherwise it posts a signed request for agreement text and
 * shows ProtocolDialogV2 when the response has ret 1 and show true. A network error, another ret,
 * a JSON error, show being false, a dialog error or pressing agree all lead to start(). start()
 * begins the device-identifier lookup on Android 10 and later, launches the class named in the
 * ZK_PROTOCOL_ACT meta-data, and finishes this activity.
 */
package com.galratro.ui4.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.galratro.core.common.bean.SdkInfo;
import com.galratro.core.common.bean.ServiceInfo;
import com.galratro.core.honor.oaid.HonorOaid;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.res.UIManager;
import com.galratro.core.utils.HttpUtil;
import com.galratro.core.utils.PreferenceUtil;
import com.galratro.ui4.activity.protocol.ProtocolDialogV2;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolActivity extends Activity {

    public static boolean isWeb = false;
    /**
     * A static hook that this class calls only when the agreement request fails at the network
     * level.
     */
    public static UnionCallBack callBack = null;

    public static boolean isTouch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launcher tap on a task that already has activities finishes this copy straight away,
        // so the gate is not stacked a second time.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && action != null && action.equals(Intent.ACTION_MAIN)) {

                finish();
                return;
            }
        }
        try {
            // A layout failure is only logged, and the flow continues without it.
            setContentView(UIManager.getLayout(this, "zk_new_main_protocol_bg"));
        } catch (Exception ignored) {
            Log.d("Union", "布局加载错误");
        }

        if (PreferenceUtil.getBoolean(this,"isAgree")){
            start();
            return;
        }

        // Both ids are parsed as integers, so a non-numeric app id or channel throws here.
        int gameId = Integer.parseInt(SdkInfo.getInstance().getAppId());
        int adId = Integer.parseInt(SdkInfo.getInstance().getUnionChannel());
        String clientId = PreferenceUtil.getString(this,"zkOaid");
        String traceId = UUID.randomUUID().toString().toLowerCase();
        // Timestamp in seconds since the epoch.
        int ts = (int) (System.currentTimeMillis() / 1000);
        // The TreeMap keeps keys sorted for ServiceInfo.getSign, and sign is added only after it
        // is computed, so it is not part of its own input.
        Map<String, Object> map = new TreeMap<>();
        map.put("game_id",gameId);
        map.put("ad_id",adId);
        map.put("client_id",clientId);
        map.put("trace_id",traceId);
        map.put("ts",ts);
        String sign = ServiceInfo.getSign(map);
        map.put("sign",sign);
        // The callbacks run on the HTTP client's thread rather than on this activity's main
        // thread.
        HttpUtil.getInstance().post("https://api.sdk-service.example/api/v1/agreement/get", map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure callBack, when set, is told of the failure, and the launch
                // goes on as on every other failure.
                if (callBack != null){
                    callBack.onFailure(e.getMessage());
                }
                start();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                Log.d("Union","response body = " + body);
                try {
                    JSONObject bodyJson = new JSONObject(body);
                    JSONObject data = bodyJson.optJSONObject("data");
                    int ret = bodyJson.getInt("ret");
                    // The dialog is shown only when ret is 1 and data.show is true; every other
                    // outcome launches the entry activity directly.
                    if (ret == 1){
                        String main_title = data.optString("main_title");
                        String main_content = data.optString("main_content");
                        String agree_button = data.optString("agree_button");
                        String disagree_button = data.optString("disagree_button");
                        String confirm_content = data.optString("confirm_content");
                        String review_button = data.optString("review_button");
                        String exit_button = data.optString("exit_button");
                        Boolean show = data.optBoolean("show");
                        if (show){
                            show(main_title, main_content, agree_button, disagree_button, confirm_content, review_button, exit_button);
                        } else {
                            start();
                        }
                    } else {
                        start();
                    }
                } catch (JSONException e) {
                    start();
                }
            }
        });

    }

    /**
     * 初始化OAID后启动配置的入口Activity
     */
    private void start() {
        try {
            // The identifier lookup runs only on Android 10 (API 29) and later; any exception is
            // printed and the launch still goes ahead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                HonorOaid.getHonorOaid(this);
                MdidSdkHelper.InitSdk(this,true,new IIdentifierListener() {
                    @Override
                    public void OnSupport(boolean isSupport, IdSupplier supplier) {
                        String oaid;
                        String vaid;
                        String aaid;
                        oaid = supplier.getOAID();
                        vaid = supplier.getVAID();
                        aaid = supplier.getAAID();
                        // The three ids are stored unless the OAID is empty; onCreate reads zkOaid
                        // back as client_id on later launches.
                        if (!"".equals(oaid)){
                            PreferenceUtil.putString(ProtocolActivity.this,"zkOaid",oaid);
                            PreferenceUtil.putString(ProtocolActivity.this,"zkAaid",aaid);
                            PreferenceUtil.putString(ProtocolActivity.this,"zkVaid",vaid);
                        }
                    }
                });
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            // If the class is not found, the error is only logged and the activity still finishes,
            // leaving nothing started.
            String protocolActivityName = getMetaData(ProtocolActivity.this, "ZK_PROTOCOL_ACT");
            Class clz = Class.forName(protocolActivityName);
            startActivity(new Intent(this, clz));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.d("error", e.toString());
        }
        // Reached on every path through start(), so this gate activity never stays on the back
        // stack.
        finish();
    }

    /**
     * Returns null when the package lookup fails or there is no meta-data bundle; for a key that
     * is missing from the bundle, String.valueOf returns the text "null".
     */
    public String getMetaData(Context context,String key){
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        if(appInfo.metaData != null){
            return String.valueOf(appInfo.metaData.get(key));
        }
        return null;
    }

    /**
     * 协议弹窗
     */
    private void show(String main_title, String main_content, String agree_button, String disagree_button,
            String confirm_content, String review_button, String exit_button){
        ProtocolDialogV2 dialog = new ProtocolDialogV2();
        dialog.setContext(this);
        dialog.setAgree_button(agree_button);
        dialog.setMain_content(main_content);
        dialog.setMain_title(main_title);
        dialog.setDisagree_button(disagree_button);
        dialog.setConfirm_content(confirm_content);
        dialog.setExit_button(exit_button);
        dialog.setReview_button(review_button);
        // Agreeing leads to start(), while disagreeing does nothing here, so the activity stays
        // open behind the dialog.
        dialog.setCallBack(new UnionCallBack() {
            @Override
            public void onSuccess(Object data) {
                start();
            }

            @Override
            public void onFailure(String failureMsg) {

            }
        });
        try {
            dialog.show(getFragmentManager(), "ProtocolDialog");
        } catch (Exception e){
            // If the dialog cannot be shown, the launch goes ahead as though the user had agreed.
            start();
            Log.e("Union","dialog show error" + e.toString());
        }
    }
}
