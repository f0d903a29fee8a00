/*
 * Defines the MVP pairing for a single A-share information article. The presenter requests content
 * by id, symbol and type. The view answers through one of three callbacks: a loaded content bean,
 * an empty result with a message, or an error message.
 */
package com.cyvivio.app.main.info.contract;

import android.content.Context;

import com.cyvivio.app.main.info.bean.AStockInfoContentBean;
import com.velvono.common.BasePresenter;
import com.velvono.common.BaseView;

public interface AStockInfoContentContract {

    interface View extends BaseView<AStockInfoContentContract.Presenter>{

        /**
         * 获取Context
         * @return
         */
        Context getViewContext();

        /**
         * 请求成功
         * @param contentBean
         */
        void contentSuccess(AStockInfoContentBean contentBean);

        /**
         * 请求数据为空
         * @param message
         */
        void emptyContent(String message);

        /**
         * 显示错误信息
         * @param errorMsg
         */
        void errorContent(String errorMsg);

    }

    interface Presenter extends BasePresenter {

        /**
         * 请求资讯内容
         * @param id
         * @param sym
         * @param type
         */
        void requestAStockInfoContent(String id, String sym,String type);

    }

}
