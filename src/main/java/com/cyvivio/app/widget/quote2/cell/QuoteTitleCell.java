/*
 * A table header cell with a title and a sort icon; clicking either one moves sortCount to its
 * next state. With isOnlyUpDown true, the default, clicks alternate between descending and
 * ascending. Otherwise they cycle none, descending, ascending, none. Each click updates the icon
 * from a theme attribute and calls the listener with "D" or "A" plus the column's sortType, or
 * with "N" plus SORT_NONE. A sortType equal to SORT_NONE hides the icon and attaches no click
 * handler. setSortCount sets the state and icon without calling the listener.
 */
package com.cyvivio.app.widget.quote2.cell;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.widget.quote2.DataCell;
import com.cyvivio.app.widget.quote2.QuoteCell;
import com.cyvivio.common.BUtils;
import com.velvono.util.AvoidDoubleClickListener;
import com.velvono.util.UIUtils;

import java.util.List;

/**
 * 表格标题列
 * 单击排序，点击count逐个增加，超过2之后归0（只在升降序之间切换时归1）
 */
public class QuoteTitleCell implements QuoteCell {
    public static final int SORT_COUNT_NONE = 0;//不排序
    public static final int SORT_COUNT_DESC = 1;//降序
    public static final int SORT_COUNT_ASC = 2;//升序
    /**
     * Clicks add 1, so the values of the constants set the order: descending comes before
     * ascending.
     */
    private int sortCount = SORT_COUNT_NONE;
    /**
     * Equal to OnTitleSortListener.SORT_NONE (-1), it makes the column unsortable.
     */
    private int sortType;//排序字段，根据业务定义
    /**
     * Only stored and returned by getIndex.
     */
    private int index;
    private String mTitle;

    private View mView;
    private TextView mTitleView;
    private ImageView mSortView;
    private OnTitleSortListener mListener;

    /**
     * Because sortCount starts at NONE, the first click gives DESC (0 to 1). With this flag left
     * true, NONE returns only through setSortCount.
     */
    private boolean isOnlyUpDown = true;//是否只在降序、升序两种之间切换，不归0

    public static interface OnTitleSortListener {
        public static final int SORT_NONE = -1;
        public void onSort(QuoteTitleCell titleRow, String sortType, int type);
    }

    /**
     * Only stores values. createCellView must run before any method that touches the title view.
     */
    public QuoteTitleCell(String title, int index, int type) {
        mTitle = title;
        this.index = index;
        sortType = type;
    }

    @Override
    public void createCellView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_stock_quote_title, null);

        mTitleView = (TextView) view.findViewById(dz.astock.huiyang.R.id.title_id);
        mSortView = (ImageView) view.findViewById(R.id.sort_id);
        mTitleView.setText(mTitle);

        mView = view;
        // sortType is read once here, so the constructor argument alone decides whether the column
        // responds to clicks.
        addListener(context);
    }

    @Override
    public View getCellView() {
        return mView;
    }

    @Override
    public void handlerCell(List<DataCell> dataList) {
    }

    private void addListener(final Context context) {
        if (this.sortType != OnTitleSortListener.SORT_NONE) {
            // The title and the icon share this one listener instance.
            AvoidDoubleClickListener clickListener = new AvoidDoubleClickListener() {
                @Override
                public void onAvoidDoubleClick(View view) {
                    //每次点击切换到下一个排序状态，并更新图标、通知监听
                    sortCount++;
                    // Trace with only up/down: 1 becomes 2, and 2 becomes 3, which wraps to 1.
                    // Without it: 2 becomes 3, which wraps to 0, and 0 becomes 1.
                    if (isOnlyUpDown) {
                        if (sortCount > SORT_COUNT_ASC) {
                            sortCount = SORT_COUNT_DESC;
                        }
                    } else {
                        if (sortCount > SORT_COUNT_ASC) {
                            sortCount = SORT_COUNT_NONE;
                        }
                    }
                    switch (sortCount) {
                        case SORT_COUNT_DESC:
                            mSortView.setImageDrawable(UIUtils.getDrawableByAttr(context,
                                    R.attr.sort_down));
                            if (mListener != null) {
                                mListener.onSort(QuoteTitleCell.this, "D", QuoteTitleCell.this.sortType);
                            }
                            break;
                        case SORT_COUNT_ASC:
                            mSortView.setImageDrawable(UIUtils.getDrawableByAttr(context, R.attr.sort_up));
                            if (mListener != null) {
                                mListener.onSort(QuoteTitleCell.this, "A", QuoteTitleCell.this.sortType);
                            }
                            break;
                        case SORT_COUNT_NONE:
                        default:
                            mSortView.setImageDrawable(UIUtils.getDrawableByAttr(context,
                                    R.attr.sort_none));
                            if (mListener != null) {
                                // The unsorted state reports SORT_NONE in place of this column's
                                // sortType.
                                mListener.onSort(QuoteTitleCell.this, "N", OnTitleSortListener.SORT_NONE);
                            }
                            break;
                    }
                }
            };
            mSortView.setVisibility(View.VISIBLE);
            mSortView.setOnClickListener(clickListener);
            mTitleView.setOnClickListener(clickListener);
        } else {
            mSortView.setVisibility(View.GONE);
            mSortView.setOnClickListener(null);
            mTitleView.setOnClickListener(null);
        }
    }

    public void setTextColor(int color) {
        mTitleView.setTextColor(color);
    }

    public View getView() {
        return mView;
    }

    public void setOnTitleSortListener(OnTitleSortListener listener) {
        mListener = listener;
    }

    public void setSortCount(int count) {
        // Values outside 0 to 2 are stored as NONE, e.g. 5 becomes 0. The switch below uses the
        // raw count, but its default branch also shows the none icon, so the result is the same.
        sortCount = (count > SORT_COUNT_ASC || count < SORT_COUNT_NONE) ? SORT_COUNT_NONE : count;
        ImageView sortView = mSortView;
        // Before createCellView only the state is stored; the icon is drawn from the application
        // context's theme.
        if (sortView != null) {
            switch (count) {
                case SORT_COUNT_DESC:
                    sortView.setImageDrawable(UIUtils.getDrawableByAttr(BUtils.getApp(),
                            R.attr.sort_down));
                    break;
                case SORT_COUNT_ASC:
                    sortView.setImageDrawable(UIUtils.getDrawableByAttr(BUtils.getApp(),
                            R.attr.sort_up));
                    break;
                case SORT_COUNT_NONE:
                default:
                    sortView.setImageDrawable(UIUtils.getDrawableByAttr(BUtils.getApp(),
                            R.attr.sort_none));
            }
        }
    }

    public String getTitle() {
        // Returns the text currently shown, which differs from the constructor title after
        // setTitle.
        return mTitleView.getText().toString();
    }

    public void setTitle(String title) {
        // A null or empty title is ignored and the old one stays.
        if (!TextUtils.isEmpty(title)) {
            mTitleView.setText(title);
        }
    }

    public int getIndex() {
        return index;
    }

    public int getSortType() {
        return sortType;
    }

    /**
     * Affects only later clicks; the current sortCount is left as it is.
     */
    public void setOnlyUpDown(boolean onlyUpDown) {
        isOnlyUpDown = onlyUpDown;
    }

}
