/*
 * Pairs a presenter for password recovery (requesting a code, resetting with a token, or setting a
 * new password with a code and a confirmation) with a view that shows messages and gets a success
 * callback for each step.
 */
package com.cyvivio.app.main.user.contract;

import android.content.Context;

import com.velvono.common.BasePresenter;
import com.velvono.common.BaseView;

public interface ForgetPasswordContract {
    interface Presenter extends BasePresenter {
        void getCode(String mobile, String type);

        void resetPassword(Context context, String mobile, String token);

        void forgetPassword(String phoneNumber, String code, String password, String passwordConfirm);
    }

    interface View extends BaseView<Presenter> {
        void showMessage(String msg);

        void forgetPasswordSuccess(String mobile);

        void resetPasswordSuccess(String mobile);

        void codeSuccess();
    }

}
