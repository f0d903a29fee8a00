/*
 * Starts a named HandlerThread in the constructor and hands out Handlers bound to its Looper.
 * After quitSafely the thread field is null. getLooper and getHandlerForThread(callback) then fall
 * back to the main Looper, getThreadId returns -1, and post runs tasks inline on the caller's
 * thread.
 */
package com.velvono.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public final class HandlerThreadHelper implements HandlerThreadCreator {

    private HandlerThread mHandlerThread;

    private final Handler mHandlerForThread;

    public HandlerThreadHelper(String threadName) {
        mHandlerThread = new HandlerThread(threadName);
        mHandlerThread.start();
        // start must come first, because getLooper on a started HandlerThread waits until its
        // Looper is ready. This handler is fixed here and keeps pointing at this thread's Looper
        // even after quitSafely.
        mHandlerForThread = new Handler(mHandlerThread.getLooper());
    }

    public Handler getHandlerForThread() {
        return mHandlerForThread;
    }

    public Handler getHandlerForThread(Handler.Callback callback) {
        if (mHandlerThread != null) {
            return new Handler(mHandlerThread.getLooper(), callback);
        }
        return new Handler(Looper.getMainLooper(), callback);
    }

    public void quitSafely() {
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
        }
        mHandlerThread = null;
    }


    public Looper getLooper() {
        if (mHandlerThread != null) {
            return mHandlerThread.getLooper();
        }
        return Looper.getMainLooper();
    }

    public int getThreadId() {
        if (mHandlerThread != null) {
            return mHandlerThread.getThreadId();
        }
        return -1;
    }

    public void post(Runnable r) {
        if (r == null) return;
        if (getThreadId() == -1) r.run();
        else getHandlerForThread().post(r);
    }
}
