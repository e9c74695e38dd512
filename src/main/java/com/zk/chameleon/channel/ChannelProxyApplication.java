package com.zk.chameleon.channel;

import android.app.Application;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.galratro.core.common.bean.SdkInfo;

/**
 * The app: loads the SDK's settings and asks the device-id SDK for the device's ids.
 */
public class ChannelProxyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SdkInfo.getInstance().init(this);
        MdidSdkHelper.InitSdk(this, true, new IdentifierCallback(this, this));
    }
}
