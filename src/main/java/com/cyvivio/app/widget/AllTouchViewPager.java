/*
 * ViewPager on the WrapContentHeightViewPager base that, when built, passes itself to
 * AppUtil.requestDisallowInterceptTouchEventAllViewParent; its interception override only defers
 * to the parent class.
 */
package com.cyvivio.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cyvivio.common.AppUtil;

public class AllTouchViewPager extends WrapContentHeightViewPager {



    public AllTouchViewPager(Context context) {
        super(context);
        init();
    }

    public AllTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors call this, so the request is made whether the pager is inflated or created
     * in code.
     */
    private void init(){
        AppUtil.requestDisallowInterceptTouchEventAllViewParent(this);
    }



    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

}
