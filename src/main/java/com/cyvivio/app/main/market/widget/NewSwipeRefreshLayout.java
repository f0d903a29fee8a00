/*
 * A SwipeRefreshLayout whose touch interception is gated by a TouchInterceptHelper and can be
 * forced on through needIntercept(boolean). The helper is unregistered on detach.
 */
package com.cyvivio.app.main.market.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class NewSwipeRefreshLayout extends SwipeRefreshLayout {

    private TouchInterceptHelper mHelper;
    private boolean needIntercept = false;

    public NewSwipeRefreshLayout(Context context) {
        super(context);
        initView(context);
    }

    public NewSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mHelper = new TouchInterceptHelper(context, 2);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // This reads as flag || (helper && super). With the flag set it returns true without
        // calling super; otherwise super runs only when the helper allows it.
        return needIntercept || mHelper.needIntercept() && super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHelper.unregister();
    }

    public void needIntercept(boolean b) {
        this.needIntercept = b;
    }

    public final TouchInterceptHelper getTouchInterceptHelper() {
        return mHelper;
    }
}
