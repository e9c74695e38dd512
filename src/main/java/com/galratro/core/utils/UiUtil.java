/*
 * Shows toasts, one shared progress dialog and password toggling for the SDK screens. The
 * OnUiThread variants post to the main looper, so callbacks on worker threads can use them. The
 * other methods touch views directly and must run on the UI thread.
 */
package com.galratro.core.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.Toast;

public class UiUtil {
    /**
     * Only one dialog exists at a time. A show replaces it, and a hide drops the reference so the
     * Activity it belongs to is not kept.
     */
    private static ProgressDialog sProgressDialog;

    public static void showShortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToastOnUiThread(final Context context, final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showShortToast(context, msg);
            }
        });
    }

    /**
     * Shows the one progress dialog over context (an Activity), replacing one still showing.
     */
    public static void showProgressDialog(Context context) {
        // Dismisses any previous dialog first, so it is not left on screen after its reference is
        // lost.
        hideProgressDialog(context);
        sProgressDialog = new ProgressDialog(context);
        sProgressDialog.setMessage("请稍候...");
        // Back cannot close the dialog, so each show needs a matching hide.
        sProgressDialog.setCancelable(false);
        sProgressDialog.show();
    }

    /**
     * The context argument is not used, since the dialog is the static one. Calling this when
     * nothing is showing does nothing.
     */
    public static void hideProgressDialog(Context context) {
        if (sProgressDialog != null) {
            if (sProgressDialog.isShowing()) {
                sProgressDialog.dismiss();
            }
            sProgressDialog = null;
        }
    }

    public static void hideProgressDialogOnUiThread(final Context context) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog(context);
            }
        });
    }

    public static void setPasswordVisibility(boolean visible, EditText editText) {
        editText.setTransformationMethod(visible ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        // Changing the transformation can move the caret, so this puts it back at the end of the
        // text.
        editText.setSelection(editText.getText().length());
    }

    private static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
