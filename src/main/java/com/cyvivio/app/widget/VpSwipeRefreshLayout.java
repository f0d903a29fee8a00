/*
 * Stops a pull-to-refresh layout from claiming a gesture once that gesture turns mainly
 * horizontal, so a horizontally scrolling child keeps the drag. The down event records the start
 * point. Each move compares the horizontal and vertical distances against the system touch slop.
 * Once a horizontal drag is found, interception is refused for the rest of the gesture, until up
 * or cancel clears the flag.
 */
package com.cyvivio.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class VpSwipeRefreshLayout extends SwipeRefreshLayout {
    private float startY;
    private float startX;
    /**
     * Distance in pixels a touch must travel before it counts as a drag.
     */
    private final int mTouchSlop;
    private boolean mIsVpDragger;
    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getY();
                startX = event.getX();
                //	自己做标记处理
                mIsVpDragger = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // After a horizontal drag is found, later moves skip the parent logic entirely.
                if (mIsVpDragger) {
                    return false;
                }

                float endY = event.getY();
                float endX = event.getX();
                float distanceX = Math.abs(endX - startX);
                float distanceY = Math.abs(endY - startY);
                // With a slop of 8, dx 20 and dy 5 mark a horizontal drag; dx 20 and dy 25 fall
                // through to the refresh layout's own handling.
                if (distanceX > mTouchSlop && distanceX > distanceY) {
                    //	由左右滑动viewpager，则不拦截，不让刷新布局上下滑动
                    mIsVpDragger = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsVpDragger = false;
                break;
        }
        return super.onInterceptTouchEvent(event);
    }
}
