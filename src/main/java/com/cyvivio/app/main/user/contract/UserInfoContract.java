/*
 * Pairs a presenter that uploads a file and changes the head image URL for an id with a view that
 * gets the uploaded picture URL, a success signal or a message.
 */
package com.cyvivio.app.main.user.contract;

import com.velvono.common.BasePresenter;
import com.velvono.common.BaseView;

import java.io.File;

public interface UserInfoContract {
    interface Presenter extends BasePresenter {
        void modHeadUrl(int id, String url);

        void uploadFile(int grant, File file);
    }

    interface View extends BaseView<Presenter> {
        void showMessage(String msg);

        void modSuccess();

        void uploadSuccess(String picUrl);
    }

}
