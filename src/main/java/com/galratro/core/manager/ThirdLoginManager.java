/*
 * Starts the phone login screen from any Context and marks the intent so the screen knows it was
 * opened as the main login.
 */
package com.galratro.core.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galratro.ui4.activity.PhoneLoginAcivity;

public class ThirdLoginManager {
    private static final ThirdLoginManager INSTANCE = new ThirdLoginManager();

    public static ThirdLoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the main login: phone and SMS code, without a way back.
     */
    public void login(Context context) {
        Intent intent = new Intent(context, PhoneLoginAcivity.class);
        intent.putExtra("zk_invoke_phone_login", true);
        // Android refuses to start an activity from a non-Activity context without
        // FLAG_ACTIVITY_NEW_TASK, so application and service contexts get the flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
