// Stand-in for the device-id (OAID) SDK, which this app cannot have: see README.
// It hands the listener the ids set on it; with none set (the default) the device has no support.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class MdidSdkHelper {
    private static String oaid = "";
    private static String vaid = "";
    private static String aaid = "";

    /** A test's own call: the ids this device has ("" for none). */
    public static void setIds(String deviceOaid, String deviceVaid, String deviceAaid) {
        oaid = deviceOaid;
        vaid = deviceVaid;
        aaid = deviceAaid;
    }

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        final String o = oaid, v = vaid, a = aaid;
        listener.OnSupport(!o.isEmpty(), new IdSupplier() {
            @Override
            public String getOAID() {
                return o;
            }

            @Override
            public String getVAID() {
                return v;
            }

            @Override
            public String getAAID() {
                return a;
            }
        });
        return 0;
    }
}
