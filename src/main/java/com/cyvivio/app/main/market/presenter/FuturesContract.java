/*
 * Defines the futures screen's presenter and view. The presenter loads sub-markets and ranked
 * symbol lists. The view receives Symbols through IUpdatable and sub-markets through its own
 * one-argument onUpdateDataList.
 */
package com.cyvivio.app.main.market.presenter;

import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.FuturesSubMarket;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.velvono.common.BasePresenter;
import com.velvono.common.BaseView;
import com.velvono.common.IUpdatable;

import java.util.List;

public interface FuturesContract {
    interface Presenter extends BasePresenter {
        void requestFuturesSubMarketList(int marketId);

        void requestFuturesSymbolList(SimpleStock stock, int begin, int sortFieldType, int desc, int getQuote);
    }

    interface View extends BaseView<Presenter>, IUpdatable<Symbol> {
        void onUpdateDataList(List<FuturesSubMarket> subList);
    }
}
