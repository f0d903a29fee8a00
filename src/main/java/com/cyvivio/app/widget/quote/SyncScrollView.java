/*
 * Vertical scroll view for the quote table body. Each scroll change passes the offsets to linked
 * views through LinkageAdapter and records the y offset. It also restarts a 50 ms timer whose task
 * is this view's own run method, so onScrollStopped fires once, 50 ms after the last change. Touch
 * interception is gated by a TouchInterceptHelper that every constructor creates and
 * onDetachedFromWindow unregisters.
 */
package com.cyvivio.app.widget.quote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.cyvivio.app.main.market.widget.TouchInterceptHelper;

/**
 * 纵向滚动并联动其他视图的 ScrollView：滚动时通知监听，停止 50ms 后回调 onScrollStopped，
 * 滚到底部时回调 onScrollBottom。
 */
public class SyncScrollView extends ScrollView implements Runnable {

    public interface OnScrollBottomListener {
        void onScrollStopped(View view, int l);

        void onScrollChanged(int x, int y, int oldX, int oldY);

        void onScrollBottom(View v, int x, int y, int oldX, int oldY);
    }

    private final LinkageAdapter mLinkage = new LinkageAdapter(this);
    private TouchInterceptHelper mHelper;
    private OnScrollBottomListener mListener;
    /**
     * The last y offset, read by run when the stop timer fires.
     */
    private int lastY = 0;

    public SyncScrollView(Context context) {
        super(context);
        init(context);
    }

    public SyncScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SyncScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mHelper = new TouchInterceptHelper(context, TouchInterceptHelper.SCROLL_VIEW);
    }

    public LinkageHelper.Linkage getLinkage() {
        return mLinkage;
    }

    public final TouchInterceptHelper getTouchInterceptHelper() {
        return mHelper;
    }

    public void setOnScrollBottomListener(OnScrollBottomListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Both checks must agree: when the helper says no, touches stay with the children even if
        // the scroll view would take them.
        return mHelper.needIntercept() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public void run() {
        if (mListener != null) {
            mListener.onScrollStopped(this, lastY);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        mLinkage.linkage(l, t);
        lastY = t;
        // Removing before posting keeps at most one stop callback pending.
        removeCallbacks(this);
        postDelayed(this, 50);
        if (mListener != null) {
            mListener.onScrollChanged(l, t, oldl, oldt);
            if (getChildCount() > 0) {
                // Example: a last child ending at 2000, a height of 800 and a scrollY of 1200 give
                // 0, meaning the view is exactly at the bottom. The check runs only when a
                // listener is set.
                int bottom = getChildAt(getChildCount() - 1).getBottom() - (getHeight() + getScrollY());
                if (bottom == 0) {
                    mListener.onScrollBottom(this, l, t, oldl, oldt);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the pending callback so run does not fire after the view is detached.
        removeCallbacks(this);
        mHelper.unregister();
    }
}
