/*
 * Receives the result of a device identifier query and copies the OAID, AAID and VAID into shared
 * preferences under fixed keys. It does nothing when the device reports no support.
 */
package com.zk.chameleon.channel;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.galratro.core.utils.PreferenceUtil;

class IdentifierCallback implements IIdentifierListener {

    final ChannelProxyApplication  application;
    final Context sContext;

    IdentifierCallback(ChannelProxyApplication application, Context context) {
        this.application = application;
        this.sContext = context;
    }

    /**
     * When the device supports them, the ids are stored as ProtocolActivity stores them: only with a
     * non-empty OAID.
     */
    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        if (!isSupport) {
            return;
        }
        String oaid = supplier.getOAID();
        // The constant comes first in the comparison, so a null OAID does not throw here; only an
        // empty one is skipped.
        if (!"".equals(oaid)) {
            PreferenceUtil.putString(sContext, "zkOaid", oaid);
            PreferenceUtil.putString(sContext, "zkAaid", supplier.getAAID());
            PreferenceUtil.putString(sContext, "zkVaid", supplier.getVAID());
        }
    }
}
