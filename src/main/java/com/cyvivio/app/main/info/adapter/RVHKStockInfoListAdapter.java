/*
 * Shows the same news rows as the ListView adapter, but for a RecyclerView. Each created holder
 * resolves its theme colours once. Each bind sets the title and creation time and hides the source
 * label. Item storage, getItem and load-more handling come from AbsRecyclerViewAdapter.
 */
package com.cyvivio.app.main.info.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvivio.R;
import com.cyvivio.app.base.recycler.AbsRecyclerViewAdapter;
import com.cyvivio.app.main.info.bean.HKStockInfoListBean;
import com.cyvivio.common.BUtils;

import java.util.List;

public class RVHKStockInfoListAdapter extends AbsRecyclerViewAdapter<HKStockInfoListBean.NewListBean, RVHKStockInfoListAdapter.RVHKStockInfoHolder> {

    public RVHKStockInfoListAdapter(Context context, List<HKStockInfoListBean.NewListBean> list) {
        super(context, list);
        // The threshold of 10 is handed to the base class's load-more logic.
        setCanLoadMoreMinCount(10);
    }

    @Override
    protected RVHKStockInfoHolder onCreateViewHolderImpl(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives correct layout params while
        // leaving attachment to the RecyclerView.
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_hk_stock_news, parent, false);
        return new RVHKStockInfoHolder(itemView);
    }

    @Override
    protected void onBindViewHolderImpl(RVHKStockInfoHolder holder, int position) {
        HKStockInfoListBean.NewListBean item = getItem(position);
        holder.title.setText(item.getNewTitle());
        holder.time.setText(item.getCreateTime());
        // Hidden on every bind because holders are recycled between positions.
        holder.source.setVisibility(View.GONE);
    }

    /**
     * Colours are applied in the constructor, so each created holder is themed once and binding
     * only changes text.
     */
    static class RVHKStockInfoHolder extends RecyclerView.ViewHolder {
        ImageView summary;
        TextView title;
        TextView time;
        TextView source;

        RVHKStockInfoHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.title);
            this.time = itemView.findViewById(R.id.time);
            this.source = itemView.findViewById(R.id.source_id);

            View mRootView = itemView.findViewById(R.id.item_root_layout_id);
            Context context = itemView.getContext();

            title.setTextColor(BUtils.getColorByAttr(context, R.attr.market_stock_detail_info_hk_news_title));
            time.setTextColor(BUtils.getColorByAttr(context, R.attr.market_stock_detail_info_hk_news_subtitle));
            source.setTextColor(BUtils.getColorByAttr(context, R.attr.market_stock_detail_info_hk_news_subtitle));
            mRootView.setBackgroundColor(BUtils.getColorByAttr(context, R.attr.market_stock_detail_info_hk_news_bg));
        }
    }
}
