/*
 * Wraps one PushRegister connection for a page and remembers the subscriptions the page has
 * registered. Every BusinessLifeCycleCallback method is forwarded unchanged to the register, which
 * is what reacts to them. The local parameter list mirrors what has been registered so that
 * clearAndRegister can find the earlier subscriptions, and it is emptied by both onDestroy and
 * onDestroyView. When a LifecycleOwner is given, an observer calls the start-to-destroy methods on
 * the page's behalf and removes itself when the page is destroyed.
 */
package com.cyvivio.app.main.market.util;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.cyvivio.app.main.market.quotation.PushRegister;
import com.cyvivio.app.main.market.quotation.WebSocketContract;
import com.velvono.http.websocket.push.BusinessLifeCycleCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One page's live quote push: a connection of its own to the quote web socket (PushRegister),
 * the subscriptions the page registers, and the page's lifecycle passed on to the connection
 * (it drops and restores the subscriptions when the page pauses, hides or resumes).
 * <p>
 * Built with a LifecycleOwner, the helper follows that owner's start, resume, pause, stop and
 * destroy by itself; the page still calls onCreate, onFragmentShown, onFragmentHidden and
 * onDestroyView.
 */
public class PushHelper implements BusinessLifeCycleCallback {

    /**
     * The page is an activity: it calls every lifecycle method.
     */
    public static final int TYPE_ACTIVITY = 0;
    /**
     * The page is a fragment that can be shown and hidden.
     */
    public static final int TYPE_FRAGMENT = 1;

    private final PushRegister mRegister;
    /**
     * Copy-on-write, so clearAndRegister can call unregisterParameter, which removes from this
     * list, while iterating the same list without a ConcurrentModificationException.
     */
    private final List<WebSocketContract.PushParameter> mParameters = new CopyOnWriteArrayList<>();

    public PushHelper(String name) {
        this(name, TYPE_ACTIVITY);
    }

    /**
     * @param name names the connection (and its handler thread) in the log
     * @param type {@link #TYPE_ACTIVITY} or {@link #TYPE_FRAGMENT}: both pass the lifecycle on
     *             alike, the fragment's shown and hidden calls included
     */
    public PushHelper(String name, int type) {
        // Each helper gets a register of its own, obtained by name.
        mRegister = PushRegister.register(name);
    }

    public PushHelper(LifecycleOwner owner, String name, int type) {
        this(name, type);
        if (owner != null) {
            owner.getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                    switch (event) {
                        case ON_START: onStart(); break;
                        case ON_RESUME: onResume(); break;
                        case ON_PAUSE: onPause(); break;
                        case ON_STOP: onStop(); break;
                        case ON_DESTROY:
                            // The observer detaches before onDestroy, so no later event can reach
                            // a destroyed register.
                            source.getLifecycle().removeObserver(this);
                            onDestroy();
                            break;
                        default: break;
                    }
                }
            });
        }
    }

    /**
     * Adds a subscription; it is sent now when connected, else when the connection opens.
     */
    public void registerParameter(WebSocketContract.PushParameter parameter) {
        if (parameter == null) {
            return;
        }
        // A duplicate (by equals) is stored once locally, but addParameter and registerPush are
        // still called every time, so registering one parameter twice reaches the register twice.
        if (!mParameters.contains(parameter)) {
            mParameters.add(parameter);
        }
        mRegister.addParameter(parameter);
        mRegister.registerPush(parameter);
    }

    /**
     * Drops one subscription and tells the server.
     */
    public void unregisterParameter(WebSocketContract.PushParameter parameter) {
        if (parameter == null) {
            return;
        }
        // Removing a parameter that is not in the list leaves the list unchanged, but
        // unregisterPush is still called for it.
        mParameters.remove(parameter);
        mRegister.unregisterPush(parameter);
    }

    /**
     * Drops every earlier subscription, then registers this one.
     */
    public void clearAndRegister(WebSocketContract.PushParameter parameter) {
        for (WebSocketContract.PushParameter old : mParameters) {
            // This is a reference comparison, so an equal but distinct parameter object is
            // unregistered here and then registered again below.
            if (old != parameter) {
                unregisterParameter(old);
            }
        }
        registerParameter(parameter);
    }

    /**
     * Tells the server to stop every subscription; they stay known and come back on resume.
     */
    public void unregister() {
        // The local list is left as it is, so clearAndRegister still finds these subscriptions
        // afterwards.
        mRegister.unregisterPush();
    }

    /**
     * While true, pushes are dropped (for example during a scroll).
     */
    public void setNeedInterceptPush(boolean needInterceptPush) {
        mRegister.setNeedInterceptPush(needInterceptPush);
    }

    @Override
    public void onCreate() {
        mRegister.onCreate();
    }

    @Override
    public void onStart() {
        mRegister.onStart();
    }

    @Override
    public void onResume() {
        mRegister.onResume();
    }

    @Override
    public void onPause() {
        mRegister.onPause();
    }

    @Override
    public void onStop() {
        mRegister.onStop();
    }

    @Override
    public void onDestroy() {
        mRegister.onDestroy();
        // Cleared after the register's own teardown, so a helper used after this starts with no
        // known subscriptions.
        mParameters.clear();
    }

    @Override
    public void onFragmentShown() {
        mRegister.onFragmentShown();
    }

    @Override
    public void onFragmentHidden() {
        mRegister.onFragmentHidden();
    }

    @Override
    public void onDestroyView() {
        mRegister.onDestroyView();
        // As with onDestroy, the page's view going away forgets every subscription locally.
        mParameters.clear();
    }
}
