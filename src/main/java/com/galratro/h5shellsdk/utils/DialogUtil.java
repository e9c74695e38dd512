package com.galratro.h5shellsdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

public class DialogUtil {

    /**
     * @return a loading dialog with a spinner and text, not yet shown
     */
    public static Dialog createDialog(Activity activity, boolean cancelable, String text) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(text);
        dialog.setCancelable(cancelable);
        return dialog;
    }
}
