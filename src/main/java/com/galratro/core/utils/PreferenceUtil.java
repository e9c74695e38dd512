/*
 * Reads and writes strings and flags in one private SharedPreferences file, "zk_sdk". HonorOaid
 * stores the OAID here, and ProtocolDialogV2 stores its "isAgree" flag here.
 */
package com.galratro.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
    private static final String NAME = "zk_sdk";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the stored text, or "" when nothing is stored under key
     */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // apply returns before the disk write finishes, but a read right after already sees the
        // new value in memory.
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        // Returns false for a key never stored, so the agreement counts as not accepted until
        // ProtocolDialogV2 stores true.
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
