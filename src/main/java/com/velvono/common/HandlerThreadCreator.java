package com.velvono.common;

import android.os.Handler;
import android.os.Looper;

public interface HandlerThreadCreator extends IQuit {
    Handler getHandlerForThread();

    Handler getHandlerForThread(Handler.Callback callback);

    // 默认主线程
    Looper getLooper();

    /**
     * @return The identifier of this thread. See Process.myTid().
     */
    int getThreadId();
}
