/*
 * Process-wide holder of the application Context, created by init and read through getInstance,
 * which throws until init has run.
 */
package com.cyvivio.app.base;

import android.content.Context;

/**
 * 持有应用级 Context，由 CyvivioApplication 启动时初始化。
 */
public final class AppContext {
    private static volatile AppContext sInstance;

    private final Context mContext;

    private AppContext(Context context) {
        // Falls back to the given context when getApplicationContext returns null.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized void init(Context context) {
        // A later call replaces the instance; the volatile field makes the new one visible to
        // other threads.
        sInstance = new AppContext(context);
    }

    public static boolean isInitialized() {
        return sInstance != null;
    }

    public static AppContext getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("AppContext is not initialized");
        }
        return sInstance;
    }

    public Context getContext() {
        return mContext;
    }
}
