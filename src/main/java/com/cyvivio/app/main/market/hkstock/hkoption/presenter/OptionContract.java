/*
 * Declares the presenter and view pair for the Hong Kong option screen: OptionPresenter issues
 * quotation, detail, option list and option group requests, and OptionView receives the results,
 * including call and put lists together with the requested yearMonth.
 */
package com.cyvivio.app.main.market.hkstock.hkoption.presenter;

import android.content.Context;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.Option;
import com.cyvivio.app.main.market.quotation.entity.OptionGroup;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.util.IUpdateView;
import com.velvono.common.BasePresenter;
import com.velvono.common.BaseView;
import com.velvono.common.IUpdatable;

import java.util.List;

public interface OptionContract {
    interface OptionPresenter extends BasePresenter {
        void requestSymbolQuotation(Context context, SimpleStock stock, IUpdatable<Symbol> updatable);
        void requestSymbolDetail(Context context, SimpleStock stock, IUpdatable<Symbol> updatable);
        void requestOptionSymbolList(Context context, SimpleStock stock, int yearMonth);
        void requestOptionGroup();
        void requestOptionGroupSymbolList(String stockGroup, int yearMonth);
    }

    interface OptionView extends BaseView<OptionPresenter>, IUpdateView<BaseStock> {
        void onUpdateOptionEmpty(String error);
        void onUpdateOptionError(int messageId, String error);
        /**
         * Call and put lists arrive together for the month given by yearMonth, and
         * HKOptionPresenter sends them sorted by strike price.
         */
        void onUpdateOptionList(List<Option> callOptionList, List<Option> putOptionList, int yearMonth);
        void onUpdateOptionGroupList(List<OptionGroup> groupList);
    }
}
