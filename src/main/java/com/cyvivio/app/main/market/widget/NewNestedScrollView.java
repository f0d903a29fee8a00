/*
 * A NestedScrollView that intercepts touches only while its TouchInterceptHelper allows it, passes
 * mostly horizontal drags to its children, and reports scroll progress to one listener. Each
 * scroll change reposts a 50 ms callback to this view, so the listener's stop event fires once
 * scrolling has paused. Reaching the bottom of the last child is reported through a separate
 * callback. The helper is unregistered when the view leaves the window.
 */
package com.cyvivio.app.main.market.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.widget.NestedScrollView;

import com.cyvivio.app.widget.quote.SyncScrollView;

public class NewNestedScrollView extends NestedScrollView implements Runnable {

    private TouchInterceptHelper mHelper;
    private OnScrollBottomListener mListener;

    private float firstX;
    private float firstY;

    public NewNestedScrollView(Context context) {
        super(context);
        initView(context);
    }

    public NewNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NewNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mHelper = new TouchInterceptHelper(context, 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When the helper refuses, this method returns false for every event, so neither this view
        // nor its superclass starts a drag.
        boolean needIntercept = mHelper.needIntercept();
        if (needIntercept) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The down position is the origin for the move deltas below, and it is
                    // recorded only while the helper allows intercepting.
                    firstX = ev.getX();
                    firstY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float deltaX = Math.abs(ev.getX() - firstX);
                    float deltaY = Math.abs(ev.getY() - firstY);
                    //求出三角函数
                    double tan = Math.tan(Math.toDegrees(30));
                    // If either delta is still below the touch slop, no direction is decided and
                    // the event goes to the default handling below. For example, with a slop of 8,
                    // deltaX 40 and deltaY 5 still fall through.
                    if (deltaX < ViewConfiguration.get(getContext()).getScaledTouchSlop()
                            || deltaY < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    } else if (deltaX > deltaY) {
                        // A mostly horizontal drag keeps ancestors from stealing the gesture, and
                        // returning false leaves it to the child that received the touch.
                        requestDisallowInterceptTouchEvent(true);
                        return false;

                    } else if (deltaY > deltaX) {
                        if (deltaX/deltaY > tan) {
                            requestDisallowInterceptTouchEvent(true);
                            return false;
                        }
                    }

            }
            // Otherwise ancestors may intercept again, and the stock vertical-scroll logic
            // decides.
            requestDisallowInterceptTouchEvent(false);
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHelper.unregister();
    }

    private int lastY = 0;

    @Override
    public void run() {
        // Runs 50 ms after the last scroll change and reports lastY, the top offset recorded by
        // that change.
        OnScrollBottomListener listener = this.mListener;
        if (null != listener) {
            listener.onScrollStopped(this, lastY);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // This is the distance left below the viewport: the last child's bottom minus (height +
        // scrollY). For a child bottom of 2000, height 800 and scrollY 1200 the result is 0, which
        // means the end has been reached.
        int bottom = getChildAt(getChildCount() - 1).getBottom() - (getHeight() + getScrollY());
        lastY = t;
        // Removing the callback before posting keeps at most one stop callback pending, so run
        // fires only after 50 ms with no further scroll change.
        removeCallbacks(this);
        postDelayed(this, 50);
        if (mListener != null) {
            mListener.onScrollChanged(l, t, oldl, oldt);
        }

        if (bottom == 0) {
            if (null != mListener) {
                // At the bottom with a listener set, the method returns before
                // super.onScrollChanged, so the base class is not told about that change.
                mListener.onScrollBottom(this, l, t, oldl, oldt);
                return;
            }
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }


    public void setOnScrollBottomListener(OnScrollBottomListener listener) {
        this.mListener = listener;
    }

    public OnScrollBottomListener getOnScrollBottomListener() {
        return mListener;
    }

    /**
     * Adds no methods of its own; the callbacks used above come from
     * SyncScrollView.OnScrollBottomListener.
     */
    public interface OnScrollBottomListener extends SyncScrollView.OnScrollBottomListener {
    }

    public final TouchInterceptHelper getTouchInterceptHelper() {
        return mHelper;
    }
}
