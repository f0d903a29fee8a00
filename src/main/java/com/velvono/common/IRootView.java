/*
 * One method; implementers return their outermost view for callers to adjust.
 */
package com.velvono.common;

import android.view.View;

/**
 * 提供页面的根布局，沉浸式状态栏据此调整内容
 */
public interface IRootView {

    View getRootView();
}
