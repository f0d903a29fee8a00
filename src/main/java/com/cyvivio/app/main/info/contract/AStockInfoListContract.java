/*
 * Pairs a view and presenter for an A-share information list. The request takes the list type
 * first and the symbol second, and the loaded bean comes back through newsSuccess.
 */
package com.cyvivio.app.main.info.contract;

import android.content.Context;

import com.cyvivio.app.main.info.bean.AStockInfoListBean;
import com.velvono.common.BasePresenter;
import com.velvono.common.BaseView;

public interface AStockInfoListContract {

    interface View extends BaseView<AStockInfoListContract.Presenter>{

        Context getViewContext();

        void newsSuccess(AStockInfoListBean newsBean);

    }

    interface Presenter extends BasePresenter {
        /**
         * 请求咨询列表
         * @param sym
         * @param type
         */
        void requestAStockInfoList(String type, String sym);

    }

}
