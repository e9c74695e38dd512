package com.galratro.core.res;

import android.content.Context;

/**
 * Looks resources up by name in the app's package, so the SDK's code needs no R class.
 */
public class UIManager {

    private static int get(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayout(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int getID(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getDrawable(Context context, String name) {
        return get(context, name, "drawable");
    }

    public static int getAnimId(Context context, String name) {
        return get(context, name, "anim");
    }
}
