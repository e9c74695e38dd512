// Stand-in for Honor's advertising-id client, which this app cannot have: see README.
// This device is not an Honor device, so no advertising id is available.
package com.hihonor.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

    public static class Info {
        public String id;
    }

    public static boolean isAdvertisingIdAvailable(Context context) {
        return false;
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("advertising id not available on this device");
    }
}
