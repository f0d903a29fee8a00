/*
 * Holds an intercept flag for one kind of container, chosen by mode, and lets other code turn it
 * on and off through local broadcasts. The constructor registers for that mode's allow and
 * disallow actions. A disallow action clears the flag and an allow action sets it. Callers read
 * the flag through needIntercept() and can overwrite it directly with setNeedIntercept. unregister
 * ends the broadcast updates.
 */
package com.cyvivio.app.main.market.widget;

import android.content.Context;
import android.content.Intent;

import com.cyvivio.common.BroadcastRegister;
import com.velvono.util.LogUtils;

public class TouchInterceptHelper {
    /**
     * These are the mode values accepted by the constructor and getActions.
     */
    public static final int VIEW_PAGER = 0;
    public static final int SCROLL_VIEW = 1;
    public static final int SWIPE_REFRESH = 2;

    /**
     * These are the action strings that senders broadcast. Each mode has one allow and one
     * disallow action.
     */
    public static final String ALLOW_VIEW_PAGER_INTERCEPT = "Allow ViewPager Intercept";
    public static final String DISALLOW_VIEW_PAGER_INTERCEPT = "Disallow ViewPager Intercept";

    public static final String ALLOW_SCROLL_VIEW_INTERCEPT = "Allow ScrollView Intercept";
    public static final String DISALLOW_SCROLL_VIEW_INTERCEPT = "Disallow ScrollView Intercept";
    public static final String ALLOW_SWIPE_REFRESH_INTERCEPT = "Allow SwipeRefresh Intercept";
    public static final String DISALLOW_SWIPE_REFRESH_INTERCEPT = "Disallow SwipeRefresh Intercept";
    private BroadcastRegister mRegister;
    /**
     * The flag starts true. It is volatile so that a write from the receiver or from
     * setNeedIntercept is seen by readers on other threads.
     */
    private volatile boolean needIntercept = true;
    private int interceptMode;

    public TouchInterceptHelper(Context context, int mode) {
        interceptMode = mode;
        mRegister = BroadcastRegister.registerLocal(context, new BroadcastRegister.Callback() {
            @Override
            public void onReceive(Context context1, Intent intent) {
                // With a mode outside the three constants, the receiver still gets the view-pager
                // actions, but no branch here matches, so the flag changes only through
                // setNeedIntercept.
                if (interceptMode == VIEW_PAGER) {
                    if (DISALLOW_VIEW_PAGER_INTERCEPT.equals(intent.getAction())) {
                        needIntercept = false;
                    } else if (ALLOW_VIEW_PAGER_INTERCEPT.equals(intent.getAction())) {
                        needIntercept = true;
                    }
                    LogUtils.DEBUG.d("SQC-VIEW_PAGER", "接收到广播，needIntercept:" + needIntercept);
                } else if (SCROLL_VIEW == interceptMode) {
                    if (DISALLOW_SCROLL_VIEW_INTERCEPT.equals(intent.getAction())) {
                        needIntercept = false;
                    } else if (ALLOW_SCROLL_VIEW_INTERCEPT.equals(intent.getAction())) {
                        needIntercept = true;
                    }
                    LogUtils.DEBUG.d("SQC-SCROLL_VIEW", "接收到广播，needIntercept:" + needIntercept);
                } else if (SWIPE_REFRESH == interceptMode) {
                    if (DISALLOW_SWIPE_REFRESH_INTERCEPT.equals(intent.getAction())) {
                        needIntercept = false;
                    } else if (ALLOW_SWIPE_REFRESH_INTERCEPT.equals(intent.getAction())) {
                        needIntercept = true;
                    }
                    LogUtils.DEBUG.d("SQC-SWIPE_REFRESH", "接收到广播，needIntercept:" + needIntercept);
                }
            }
        }, getActions(mode));

    }

    /**
     * Any mode value that is not recognised falls back to the view-pager action pair.
     */
    private String[] getActions(int mode) {
        String[] actions;
        if (mode == VIEW_PAGER) {
            actions = new String[]{
                    ALLOW_VIEW_PAGER_INTERCEPT,
                    DISALLOW_VIEW_PAGER_INTERCEPT,
            };
        } else if (SCROLL_VIEW == mode) {
            actions = new String[]{
                    ALLOW_SCROLL_VIEW_INTERCEPT,
                    DISALLOW_SCROLL_VIEW_INTERCEPT,
            };
        } else if (SWIPE_REFRESH == mode) {
            actions = new String[]{
                    ALLOW_SWIPE_REFRESH_INTERCEPT,
                    DISALLOW_SWIPE_REFRESH_INTERCEPT,
            };
        } else {
            actions = new String[]{
                    ALLOW_VIEW_PAGER_INTERCEPT,
                    DISALLOW_VIEW_PAGER_INTERCEPT,
            };
        }

        return actions;
    }

    public boolean needIntercept() {
        return needIntercept;
    }

    /**
     * A value set here stays until the next matching broadcast overwrites it.
     */
    public void setNeedIntercept(boolean needIntercept) {
        this.needIntercept = needIntercept;
    }

    public void unregister() {
        // After this call the flag keeps its last value.
        mRegister.unregisterLocal();
    }
}
