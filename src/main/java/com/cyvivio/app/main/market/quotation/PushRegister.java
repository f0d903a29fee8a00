/*
 * Keeps one websocket quotation connection per instance and allows push subscriptions only while
 * it is live. The constructor wraps a WebSocketQuotationManager in an anonymous subclass whose
 * open, close and error callbacks first run the manager's own handling and then update a local
 * connected flag. Opening also sends the push registrations. Most register calls check
 * isConnected, which needs both the flag and the manager to agree. Lifecycle callbacks and
 * parameter changes go straight to the manager.
 */
package com.cyvivio.app.main.market.quotation;

import com.velvono.http.websocket.push.BusinessLifeCycleCallback;

public final class PushRegister implements BusinessLifeCycleCallback {
    private final WebSocketQuotationManager mPushManager;
    /**
     * Set only by the socket callbacks and the disconnect methods, and read only inside
     * isConnected().
     */
    private boolean isConnected = false;

    private PushRegister(String url) {

        mPushManager = new WebSocketQuotationManager(url) {

            @Override
            public void onClose(int code, String reason, boolean remote) {
                super.onClose(code,reason,remote);
                onCloseSuccess();
            }

            @Override
            public void onOpen() {
                super.onOpen();
                onOpenSuccess();
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                // An error is handled like a close, so the gated register calls below do nothing
                // until the next onOpen.
                onCloseSuccess();
            }
        };

    }

    public void connect() {
        // Skips connecting when both the flag and the manager report a live connection, which
        // avoids opening a second socket.
        if (!isConnected()) {
            mPushManager.connect();
        }
    }

    public void delayReconnect() {
        mPushManager.delayReconnect();
    }

    private void onOpenSuccess() {
        isConnected = true;

        // Runs after the flag is set, because registerPush() checks isConnected and would
        // otherwise do nothing here.
        registerPush();
    }

    private void onCloseSuccess() {
        isConnected = false;
    }

    public boolean isConnected() {
        // True only if both sources say connected, so a stale flag cannot keep push calls going
        // after the manager has dropped.
        return isConnected && mPushManager.isConnected();
    }

    public void disconnect() {
        // Must run before the flag is cleared, because unregisterPush only reaches the manager
        // while isConnected still returns true.
        unregisterPush();
        isConnected = false;
        mPushManager.disconnect();
    }

    public void disconnectWithoutRetry() {
        unregisterPush();
        isConnected = false;
        if (mPushManager != null) {
            mPushManager.disconnectWithoutRetry();
        }
    }

    public void addParameter(WebSocketContract.PushParameter parameter) {
        mPushManager.addPushParameter(parameter);
    }

    public void clear() {
        mPushManager.clear();
    }

    public void registerPush(WebSocketContract.PushParameter parameter) {
        if (isConnected()) {
            mPushManager.registerPush(parameter);
        }
    }

    public void registerPush() {
        if (isConnected()) {
            mPushManager.registerPush();
        }
    }

    public void unregisterPush() {
        if (isConnected()) {
            mPushManager.unregisterPush();
        }
    }

    public void clearAllRegisterPush() {
        if (isConnected()) {
            mPushManager.clearAllRegisterPush();
        }
    }

    /**
     * Unlike the other register and unregister calls, this one reaches the manager even when not
     * connected.
     */
    public void unregisterPush(WebSocketContract.PushParameter parameter) {
        mPushManager.unregisterPush(parameter);
    }

    public void stopReconnectTask() {
        mPushManager.stopReconnectTask();
    }

    /**
     * Unsubscribes while still connected, then drops the manager's parameters, then closes;
     * disconnect runs the unsubscribe step a second time.
     */
    public void unregisterAndDisconnect() {
        unregisterPush();
        clear();
        disconnect();
    }

    /**
     * The constructor is private, so instances are made only here, and each call builds a new
     * manager for the given url.
     */
    public static PushRegister register(String url) {
        return new PushRegister(url);
    }

    public final void setQuotationPushUrl(String url) {
        if (mPushManager != null) {
            mPushManager.setAddress(url);
        }
    }

    /**
     * Synchronized on this instance, unlike the other forwarding methods.
     */
    public synchronized void setNeedInterceptPush(boolean needInterceptPush) {
        if (mPushManager != null) {
            mPushManager.setNeedInterceptPush(needInterceptPush);
        }
    }

    /**
     * The lifecycle callbacks from here down only forward to the manager and leave the connected
     * flag alone.
     */
    @Override
    public void onResume() {
        if (mPushManager != null) {
            mPushManager.onResume();
        }
    }

    @Override
    public void onStart() {
        if (mPushManager != null) {
            mPushManager.onStart();
        }
    }

    @Override
    public void onCreate() {
        if (mPushManager != null) {
            mPushManager.onCreate();
        }
    }

    @Override
    public void onPause() {
        if (mPushManager != null) {
            mPushManager.onPause();
        }
    }

    @Override
    public void onStop() {
        if (mPushManager != null) {
            mPushManager.onStop();
        }
    }

    @Override
    public void onDestroy() {
        if (mPushManager != null) {
            mPushManager.onDestroy();
        }
    }

    @Override
    public void onFragmentShown() {
        if (mPushManager != null) {
            mPushManager.onFragmentShown();
        }
    }

    @Override
    public void onFragmentHidden() {
        if (mPushManager != null) {
            mPushManager.onFragmentHidden();
        }
    }

    @Override
    public void onDestroyView() {
        if (mPushManager != null) {
            mPushManager.onDestroyView();
        }
    }

    /**
     * Each state query returns false when there is no manager, and otherwise returns the manager's
     * own state.
     */
    public boolean isPause() {
        return mPushManager != null && mPushManager.isPause();
    }

    public boolean isStop() {
        return mPushManager != null && mPushManager.isStop();
    }

    public boolean isDestroy() {
        return mPushManager != null && mPushManager.isDestroy();
    }

    public boolean isFragmentShown() {
        return mPushManager != null && mPushManager.isFragmentShown();
    }

}
