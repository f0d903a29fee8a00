/*
 * Tips popup that can appear over the lock screen and turn the display on. Tapping it cancels the
 * notification whose id came in the launch extras, then closes the page.
 */
package com.cyvivio.app.base;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

/**
 * 锁屏上显示的通知提示窗：只有标题与内容，点击后关闭并清除对应通知。
 */
public class LockScreenTipsActivity extends TipsActivity {
    private int mNotifyWhat = -1;

    public static void start(Activity activity, int notifyWhat, String title, String subtitle) {
        Bundle bundle = new Bundle();
        // Message type 0 and the notification id travel in the extras with the title and subtitle.
        bundle.putInt("msg_type", 0);
        bundle.putInt("notify.what", notifyWhat);
        bundle.putString("notify.title", title);
        bundle.putString("notify.subtitle", subtitle);
        Intent intent = new Intent(activity, LockScreenTipsActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // API 27 and later use the activity methods; earlier versions need the equivalent window
        // flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
    }

    @Override
    protected void readBundle(Bundle bundle) {
        super.readBundle(bundle);
        if (bundle != null) {
            // Defaults to -1 when absent, which onClick treats as no notification to cancel.
            mNotifyWhat = bundle.getInt("notify.what", -1);
        }
    }

    @Override
    public void onClick(View view) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Skips cancelling when the manager is unavailable or no id was supplied, but always
        // closes the page.
        if (manager != null && mNotifyWhat != -1) {
            manager.cancel(mNotifyWhat);
        }
        finish();
    }
}
