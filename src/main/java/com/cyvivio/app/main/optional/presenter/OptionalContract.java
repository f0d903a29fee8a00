/*
 * Groups the optional screen's contracts. View renders optional or quote lists and the empty and
 * error states. IGetGroupIdCallback supplies the current group id and starts a request for
 * optionals.
 */
package com.cyvivio.app.main.optional.presenter;

import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.optional.entity.OptionalBean;
import com.velvono.common.BasePresenter;
import com.velvono.common.BaseView;

import java.util.List;

public interface OptionalContract {

    interface View extends BaseView<BasePresenter> {
        void showOptionalList(List<OptionalBean> symbolList, boolean isAutoRefresh);
        void showOptionalQuoteList(List<Symbol> symbolList);
        void showEmptyOptional();
        void showErrorOptional();
    }

    interface IGetGroupIdCallback {
        int getGroupId();
        void requestOptionals();
    }

}
