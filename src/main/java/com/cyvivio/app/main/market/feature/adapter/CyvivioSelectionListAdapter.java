/*
 * Shows stock-selection results in a RecyclerView. It keeps every symbol in mAllSymbols and the
 * displayed subset in mList. replaceList and setShowOptimization both rebuild mList from
 * mAllSymbols through filterOptimizationList. When the flag is on, that method keeps only BSSymbol
 * entries with optimized == 1. sort reorders mList alone, so the next rebuild returns to the order
 * of mAllSymbols. Each BSSymbol row shows name, code, selection type, selection date, latest price
 * and maximum rise.
 */
package com.cyvivio.app.main.market.feature.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvivio.R;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.feature.FeatureUtils;
import com.cyvivio.app.main.market.feature.interfaces.IGetCyvivioSelectionTitleListener;
import com.cyvivio.app.main.market.quotation.entity.BSSymbol;
import com.cyvivio.app.main.market.quotation.entity.BSTitle;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.util.TransferUtils;
import com.cyvivio.common.BUtils;
import com.cyvivio.common.Constant;
import com.cyvivio.common.ThemeUtil;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.QuoteUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CyvivioSelectionListAdapter extends RecyclerView.Adapter<CyvivioSelectionListAdapter.BSListViewHolder> {
    private final Context mContext;
    /**
     * The rows currently displayed, a filtered and possibly sorted view of mAllSymbols.
     */
    private final List<Symbol> mList;
    /**
     * The full list from the last replaceList call; filtering always starts from it.
     */
    private final List<Symbol> mAllSymbols;
    private boolean isShowOptimization = false;

    public CyvivioSelectionListAdapter(Context context) {
        this.mContext = context;
        this.mList = new ArrayList<>();
        this.mAllSymbols = new ArrayList<>();
    }

    @Override
    public BSListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(mContext).inflate(R.layout.fragment_new_cyvivio_selection_item, parent, false);
        return new BSListViewHolder(root);
    }

    @Override
    public void onBindViewHolder(BSListViewHolder holder, int position) {
        Symbol symbol = mList.get(position);
        // Only BSSymbol items get their fields bound; any other Symbol gets only the click
        // listener below.
        if (symbol instanceof BSSymbol) {
            BSSymbol bsSymbol = (BSSymbol) symbol;
            holder.mOptimizedMarkView.setVisibility(bsSymbol.optimized == 1 ? View.VISIBLE : View.INVISIBLE);
            double riseFall = bsSymbol.maxRate;
            // A max rate of -10 or lower is treated as no value. It is shown as "--" and NaN is
            // passed to BUtils.getColor. For example, -12.5 gives "--", while 3.2 is formatted by
            // QuoteUtils.getPercent with 2 decimals.
            if (riseFall <= -10) {
                riseFall = Double.NaN;
            }
            int color = BUtils.getColor(mContext, riseFall, R.attr.cyvivio_selection_item_title);
            holder.mStockNameView.setText(TransferUtils.transferName(mContext, bsSymbol));
            holder.mStockCodeView.setText(bsSymbol.code);


            // selectedTime is in seconds, so it is multiplied by 1000 to get milliseconds before
            // formatting as year/month/day.
            holder.mSelectedTimeView.setText(DateTimeUtils.convertToDate(bsSymbol.selectedTime * 1000L, "yyyy/MM/dd"));
            holder.mNewestPriceView.setText(QuoteUtils.getPrice(bsSymbol.price, bsSymbol.dec));
            if (Double.isNaN(riseFall) || riseFall <= -10) {
                holder.mMaxChangePctView.setText("--");
            } else {
                holder.mMaxChangePctView.setText(QuoteUtils.getPercent(riseFall, 2));
            }
            holder.mMaxChangePctView.setTextColor(color);
            holder.mNewestPriceView.setTextColor(color);
            holder.mNewestPriceView.getPaint().setFakeBoldText(true);
            holder.mMaxChangePctView.getPaint().setFakeBoldText(true);
            holder.mSelectedTimeView.getPaint().setFakeBoldText(true);

            // The type label stays "-" when no title listener is registered or the listener has no
            // title for this bsType. Language code 1 picks twName; any other code picks name.
            String bsType = "-";
            IGetCyvivioSelectionTitleListener getListener = FeatureUtils.GetBSTitleTl.get();
            if (getListener != null) {
                BSTitle title = getListener.getTitleBy(bsSymbol.bsType);
                if (title != null) {
                    if (ThemeUtil.getLanguageForRequest(mContext) == 1) {
                        bsType = title.twName;
                    } else {
                        bsType = title.name;
                    }
                }
            }
            holder.mSelectedTypeView.setText(bsType);
        }
        // The detail screen receives a BaseStock copy built from the symbol.
        holder.itemView.setOnClickListener(view -> StockDetailActivity.start(mContext, BaseStock.newCopy(symbol)));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void replaceList(List<Symbol> list) {
        // A null list is ignored, keeping the current rows; an empty list clears them.
        if (list != null) {
            mAllSymbols.clear();
            mAllSymbols.addAll(list);
            filterOptimizationList(mAllSymbols);
        }
    }

    public void sort(int sortField, int sortOrder) {
        // Sorts only the displayed list, and only when it is non-empty; mAllSymbols keeps its
        // order.
        if (!mList.isEmpty()) {
            Collections.sort(mList, new Constant.SymbolComparator(mContext, sortField, sortOrder));
            notifyDataSetChanged();
        }
    }

    public void setShowOptimization(boolean showOptimization) {
        isShowOptimization = showOptimization;
        filterOptimizationList(mAllSymbols);
    }

    /**
     * Clears and refills mList, then notifies the whole adapter. With the flag on, non-BSSymbol
     * items are dropped as well as unoptimized ones.
     */
    private void filterOptimizationList(List<Symbol> list) {
        mList.clear();
        if (isShowOptimization) {
            for (Symbol symbol : list) {
                if (symbol instanceof BSSymbol) {
                    BSSymbol bsSymbol = (BSSymbol) symbol;
                    if (bsSymbol.optimized == 1) {
                        mList.add(symbol);
                    }
                }
            }
        } else {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    static class BSListViewHolder extends RecyclerView.ViewHolder {
        /**
         * 股票名称
         */
        TextView mStockNameView;
        /**
         * 股票代码
         */
        TextView mStockCodeView;
        /**
         * 选股类型
         */
        TextView mSelectedTypeView;
        /**
         * 最大涨幅
         */
        TextView mMaxChangePctView;
        /**
         * 股票最新价
         */
        TextView mNewestPriceView;
        /**
         * 入选时间
         */
        TextView mSelectedTimeView;
        /**
         * 入选时间标题
         */
        TextView mSelectedTimeTitleView;
        /**
         * 优化标记
         */
        TextView mOptimizedMarkView;

        BSListViewHolder(View itemView) {
            super(itemView);
            mStockNameView = itemView.findViewById(dz.astock.huiyang.R.id.stock_name_id);
            mStockCodeView = itemView.findViewById(dz.astock.huiyang.R.id.stock_code_id);
            mSelectedTypeView = itemView.findViewById(R.id.selected_type_id);
            mMaxChangePctView = itemView.findViewById(R.id.max_pct_id);
            mNewestPriceView = itemView.findViewById(R.id.stock_new_price_id);
            mSelectedTimeView = itemView.findViewById(R.id.selected_time_id);
            mSelectedTimeTitleView = itemView.findViewById(R.id.selected_time_title_id);
            mOptimizedMarkView = itemView.findViewById(R.id.optimization_mark_id);
        }
    }
}
