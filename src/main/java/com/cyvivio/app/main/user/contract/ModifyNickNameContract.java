/*
 * Pairs a presenter that changes the nickname, passing a token, with a view that shows messages or
 * reports success.
 */
package com.cyvivio.app.main.user.contract;

import com.velvono.common.BasePresenter;
import com.velvono.common.BaseView;

public interface ModifyNickNameContract {
    interface Presenter extends BasePresenter {
        void modNickName(String nickName,String token);
    }

    interface View extends BaseView<Presenter> {
        void showMessage(String msg);

        void modSuccess();
    }

}
