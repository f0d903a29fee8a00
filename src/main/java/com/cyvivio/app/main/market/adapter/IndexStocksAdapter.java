/*
 * Lists the stocks of an index in a RecyclerView, followed by a trailing "load more" row. update
 * keeps the given list itself and appends BaseStock.createEmpty() to it, and onBindViewHolder
 * draws any entry whose marketId is -1 as the load-more prompt. Stock rows show name, code, price
 * and signed change percent, with the price and percent coloured by the change. A click on any
 * row, the prompt included, goes to the OnItemSelectedListener with that entry and its position.
 */
package com.cyvivio.app.main.market.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivio.R;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.cyvivio.common.BUtils;
import com.velvono.common.OnItemSelectedListener;
import com.velvono.util.NumberUtils;

import java.util.List;

public class IndexStocksAdapter extends RecyclerView.Adapter<IndexStocksAdapter.IndexStocksViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<BaseStock> mList;
    private OnItemSelectedListener<BaseStock> mListener;

    public IndexStocksAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public IndexStocksViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_market_hot_stk, parent, false);

        return new IndexStocksViewHolder(view);
    }

    @Override
    public void onBindViewHolder(IndexStocksViewHolder holder, int position) {
        final int adapterPosition = position;
        // Reads by the bound position, which stays valid while data-set changes are pending.
        final BaseStock data = mList.get(adapterPosition);

        // marketId 为 -1 的是末尾的“加载更多”项
        if(data.marketId == -1){
            // Holders are recycled between stock rows and the prompt, so the stock text fields are
            // cleared here or they would keep an earlier stock's values.
            holder.nameView.setText("");
            holder.codeView.setText("");
            holder.changePctView.setText("");
            holder.priceView.setText(R.string.click_load_more);
            holder.priceView.setTextColor(BUtils.getColorByAttr(mContext, R.attr.quote_list_loading));
            // The prompt uses 16 sp and stock rows set 18 sp again, because a holder can switch
            // between the two kinds.
            holder.priceView.setTextSize(16);
        }else {
            // 设置数据
            int priceDec = Stocks.getDecByMarket(data.marketId);

            holder.nameView.setText(TextUtils.isEmpty(data.name)?"--":data.name);
            holder.codeView.setText(TextUtils.isEmpty(data.code)?"--":data.code);

            holder.priceView.setTextSize(18);
            String priceData;
            // A NaN or zero price falls back to lastClose, and a NaN lastClose shows "--".
            if (Double.isNaN(data.price) || data.price == 0) {
                priceData = Double.isNaN(data.lastClose)?"--":NumberUtils.format(data.lastClose, priceDec, true);
            } else {
                priceData = NumberUtils.format(data.price, priceDec, true);
            }
            holder.priceView.setText(priceData);

            double changePct = data.getChangePct();
            // A NaN change shows "--"; otherwise the percent is signed and has two decimals.
            holder.changePctView.setText(Double.isNaN(changePct)?"--": NumberUtils.formatPercentWithSign(changePct, 2));

            // 涨跌颜色
            @ColorInt int textColor = BUtils.getColor(mContext, changePct, R.attr.quote_list_item_title);
            holder.priceView.setTextColor(textColor);
            holder.changePctView.setTextColor(textColor);
        }

        // The listener captures data and position from this bind, so a click reports those values
        // until the row is bound again.
        holder.itemView.setOnClickListener(v -> {
            // 列表item点击
            if (mListener != null) {
                mListener.onItemSelected(holder.itemView, data, adapterPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList==null?0:mList.size();
    }

    /**
     * A null or empty list is ignored. Otherwise the caller's own list becomes the adapter's list
     * and the load-more entry is appended to it, so the caller sees that extra element too.
     */
    public void update(List<BaseStock> list) {
        if(list!=null && list.size()>0){
            mList = list;
            mList.add(BaseStock.createEmpty());
            notifyDataSetChanged();
        }
    }

    public List<BaseStock> getList() {
        return mList;
    }

    /**
     * May be null; clicks then do nothing.
     */
    public void setOnItemSelectedListener(OnItemSelectedListener<BaseStock> listener) {
        mListener = listener;
    }

    static class IndexStocksViewHolder extends RecyclerView.ViewHolder  {

        TextView nameView;
        TextView codeView;
        TextView priceView;
        TextView changePctView;

        IndexStocksViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(dz.astock.huiyang.R.id.stock_name_id);
            codeView = itemView.findViewById(dz.astock.huiyang.R.id.stock_code_id);
            priceView = itemView.findViewById(R.id.stk_price);
            changePctView = itemView.findViewById(R.id.stk_change_pct);
        }
    }
}
