/*
 * Starts the common container activity on a page index from any context.
 */
package com.sdk.invoke;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galratro.ui3.activity.ViewCommonContainerActivity;

public class InvokeUi {

    /**
     * Opens the SDK's common container on page item.
     */
    public static void invokeFragmentCommonContainer(Context context, int item) {
        Intent intent = new Intent(context, ViewCommonContainerActivity.class);
        intent.putExtra("item", item);
        // Android refuses to start an activity from a non-Activity context, such as the
        // Application, unless the intent asks for a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
