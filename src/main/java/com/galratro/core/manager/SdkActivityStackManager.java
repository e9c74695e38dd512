package com.galratro.core.manager;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Stack;

/**
 * The SDK's own screens, newest on top.
 */
public class SdkActivityStackManager {
    private static final SdkActivityStackManager INSTANCE = new SdkActivityStackManager();

    private final Stack<WeakReference<Activity>> activities = new Stack<>();

    public static SdkActivityStackManager getInstance() {
        return INSTANCE;
    }

    public synchronized void pushActivity(Activity activity) {
        activities.push(new WeakReference<>(activity));
    }

    /**
     * @return the newest screen, taken off the stack, or null when there is none
     */
    public synchronized WeakReference<Activity> popActivity() {
        return activities.isEmpty() ? null : activities.pop();
    }
}
