/*
 * Holds the app's SDK settings in one shared instance. init copies five manifest meta-data entries
 * into fields, and ServiceInfo reads them through the getters to address and sign each post. Until
 * init runs, every getter returns null.
 */
package com.galratro.core.common.bean;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The SDK's settings, read from the manifest's meta-data when the app starts.
 */
public class SdkInfo {
    private static final SdkInfo INSTANCE = new SdkInfo();

    private String appId;
    private String unionChannel;
    private String sdkVersion;
    private String unionServerSecret;
    private String registerType;

    public static SdkInfo getInstance() {
        return INSTANCE;
    }

    /**
     * Uses the Context only to reach its package. Calling init again rereads all five keys and
     * overwrites the fields.
     */
    public void init(Context context) {
        appId = getMetaData(context, "ZK_APP_ID");
        unionChannel = getMetaData(context, "ZK_UNION_CHANNEL");
        sdkVersion = getMetaData(context, "ZK_SDK_VERSION");
        unionServerSecret = getMetaData(context, "ZK_SERVER_SECRET");
        registerType = getMetaData(context, "ZK_REGISTER_TYPE");
    }

    /**
     * @return the meta-data value as text ("null" when the key is absent), or null without meta-data
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // String.valueOf turns a numeric entry into its decimal text, so numeric IDs also come
            // back as strings.
            return appInfo.metaData == null ? null : String.valueOf(appInfo.metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            // Reached when the app's own package name is not found.
            return null;
        }
    }

    public String getAppId() {
        return appId;
    }

    public String getUnionChannel() {
        return unionChannel;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getUnionServerSecret() {
        return unionServerSecret;
    }

    public String getRegisterType() {
        return registerType;
    }
}
