/*
 * Writes debug and error lines to Logcat under the one tag "ZKSDK".
 */
package com.galratro.core.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "ZKSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
