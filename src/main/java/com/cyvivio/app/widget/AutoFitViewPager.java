/*
 * ViewPager whose height follows the current page: every page selection requests a new layout, and
 * onMeasure measures the child at the current item index and sets the pager's height from it
 * through measureHeight, within the parent's limit. Touch interception can be widened by an
 * optional TouchEventInterceptor, which is asked before the pager's own logic.
 */
package com.cyvivio.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.cyvivio.common.listener.TouchEventInterceptor;

/**
 * ViewPager高度自适应
 */
public class AutoFitViewPager extends ViewPager {

    private TouchEventInterceptor mInterceptor;

    public AutoFitViewPager(Context context) {
        this(context, null);
    }

    public AutoFitViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The height depends on the page that is now current, so each selection triggers a
                // new measure pass.
                requestLayout();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View view = getChildAt(getCurrentItem());
        if (view != null) {
            // The page is measured with the pager's own specs, so measureHeight reads a fresh
            // measured height; if there is no child at that index, the height falls back as
            // described there.
            view.measure(widthMeasureSpec, heightMeasureSpec);
        }
        setMeasuredDimension(getMeasuredWidth(), measureHeight(heightMeasureSpec, view));
    }

    /**
     * EXACTLY returns the given size. Otherwise the result is the page's measured height, or 0
     * with no page, capped by the spec size under AT_MOST. E.g. AT_MOST 600 with a 750-pixel page
     * gives 600, and UNSPECIFIED gives 750.
     */
    private int measureHeight(int measureSpec, View view) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            if (view != null) {
                //获取子view的高度
                result = view.getMeasuredHeight();
            }
            if (specMode == MeasureSpec.AT_MOST) {
                //不超过给定的最大高度
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mInterceptor != null) {
            //不要折腾了，很好理解，还是mInterceptor.onInterceptTouchEvent(ev)和super.onInterceptTouchEvent(ev)判断
            return mInterceptor.onInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev);
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    /**
     * Passing null removes the interceptor and restores plain ViewPager interception.
     */
    public void setTouchEventInterceptor(TouchEventInterceptor interceptor) {
        mInterceptor = interceptor;
    }

}
