/*
 * Keeps two groups of views scrolled in step with one horizontal scroller. Positive views get the
 * same offset, and negative views get the mirrored offset maxScrollX - l. The maximum is the width
 * of the FrameLayout's first child minus item width times visible count, so setItemWidth and
 * setVisibleCount should be called before scrolling starts.
 */
package com.cyvivio.app.widget.quote;

import android.view.View;
import android.widget.FrameLayout;

public class LinkageAdapter implements LinkageHelper.Linkage {

    private FrameLayout mLayout;
    private int mItemWidth;
    private int mVisibleCount;

    private LinkageHelper mPositiveHelper;
    private LinkageHelper mNegativeHelper;

    LinkageAdapter(FrameLayout layout) {
        this.mLayout = layout;
        mPositiveHelper = new LinkageHelper();
        mNegativeHelper = new LinkageHelper();
    }

    /**
     * 滚动联动处理
     */
    @Override
    public void linkage(int l, int t) {
        mPositiveHelper.linkage(l, t);
        // Mirroring only runs when the layout holds exactly one child.
        if (mLayout != null && mLayout.getChildCount() == 1) {
            int maxScrollX = getMaxScrollX();
            mNegativeHelper.linkage(maxScrollX - l, t);
        }
    }

    /**
     * 计算视图的最大x轴滚动距离
     *
     * @return 最大距离
     */
    @Override
    public int getMaxScrollX() {
        if (mLayout == null || mLayout.getChildCount() == 0) return 0;
        // For example, a 1000 px child with 100 px items and 4 visible gives 600. A child narrower
        // than the visible items gives a negative value.
        int scrollValue = mLayout.getChildAt(0).getWidth() - mItemWidth * mVisibleCount;
        return scrollValue;
    }

    @Override
    public void addPositiveLinkageView(View view) {
        mPositiveHelper.addLinkageView(view);
    }

    @Override
    public void addNegativeLinkageView(View view) {
        mNegativeHelper.addLinkageView(view);
    }

    @Override
    public void setItemWidth(int width) {
        mItemWidth = width;
    }

    @Override
    public void setVisibleCount(int visibleCount) {
        // A zero or negative count is clamped to 1.
        this.mVisibleCount = visibleCount <= 0 ? 1 : visibleCount;
    }
}
