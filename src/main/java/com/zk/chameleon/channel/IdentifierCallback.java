package com.zk.chameleon.channel;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

class IdentifierCallback implements IIdentifierListener {

    final ChannelProxyApplication  application;
    final Context sContext;

    IdentifierCallback(ChannelProxyApplication application, Context context) {
        this.application = application;
        this.sContext = context;
    }

    /**
     * Both the support flag and the supplier are ignored, so no identifier is ever read here.
     */
    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
    }
}
