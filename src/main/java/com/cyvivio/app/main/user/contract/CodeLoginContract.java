/*
 * Pairs a presenter that requests a verification code for a mobile number and a type with a view
 * that supplies its Context and reports success or failure.
 */
package com.cyvivio.app.main.user.contract;

import android.content.Context;

import com.velvono.common.BasePresenter;
import com.velvono.common.BaseView;

public interface CodeLoginContract {
    interface Presenter extends BasePresenter {
        void getCode(String mobileNumber, String type);
    }

    interface View extends BaseView<Presenter> {
        Context getViewContext();

        void getCodeSuccess();

        void getCodeFail(String msg);
    }

}
