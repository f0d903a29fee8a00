/*
 * Main-page presenter built on the settings presenter; checkUpdate runs the inherited version
 * request, so its result reaches the view through the same callbacks.
 */
package com.cyvivio.app;

import com.cyvivio.app.main.userset.contract.SetContract;
import com.cyvivio.app.main.userset.presenter.SetPresenter;

/**
 * 主页面的版本检查：与设置页相同的请求与比较，结果作为更新提示交给 view。
 */
public class MainPresenter extends SetPresenter implements MainContract.Presenter {

    public MainPresenter(SetContract.View view) {
        super(view);
    }

    @Override
    public void checkUpdate() {
        getVersion();
    }
}
