/*
 * View contract receiving FpsSymbol updates through IUpdatable, exposing its
 * FinancePickingStockPresenter, and taking stock counts, saved-strategy results and finished
 * FpsParams.
 */
package com.cyvivio.app.main.market.feature.presenter;

import com.cyvivio.app.main.market.feature.entity.FpsSymbol;
import com.velvono.common.IUpdatable;

public interface IFinancePickingStockView extends IUpdatable<FpsSymbol> {
    FinancePickingStockPresenter getPresenter();

    void onStockNumberReceived(int stockNumber);

    void onSaveStrategyNameReceived(String strategyId, int costCount, String message);

    void onFinishDataReceived(FinancePickingStockPresenter.FpsParams params);
}
