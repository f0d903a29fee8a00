/*
 * Contract for a paged HK stock information list. The request carries symbols, page number, page
 * size, an info string and two sort ints, and the view receives either the list bean or a message.
 */
package com.cyvivio.app.main.info.contract;

import com.cyvivio.app.main.info.bean.HKStockInfoListBean;
import com.velvono.common.BasePresenter;
import com.velvono.common.BaseView;

public interface HKStockInfoListContract {

    interface View extends BaseView<HKStockInfoListContract.Presenter> {
        void newsSuccess(HKStockInfoListBean newsBean);

        void showMessage(String msg);

    }

    interface Presenter extends BasePresenter{
        void requestHKStockInfoList(String symbols, int curPage, int pageSize, String info, int sort, int sortST );
    }
}
