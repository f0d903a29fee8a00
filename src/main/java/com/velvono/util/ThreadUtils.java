/*
 * Holds two shared executors for background work: an unbounded cached pool, and a pool of four
 * threads for requests. Helpers submit work to them or run it inline.
 */
package com.velvono.util;

import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池：getService()做一般的后台任务，getRequestService()发网络请求。
 */
public final class ThreadUtils {

    private static final ExecutorService SERVICE = Executors.newCachedThreadPool();

    /**
     * At most four requests run at once; further ones wait in the queue.
     */
    private static final ExecutorService REQUEST_SERVICE = Executors.newFixedThreadPool(4);

    private ThreadUtils() {
    }

    public static ExecutorService getService() {
        return SERVICE;
    }

    public static ExecutorService getRequestService() {
        return REQUEST_SERVICE;
    }

    /**
     * 在请求线程池中发起请求
     */
    public static void requestSync(Runnable runnable) {
        REQUEST_SERVICE.execute(runnable);
    }

    /**
     * 在后台线程中执行
     */
    public static void doSync(Runnable runnable) {
        SERVICE.execute(runnable);
    }

    /**
     * 保证在后台线程中执行：在主线程调用时转入线程池，已在后台线程时直接执行
     */
    public static void doSyncInBackground(Runnable runnable) {
        // A thread without a looper also differs from the main looper, so any non-main thread runs
        // the task inline and blocks the caller until it ends.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            SERVICE.execute(runnable);
        } else {
            runnable.run();
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching cleared, so callers can still see the
            // interrupt.
            Thread.currentThread().interrupt();
        }
    }
}
