/*
 * Lays out and scrolls a horizontal bar of underlined market titles. The constructor and
 * resetTitles post resetSize to the main thread, so margins are applied after the current message
 * has finished. resetSize only runs automatically for at most MAX_COLS titles. getSpace derives
 * one margin unit from the screen width and the measured text width, and caches it. scrollTo uses
 * the same unit with measured child widths to pick a scroll offset.
 */
package com.cyvivio.app.main.market.widget;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.cyvivio.R;
import com.cyvivio.app.main.market.util.UnderlineHelper;
import com.cyvivio.app.widget.UnderlineTextView;
import com.cyvivio.common.BUtils;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class MarketTitleHandler extends AbstractTitleHandler {
    public static final int COUNT = 7;
    private HorizontalScrollView mScrollView;
    private View mSearchLayout;

    private static final int MAX_COLS = 4;
    private final Handler mHandler;
    private int space = 0;

    public MarketTitleHandler(View parent, int totalSize) {
        super(parent, totalSize);
        mUnderlineHelper.setTextSizeDp(16, 18);
        mHandler = new Handler(Looper.getMainLooper());
        // Spacing is distributed automatically only when mSize from the base class is at most 4.
        // Wider bars keep their layout margins and rely on scrolling.
        mHandler.post(()-> resetSize(mSize <= MAX_COLS));
    }

    /**
     * The first child gets two units on the left and the last gets two on the right, while the
     * others get one unit on each side. For four titles that adds up to 2+1+1+1+1+1+1+2 = 10
     * units, which matches the divisor in getSpace. Children marked GONE keep their margins, but
     * the first and last slots are still chosen by index.
     */
    private void resetSize(boolean auto){
        if(mMenuLayout != null && mMenuLayout.getChildCount() > 0 && auto) {
            //设置间隔
            int childCount = this.mMenuLayout.getChildCount();
            int totalWidth = getSpace();
            for (int i = 0; i < childCount; i++) {
                View v = mMenuLayout.getChildAt(i);
                if (v.getVisibility() != View.GONE) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
                    if (i == 0) {
                        params.leftMargin = totalWidth * 2;
                        params.rightMargin = totalWidth;
                    } else if (i == childCount - 1) {
                        params.leftMargin = totalWidth;
                        params.rightMargin = totalWidth * 2;
                    } else {
                        params.leftMargin = totalWidth;
                        params.rightMargin = totalWidth;
                    }
                    v.setLayoutParams(params);
                }
            }
            int def_start = UIUtils.getColorByAttr(mContext, R.attr.underline_default_start);
            int def_end = UIUtils.getColorByAttr(mContext,R.attr.underline_default_end);
            // Reapplies the default underline gradient after the margins change.
            mUnderlineHelper.setShader(def_start, def_end);
        }

    }

    /**
     * Example: a 1080px screen at density 3, where 30dp is 90px, with 590px of text gives (1080 -
     * 90 - 590) / 10 = 40px. When the text width is 0, 10dp is returned without caching, so a
     * later call can still compute the unit. Once cached, the value is reused even after
     * resetTitles changes the text.
     */
    private int getSpace() {
        if(space == 0){
            int width = getAllTextWidth();
            if(width != 0){
                int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
                //剩余宽度 = 屏幕宽度 - 30dp - 文字总宽度，按 10 份分配
                space = (screenWidth - UIUtils.dp2px(mContext, 30) - width) / 10;
            }
        }
        return space == 0 ? BUtils.dp2px(10) : space;
    }

    /**
     * Sums the drawn text width of visible UnderlineTextView children only. Padding and margins
     * are not included.
     */
    private int getAllTextWidth() {
        int count = mMenuLayout.getChildCount();
        int width = 0;
        for(int i = 0; i < count; i++){
            View v = mMenuLayout.getChildAt(i);
            if(v instanceof UnderlineTextView && v.getVisibility() == View.VISIBLE) {
                UnderlineTextView textView = (UnderlineTextView) v;
                String text = textView.getText().toString();
                width = (int) (width + textView.getPaint().measureText(text));
            }
        }
        return width;
    }

    @Override
    protected List<UnderlineTextView> initTitles(View view) {
        List<UnderlineTextView> titles = new ArrayList<>(7);
        titles.add(view.findViewById(R.id.market_optional_id));//自选
        titles.add(view.findViewById(R.id.market_hs_id));//沪深A股
        titles.add(view.findViewById(R.id.market_gen_id));//港股通
        titles.add(view.findViewById(R.id.market_kc_id));//科创板
        mScrollView = view.findViewById(R.id.market_title_horsv);
        mSearchLayout =  view.findViewById(R.id.search_layout_id);
        return titles;
    }

    @Override
    protected void initUnderlineHelper(UnderlineHelper helper) {
        helper.setTextColor(
                BUtils.getColorByAttr(mContext, R.attr.market_menu_title_checked),
                BUtils.getColorByAttr(mContext, R.attr.market_menu_title_normal),
                BUtils.getColorByAttr(mContext, R.attr.market_menu_title_utv_start)
        );
        //设置下划线的默认样式
        int default_start = UIUtils.getColorByAttr(mContext, R.attr.underline_default_start);
        int default_end = UIUtils.getColorByAttr(mContext,R.attr.underline_default_end);
        helper.setShader(default_start, default_end);
    }

    /**
     * Forces resetSize(true) regardless of the title count. It runs later on the main thread,
     * after the helper has applied the new titles.
     */
    public void resetTitles(String[] titles) {
        if(mUnderlineHelper != null && titles != null) {
            //update菜单标题
            mUnderlineHelper.setTitles(titles);
            //resize
            mHandler.post(()-> resetSize(true));
        }
    }

    public void setOnSearchClickListener(View.OnClickListener l) {
        if(mSearchLayout != null) {
            mSearchLayout.setOnClickListener(l);
        }
    }

    /**
     * Indexes 0 to 2 scroll back to the start. For a larger index the bar scrolls past the first
     * index-1 items, clamped to max so the end of the bar does not leave a gap. For example, index
     * 4 scrolls by the widths of children 0 to 2 plus 6 margin units.
     */
    public void scrollTo(int index) {
        if(index <= MAX_COLS / 2) {
            mScrollView.scrollTo(0, mScrollView.getScrollY());
        } else {
            //所有菜单title的长度加起来 - 屏幕 + 两侧的边界
            int childCount = mMenuLayout.getChildCount();
            int max = getWidthFrom(childCount) - (BUtils.getWidth() - BUtils.dp2px(15 * 3));
            int offsetWidth = getWidthFrom(index - 1);
            offsetWidth = offsetWidth < max ? offsetWidth : max;
            mScrollView.scrollTo(offsetWidth, mScrollView.getScrollY());
        }
    }

    /**
     * Adds two margin units per child to the measured widths of the first index children. This
     * needs a completed measure pass, and index must not exceed the child count.
     */
    private int getWidthFrom(int index) {
        int allMargin = getSpace() * (index * 2);
        int total = 0;
        for(int i = 0; i < index; i++) {
            total += mMenuLayout.getChildAt(i).getMeasuredWidth();
        }
        return total + allMargin;
    }
}
