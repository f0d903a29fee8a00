/*
 * Keeps a row of underlined tab titles and an optional ViewPager on the same index. The
 * constructor gets the titles from the subclass, routes title clicks through clickTab, and posts
 * one clickTab for the start index. For the pager to follow the start tab, setViewPager must be
 * called before that posted run.
 */
package com.cyvivio.app.main.market.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.cyvivio.R;
import com.cyvivio.app.main.market.util.UnderlineHelper;
import com.cyvivio.app.widget.UnderlineTextView;

import java.util.List;

/**
 * 分类栏目.
 *
 */

public abstract class AbstractTitleHandler {
    protected UnderlineHelper mUnderlineHelper;
    private ViewPager mViewPager;
    protected LinearLayout mMenuLayout;
    Context mContext;
    protected int mSize;

    /**
     * initTitles runs inside this constructor, so subclass fields are not yet assigned when it is
     * called.
     */
    public AbstractTitleHandler(View itemView, int initialIndex) {
        mContext = itemView.getContext();
        List<UnderlineTextView> titleViews = initTitles(itemView);
        int size = titleViews == null ? 0 : titleViews.size();

        // An out-of-range start index falls back to 0; for example, with 3 titles, index 5 selects
        // tab 0.
        if (initialIndex < 0 || initialIndex >= size) initialIndex = 0;
        mUnderlineHelper = new UnderlineHelper(titleViews);
        mUnderlineHelper.setOnItemSelectedListener(
                (v, item, position)->clickTab(position));
        initUnderlineHelper(mUnderlineHelper);
        mUnderlineHelper.setCurrentItem(initialIndex);

        final int initialIndexFinal = initialIndex;
        itemView.post(() -> clickTab(initialIndexFinal));

        mMenuLayout = itemView.findViewById(R.id.menu_layout_id);
        mSize = mUnderlineHelper.size();
    }

    private void clickTab(int position) {
        if (position < 0) {
            return;
        }

        // Exceptions from the helper or the pager are printed and swallowed, so a bad position
        // cannot crash the click.
        try {
            setCurrentItem(position);
            if (mViewPager != null) {
                mViewPager.setCurrentItem(position, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setCurrentItem(int position) {
        mUnderlineHelper.setCurrentItem(position);
    }

    public final void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
    }

    /**
     * 初始化.
     *
     * @return 选项view.
     */
    protected abstract List<UnderlineTextView> initTitles(View itemView);

    /**
     * 初始化之后使用.
     */
    protected void initUnderlineHelper(UnderlineHelper helper) {
    }
}
