/*
 * Base RecyclerView adapter that keeps its own copy of the items and appends a footer row used for
 * load-more state. The footer appears as the extra last row only when load-more is enabled and the
 * data count reaches canLoadMoreMinCount. getItemCount and getItemViewType both apply this rule,
 * so row positions and the footer stay in step. Subclasses create and bind ordinary rows through
 * the Impl methods. The owning screen drives the footer through setLoadingMore and
 * setLoadingComplete or setLoadingNothing, and replaces or appends data with update.
 */
package com.cyvivio.app.base.recycler;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvivio.common.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础通用RecyclerView適配器，带有加載更多。
 */

public abstract class AbsRecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * View type reserved for the footer. Subclass values from getItemViewTypeImpl must differ from
     * it, or onCreateViewHolder would build a footer for them.
     */
    private static final int FOOTER = 99999;
    private static final int MIN_COUNT = 10;
    /**
     * With the default of 10, a list of 10 items shows a footer row (count 11) while a list of 9
     * shows none.
     */
    private int canLoadMoreMinCount = MIN_COUNT;

    /**
     * Passed to FooterViewHolder on bind. setLoadingMore sets 1, and both setLoadingComplete and
     * setLoadingNothing set 2.
     */
    private int footerState = 0;

    private boolean isLoadMoreEnable = true;


    private OnItemClickListener<T> mOnItemClickListener;

    public Context mContext;
    protected List<T> mList;

    protected AbsRecyclerViewAdapter(Context context, List<T> list) {
        mContext = context;
        // The items are copied into a new list, so later changes to the caller's list do not
        // affect the adapter.
        mList = new ArrayList<>();
        if(list != null && list.size() > 0) {
            mList.addAll(list);
        }
        setLoadMoreEnable(true);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == FOOTER) {
            return new FooterViewHolder(getContext());
        } else {
            return onCreateViewHolderImpl(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == FOOTER) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            footerHolder.setLoadState(footerState);
        } else {

            // The position is captured at bind time and reused by the click handler, so a click
            // reports the item that was at this position when the row was last bound.
            int pos = holder.getAdapterPosition();
            holder.itemView.setOnClickListener(v -> {
                if(mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(holder, getItem(pos), pos);
                }
            });

            onBindViewHolderImpl((VH) holder, pos);
        }
    }

    protected int getItemViewTypeImpl(int position) {
        return 0;
    }

    @Override
    public final int getItemViewType(int position) {
       // Only the last row can be the footer. With 12 items and load-more on, position 12 is the
       // footer and positions 0 to 11 go to getItemViewTypeImpl.
       if (position + 1 == getItemCount() && isLoadMoreEnable && canLoadMore()) {
           return FOOTER;
       } else {
           return getItemViewTypeImpl(position);
       }
    }

    @Override
    public int getItemCount() {
        int i = mList.size();
        if (isLoadMoreEnable && canLoadMore()) {
            ++i;
        }
        return i;
    }

    protected abstract VH onCreateViewHolderImpl(ViewGroup parent, int viewType);

    protected abstract void onBindViewHolderImpl(VH holder, int position);

    public boolean canLoadMore() {
        return getDataCount() >= canLoadMoreMinCount;
    }

    public int getDataCount() {
        return mList.size();
    }

    /**
     * Returns null instead of throwing for positions past the data, such as the footer row.
     */
    public T getItem(int position) {
        if(mList.size() > position) {
            return mList.get(position);
        } else {
            return null;
        }
    }

    public final void update(List<T> list) {
        update(list, false);
    }

    public final void update(List<T> list, boolean isLoadMore) {
       // A null list is ignored and keeps the current data. An empty non-null list clears the data
       // when not loading more.
       if(list != null) {
           if(!isLoadMore) {
               mList.clear();
           }
           mList.addAll(list);

           notifyDataSetChanged();
       }
    }

    public final void add(T t) {
        if(t != null) {
            mList.add(t);
            notifyDataSetChanged();
        }
    }

    public final void addAll(int start, List<T> list) {
        if(list != null && list.size() > 0) {
            mList.addAll(start, list);
            notifyDataSetChanged();
        }
    }

    public final void addFirst(T t) {
        if(t != null) {
            mList.add(0, t);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes only the first equal element.
     */
    public final void remove(T t) {
        if(t != null && mList.contains(t)) {
            mList.remove(t);
            notifyDataSetChanged();
        }
    }

    public Context getContext() {
        return mContext;
    }


    /**
     * Returns the live internal list. Changes made through it skip notifyDataSetChanged.
     */
    public final List<T> getList() {
        return mList;
    }

    public void setLoadMoreEnable(boolean enable) {
        this.isLoadMoreEnable = enable;
    }



    /**
     * Notifies the whole data set so the footer row is rebound with the new state.
     */
    private void setLoadState(int state) {
        footerState = state;
        notifyDataSetChanged();
    }

    public void setLoadingMore() {
        setLoadState(1);
    }

    public void setLoadingComplete() {
        setLoadState(2);
    }

    public void setLoadingNothing() {
        setLoadState(2);
    }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public final void setCanLoadMoreMinCount(int min) {
        // Values of 5 or less fall back to the default: 3 becomes 10, while 20 stays 20.
        this.canLoadMoreMinCount = min > 5 ? min : MIN_COUNT;
    }

    public final int getCanLoadMoreMinCount() {
        return canLoadMoreMinCount;
    }

}
