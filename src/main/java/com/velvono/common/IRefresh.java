/*
 * One callback, given the view on which the refresh was started.
 */
package com.velvono.common;

import android.view.View;

/**
 * 下拉刷新回调
 */
public interface IRefresh {

    void onRefresh(View view);
}
