/*
 * Shows short toasts, optionally centered, and builds Handler Messages. The ignoreToast methods go
 * through two NewToast instances, one per placement; each remembers its last text and holds back a
 * repeat of that same text until its DelayInterval allows it.
 */
package com.velvono.util;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 通用工具类
 */
public class CommonUtils {

    public static void showToast(Context mContext, String toast) {
        toast(mContext, toast);
    }

    public static void showToast(Context mContext, int textId) {
        toast(mContext, textId);
    }

    /**
     * Unlike the String overload, this shows whatever the resource holds, with no empty check.
     */
    public static void toast(Context mContext, int textId) {
        Toast.makeText(mContext, textId, Toast.LENGTH_SHORT).show();
    }

    public static void toast(Context mContext, String toast) {
        if (!TextUtils.isEmpty(toast)) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }
    }

    public static void toastFitCenter(Context mContext, int textId) {
        toastFitCenter(mContext, UIUtils.getString(mContext, textId));
    }

    /**
     * There is no empty check here, unlike toast(Context, String).
     */
    public static void toastFitCenter(Context mContext, String toast) {
        Toast toast1 = Toast.makeText(mContext, toast, Toast.LENGTH_SHORT);
        toast1.setGravity(Gravity.CENTER, 0, 0);
        toast1.show();
    }

    public static Message createMsg(int msgId, Object obj) {
        // obtain takes a Message from the global pool when one is free instead of allocating a new
        // one.
        Message message = Message.obtain();
        message.what = msgId;
        message.obj = obj;
        return message;
    }

    //忽略toast，要突破3秒的间隔才能弹出来
    private static final NewToast normalToast = new NewToast(false);
    /**
     * A separate instance, so centered and normal toasts each track their own last text and
     * timing.
     */
    private static final NewToast fitCenterToast = new NewToast(true);

    public static void ignoreToast(Context context, int textId) {
        normalToast.ignoreToast(context, textId);
    }

    public static void ignoreToast(Context context, String realToast) {
        normalToast.ignoreToast(context, realToast);
    }


    public static void ignoreToastFitCenter(Context context, int textId) {
        fitCenterToast.ignoreToast(context, textId);
    }

    /**
     * 居中显示
     */
    public static void ignoreToastFitCenter(Context context, String realToast) {
        fitCenterToast.ignoreToast(context, realToast);
    }

    static class NewToast {
        private String lastContent = null;
        private final DelayInterval interval = new DelayInterval(3000);
        private final boolean fitCenter;

        NewToast(boolean fitCenter) {
            this.fitCenter = fitCenter;
        }

        public void ignoreToast(Context context, int textId) {
            ignoreToast(context, UIUtils.getString(context, textId));
        }

        public void ignoreToast(Context context, String realToast) {
            // New text always shows at once; the same text shows again only when interval.beyond()
            // is true.
            if (!TextUtils.equals(lastContent, realToast) || interval.beyond()) {
                if (fitCenter) {
                    toastFitCenter(context, realToast);
                } else {
                    toast(context, realToast);
                }
                // Updated only when a toast is actually shown, so suppressed calls leave the
                // remembered text unchanged.
                lastContent = realToast;
            }
        }
    }
}
