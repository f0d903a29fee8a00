/*
 * Passes updatable-adapter results on to the chart manager's one-day fetch. A delivered list
 * passes its first record; an empty or failed update passes null.
 */
package com.cyvivio.app.main.market.chart.presenter;

import com.cyvivio.app.main.market.quotation.entity.SymbolOCTime;
import com.velvono.common.UpdatableAdapter;

import java.util.List;

class OneDayQuotationAdapter extends UpdatableAdapter<SymbolOCTime> {

    final StockBigChartManager manager;

    OneDayQuotationAdapter(StockBigChartManager manager) {
        this.manager = manager;
    }

    @Override
    public void onUpdateDataList(List<SymbolOCTime> list, int pos, String pageToken) {
        // Only the first record is used, and the list must not be empty, or get(0) throws.
        manager.fetchMarketAndFetchOneDayQuotation(list.get(0));
    }

    @Override
    public void onUpdateEmptyList(String pageToken) {
        manager.fetchMarketAndFetchOneDayQuotation(null);
    }

    @Override
    public void onUpdateError(int code, String msg) {
        manager.fetchMarketAndFetchOneDayQuotation(null);
    }
}
