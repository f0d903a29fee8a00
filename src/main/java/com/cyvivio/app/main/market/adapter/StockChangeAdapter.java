/*
 * RecyclerView adapter that shows a list of BaseStock items, one centred TextView per row with the
 * name and code. The stock whose isSelected() is true gets the theme's "checked" text colour. A
 * tap on a row is passed to an optional listener with the stock and its position. The list passed
 * to the constructor is kept by reference rather than copied.
 */
package com.cyvivio.app.main.market.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvivio.R;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.cyvivio.common.BUtils;

import java.util.List;

public class StockChangeAdapter extends RecyclerView.Adapter<StockChangeAdapter.StockListViewHolder> {

    private final Context mContext;
    /**
     * This may be null; getItemCount then reports 0 rows.
     */
    private List<BaseStock> mStocks;
    private OnItemClickListener mOnClickListener;

    public StockChangeAdapter(Context context, List<BaseStock> list) {
        mContext = context;
        mStocks = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnClickListener = listener;
    }

    @Override
    public StockListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row is a plain TextView built in code. StockListViewHolder casts the item view back
        // to a TextView, so the two must stay in step.
        TextView textView = new TextView(mContext);
        textView.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        textView.setMinHeight(BUtils.dp2px(35));
        textView.setBackgroundColor(BUtils.getColorByAttr(
                mContext,
                R.attr.market_stock_detail_lands_change_stock_bg));
        textView.setTextColor(BUtils.getColorByAttr(
                mContext,
                R.attr.market_stock_detail_lands_change_stock_normal));
        textView.setTextSize(14);
        textView.setGravity(Gravity.CENTER);

        return new StockListViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(StockListViewHolder holder, int position) {
        // The holder's current adapter position is used to look up the stock. If it is out of
        // range, for example -1 while the row is being removed, getItem returns null and binding
        // is skipped.
        int pos = holder.getAdapterPosition();
        BaseStock baseStock = getItem(pos);
        if (baseStock != null) {
            String code = baseStock.code;
            // Futures that have a non-empty trade code show that code instead of the plain code.
            if (Stocks.isFutures(baseStock.marketId) && !TextUtils.isEmpty(baseStock.tradeCode)) {
                code = baseStock.tradeCode;
            }
            String title = baseStock.name + "\t\t" + code;
            holder.titleView.setText(title);
            // The listener field is read at click time, so a listener set after binding still
            // receives clicks. The position reported is the one passed to onBindViewHolder.
            holder.titleView.setOnClickListener(v -> {
                if (mOnClickListener != null) {
                    mOnClickListener.onItemClicked(baseStock, position);
                }
            });
            // Both branches set a colour because recycled rows would otherwise keep the colour of
            // a previously bound stock.
            if (baseStock.isSelected()) {
                holder.titleView.setTextColor(BUtils.getColorByAttr(
                        mContext,
                        R.attr.market_stock_detail_lands_change_stock_checked));
            } else {
                holder.titleView.setTextColor(BUtils.getColorByAttr(
                        mContext,
                        R.attr.market_stock_detail_lands_change_stock_normal));
            }
        }
    }

    @Override
    public int getItemCount() {
        return mStocks == null ? 0 : mStocks.size();
    }

    private BaseStock getItem(int position) {
        // A bounds check, so bad positions give null instead of throwing.
        if (position >= 0 && position < getItemCount()) {
            return mStocks.get(position);
        } else {
            return null;
        }
    }

    static class StockListViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public StockListViewHolder(View itemView) {
            super(itemView);
            // The cast requires the item view to be the TextView created in onCreateViewHolder.
            final TextView textView = (TextView) itemView;
            titleView = textView;
        }
    }

    public interface OnItemClickListener {
        void onItemClicked(BaseStock stock, int position);
    }
}
