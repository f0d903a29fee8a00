/*
 * Shows news items as list rows with title and creation time, and the source label is hidden. The
 * constructor pre-inflates a pool of row holders, sized from the data size and maxCount. getView
 * reuses the recycled row when it carries a ViewHolder tag. Otherwise takeHolder claims the first
 * untagged pooled row, or inflates a fresh one once the pool is used up. replace swaps the list
 * contents in place.
 */
package com.cyvivio.app.main.info.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.main.info.bean.HKStockInfoListBean;
import com.cyvivio.common.BUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Inflates a fixed pool of at most twenty item views up front, hands each out once, and reuses
 * the convertView the list passes in.
 */
public class HKStockInfoListAdapter extends BaseAdapter {
    private static final int MAX_SIZE = 20;
    private final List<ViewHolder> holders;
    /**
     * Held by reference, so replace clears and refills the caller's own list.
     */
    private final List<HKStockInfoListBean.NewListBean> dataBeanList;
    /**
     * Pool size: maxCount, lowered to a smaller non-zero data size, then capped at MAX_SIZE.
     */
    private int maxSize;

    public HKStockInfoListAdapter(
            Context context,
            List<HKStockInfoListBean.NewListBean> infoBeanList,
            int maxCount) {
        this.dataBeanList = infoBeanList;
        this.maxSize = maxCount;

        if (null != infoBeanList) {
            int size = infoBeanList.size();
            // Examples: maxCount 30 with 5 items gives 5; maxCount 8 with 50 items stays 8;
            // maxCount 30 with an empty list keeps 30 before the cap below.
            if (size > 0 && size < maxSize) {
                this.maxSize = size;
            }
        }

        // Example: maxCount 30 with 25 items gives 25 above, then is cut to 20 here.
        if (maxSize >= MAX_SIZE) {
            maxSize = MAX_SIZE;
        }

        // If maxCount is zero or less, the pool stays empty and getView inflates views as needed.
        holders = new ArrayList<>(maxSize);
        for (int i = 0; i < maxSize; i++) {
            // Pooled rows are inflated without a parent and left untagged, which is how takeHolder
            // knows they are still free.
            View convertView = LayoutInflater.from(context).inflate(R.layout.item_hk_stock_news, null);
            holders.add(new ViewHolder(convertView));
        }
    }

    @Override
    public int getCount() {
        // The row count follows the data, not the pool; rows beyond the pool are inflated on
        // demand in takeHolder.
        return dataBeanList.size();
    }

    @Override
    public HKStockInfoListBean.NewListBean getItem(int position) {
        return dataBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id names a slot, not a particular news item, after
        // replace.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view when given; otherwise takes an unused pooled view or inflates one.
        ViewHolder viewHolder;
        // The instanceof check keeps a recycled view with some other tag from being cast; such a
        // view is ignored and a holder is taken instead.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            viewHolder = takeHolder(parent);
        }
        convertView = viewHolder.mRootView;

        HKStockInfoListBean.NewListBean item = dataBeanList.get(position);
        viewHolder.title.setText(item.getNewTitle());

        viewHolder.time.setText(item.getCreateTime());

        // Hidden on every bind because rows are reused.
        viewHolder.source.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * Scans the pool in order and tags the first free row, so each pooled row is handed out once.
     * Later calls inflate a new row against the parent without attaching it, and tag it the same
     * way.
     */
    private ViewHolder takeHolder(ViewGroup parent) {
        for (ViewHolder holder : holders) {
            if (holder.mRootView.getTag() == null) {
                holder.mRootView.setTag(holder);
                return holder;
            }
        }
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hk_stock_news, parent, false);
        ViewHolder holder = new ViewHolder(rootView);
        rootView.setTag(holder);
        return holder;
    }

    /**
     * Theme colours are resolved once per row, when the holder is built, not on each bind.
     */
    static class ViewHolder {
        View mRootView;
        ImageView summary;
        TextView title;
        TextView time;
        TextView source;

        ViewHolder(View rootView) {
            this.mRootView = rootView;
            this.title = rootView.findViewById(R.id.title);
            this.time = rootView.findViewById(R.id.time);
            this.source = rootView.findViewById(R.id.source_id);

            // The background colour goes on the inner view with id item_root_layout_id, not on the
            // inflated root kept in the field.
            View mRootView = rootView.findViewById(R.id.item_root_layout_id);
            Context context = rootView.getContext();

            title.setTextColor(BUtils.getColorByAttr(context, R.attr.market_stock_detail_info_hk_news_title));
            time.setTextColor(BUtils.getColorByAttr(context, R.attr.market_stock_detail_info_hk_news_subtitle));
            source.setTextColor(BUtils.getColorByAttr(context, R.attr.market_stock_detail_info_hk_news_subtitle));
            mRootView.setBackgroundColor(BUtils.getColorByAttr(context, R.attr.market_stock_detail_info_hk_news_bg));
        }
    }

    /**
     * A null list is ignored and the current rows stay; otherwise notifyDataSetChanged makes the
     * list call getView again for the new items.
     */
    public void replace(List<HKStockInfoListBean.NewListBean> infoBeanList) {
        if(null != infoBeanList) {
            dataBeanList.clear();
            dataBeanList.addAll(infoBeanList);
            notifyDataSetChanged();
        }
    }
}
