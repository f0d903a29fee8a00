/*
 * A process-wide holder for the StatePreference and ValuePreference groups. init builds both with
 * fixed store names and loads them from storage. The getters throw IllegalStateException until
 * init has run at least once.
 */
package com.cyvivio.app.main.preference;

import android.content.Context;

import java.util.Objects;

public final class Preferences {

    private boolean isInit = false;

    private StatePreference mStatePreference;
    private ValuePreference mValuePreference;

    public static Preferences get() {
        return Instance.INSTANCE;
    }

    /**
     * Runs init on every call, replacing both groups with freshly read objects, so setter changes
     * that write has not saved are discarded.
     */
    public static Preferences get(Context context) {
        Instance.INSTANCE.init(context);
        return Instance.INSTANCE;
    }

    private Preferences() {
    }

    public void init(Context context) {
        Objects.requireNonNull(context, "context is null.");
        try {
            mStatePreference = new StatePreference(context, "state_preference");
            mValuePreference = new ValuePreference(context, "value_preference");
            mStatePreference.read(context.getApplicationContext());
            mValuePreference.read(context.getApplicationContext());
        } finally {
            isInit = true;
        }
    }

    public StatePreference getStatePreference() {
        checkInit();
        return mStatePreference;
    }

    public ValuePreference getValuePreference() {
        checkInit();
        return mValuePreference;
    }

    private void checkInit() {
        if (!isInit) {
            throw new IllegalStateException("Preferences类未被初始化，请在使用前先调用init(context) 方法！");
        }
    }

    /**
     * Holder class: the JVM creates INSTANCE the first time Instance is touched, under
     * class-initialisation locking, so only one Preferences exists.
     */
    private static class Instance {
        static final Preferences INSTANCE = new Preferences();
    }


}
