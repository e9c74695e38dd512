package com.galratro.ui3.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Hands a tap to banTouch once; further taps within a second of it are ignored.
 */
public class ZKViewOnClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 1000;

    private long lastClickTime = -MIN_CLICK_INTERVAL;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;
        banTouch();
    }

    public void banTouch() {
    }
}
