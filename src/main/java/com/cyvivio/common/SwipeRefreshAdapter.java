/*
 * Binds a SwipeRefreshLayout to a refresh listener, tinting the spinner from a theme attribute and
 * registering itself as the refresh callback. Each pull forwards the layout to the listener and
 * posts this object on the handler as a 10-second timeout that stops the spinner. finishRefreshing
 * cancels that timeout and stops the spinner at once.
 */
package com.cyvivio.common;

import android.os.Handler;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvivio.R;
import com.velvono.common.IRefresh;

public class SwipeRefreshAdapter implements SwipeRefreshLayout.OnRefreshListener, Runnable {
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Handler mHandler;
    private IRefresh mListener;

    public SwipeRefreshAdapter(SwipeRefreshLayout layout, Handler handler, IRefresh listener) {
        mSwipeRefreshLayout = layout;
        mHandler = handler;
        mListener = listener;
        if (layout != null) {
            layout.setColorSchemeColors(BUtils.getColorByAttr(layout.getContext(), R.attr.swipe_refresh_color));
            layout.setOnRefreshListener(this);
        }
    }

    @Override
    public void onRefresh() {
        // Without a handler there is no timeout, so the spinner keeps running until
        // finishRefreshing.
        if (mHandler != null)
            mHandler.postDelayed(this, 10000);
        if (mListener != null)
            mListener.onRefresh(mSwipeRefreshLayout);
    }

    @Override
    public void run() {
        if (mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setRefreshing(false);
    }

    private void removeCallbacks() {
        if (mHandler != null) {
            mHandler.removeCallbacks(this);
        }
    }

    public void finishRefreshing() {
        // removeCallbacks drops every pending post of this runnable, clearing the timeouts left by
        // repeated pulls.
        removeCallbacks();
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    public Handler getHandler() {
        return mHandler;
    }

    public IRefresh getListener() {
        return mListener;
    }
}
