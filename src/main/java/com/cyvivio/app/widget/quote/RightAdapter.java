/*
 * Builds one horizontal LinearLayout per list row, holding one subclass-created cell view per
 * title, and then fills each cell. The constructor sizes items from the IConvert's item width and
 * height, or from the defaults. handleConvertView walks the titles by index, lets the subclass
 * fill each cell and falls back to the IConvert. An exception in one cell is logged and the next
 * cell still runs. getIndexByTitle and getIndexByPosition map a title or position to a column
 * index through the IConvert, giving -1 when there is none.
 */
package com.cyvivio.app.widget.quote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.cyvivio.R;
import com.velvono.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以通过自定义的方法实现视图转换的adapter
 */
public abstract class RightAdapter<T> extends ContentAdapter<T> {
    private static final String TAG = "RightAdapter";
    protected IConvert<T> mIConvert;

    public RightAdapter(Context context, IConvert<T> iConvert) {
        super(context);
        this.mIConvert = iConvert;
        setDefaultItemColorAttr(R.attr.quote_list_item_title);
        if (iConvert != null) {
            setItemSize(iConvert.getItemWidth(), iConvert.getItemHeight());
        } else {
            setItemSize(getDefaultItemWidth(), getDefaultItemHeight());
        }
    }

    @Override
    protected ViewHold createViewHold() {
        return new RightViewHold();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected View createConvertView(ViewHold viewHold, T t) {
        int height = getItemHeight();
        int width = getItemWidth();

        View convertView = new LinearLayout(mContext);
        // The row is always MATCH_PARENT wide; a height of 0 also becomes MATCH_PARENT.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(-1, height == 0 ? -1 : height);
        convertView.setLayoutParams(params);
        ((LinearLayout) convertView).setOrientation(LinearLayout.HORIZONTAL);

        List<String> titleList = getTitleList();
        RightViewHold holder = (RightViewHold) viewHold;
        for (int i = 0, size = titleList.size(); i < size; i++) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View itemView = createConvertItemView(inflater);
            // Null item views are skipped, so itemViews can hold fewer views than there are
            // titles. Later positions then throw on get in handleConvertView and are logged.
            if (itemView != null) {
                LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(-1, -1);
                if (width != 0) {
                    itemParams.width = width;
                }
                if (height != 0) {
                    itemParams.height = height;
                }
                itemView.setLayoutParams(itemParams);
                ((LinearLayout) convertView).addView(itemView);
                holder.itemViews.add(itemView);
            }
        }
        convertView.setTag(viewHold);
        return convertView;
    }

    @Override
    protected void handleConvertView(ViewHold viewHold, T t) {
        RightViewHold holder = (RightViewHold) viewHold;
        // Cell i is paired with title i, so the title list is expected in the same order as when
        // the row view was built.
        List<String> titleList = getTitleList();
        int size = titleList.size();
        for (int i = 0; i < size; i++) {
            try {
                View view = holder.itemViews.get(i);
                boolean success = handleConvertItemView(view, i, t, titleList.get(i));
                if (!success) {
                    if (mIConvert != null)
                        mIConvert.handleConvertItemView(view, i, t, titleList.get(i), true);
                }
            } catch (Exception e) {
                LogUtils.DEBUG.d(TAG, "设值失败。", e);
            }
        }
    }

    protected abstract View createConvertItemView(LayoutInflater inflater);

    /**
     * 对每列的子View填充值，已处理则返回true；返回false时交由mIConvert处理
     *
     * @param itemView    列中item视图
     * @param location    列中item的索引位置
     * @param t           该行数据
     * @param labelColumn 列中标题
     * @return 是否已处理
     */
    protected abstract boolean handleConvertItemView(View itemView, int location, T t, String labelColumn);

    public final int getIndexByTitle(String title) {
        int index = -1;
        if (mIConvert != null) {
            index = mIConvert.getIndexByTitle(title);
        }
        return index;
    }

    /**
     * Maps position to title through findTitleBy, then to the IConvert's index for that title.
     */
    protected int getIndexByPosition(int position) {
        String title = findTitleBy(position);
        return getIndexByTitle(title);
    }

    static class RightViewHold extends ViewHold {
        /**
         * One entry per created cell, in title order.
         */
        List<View> itemViews = new ArrayList<View>();// 保存了每列的View
    }
}
