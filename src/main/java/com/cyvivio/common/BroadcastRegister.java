/*
 * Wraps one receiver and one IntentFilter so that every broadcast matching the given actions
 * reaches a Callback. The static factories build an instance and register it at once, either
 * through LocalBroadcastManager or on the Context itself. mLocal fixes which path an instance uses
 * for its whole life, and mRegistered makes repeated register and unregister calls do nothing.
 */
package com.cyvivio.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * 广播注册：把一组 action 的广播交给 Callback，可注销后再次注册。
 */
public class BroadcastRegister {

    public interface Callback {
        void onReceive(Context context, Intent intent);
    }

    private final Context mContext;
    private final IntentFilter mFilter = new IntentFilter();
    private final BroadcastReceiver mReceiver;
    private final boolean mLocal;
    private boolean mRegistered;

    private BroadcastRegister(Context context, final Callback callback, boolean local, String... actions) {
        // Local instances hold the application context; system ones keep the caller's context,
        // because unregister must go to the same Context that registerReceiver was called on.
        mContext = context.getApplicationContext() != null && local ? context.getApplicationContext() : context;
        mLocal = local;
        if (actions != null) {
            for (String action : actions) {
                mFilter.addAction(action);
            }
        }
        // A null callback is allowed; matching broadcasts are then received and dropped.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (callback != null) {
                    callback.onReceive(context, intent);
                }
            }
        };
    }

    /** 注册应用内（本地）广播 */
    public static BroadcastRegister registerLocal(Context context, Callback callback, String... actions) {
        BroadcastRegister register = new BroadcastRegister(context, callback, true, actions);
        register.registerLocal();
        return register;
    }

    /** 注册系统广播 */
    public static BroadcastRegister register(Context context, Callback callback, String... actions) {
        BroadcastRegister register = new BroadcastRegister(context, callback, false, actions);
        // From API 33 the flag overload is used; RECEIVER_EXPORTED lets broadcasts sent by other
        // apps reach the receiver too.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(register.mReceiver, register.mFilter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(register.mReceiver, register.mFilter);
        }
        register.mRegistered = true;
        return register;
    }

    /**
     * Does nothing for system instances or when already registered, so it can be called again
     * after unregisterLocal to resume delivery.
     */
    public synchronized void registerLocal() {
        if (!mRegistered && mLocal) {
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, mFilter);
            mRegistered = true;
        }
    }

    public synchronized void unregisterLocal() {
        if (mRegistered && mLocal) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
            mRegistered = false;
        }
    }

    public synchronized void unregister() {
        if (mRegistered && !mLocal) {
            try {
                // Swallows the IllegalArgumentException thrown when the Context no longer has this
                // receiver; the flag is cleared either way.
                mContext.unregisterReceiver(mReceiver);
            } catch (IllegalArgumentException ignored) {
            }
            mRegistered = false;
        }
    }

    public synchronized boolean isRegistered() {
        return mRegistered;
    }
}
