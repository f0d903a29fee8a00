/*
 * Base list adapter for quote table columns. It owns the row list, the column titles, the cell
 * size and the default text colour. getView reuses a row view only when its tag is a ViewHold;
 * otherwise it asks the subclass for a new holder and view. It always calls handleConvertView to
 * bind the row. The partial refresh methods call getView directly on the on-screen rows of the
 * ListView set by setListView, so visible rows rebind without notifyDataSetChanged; with no
 * ListView set they fall back to a full refresh.
 */
package com.cyvivio.app.widget.quote;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.cyvivio.R;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 行情表格（左列、右侧各列）的列表适配器基类：持有行数据、列标题与单元格尺寸，
 * 行视图由子类的 createViewHold / createConvertView 创建、handleConvertView 填值。
 */
public abstract class ContentAdapter<T> extends BaseAdapter {
    protected final Context mContext;
    /**
     * Final and never replaced. getList returns this live list, so changes made through it need a
     * notify call before they show.
     */
    private final List<T> mList = new ArrayList<>();
    private List<String> mTitleList = new ArrayList<>();
    private int mItemWidth;
    private int mItemHeight;
    private int mDefaultItemColorAttr = R.attr.quote_list_item_title;
    private ListView mListView;

    public static class ViewHold {
    }

    public ContentAdapter(Context context) {
        mContext = context;
        // These overridable defaults run from the constructor, before any subclass fields are set,
        // so an override must not depend on its own fields.
        mItemWidth = getDefaultItemWidth();
        mItemHeight = getDefaultItemHeight();
    }

    public Context getContext() {
        return mContext;
    }

    // ---------------- 尺寸与颜色 ----------------

    public void setItemSize(int width, int height) {
        mItemWidth = width;
        mItemHeight = height;
    }

    public int getItemWidth() {
        return mItemWidth;
    }

    public int getItemHeight() {
        return mItemHeight;
    }

    /** 默认列宽：屏幕宽度的四分之一 */
    protected int getDefaultItemWidth() {
        // Example: a 1080px wide screen gives 270px columns.
        return mContext.getResources().getDisplayMetrics().widthPixels / 4;
    }

    /** 默认行高 45dp */
    protected int getDefaultItemHeight() {
        return UIUtils.dp2px(mContext, 45);
    }

    /** 单元格默认文字颜色的主题属性 */
    public void setDefaultItemColorAttr(int attr) {
        mDefaultItemColorAttr = attr;
    }

    public int getDefaultItemColorAttr() {
        return mDefaultItemColorAttr;
    }

    public int getDefaultItemColor() {
        return UIUtils.getColorByAttr(mContext, mDefaultItemColorAttr);
    }

    // ---------------- 列标题 ----------------

    public void setTitleList(List<String> titles) {
        // Null becomes an empty list; a non-null list is kept as given, not copied.
        mTitleList = titles == null ? new ArrayList<>() : titles;
    }

    public List<String> getTitleList() {
        return mTitleList;
    }

    /** 第 position 列的标题，越界时为 null */
    public String findTitleBy(int position) {
        return position >= 0 && position < mTitleList.size() ? mTitleList.get(position) : null;
    }

    // ---------------- 数据 ----------------

    /** isMore 为 true 时追加，否则替换全部数据 */
    public void updateList(List<T> list, boolean isMore) {
        if (!isMore) {
            mList.clear();
        }
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public List<T> getList() {
        return mList;
    }

    /** 局部刷新时所在的列表 */
    public void setListView(ListView listView) {
        mListView = listView;
    }

    /** 重新绑定正显示着的行；没有列表时整表刷新 */
    public void notifyPartialDataChanged() {
        ListView listView = mListView;
        if (listView == null) {
            notifyDataSetChanged();
            return;
        }
        int first = listView.getFirstVisiblePosition();
        // The end is exclusive. Example: with first visible position 5 and 8 children, positions 5
        // to 12 are rebound.
        notifyPartialDataChanged(first, first + listView.getChildCount());
    }

    /** 只重新绑定 [start, end) 中正显示着的行；没有列表时整表刷新 */
    public void notifyPartialDataChanged(int start, int end) {
        ListView listView = mListView;
        if (listView == null) {
            notifyDataSetChanged();
            return;
        }
        int first = listView.getFirstVisiblePosition();
        // Starts at the later of start and the first visible row, and stops at end or at the data
        // size. Example: start 0 with first visible 10 begins at position 10, which is child index
        // 0.
        for (int position = Math.max(start, first); position < end && position < getCount(); position++) {
            View child = listView.getChildAt(position - first);
            if (child == null) {
                // A missing child means the position lies below the last visible row, so every
                // later position is off screen too.
                break;
            }
            // The on-screen child is passed as convertView, so it is rebound in place.
            getView(position, child, listView);
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        // Out-of-range positions give null, and that null is passed on to the subclass create and
        // bind methods.
        return position >= 0 && position < mList.size() ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T data = getItem(position);
        ViewHold holder;
        View view = convertView;
        // A view whose tag is not a ViewHold is not reused, and a new holder and view are created
        // in its place.
        if (view == null || !(view.getTag() instanceof ViewHold)) {
            holder = createViewHold();
            view = createConvertView(holder, data);
            view.setTag(holder);
        } else {
            holder = (ViewHold) view.getTag();
        }
        handleConvertView(holder, data);
        return view;
    }

    protected abstract ViewHold createViewHold();

    protected abstract View createConvertView(ViewHold viewHold, T data);

    protected abstract void handleConvertView(ViewHold viewHold, T data);
}
