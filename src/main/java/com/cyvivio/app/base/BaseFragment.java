/*
 * Base fragment that inflates a layout and runs the readBundle, initLayout and initData hooks in
 * lifecycle order. It turns resume, pause, hide and pager visibility changes into paired
 * onFragmentShown and onFragmentHidden calls. The isFragmentShown flag keeps those calls paired:
 * every path checks it before firing, and the public shown and hidden methods set it before
 * calling the protected hooks. A main-looper Handler, whose callback is this fragment, carries
 * posted tasks and toasts and is emptied in onDestroy.
 */
package com.cyvivio.app.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.cyvivio.R;
import com.cyvivio.common.BUtils;
import com.velvono.util.CommonUtils;

/**
 * 页面 Fragment 的基类：
 * 1、按 getLayoutResource 加载布局，依次调用 readBundle、initLayout、initData；
 * 2、显示与隐藏时回调 onFragmentShown / onFragmentHidden（主页面切换标签时也会直接调用）；
 * 3、提供主线程的 post / cancel。
 */
public abstract class BaseFragment extends Fragment implements Handler.Callback {
    private final Handler mHandler = new Handler(Looper.getMainLooper(), this);

    /** 宿主页面（应用内的页面都继承 BaseActivity） */
    public BaseActivity mActivity;

    /** 当前是否处于显示状态 */
    public boolean isFragmentShown = false;
    /** 页面根布局 */
    protected View mMyRootView;
    /** initLayout、initData 是否已执行 */
    protected boolean isInitDone = false;

    private boolean isPaused = false;
    private boolean needInterceptPush = false;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Null when the host activity is not a BaseActivity; onDetach clears it again.
        mActivity = getActivity() instanceof BaseActivity ? (BaseActivity) getActivity() : null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists, so readBundle must not touch views.
        readBundle(getArguments());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layout = getLayoutResource();
        if (layout == 0) {
            // With no layout id, the view comes from Fragment's own onCreateView.
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        return inflater.inflate(layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mMyRootView = view;
        initLayout(view);
        initData();
        // Set only after both hooks return, so onFragmentShown(isInitDone) reports true only once
        // initialization has finished.
        isInitDone = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        // Posted, so that a load that initData posts runs before the first onFragmentShown.
        mHandler.post(() -> {
            // All four must hold: the fragment is still resumed when the post runs, is not already
            // shown, is not hidden by a transaction, and is visible to a pager that uses
            // user-visible hints.
            if (isResumed() && !isFragmentShown && !isHidden() && getUserVisibleHint()) {
                onFragmentShown();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
        // Hidden fires only if the fragment is shown, so each onFragmentShown is matched by at
        // most one onFragmentHidden.
        if (isFragmentShown) {
            onFragmentHidden();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // While the fragment is not resumed, onResume and onPause decide visibility instead.
        if (!isResumed()) {
            return;
        }
        if (hidden && isFragmentShown) {
            onFragmentHidden();
        } else if (!hidden && !isFragmentShown) {
            onFragmentShown();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isResumed()) {
            return;
        }
        if (!isVisibleToUser && isFragmentShown) {
            onFragmentHidden();
        } else if (isVisibleToUser && !isFragmentShown && !isHidden()) {
            onFragmentShown();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every pending post and message, including queued toasts, so none runs after
        // destruction.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    /** 页面布局，为0时由子类自己创建 View */
    protected int getLayoutResource() {
        return 0;
    }

    /** 读取启动参数 */
    protected void readBundle(Bundle bundle) {
    }

    /** 初始化布局中的 View */
    protected void initLayout(View view) {
    }

    /** 初始化数据 */
    protected void initData() {
    }

    /** 刷新页面数据（由宿主页面触发） */
    public void onRefresh() {
    }

    /** 页面所在标题栏的默认背景 */
    protected int getTitleDefaultBackgroundResource() {
        return R.drawable.bg_user_from_defalut;
    }

    /** 页面标题 */
    public String getPageTitle() {
        return "";
    }

    /** true 时宿主 Activity 隐藏自己的标题栏 */
    public boolean isIgnoreActivityTitle() {
        return false;
    }

    /** 宿主标题栏的返回键；返回 true 表示已处理，宿主不再关闭页面 */
    public boolean onBackClick() {
        return false;
    }

    /** 宿主标题栏的右侧按钮 */
    public void onRightClick() {
    }

    /** 页面显示 */
    public void onFragmentShown() {
        // The flag is set before the hook, so a subclass reading isFragmentShown inside it sees
        // the new state.
        isFragmentShown = true;
        onFragmentShown(isInitDone);
    }

    /** 页面隐藏 */
    public void onFragmentHidden() {
        isFragmentShown = false;
        onFragmentHidden(isInitDone);
    }

    protected void onFragmentShown(boolean isInitDone) {
    }

    protected void onFragmentHidden(boolean isInitDone) {
    }

    public boolean isInitDone() {
        return isInitDone;
    }

    public boolean isPaused() {
        return isPaused;
    }

    /** 是否暂不处理推送数据 */
    public boolean isNeedInterceptPush() {
        return needInterceptPush;
    }

    public void setNeedInterceptPush(boolean needInterceptPush) {
        this.needInterceptPush = needInterceptPush;
    }

    /** getHandler() 收到的消息，子类处理后返回 true */
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Returning false lets the Handler fall through to its own handleMessage.
        return false;
    }

    public Handler getHandler() {
        return mHandler;
    }

    /** 在主线程执行 */
    public void post(Runnable task) {
        mHandler.post(task);
    }

    /** 延时 delayMillis 毫秒后在主线程执行 */
    public void post(Runnable task, long delayMillis) {
        mHandler.postDelayed(task, delayMillis);
    }

    public void postDelayed(Runnable task, long delayMillis) {
        mHandler.postDelayed(task, delayMillis);
    }

    /** 在主线程弹出提示 */
    public void toast(String msg) {
        post(() -> {
            // Resolved when the post runs; once the fragment is detached, getContext is null and
            // the application context is used.
            Context context = getContext() != null ? getContext() : BUtils.getApp();
            CommonUtils.toast(context, msg);
        });
    }

    public void toast(@StringRes int msgId) {
        // The string is resolved at once on the calling thread; only the toast itself is posted.
        Context context = getContext() != null ? getContext() : BUtils.getApp();
        toast(context.getString(msgId));
    }

    /** 取消未执行的任务 */
    public void cancel(Runnable task) {
        mHandler.removeCallbacks(task);
    }
}
