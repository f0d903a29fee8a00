/*
 * Callbacks through which market results reach an implementer: index lists, error types, trend
 * chart data, single quotes and daily rise/even/fall counts, with code and message reporting each
 * request's outcome. requestUpEvenDown asks the implementer to fetch those counts.
 */
package com.cyvivio.app.main.market.presenter;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.chart.helper.TrendHelper;
import com.cyvivio.app.main.market.entity.UpEvenDown;
import com.cyvivio.app.main.market.quotation.entity.Symbol;

import java.util.List;

public interface IUpdateMarketItem {

    /**
     * 股票指数刷新的接口回调
     */
    void updateStockIndex(List<? extends BaseStock> list);

    /**
     * 更新数据异常
     *
     * @param type ： 错误的标识，用户区分具体的异常
     */
    void onErrorReceived(int type);

    /**
     * 更新动图
     */
    void onUpdateTrendData(TrendHelper helper, int code, String message);

    void onUpdateQuotation(Symbol symbol, int code, String message);

    void onUpdateDayUpEvenDown(UpEvenDown data, int type);

    void onUpdateAllDayUpEvenDown(List<UpEvenDown> list, int type, int code, String message);

    void requestUpEvenDown();
}
