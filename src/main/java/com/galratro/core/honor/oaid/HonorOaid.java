package com.galratro.core.honor.oaid;

import android.content.Context;
import android.text.TextUtils;

import com.galratro.core.utils.LogUtil;
import com.galratro.core.utils.PreferenceUtil;
import com.hihonor.ads.identifier.AdvertisingIdClient;

/**
 * OAID on Honor devices, through Honor's advertising-id client.
 */
public class HonorOaid {

    /**
     * Stores the device's OAID as "zkOaid" when Honor's client has one. The client may block, so it
     * is asked off the UI thread.
     */
    public static void getHonorOaid(final Context context) {
        if (!AdvertisingIdClient.isAdvertisingIdAvailable(context)) {
            LogUtil.d("honor oaid not available");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    if (info != null && !TextUtils.isEmpty(info.id)) {
                        PreferenceUtil.putString(context, "zkOaid", info.id);
                    }
                } catch (Exception e) {
                    LogUtil.e("honor oaid error " + e);
                }
            }
        }).start();
    }
}
