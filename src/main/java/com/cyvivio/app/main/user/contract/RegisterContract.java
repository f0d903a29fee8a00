/*
 * Pairs a presenter that requests a verification code and registers an account with a view that
 * reports both successes; its showMessage takes an int type, and AUTH_TYPE and REGISTER_TYPE are
 * the two constants declared beside it.
 */
package com.cyvivio.app.main.user.contract;

import com.velvono.common.BasePresenter;
import com.velvono.common.BaseView;

public interface RegisterContract {
    interface Presenter extends BasePresenter {
        void getCode(String token, String mobile, String verifyCodeType);

        void register(String mobileNumber, String verifyCode, String password, String invite, String nickName);
    }

    interface View extends BaseView<Presenter> {
        void showMessage(int type, String msg);

        void getCodeSuccess();

        void registerSuccess(String phoneNumber, String password);

        int AUTH_TYPE = 0;
        int REGISTER_TYPE = 1;
    }

}
