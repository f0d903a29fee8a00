/*
 * Shows a toast centered on the screen with the given duration, and does nothing when the message
 * is null or empty.
 */
package com.velvono.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 居中弹出的提示
 */
public final class CustomToastView {

    private CustomToastView() {
    }

    /**
     * @param duration Toast.LENGTH_SHORT或Toast.LENGTH_LONG
     */
    public static void popToast(Context context, String message, int duration) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Toast toast = Toast.makeText(context, message, duration);
        // Gravity.CENTER with zero offsets places the toast in the middle instead of at its
        // default position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
