/*
 * A ViewPager whose paging can be switched off and whose interception is also gated by a
 * TouchInterceptHelper. Exceptions thrown by the base touch handling are logged and turned into
 * false instead of propagating.
 */
package com.cyvivio.app.main.market.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NewViewPager extends ViewPager {

    private TouchInterceptHelper mHelper;
    private boolean canLeftRightScroll = true;
    public NewViewPager(Context context) {
        super(context);
        initView(context);
    }

    public NewViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mHelper = new TouchInterceptHelper(context, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // The checks short-circuit in order, so with canLeftRightScroll false or the helper
            // refusing, super is never called and the pager never intercepts.
            return canLeftRightScroll && mHelper.needIntercept() && super.onInterceptTouchEvent(ev);
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHelper.unregister();
    }

    public final TouchInterceptHelper getTouchInterceptHelper() {
        return mHelper;
    }

    /**
     * This flag affects only interception; onTouchEvent still passes events to the base class.
     */
    public void setCanLeftRightScroll(boolean canLeftRightScroll) {
        this.canLeftRightScroll = canLeftRightScroll;
    }
}
