/*
 * Binds the AH/ADR presenter, which receives raw pair data and offers list and rate requests, to a
 * view that receives the finished pair rows.
 */
package com.cyvivio.app.main.market.hkstock.adrah.presenter;

import com.cyvivio.app.main.market.hkstock.adrah.entity.AHADRStock;
import com.cyvivio.app.main.market.quotation.entity.AHADRData;
import com.velvono.common.BasePresenter;
import com.velvono.common.BaseView;
import com.velvono.common.IUpdatable;

public interface Contract {
    interface BaseAHADRPresenter extends BasePresenter, IUpdatable<AHADRData> {
        void requestAHSymbolList();
        void requestADRSymbolList();
        /**
         * The presenter uses the HKD rate for ADR lists and the CNYHKD rate for AH lists.
         */
        void requestHKDExchangeRate();
        void requestCNYHKDExchangeRate();
    }

    interface BaseAHADRView extends BaseView<BaseAHADRPresenter>, IUpdatable<AHADRStock> {}
}
