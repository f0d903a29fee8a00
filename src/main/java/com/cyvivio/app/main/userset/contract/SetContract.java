/*
 * Connects the settings screen to its presenter for version checks. Presenter.getVersion and
 * getNewestVersion start a lookup, and the presenter answers through View.showNewestVersion,
 * hintUpdate or showMessage.
 */
package com.cyvivio.app.main.userset.contract;

import com.cyvivio.app.main.userset.bean.VersionBean;
import com.velvono.common.BasePresenter;
import com.velvono.common.BaseView;

public interface SetContract {
    interface View extends BaseView<Presenter> {
        void showNewestVersion(String versionNumber, boolean hasNewVersion);

        /**
         * SetPresenter passes needUpdate as true whenever force is true.
         */
        void hintUpdate(VersionBean version, boolean force, boolean needUpdate);

        void showMessage(String message);
    }

    /**
     * No-op View: every method ignores its arguments, so a subclass can override only the
     * callbacks it needs.
     */
    class SimpleView implements View {

        @Override
        public void showNewestVersion(String versionNumber, boolean hasNewVersion) {

        }

        @Override
        public void hintUpdate(VersionBean version, boolean force, boolean needUpdate) {

        }

        @Override
        public void showMessage(String message) {

        }

        @Override
        public void setPresenter(Presenter presenter) {

        }
    }

    interface Presenter extends BasePresenter {
        void getVersion();

        void getNewestVersion();
    }
}
