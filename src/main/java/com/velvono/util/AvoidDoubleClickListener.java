/*
 * Forwards a click to onAvoidDoubleClick only if more than MIN_CLICK_DELAY_TIME ms have passed
 * since the previous click on the same listener instance.
 */
package com.velvono.util;

import android.view.View;

/**
 * 防止快速连续点击的点击事件监听器
 */
public abstract class AvoidDoubleClickListener implements View.OnClickListener {
    public final static int MIN_CLICK_DELAY_TIME = 500;// ms
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastClickTime) > MIN_CLICK_DELAY_TIME) {
            onAvoidDoubleClick(v);
        }
        // This is set even for dropped clicks, so after the first tap, taps every 400 ms keep
        // being dropped.
        lastClickTime = currentTime;
    }

    public abstract void onAvoidDoubleClick(View v);
}
