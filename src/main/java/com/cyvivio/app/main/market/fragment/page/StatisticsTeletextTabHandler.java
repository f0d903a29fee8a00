/*
 * Runs the deal-statistics teletext tab. initView builds the list, its adapter and the no-data
 * view, onUpdateDataList hands each new list to the adapter, and updateSymbol passes the symbol's
 * last close, decimal count and total volume to the adapter.
 */
package com.cyvivio.app.main.market.fragment.page;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivio.app.main.market.adapter.DealStatisticsAdapter;
import com.cyvivio.app.main.market.quotation.entity.DealStatistics;
import com.cyvivio.app.main.market.quotation.entity.Symbol;

import dz.astock.huiyang.R;

import java.util.List;

public class StatisticsTeletextTabHandler extends AbsTeletextTabHandler<DealStatistics> {
    private DealStatisticsAdapter mAdapter;

    /**
     * The tab's layout uses ids from both the app R and the com.cyvivio R, so each id must be
     * looked up in the R class where it is declared.
     */
    StatisticsTeletextTabHandler(Context context) {
        super(context);
    }

    @Override
    int getTabResourceId() {
        return com.cyvivio.R.layout.fragment_market_stock_detail_teletext_tab4;
    }

    @Override
    void initView(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view_id);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        mNoDataView = (TextView) view.findViewById(com.cyvivio.R.id.stats_no_data_id);
        mAdapter = new DealStatisticsAdapter(mContext);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onUpdateDataList(List<DealStatistics> list, int dataSourceState, String reason) {
        mAdapter.update(list);
    }

    @Override
    public void updateSymbol(Symbol symbol) {
        // The adapter is null until initView runs, so symbol updates that come earlier, or with no
        // symbol, are skipped.
        if (mAdapter != null && symbol != null) {
            mAdapter.setLastClose(symbol.lastClose);
            mAdapter.setDec(symbol.getDec());
            mAdapter.setTotalVolume(symbol.volume);
        }
    }
}
