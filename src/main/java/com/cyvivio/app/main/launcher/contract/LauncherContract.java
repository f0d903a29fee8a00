/*
 * Defines the contract between the launcher screen and its login presenter. The View receives
 * login results, messages and a request to go to the login screen, while the Presenter offers the
 * entry points: password, guest, SMS code, wxLogin key and one-key mobile login, plus retry, reset
 * and logout. SimpleView is an empty View, so a caller can override only the callbacks it needs.
 */
package com.cyvivio.app.main.launcher.contract;

import android.content.Context;

import com.velvono.common.BasePresenter;
import com.velvono.common.BaseView;

public interface LauncherContract {
    interface View extends BaseView<Presenter> {

        /**
         * Login mode constant. The other modes are listed below it, numbered upward from this one.
         */
        int NORMAL_LOGIN = 0;
        /** 游客登录模式 */
        int GUEST_LOGIN = 1;
        /** 手动登录模式 */
        int MANUAL_LOGIN = 2;
        /** 退出登录 */
        int LOGOUT = 3;
        /** 短信登录 */
        int CODE_LOGIN = 4;
        /** 自动登录模式 */
        int AUTO_LOGIN = 5;
        /** 微信登录模式 */
        int WX_LOGIN = 6;

        void loginFailed(int type, String msg);

        void loginSuccess();

        void logoutSuccess();

        Context getViewContext();

        void showMessage(int type, String msg);

        /**
         * An overload that also carries a numeric error code together with the login type.
         */
        void showMessage(int loginType, int error_code, String errorMsg);

        void goLoginActivity();
    }

    interface Presenter extends BasePresenter{

        void normalLogin();

        void guestLogin();

        void loginWithoutPassword(String telephone);

        void wxLogin(String key);

        void mobileOneKeyLogin(String id,
                               String appid, String phone, String token, int type, String action);

        void codeLogin(String telephone, String userName, String telephone1, String sms, String action);

        void retryLogin();

        void login(String userName, String password);

        void reset();

        void logout();
    }

    /**
     * Every callback here does nothing, and setPresenter ignores its argument.
     */
    class SimpleView implements View {

        @Override
        public void loginFailed(int type, String msg) {

        }

        @Override
        public void loginSuccess() {

        }

        @Override
        public void logoutSuccess() {

        }

        @Override
        public Context getViewContext() {
            // Always returns null, so code that holds a SimpleView must not rely on a context from
            // it.
            return null;
        }

        @Override
        public void showMessage(int type, String msg) {

        }

        @Override
        public void showMessage(int loginType, int error_code, String errorMsg) {

        }

        @Override
        public void goLoginActivity() {

        }

        @Override
        public void setPresenter(Presenter presenter) {

        }
    }
}
