/*
 * Main-page presenter contract: the settings presenter's calls plus a version check.
 */
package com.cyvivio.app;

import com.cyvivio.app.main.userset.contract.SetContract;

/**
 * 主页面：检查版本更新。
 */
public interface MainContract {

    interface Presenter extends SetContract.Presenter {
        /** 检查新版本，结果经 SetContract.View#hintUpdate 返回 */
        void checkUpdate();
    }
}
