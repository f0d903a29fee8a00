/*
 * One column header in the quote table. Each click moves sortCount on, updates the icon, and
 * reports the new direction to the listener with the column's sortType, or with SORT_NONE when the
 * cycle reaches no-sort. setSortCount sets the state from outside without calling the listener.
 * Headers whose sortType is SORT_NONE get no click listener and no icon.
 */
package com.cyvivio.app.widget.quote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.common.BUtils;
import com.velvono.util.AvoidDoubleClickListener;
import com.velvono.util.UIUtils;

/**
 * 行情表格的列标题：点击在降序、升序（setOnlyUpDown(false) 时还有不排序）之间切换，
 * 并把新状态告诉 OnTitleSortListener。sortType 为 -1 的列不可排序。
 */
public class TitleCell {
    public static final int SORT_COUNT_NONE = 0;
    public static final int SORT_COUNT_DESC = 1;
    public static final int SORT_COUNT_ASC = 2;

    public interface OnTitleSortListener {
        int SORT_NONE = -1;

        /**
         * @param sortType "D" 降序、"A" 升序、"N" 不排序
         * @param type     该列的排序字段，取消排序时为 SORT_NONE
         */
        void onSort(TitleCell titleCell, String sortType, int type);
    }

    private final int index;
    private final int sortType;
    /**
     * 0 means no sort, 1 descending and 2 ascending; clicks step through these values in order.
     */
    private int sortCount = SORT_COUNT_NONE;
    private boolean isOnlyUpDown = true;
    private final View mView;
    private final TextView mTitleView;
    private final ImageView mSortView;
    private OnTitleSortListener mListener;

    public TitleCell(Context context, String title, int index, int sortType) {
        this.index = index;
        this.sortType = sortType;
        mView = LayoutInflater.from(context).inflate(R.layout.item_stock_quote_title, null);
        mTitleView = mView.findViewById(dz.astock.huiyang.R.id.title_id);
        mSortView = mView.findViewById(R.id.sort_id);
        mTitleView.setText(title);
        if (sortType != OnTitleSortListener.SORT_NONE) {
            AvoidDoubleClickListener listener = new AvoidDoubleClickListener() {
                @Override
                public void onAvoidDoubleClick(View view) {
                    onClicked();
                }
            };
            mSortView.setVisibility(View.VISIBLE);
            mSortView.setImageDrawable(UIUtils.getDrawableByAttr(context, R.attr.sort_none));
            mView.setOnClickListener(listener);
        } else {
            mSortView.setVisibility(View.GONE);
        }
    }

    private void onClicked() {
        sortCount++;
        if (sortCount > SORT_COUNT_ASC) {
            // Example: with isOnlyUpDown true, clicks go 0→1→2→1→2; with false they go 1→2→0→1.
            // The first click always gives descending.
            sortCount = isOnlyUpDown ? SORT_COUNT_DESC : SORT_COUNT_NONE;
        }
        updateIcon();
        if (mListener == null) {
            return;
        }
        if (sortCount == SORT_COUNT_DESC) {
            mListener.onSort(this, "D", sortType);
        } else if (sortCount == SORT_COUNT_ASC) {
            mListener.onSort(this, "A", sortType);
        } else {
            // The no-sort case passes SORT_NONE instead of the column's own type.
            mListener.onSort(this, "N", OnTitleSortListener.SORT_NONE);
        }
    }

    private void updateIcon() {
        int attr = sortCount == SORT_COUNT_DESC ? R.attr.sort_down
                : sortCount == SORT_COUNT_ASC ? R.attr.sort_up : R.attr.sort_none;
        // Uses the view's context and falls back to BUtils.getApp when that context is null.
        mSortView.setImageDrawable(UIUtils.getDrawableByAttr(mView.getContext() != null ? mView.getContext() : BUtils.getApp(), attr));
    }

    public View getView() {
        return mView;
    }

    public void setTextColor(int color) {
        mTitleView.setTextColor(color);
    }

    public void setOnTitleSortListener(OnTitleSortListener listener) {
        mListener = listener;
    }

    /** 设置排序状态（不通知监听）；0..2 以外按不排序处理 */
    public void setSortCount(int count) {
        // Example: 3 and -1 both become 0.
        sortCount = (count > SORT_COUNT_ASC || count < SORT_COUNT_NONE) ? SORT_COUNT_NONE : count;
        // Non-sortable columns keep their icon hidden, so the icon is not updated for them.
        if (sortType != OnTitleSortListener.SORT_NONE) {
            updateIcon();
        }
    }

    public void setOnlyUpDown(boolean onlyUpDown) {
        isOnlyUpDown = onlyUpDown;
    }

    public int getSortType() {
        return sortType;
    }
}
