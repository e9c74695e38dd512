/*
 * Declares per-game hooks that decide whether local resources may be used and supply their paths
 * or ResourceResponse objects for requested URLs.
 */
package com.galratro.h5shellsdk.web;

import android.app.Activity;

public interface IGameDifCompatible {

    /**
     * 是否能加载本地资源
     */
    boolean canLoadLocal();

    /**
     * 获取本地资源响应
     */
    String getLocalResourcePath(String urlPath);

    /**
     * h5游戏差异适配
     */
    @Deprecated
    String transferGameUrl(Activity context, String oldUrl);

    ResourceResponse getLocalResResponse(String webUrl, String requestUrl);
}
