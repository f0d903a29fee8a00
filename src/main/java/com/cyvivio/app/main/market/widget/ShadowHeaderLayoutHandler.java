/*
 * Makes a header look pinned by moving the child views of a source header into a floating
 * container when the scroll moves down past a threshold, and back when it moves up to it.
 * setSourceHeaderLayout must be called first; until then the threshold is -1 and
 * handleShadowHeaderLayout does nothing. The listener fires only when the shown state really
 * changes.
 */
package com.cyvivio.app.main.market.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Objects;

/**
 * 浮动布局处理类
 */
public final class ShadowHeaderLayoutHandler {
    private final LinearLayout mShadowHeaderLayout;
    /**
     * -1 means no source has been set.
     */
    private int mDivideTop = -1;
    private LinearLayout mSourceHeaderLayout;
    private boolean isShowShadowHeader = false;
    private int mSourceHeaderHeight;
    private OnStateChangeListener mListener;

    public ShadowHeaderLayoutHandler(LinearLayout container) {
        this.mShadowHeaderLayout = container;
        Objects.requireNonNull(container, "浮动布局不能为null。");
    }

    public void setSourceHeaderLayout(LinearLayout sourceHeaderLayout, int sourceHeaderLayoutHeight, int divideTop) {
        this.mSourceHeaderLayout = sourceHeaderLayout;
        this.mSourceHeaderHeight = sourceHeaderLayoutHeight;
        this.mDivideTop = divideTop;
    }

    /**
     * Equal positions change nothing. For example, with divideTop 200, scrolling from 190 to 210
     * shows the floating header, and scrolling from 210 to 195 hides it again.
     */
    public void handleShadowHeaderLayout(int currentY, int lastY) {
        if (mDivideTop == -1) {
            return;
        }
        if (currentY > lastY && currentY >= mDivideTop) {
            if (mSourceHeaderLayout != null) {
                transferChildView(mSourceHeaderLayout, mShadowHeaderLayout);
                mShadowHeaderLayout.setVisibility(View.VISIBLE);

                ViewGroup.LayoutParams params = mShadowHeaderLayout.getLayoutParams();
                // The height is copied only when it differs, which avoids needless layout passes.
                if (params != null && params.height != mSourceHeaderHeight) {
                    params.height = mSourceHeaderHeight;
                    mShadowHeaderLayout.setLayoutParams(params);
                }

                if (!isShowShadowHeader) {
                    isShowShadowHeader = true;
                    if (mListener != null) {
                        mListener.onStateChanged(true);
                    }
                }
            }
        } else if (currentY < lastY && currentY <= mDivideTop) {
            if (mSourceHeaderLayout != null) {
                transferChildView(mShadowHeaderLayout, mSourceHeaderLayout);
            }
            // The container is hidden even if no source header was ever set.
            mShadowHeaderLayout.setVisibility(View.GONE);

            if (isShowShadowHeader) {
                isShowShadowHeader = false;
                if (mListener != null) {
                    mListener.onStateChanged(false);
                }
            }
        }
    }

    public boolean isShadowHeaderLayoutShown() {
        return mShadowHeaderLayout.getVisibility() == View.VISIBLE;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        mListener = listener;
    }

    /**
     * If the target already has children, nothing moves and it is only laid out again, so repeated
     * calls in the same direction don't shuffle views. Children are first copied into a list,
     * because each removal shifts the source's indices. Order is kept.
     */
    private void transferChildView(LinearLayout source, LinearLayout target) {
        if (target.getChildCount() > 0) {
            target.requestLayout();
        } else {
            int childCount = source.getChildCount();
            ArrayList<View> childViews = new ArrayList<>(childCount);
            target.removeAllViews();
            for (int i = 0; i < childCount; i++) {
                View childView = source.getChildAt(i);
                childViews.add(childView);
            }

            for (int i = 0; i < childCount; i++) {
                View childView = childViews.get(i);
                source.removeView(childView);
                target.addView(childView);
            }
        }
    }

    public interface OnStateChangeListener {
        void onStateChanged(boolean isShow);
    }
}
