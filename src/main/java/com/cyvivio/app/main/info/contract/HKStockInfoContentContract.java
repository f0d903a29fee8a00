/*
 * Contract for an HK stock information article. The presenter fetches content by integer id and
 * passes the resulting bean to the view's contentSuccess.
 */
package com.cyvivio.app.main.info.contract;

import com.cyvivio.app.main.info.bean.HKStockInfoContentBean;
import com.velvono.common.BasePresenter;
import com.velvono.common.BaseView;

public interface HKStockInfoContentContract {

    interface View extends BaseView<HKStockInfoContentContract.Presenter> {
        void contentSuccess(HKStockInfoContentBean newsBean);
    }

    interface Presenter extends BasePresenter{
        void getContent(int Id);
    }
}
