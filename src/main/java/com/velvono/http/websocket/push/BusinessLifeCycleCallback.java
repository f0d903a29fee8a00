/*
 * Lifecycle hooks for an owner tied to an Activity or Fragment; AbsBusinessManager declares this
 * interface and leaves all of these methods to its subclasses.
 */
package com.velvono.http.websocket.push;

public interface BusinessLifeCycleCallback {

    /**
     * 生命周期回调方法
     */
    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    /**
     * Fragment可见调用
     */
    void onFragmentShown();

    /**
     * Fragment不可见时调用
     */
    void onFragmentHidden();

    /**
     * Fragment销毁视图时调用
     */
    void onDestroyView();
}
