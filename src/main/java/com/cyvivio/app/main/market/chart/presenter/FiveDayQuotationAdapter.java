/*
 * Links an updatable adapter of open and close time records to the chart manager. Success, empty
 * and error results all make the same fetchFiveDayQuotationImpl call, so the five-day fetch goes
 * ahead whatever the outcome, and the list contents are never read.
 */
package com.cyvivio.app.main.market.chart.presenter;

import com.cyvivio.app.main.market.quotation.entity.SymbolOCTime;
import com.velvono.common.UpdatableAdapter;

import java.util.List;

class FiveDayQuotationAdapter extends UpdatableAdapter<SymbolOCTime> {

    final StockBigChartManager manager;

    FiveDayQuotationAdapter(StockBigChartManager manager) {
        this.manager = manager;
    }

    @Override
    public void onUpdateDataList(List<SymbolOCTime> list, int pos, String pageToken) {
        manager.fetchFiveDayQuotationImpl();
    }

    @Override
    public void onUpdateEmptyList(String pageToken) {
        manager.fetchFiveDayQuotationImpl();
    }

    @Override
    public void onUpdateError(int code, String msg) {
        manager.fetchFiveDayQuotationImpl();
    }
}
