/*
 * Contract between a fund page and its presenter. getData takes one symbol, and results reach the
 * view through two separate callbacks, one with a snapshot bean and one with a day bean.
 */
package com.cyvivio.app.main.info.contract;

import android.content.Context;

import com.cyvivio.app.main.info.bean.DayBean;
import com.cyvivio.app.main.info.bean.FundSnapShotBean;
import com.velvono.common.BasePresenter;
import com.velvono.common.BaseView;

public interface FundContract {

    interface View extends BaseView<FundContract.Presenter> {

        void onFundSnapShotBean(FundSnapShotBean fundSnapShotBean);

        void onDay(DayBean dayBean);

        Context getContext();


    }

    interface Presenter extends BasePresenter {

        void getData(String sym);
    }

}
