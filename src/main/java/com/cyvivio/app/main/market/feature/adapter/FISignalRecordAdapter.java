/*
 * Binds alert-signal records to the rows of a RecyclerView and opens the stock detail screen when
 * a row is tapped. onCreateViewHolderImpl inflates the row layout, and the view holder looks up
 * the row's views once. onBindViewHolderImpl then fills those views from the record at the given
 * position. The record's indexType and yjType decide which mark or cycle icon is shown. A tap
 * first stores a BSTitle in Constant.METHOD_FIW_TL and then starts StockDetailActivity.
 */
package com.cyvivio.app.main.market.feature.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvivio.R;
import com.cyvivio.app.base.recycler.AbsRecyclerViewAdapter;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.feature.FeatureUtils;
import com.cyvivio.app.main.market.feature.entity.FISignalRecord;
import com.cyvivio.app.main.market.feature.presenter.SjStrategyPresenter;
import com.cyvivio.app.main.market.quotation.entity.BSTitle;
import com.cyvivio.common.Constant;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.QuoteUtils;

import java.util.List;

public class FISignalRecordAdapter extends AbsRecyclerViewAdapter<FISignalRecord, FISignalRecordAdapter.FISignalRecordViewHolder> {
    public FISignalRecordAdapter(Context context, List<FISignalRecord> list) {
        super(context, list);
    }

    @Override
    protected FISignalRecordViewHolder onCreateViewHolderImpl(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_future_index_signal_record_item, parent, false);
        return new FISignalRecordViewHolder(view);
    }

    @Override
    protected void onBindViewHolderImpl(FISignalRecordViewHolder holder, int position) {
        final FISignalRecord record = getItem(position);

        // Turns the stored "yyyy-MM-dd HH:mm:ss" time into date, hour and minute, dropping the
        // seconds.
        holder.mTimeView.setText(DateTimeUtils.formatDate(record.time,
                "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
        // The price is shown to two decimals after a fixed label.
        holder.mPricePctView.setText("预警价：" + QuoteUtils.getPrice(record.price, 2, true));
        // If the name is empty the row shows "--", even when a code is present, because the code
        // is only shown together with the name.
        String title = "--";
        if (!TextUtils.isEmpty(record.name)) {
            title = record.name + " " + record.code;
        }
        holder.mNameView.setText(title);

        holder.mIndexView.setText(FeatureUtils.getIndexIdBy(record.indexType));

        // A resource id of 0 passed to setCompoundDrawablesWithIntrinsicBounds means no drawable.
        // Any branch that leaves an id unset therefore shows no icon.
        int cycleResId = 0;
        int markTipResId = 0;
        // indexType 2 shows a buy/sell mark and no cycle icon: yjType 4 gets the low-buy icon and
        // any other yjType the high-sell icon. All other index types hide the mark and pick the
        // cycle icon by whether yjType is 2.
        if (record.indexType == 2) {
            if (record.yjType == 4) {
                markTipResId = R.mipmap.icon_low_buy;
            } else {
                markTipResId = R.mipmap.icon_high_sell;
            }
            holder.mZZXTMarkView.setCompoundDrawablesWithIntrinsicBounds(markTipResId, 0, 0, 0);
            holder.mZZXTMarkView.setVisibility(View.VISIBLE);
        } else {
            if (record.yjType == 2) {
                cycleResId = R.mipmap.icon_blue2yellow;
            } else {
                cycleResId = R.mipmap.icon_yellow2blue;
            }
            // The mark is hidden explicitly because a recycled holder may still be showing it from
            // an earlier indexType-2 row.
            holder.mZZXTMarkView.setVisibility(View.GONE);
        }

        holder.mIndexCycleView.setText(FeatureUtils.getCycleNameBy(mContext, record.klineType));
        holder.mIndexCycleView.setCompoundDrawablesWithIntrinsicBounds(cycleResId, 0, 0, 0);

        // The lambda captures the final record, so each row's click uses its own record rather
        // than whatever the holder is bound to later.
        holder.mRootView.setOnClickListener(v -> {
            BSTitle dstTitle = SjStrategyPresenter.Companion
                    .newType("", 629136L, record.indexType);
            dstTitle.klineCycleId = FeatureUtils.getKlineCycleIdBy(record.klineType);
            // The title is stored in the shared holder before the activity is started.
            Constant.METHOD_FIW_TL.set(dstTitle);
            StockDetailActivity.startMethod(getContext(),
                    new BaseStock(record.market, record.code), 629136L);
        });
    }

    /**
     * Holds the row's child views, looked up once in the constructor, so that each bind only sets
     * values.
     */
    static class FISignalRecordViewHolder extends RecyclerView.ViewHolder {
        View mRootView;
        TextView mTimeView;
        TextView mToTrendView;
        TextView mNameView;
        TextView mIndexView;
        TextView mIndexCycleView;
        TextView mPricePctView;
        TextView mZZXTMarkView;

        FISignalRecordViewHolder(View itemView) {
            super(itemView);
            mRootView = itemView.findViewById(R.id.fisr_root_layout_id);
            mTimeView = itemView.findViewById(R.id.fisr_item_time_id);
            mToTrendView = itemView.findViewById(R.id.fisr_item_to_trend_id);
            mNameView = itemView.findViewById(R.id.fisr_item_stock_id);
            mIndexView = itemView.findViewById(R.id.fisr_item_index_id);
            mIndexCycleView = itemView.findViewById(R.id.fisr_item_cycle_id);
            mPricePctView = itemView.findViewById(R.id.fisr_item_stock_price_pct_id);
            mZZXTMarkView = itemView.findViewById(R.id.fisr_item_zzxt_mark_id);
        }
    }
}
