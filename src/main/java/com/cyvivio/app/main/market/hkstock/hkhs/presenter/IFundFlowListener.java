/*
 * Callbacks that HSHKFundFlowPresenter uses to deliver a channel quote, a stock kline series and
 * per-channel fund-flow series, with isSH echoing the requested channel.
 */
package com.cyvivio.app.main.market.hkstock.hkhs.presenter;

import com.cyvivio.app.main.market.hkstock.hkhs.entity.HSHKBaseStock;
import com.velvono.common.BaseView;

import java.util.List;

public interface IFundFlowListener extends BaseView<HSHKFundFlowPresenter>{
    void onUpdateFundFlow(HSHKBaseStock data, boolean isSH);

    void onUpdateStockChart(List<FundFlowData> stockList);

    void onUpdateFundChart(List<FundFlowData> fundFlowList, boolean isSH);
}
