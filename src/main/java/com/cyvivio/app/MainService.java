/*
 * Bound service that, once started, refreshes the logged-in user's subscription data on a fixed
 * interval from the main looper. Clients bind, get the instance through MainBinder, then call
 * startTask and stopTask; checkSubscribeConfig requests one refresh at once. The repeating
 * Runnable and both task methods share mRunning, which decides whether each run queues the next.
 */
package com.cyvivio.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.cyvivio.common.AccountUtil;
import com.velvono.util.LogUtils;

/**
 * 主页面绑定的数据服务：登录状态下定时刷新权限数据。
 */
public class MainService extends Service {
    private static final String TAG = "MainService";
    /** 权限刷新间隔 */
    static final long TASK_INTERVAL = 5 * 60 * 1000L;

    private final MainBinder mBinder = new MainBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mRunning = false;

    private final Runnable mTask = new Runnable() {
        @Override
        public void run() {
            refreshSubscribe(MainService.this, 0);
            if (mRunning) {
                // Reposts only while mRunning holds, so stopTask ends the chain.
                mHandler.postDelayed(this, TASK_INTERVAL);
            }
        }
    };

    public class MainBinder extends Binder {
        public MainService getService() {
            return MainService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        stopTask();
        super.onDestroy();
    }

    public void startTask() {
        // A second call while running is ignored, so no second chain is queued.
        if (!mRunning) {
            mRunning = true;
            mHandler.postDelayed(mTask, TASK_INTERVAL);
        }
    }

    public void stopTask() {
        mRunning = false;
        mHandler.removeCallbacks(mTask);
    }

    /** 立即重新请求权限数据（如登录成功后） */
    public void checkSubscribeConfig(Context context) {
        refreshSubscribe(context, 2);
    }

    private static void refreshSubscribe(Context context, int mode) {
        // Not logged in means no request; otherwise mode 0 (from the timer) or 2 (from
        // checkSubscribeConfig) is passed through unchanged, together with the application
        // context.
        if (!AccountUtil.isLogin(context)) {
            return;
        }
        String account = AccountUtil.getAccount(context);
        String sessionCode = AccountUtil.getSessionCode(context);
        LogUtils.DEBUG.d(TAG, "刷新权限数据 mode=" + mode);
        AccountUtil.getSubscribeCache().requestSubscriptionFromInternet(context.getApplicationContext(), account, sessionCode, mode);
    }
}
